package com.raltafen.map.info.api;

import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.map.info.model.MapInfo;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.map.info.param.QueryDomainParam;

/**
 * Stand-in for the API of the map-info service, another service that can't be had here.
 */
public interface MapInfoApi {

    MapInfo getMapInfo(Long mapId);

    Page<DomainExt> getDomainExtList(QueryDomainParam param, PageParam pageParam);
}
