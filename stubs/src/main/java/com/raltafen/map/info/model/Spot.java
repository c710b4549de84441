package com.raltafen.map.info.model;

import com.raltafen.map.info.enums.SpotType;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the API of the map-info service: a spot on a map.
 */
@Data
public class Spot implements Serializable {
    private Long mapId;
    private String code;
    private SpotType type;
    private Double x;
    private Double y;
}
