package com.raltafen.map.info.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Stand-in for the API of the map-info service: a map and its spots.
 */
@Data
public class MapInfo implements Serializable {
    private Long id;
    private List<Spot> spots;
}
