package com.raltafen.device.management.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * A row of table charging_station_type.
 */
@Data
public class ChargingStationTypePO implements Serializable {
    private Long id;
    private String name;
}
