package com.raltafen.map.info.enums;

/**
 * Stand-in for the API of the map-info service: the kind of a spot on a map.
 */
public enum SpotType {
    SPOT_TYPE_CHARGING
}
