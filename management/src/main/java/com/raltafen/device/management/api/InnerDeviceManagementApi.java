/*
 * Declares the charging-station operations other modules call: single lookups by station id, batch
 * lookups by map ids or order ids, a paged query that returns ChargingStationExt rows, and
 * per-vehicle state changes. No implementation is given here, so what each result means is up to
 * the implementing class. Every method that is not a lookup returns a boolean.
 */
package com.raltafen.device.management.api;

import com.raltafen.dba.paginator.Page;
import com.raltafen.device.management.model.custom.ChargingStationExt;
import com.raltafen.device.management.model.param.QueryChargingStationParam;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.device.management.model.po.ChargingStationTypePO;

import java.util.List;

public interface InnerDeviceManagementApi {

    ChargingStationPO getStationById(Long stationId);

    /**
     * These three methods match the StationStateEnum values RESERVE, FREE and USED; each takes a
     * station plus a vehicle id and returns a boolean result.
     */
    boolean reserveStation(ChargingStationPO station, Long vehicleId);

    boolean freeStation(ChargingStationPO station, Long vehicleId);

    boolean usedStation(ChargingStationPO station, Long vehicleId);

    boolean updateStation(ChargingStationPO chargingStationPO);

    List<ChargingStationTypePO> getChargingStationTypeList(Long id);

    List<ChargingStationPO> getChargingStationPOList(List<Long> mapIds);

    Page<ChargingStationExt> getChargingStationExtPage(QueryChargingStationParam param);

    boolean initOrUpdateMapChargingStation(Long mapId);

    /**
     * Takes one order id and one station id, while findStationByOrderId goes the other way and
     * maps a list of order ids to stations.
     */
    boolean signOrder(Long orderId, Long stationId);

    List<ChargingStationPO> findStationByOrderId(List<Long> orderIds);

    /**
     * Needs only a vehicle id, whereas freeStation also needs the station object.
     */
    boolean freeVehicleStation(Long vehicleId);
}
