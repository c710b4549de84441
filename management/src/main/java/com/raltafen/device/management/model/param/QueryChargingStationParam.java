/*
 * The filters and paging of the station ext page; map ids, or else domain ids, choose the maps,
 * and a null page number returns every match.
 */
package com.raltafen.device.management.model.param;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class QueryChargingStationParam implements Serializable {
    private Long id;
    private String name;
    private List<Long> mapIds;
    private List<Long> domainIds;
    private Long typeId;
    private Integer enabledState;
    private Integer pageNum;
    private Integer pageSize;
}
