/*
 * One charging station row; warp builds an unsaved row from a map spot, with code and spot code
 * both taken from the spot's code, map and coordinates copied, use state FREE and the current
 * time.
 */
package com.raltafen.device.management.model.po;

import com.raltafen.device.management.model.enums.StationStateEnum;
import com.raltafen.map.info.model.Spot;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A row of table charging_station.
 */
@Data
public class ChargingStationPO implements Serializable {
    private Long id;
    private String code;
    private String spotCode;
    private Long mapId;
    private Long typeId;
    private Double x;
    private Double y;
    private Double area;
    /**
     * Stores a StationStateEnum ordinal, as warp does, so reordering that enum changes what stored
     * values mean.
     */
    private Integer useState;
    private Integer enabledState;
    private Long vehicleId;
    private Long orderChainId;
    private Date lastUpdateTime;

    /**
     * Leaves id, typeId, area, enabledState, vehicleId and orderChainId null.
     */
    public static ChargingStationPO warp(Spot spot) {
        ChargingStationPO po = new ChargingStationPO();
        po.setCode(spot.getCode());
        po.setSpotCode(spot.getCode());
        po.setMapId(spot.getMapId());
        po.setX(spot.getX());
        po.setY(spot.getY());
        po.setUseState(StationStateEnum.FREE.ordinal());
        po.setLastUpdateTime(new Date());
        return po;
    }
}
