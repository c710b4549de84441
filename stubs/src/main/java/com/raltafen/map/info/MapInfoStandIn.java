package com.raltafen.map.info;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.MapInfo;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.map.info.param.QueryDomainParam;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the map-info service, which can't be had here: exports MapInfoApi over Dubbo
 * (port 20881, version map.service.version or 1.0.0) to the ZooKeeper on 127.0.0.1:2181, and
 * answers from the JSON file named by its argument, read again on each call (see map-info.json).
 */
public class MapInfoStandIn implements MapInfoApi {

    private final Path file;

    private MapInfoStandIn(Path file) {
        this.file = file;
    }

    public static void main(String[] args) throws InterruptedException {
        ApplicationConfig application = new ApplicationConfig("map-info-stand-in");
        application.setQosEnable(false);
        ServiceConfig<MapInfoApi> service = new ServiceConfig<>();
        service.setApplication(application);
        service.setRegistry(new RegistryConfig("zookeeper://127.0.0.1:2181"));
        service.setProtocol(new ProtocolConfig("dubbo", 20881));
        service.setInterface(MapInfoApi.class);
        service.setVersion(System.getProperty("map.service.version", "1.0.0"));
        service.setRef(new MapInfoStandIn(Paths.get(args[0])));
        service.export();
        Thread.currentThread().join();
    }

    private JSONObject read() {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(file), "UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public MapInfo getMapInfo(Long mapId) {
        MapInfo map = read().getJSONArray("maps").toJavaList(MapInfo.class).stream()
                .filter(m -> m.getId().equals(mapId)).findFirst().orElse(null);
        if (map != null) {
            map.getSpots().forEach(spot -> spot.setMapId(mapId));
        }
        return map;
    }

    @Override
    public Page<DomainExt> getDomainExtList(QueryDomainParam param, PageParam pageParam) {
        List<DomainExt> domains = read().getJSONArray("domains").toJavaList(DomainExt.class).stream()
                .filter(domain -> param.getDomainIds().contains(domain.getId())).collect(Collectors.toList());
        return new Page<>(domains.size(), domains);
    }
}
