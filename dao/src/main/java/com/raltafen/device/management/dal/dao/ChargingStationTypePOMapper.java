/*
 * Repository for ChargingStationTypePO rows, declaring no methods of its own; its operations are
 * inherited from GenericRepository.
 */
package com.raltafen.device.management.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.device.management.model.po.ChargingStationTypePO;

@Repository
public interface ChargingStationTypePOMapper extends GenericRepository<ChargingStationTypePO> {
}
