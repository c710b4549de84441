/*
 * A charging station row that also carries its type's name, which the ext page fills from the type
 * table.
 */
package com.raltafen.device.management.model.custom;

import com.raltafen.device.management.model.po.ChargingStationPO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A station joined with its type.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ChargingStationExt extends ChargingStationPO {
    private String typeName;
}
