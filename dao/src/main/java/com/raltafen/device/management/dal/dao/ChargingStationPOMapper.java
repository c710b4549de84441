/*
 * Repository for ChargingStationPO rows; it declares nothing, so all its operations come from
 * GenericRepository.
 */
package com.raltafen.device.management.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.device.management.model.po.ChargingStationPO;

@Repository
public interface ChargingStationPOMapper extends GenericRepository<ChargingStationPO> {
}
