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
     * station plus an order id and returns a boolean result.
     */
    boolean reserveStation(ChargingStationPO station, Long orderId);

    boolean freeStation(ChargingStationPO station, Long orderId);

    boolean usedStation(ChargingStationPO station, Long orderId);

    boolean updateStation(ChargingStationPO chargingStationPO);

    List<ChargingStationTypePO> getChargingStationTypeList(Long tenantId);

    List<ChargingStationPO> getChargingStationPOList(List<Long> stationPoIds);

    Page<ChargingStationExt> getChargingStationExtPage(QueryChargingStationParam param);

    boolean initOrUpdateMapChargingStation(Long tenantId);

    boolean signOrder(Long orderId, Long stationId);

    /**
     * Takes many order ids at once and returns one flat list of stations.
     */
    List<ChargingStationPO> findStationByOrderId(List<Long> orderIds);

    boolean freeVehicleStation(Long vehicleId);
}
