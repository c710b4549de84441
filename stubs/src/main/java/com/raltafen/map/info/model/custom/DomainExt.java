package com.raltafen.map.info.model.custom;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Stand-in for the API of the map-info service: a domain and the maps in it.
 */
@Data
public class DomainExt implements Serializable {
    private Long id;
    private List<Long> mapIds;
}
