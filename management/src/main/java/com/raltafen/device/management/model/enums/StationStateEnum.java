/*
 * Lists the three states of a charging station: free, reserved and charging.
 */
package com.raltafen.device.management.model.enums;

public enum StationStateEnum {
    /**
     * 空闲
     */
    FREE,

    /**
     * 预定
     */
    RESERVE,

    /**
     * 充电中
     */
    USED;
}
