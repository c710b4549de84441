/*
 * Implements the station service with MyBatis mappers filtered through FilterExample criteria,
 * plus the remote MapInfoApi for map spots and domains. Lookup filters are added only for the
 * arguments supplied. initOrUpdateMapChargingStation reconciles a map's stored stations with its
 * current charging spots, matching them by spot code. compareAndSetState gives optimistic locking
 * keyed on the last-update timestamp, and the facade relies on it for use-state transitions.
 */
package com.raltafen.device.management.provider.service.inner.impl;

import com.alibaba.dubbo.config.annotation.Reference;
import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.device.management.dal.dao.ChargingStationPOMapper;
import com.raltafen.device.management.dal.dao.ChargingStationTypePOMapper;
import com.raltafen.device.management.dal.dao.custom.ChargingStationCustomMapper;
import com.raltafen.device.management.model.custom.ChargingStationExt;
import com.raltafen.device.management.model.param.QueryChargingStationParam;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.device.management.model.po.ChargingStationTypePO;
import com.raltafen.device.management.provider.service.inner.ChargingStationService;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.map.info.param.QueryDomainParam;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ChargingStationServiceImpl implements ChargingStationService {

    /**
     * A configured value that sets the area on every station inserted while a map is synced.
     */
    @Value("${lanxin.charging.area}")
    private double area;

    @Resource
    ChargingStationTypePOMapper chargingStationTypePOMapper;
    @Resource
    ChargingStationPOMapper chargingStationPOMapper;
    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;
    @Resource
    ChargingStationCustomMapper customMapper;

    @Override
    public ChargingStationPO getStationById(Long id) {
        return chargingStationPOMapper.selectByPrimaryKey(id);
    }

    @Override
    public List<ChargingStationTypePO> getChargingStationTypeList(Long id) {
        FilterExample example = new FilterExample();
        // With a null id no criteria are added, so every station type is returned.
        if (id != null) {
            example.createCriteria().andFieldEqualTo("ID", id);
        }
        return chargingStationTypePOMapper.selectByExample(example);
    }

    @Override
    public List<ChargingStationPO> getChargingStationPOList(List<Long> mapIds) {
        FilterExample example = new FilterExample();
        // A null or empty list adds no filter and returns the stations of all maps.
        if (!CollectionUtils.isEmpty(mapIds)) {
            example.createCriteria().andFieldIn("MAP_ID", Lists.newArrayList(mapIds));
        }
        return chargingStationPOMapper.selectByExample(example);
    }

    @Override
    public Page<ChargingStationExt> getChargingStationExtPage(QueryChargingStationParam param) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        if (param.getId() != null) {
            criteria.andFieldEqualTo("charging_station.ID", param.getId());
        }
        if (param.getName() != null) {
            // Name is matched as a substring of the CODE column; for example "A1" becomes LIKE
            // "%A1%".
            criteria.andFieldLike("charging_station.CODE", "%" + param.getName() + "%");
        }
        List<Long> mapIds = Lists.newArrayList();
        // Explicit map ids take precedence, and domain ids are used only when no map ids are
        // given.
        if (!CollectionUtils.isEmpty(param.getMapIds())) {
            mapIds.addAll(param.getMapIds());
        } else if (!CollectionUtils.isEmpty(param.getDomainIds())) {
            QueryDomainParam queryDomain = new QueryDomainParam();
            queryDomain.setDomainIds(param.getDomainIds());
            // Each domain's map ids are added to the list, so maps shared by several domains
            // appear more than once; the IN filter is not affected by this.
            List<DomainExt> domainExts = mapInfoApi.getDomainExtList(queryDomain, null).getData();
            domainExts.forEach(domainExt -> mapIds.addAll(domainExt.getMapIds()));
        }
        // If no map ids are resolved, an empty page with total 0 is returned instead of querying
        // every map. The type and enabled-state filters apply only inside this branch.
        if (!CollectionUtils.isEmpty(mapIds)) {
            criteria.andFieldIn("charging_station.MAP_ID", Lists.newArrayList(mapIds));
            if (param.getTypeId() != null) {
                criteria.andFieldEqualTo("charging_station.TYPE_ID", param.getTypeId());
            }
            if (param.getEnabledState() != null) {
                criteria.andFieldEqualTo("charging_station.ENABLED_STATE", param.getEnabledState());
            }

            // A fixed ID order keeps page contents consistent from one request to the next.
            example.setOrderByClause("charging_station.ID ASC");
            Page page;

            // Paging applies only when both pageNum and pageSize are set. Otherwise the whole list
            // is returned, and its size is used as the total.
            if (param.getPageNum() != null && param.getPageSize() != null) {
                PageParam pageParam = new PageParam();
                pageParam.setPageNum(param.getPageNum());
                pageParam.setPageSize(param.getPageSize());

                PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);
                List<ChargingStationExt> chargingStationExts = customMapper.selectChargingStationExtWithRowbounds(example, pageRowBounds);
                // The page is built from the fetched rows together with the row bounds used for
                // the query.
                page = PaginatorHelper.convertListToPage(chargingStationExts, pageRowBounds);
            } else {
                List<ChargingStationExt> list = customMapper.selectChargingStationExt(example);
                page = new Page<>();
                page.setData(list);
                page.setTotal(list.size());
            }
            return page;

        } else {
            return new Page<>(0L, Lists.newArrayList());
        }
    }

    @Override
    public boolean initOrUpdateMapChargingStation(Long mapId) {
        //1.获取地图
        List<Spot> spots = mapInfoApi.getMapInfo(mapId).getSpots().stream()
                .filter(spot -> SpotType.SPOT_TYPE_CHARGING.equals(spot.getType()))
                .collect(Collectors.toList());
        //2.检测该地图的充电站是否已经初始化
        List<ChargingStationPO> chargingStations = this.getChargingStationPOList(Lists.newArrayList(mapId));
        // A map with no stored stations is treated as new, so each charging spot is inserted
        // without comparison.
        if (CollectionUtils.isEmpty(chargingStations)) {
            //新地图，不用检查直接插入
            spots.forEach(spot -> {
                ChargingStationPO chargingStationPO = ChargingStationPO.warp(spot);
                chargingStationPO.setArea(area);
                chargingStationPOMapper.insert(chargingStationPO);
            });
        } else {
            // Spots are keyed by code. Collectors.toMap throws IllegalStateException if two
            // charging spots share a code.
            Map<String, Spot> spotMap = spots.stream()
                    .collect(Collectors.toMap(Spot::getCode, Function.identity()));
            //判断是否重叠
            chargingStations.forEach(chargingStationPO -> {
                Spot spot = spotMap.get(chargingStationPO.getSpotCode());
                // If the stations have codes A and B and the map has spots B and C, then B's
                // coordinates are updated, A is deleted and C is inserted. Each matched spot is
                // removed from spotMap, so only new spots remain afterwards.
                if (spot != null) {
                    // 透传关键信息
                    ChargingStationPO newPO = new ChargingStationPO();
                    // Only id, x and y are set, so the selective update changes just the
                    // coordinates and keeps state, vehicle and order.
                    newPO.setId(chargingStationPO.getId());
                    newPO.setX(spot.getX());
                    newPO.setY(spot.getY());
                    chargingStationPOMapper.updateByPrimaryKeySelective(newPO);
                    // 调用过的移除掉
                    spotMap.remove(spot.getCode());
                } else {
                    // 该充电站已作废
                    chargingStationPOMapper.deleteByPrimaryKey(chargingStationPO.getId());
                }
            });
            // 将内存中剩余的地图点全部插入，新规划的地图
            spotMap.values().forEach(spot -> {
                // These are the spots that matched no stored station; they are inserted as new
                // stations.
                ChargingStationPO chargingStationPO = ChargingStationPO.warp(spot);
                chargingStationPO.setArea(area);
                chargingStationPOMapper.insert(chargingStationPO);
            });
        }
        // Returns true whenever no exception is thrown; failures from the remote map call or the
        // mapper propagate to the caller.
        return true;
    }

    @Override
    public boolean updateChargingStation(ChargingStationPO chargingStationPO) {
        // Null fields on the argument leave their columns unchanged. The result is true even if no
        // row has that id.
        chargingStationPOMapper.updateByPrimaryKeySelective(chargingStationPO);
        return true;
    }

    @Override
    public boolean deleteMapChargingStation(Long mapId) {
        FilterExample example = new FilterExample();
        // Deletes every station on the map in one statement.
        example.createCriteria().andFieldEqualTo("MAP_ID", mapId);
        chargingStationPOMapper.deleteByExample(example);
        return true;
    }

    /**
     * 乐观锁实现更新
     */
    @Override
    public boolean compareAndSetState(ChargingStationPO po, int update) {
        // The old timestamp is captured before it is overwritten, because the WHERE clause must
        // match the value the caller read. If two callers both read time T, the first update sets
        // a new time, and the second matches zero rows and returns false.
        Date last = po.getLastUpdateTime();
        po.setLastUpdateTime(new Date());
        // po is changed before the update runs, so after a failure its timestamp no longer matches
        // the database and it must be reloaded before a retry.
        po.setUseState(update);

        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("ID", po.getId());
        criteria.andFieldEqualTo("LAST_UPDATE_TIME", last);

        // updateByExample is the non-selective update, so the other fields on po are written along
        // with the state.
        return chargingStationPOMapper.updateByExample(po, example) == 1;
    }

    @Override
    public boolean signOrder(Long stationId, Long orderChainId) {
        ChargingStationPO po = new ChargingStationPO();
        po.setId(stationId);
        po.setOrderChainId(orderChainId);
        // Only ORDER_CHAIN_ID is written, and LAST_UPDATE_TIME is left unchanged, so a caller that
        // already holds the station can still update it optimistically. Returns false if no
        // station has this id.
        return chargingStationPOMapper.updateByPrimaryKeySelective(po) == 1;
    }
    @Override
    public List<ChargingStationPO> findStationByOrderId(List<Long> orderchainIds) {
        // Unlike the map lookup, an empty list here returns an empty result without querying.
        if (CollectionUtils.isEmpty(orderchainIds)) {
            return Lists.newArrayList();
        }

        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldIn("ORDER_CHAIN_ID", Lists.newArrayList(orderchainIds));

        return chargingStationPOMapper.selectByExample(example);
    }
}
