/*
 * Declares the charging-station operations that the provider's facade uses: lookups by id, map or
 * order, paged queries, syncing a map's stations from map data, and guarded use-state changes.
 */
package com.raltafen.device.management.provider.service.inner;

import com.raltafen.dba.paginator.Page;
import com.raltafen.device.management.model.custom.ChargingStationExt;
import com.raltafen.device.management.model.param.QueryChargingStationParam;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.device.management.model.po.ChargingStationTypePO;

import java.util.List;

public interface ChargingStationService {

    ChargingStationPO getStationById(Long id);
    List<ChargingStationTypePO> getChargingStationTypeList(Long id);
    List<ChargingStationPO> getChargingStationPOList(List<Long> mapIds);
    Page<ChargingStationExt> getChargingStationExtPage(QueryChargingStationParam param);
    boolean initOrUpdateMapChargingStation(Long mapId);
    boolean updateChargingStation(ChargingStationPO chargingStationPO);
    boolean deleteMapChargingStation(Long mapId);
    /**
     * Sets the use state to update only if the station has not changed since po was read, and
     * reports whether exactly one row was updated.
     */
    boolean compareAndSetState(ChargingStationPO po, int update);
    /**
     * The station id comes first and the order chain id second.
     */
    boolean signOrder(Long stationId, Long orderChainId);
    List<ChargingStationPO> findStationByOrderId(List<Long> orderchainIds);
}
