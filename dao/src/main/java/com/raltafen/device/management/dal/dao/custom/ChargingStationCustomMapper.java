/*
 * Reads ChargingStationExt rows that match a FilterExample, either all at once or a page at a
 * time.
 */
package com.raltafen.device.management.dal.dao.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.device.management.model.custom.ChargingStationExt;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

@Repository
public interface ChargingStationCustomMapper {
    List<ChargingStationExt> selectChargingStationExt(FilterExample filterExample);
    /**
     * RowBounds gives the offset and row limit that MyBatis applies to the matched results.
     */
    List<ChargingStationExt> selectChargingStationExtWithRowbounds(FilterExample filterExample, RowBounds rowBounds);
}
