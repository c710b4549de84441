/*
 * Exposes charging-station operations as a Dubbo service, whose protocol, version, registry and
 * application come from configuration placeholders. Most methods pass straight through to
 * ChargingStationService. The reserve, free and used transitions go through its optimistic
 * compareAndSetState, which succeeds only while the stored row's last-update time still equals the
 * one on the passed object, and they log the outcome. Callers should therefore pass a freshly
 * loaded station, for example from getStationById, because a stale object makes the transition
 * return false. freeVehicleStation finds every station bound to a vehicle and frees each one in
 * turn.
 */
package com.raltafen.device.management.provider.facade;

import com.alibaba.dubbo.config.annotation.Service;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.device.management.api.InnerDeviceManagementApi;
import com.raltafen.device.management.dal.dao.ChargingStationPOMapper;
import com.raltafen.device.management.model.custom.ChargingStationExt;
import com.raltafen.device.management.model.enums.StationStateEnum;
import com.raltafen.device.management.model.param.QueryChargingStationParam;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.device.management.model.po.ChargingStationTypePO;
import com.raltafen.device.management.provider.service.inner.ChargingStationService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Service(
        protocol = "${dubbo.protocol.id}",
        version = "${service.version}",
        registry = "${dubbo.registry.id}",
        application = "${dubbo.application.id}"
)
public class InnerDeviceManagementApiImpl implements InnerDeviceManagementApi {

    @Resource
    ChargingStationService chargingStationService;
    @Resource
    ChargingStationPOMapper chargingStationPOMapper;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());


    @Override
    public ChargingStationPO getStationById(Long id) {
        return chargingStationService.getStationById(id);
    }

    @Override
    public boolean reserveStation(ChargingStationPO po, Long vehicleId) {
        // The vehicle is set on the object before the guarded update so that it is written
        // together with the RESERVE state. The object stays changed even when the update fails.
        po.setVehicleId(vehicleId);
        // The state is stored as the enum ordinal, so reordering the StationStateEnum constants
        // would change what the stored values mean.
        boolean ret = chargingStationService.compareAndSetState(po, StationStateEnum.RESERVE.ordinal());
        if (ret) {
            logger.info("vehicle {} reserve station {}", vehicleId, po);
        } else {
            logger.info("vehicle {} can`t reserve station {}", vehicleId, po);
        }

        return ret;
    }

    @Override
    public boolean freeStation(ChargingStationPO po, Long vehicleId) {
        // Vehicle and order are cleared before the update so that the station carries neither once
        // it is FREE.
        po.setVehicleId(null);
        po.setOrderChainId(null);
        boolean ret = chargingStationService.compareAndSetState(po, StationStateEnum.FREE.ordinal());
        if (ret) {
            logger.info("vehicle {} free station {}", vehicleId, po);
        } else {
            logger.info("vehicle {} free station error {}", vehicleId, po);
        }

        return ret;
    }

    @Override
    public boolean usedStation(ChargingStationPO po, Long vehicleId) {
        // The vehicle and order already on the object are kept; vehicleId is used only for the log
        // line.
        boolean ret = chargingStationService.compareAndSetState(po, StationStateEnum.USED.ordinal());
        if (ret) {
            logger.info("vehicle {} used station {}", vehicleId, po);
        } else {
            logger.info("vehicle {} used station error {}", vehicleId, po);
        }

        return ret;
    }

    @Override
    public boolean updateStation(ChargingStationPO po) {
        // The service applies a selective update and returns true whether or not any row matched.
        return chargingStationService.updateChargingStation(po);
    }

    @Override
    public List<ChargingStationTypePO> getChargingStationTypeList(Long id) {
        return chargingStationService.getChargingStationTypeList(id);
    }

    @Override
    public List<ChargingStationPO> getChargingStationPOList(List<Long> mapIds) {
        return chargingStationService.getChargingStationPOList(mapIds);
    }

    @Override
    public Page<ChargingStationExt> getChargingStationExtPage(QueryChargingStationParam param) {
        return chargingStationService.getChargingStationExtPage(param);
    }

    @Override
    public boolean initOrUpdateMapChargingStation(Long mapId) {
        logger.info("init map {} station", mapId);
        return chargingStationService.initOrUpdateMapChargingStation(mapId);
    }

    @Override
    public boolean signOrder(Long orderChainId, Long stationId) {
        logger.info("station {} sign order {}", stationId, orderChainId);
        // The arguments are swapped here because the service takes the station id first and the
        // order chain id second.
        return chargingStationService.signOrder(stationId, orderChainId);
    }
    @Override
    public List<ChargingStationPO> findStationByOrderId(List<Long> orderchainIds) {
        return chargingStationService.findStationByOrderId(orderchainIds);
    }

    @Override
    public boolean freeVehicleStation(Long vehicleId) {
        logger.info("free vehicle {} all station", vehicleId);
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("VEHICLE_ID", vehicleId);
        // This queries the mapper directly for all stations whose VEHICLE_ID matches. An empty
        // result frees nothing.
        List<ChargingStationPO> list = chargingStationPOMapper.selectByExample(example);
        // Each freeStation is its own optimistic update; a failure is only logged and does not
        // stop the others, so the method returns true either way.
        list.forEach(po -> freeStation(po, vehicleId));
        return true;
    }


}
