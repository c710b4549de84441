/*
 * Drives InnerDeviceManagementApi through a Dubbo reference against the Spring Boot app, which
 * runs on in-memory H2 and registers with a ZooKeeper test server started once for the class.
 * Before each test, the station tables are reset and two types are seeded. The service's
 * mapInfoApi is then replaced with one that answers from the maps field, and map 1 (charging spots
 * C1 and C2, plus an untyped P1) and map 2 (D1) are synced. Stations are looked up by spot code
 * through the API, because their ids are assigned on insert.
 */
package com.raltafen.device.management.provider;

import com.alibaba.dubbo.config.annotation.Reference;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.device.management.api.InnerDeviceManagementApi;
import com.raltafen.device.management.model.custom.ChargingStationExt;
import com.raltafen.device.management.model.enums.StationStateEnum;
import com.raltafen.device.management.model.param.QueryChargingStationParam;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.device.management.provider.service.inner.ChargingStationService;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.MapInfo;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.map.info.param.QueryDomainParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs, called over Dubbo as a caller would, on H2 and an in-process ZooKeeper; the map-info
 * answers come from the maps that each test gives.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DeviceManagementServiceApplication.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:device_management;MODE=MySQL", "spring.datasource.username=sa",
        "spring.datasource.password=", "dubbo.protocol.port=20890", "dubbo.application.qos-enable=false",
        "dubbo.consumer.check=false"})
public class InnerDeviceManagementApiTest {

    // Static because the static @BeforeClass sets it; the registration test reads it to connect
    // its own client.
    private static String zookeeper;

    // The url connects directly to the local provider on dubbo.protocol.port 20890, so calls do
    // not depend on a registry lookup.
    @Reference(url = "dubbo://127.0.0.1:20890", version = "${service.version}", timeout = 10000)
    private InnerDeviceManagementApi api;
    // The provider-side bean itself, used to swap in the fake map-info API and to call
    // deleteMapChargingStation without going over Dubbo.
    @Autowired
    private ChargingStationService service;
    @Autowired
    private JdbcTemplate jdbc;
    // Map id to the spots the fake getMapInfo returns; JUnit builds a new instance per test, so
    // each test starts with only what setUp syncs.
    private final Map<Long, List<Spot>> maps = new HashMap<>();

    @BeforeClass
    public static void startZooKeeper() throws Exception {
        // The connect string is stored before the Spring context is built, so the
        // dubbo.registry.address system property is set by the time the provider registers.
        zookeeper = new TestingServer().getConnectString();
        System.setProperty("dubbo.registry.address", "zookeeper://" + zookeeper);
    }

    @Before
    public void setUp() {
        // The in-memory database outlives a single test, so rows left by earlier tests are cleared
        // first.
        jdbc.update("DELETE FROM charging_station");
        jdbc.update("DELETE FROM charging_station_type");
        // Type 1 is fast and type 2 is slow, as the type list and filter tests expect.
        jdbc.update("INSERT INTO charging_station_type (ID, NAME) VALUES (1, 'fast'), (2, 'slow')");
        // Replaced on every setUp because the service bean is shared, while the anonymous class
        // reads this test instance's maps.
        ReflectionTestUtils.setField(service, "mapInfoApi", new MapInfoApi() {
            public MapInfo getMapInfo(Long mapId) {
                MapInfo map = new MapInfo();
                // An id with no entry gives a MapInfo whose spots are null; the id of the MapInfo
                // is never set.
                map.setSpots(maps.get(mapId));
                return map;
            }

            public Page<DomainExt> getDomainExtList(QueryDomainParam param, PageParam pageParam) {
                DomainExt domain = new DomainExt();
                // Domain 10 holds maps 1 and 2; any other list of domains yields one domain with
                // no maps, e.g. domain 11 gives [].
                domain.setMapIds(param.getDomainIds().contains(10L) ? asList(1L, 2L) : emptyList());
                // Always one domain with a total of 1, whatever pageParam asks for.
                return new Page<>(1, singletonList(domain));
            }
        });
        Spot parking = spot(1, "P1", 9.0);
        // With no type, P1 is not a charging spot, and the new-map test expects it to get no
        // station.
        parking.setType(null);
        sync(1, spot(1, "C1", 1.0), spot(1, "C2", 2.0), parking);
        sync(2, spot(2, "D1", 3.0));
    }

    // Sets y equal to x, so one number places the spot; spot(1, "C1", 1.0) lies at (1.0, 1.0).
    private static Spot spot(long mapId, String code, double x) {
        Spot spot = new Spot();
        spot.setMapId(mapId);
        spot.setCode(code);
        spot.setType(SpotType.SPOT_TYPE_CHARGING);
        spot.setX(x);
        spot.setY(x);
        return spot;
    }

    private void sync(long mapId, Spot... spots) {
        // The spots must be in maps before the call, because the service reads them back through
        // the fake getMapInfo while it syncs.
        maps.put(mapId, asList(spots));
        assertTrue(api.initOrUpdateMapChargingStation(mapId));
    }

    private ChargingStationPO station(String spotCode) {
        // An empty map list returns the stations of every map; each call deserializes new objects,
        // so two calls give independent copies, or null if no station has the code.
        return api.getChargingStationPOList(emptyList()).stream()
                .filter(po -> spotCode.equals(po.getSpotCode())).findFirst().orElse(null);
    }

    private List<String> codes(List<? extends ChargingStationPO> stations) {
        // Sorts the codes so that assertions don't depend on the order of rows.
        return stations.stream().map(ChargingStationPO::getSpotCode).sorted().collect(Collectors.toList());
    }

    private Page<ChargingStationExt> page(QueryChargingStationParam param, List<Long> mapIds) {
        // Writes mapIds into the caller's param, which tests then reuse with other settings.
        param.setMapIds(mapIds);
        return api.getChargingStationExtPage(param);
    }

    @Test
    public void startRegistersTheServiceInZooKeeper() throws Exception {
        try (CuratorFramework client = CuratorFrameworkFactory.newClient(zookeeper, new RetryOneTime(100))) {
            client.start();
            // Provider entries are URL-encoded, so version=1.0.0 appears as version%3D1.0.0; the
            // check expects ${service.version} to resolve to 1.0.0.
            List<String> providers = client.getChildren().forPath("/dubbo/" + InnerDeviceManagementApi.class.getName() + "/providers");
            assertTrue(providers.get(0).contains("version%3D1.0.0"));
        }
    }

    @Test
    public void newMapGetsAFreeStationPerChargingSpot() {
        // Only the charging spots C1 and C2 of map 1 get stations; P1 gets none.
        assertEquals(asList("C1", "C2"), codes(api.getChargingStationPOList(singletonList(1L))));
        ChargingStationPO c1 = api.getStationById(station("C1").getId());
        assertEquals("C1", c1.getCode());
        assertEquals(1L, (long) c1.getMapId());
        assertEquals(1.0, c1.getX(), 0);
        assertEquals(1.0, c1.getArea(), 0);
        assertEquals(StationStateEnum.FREE.ordinal(), (int) c1.getUseState());
    }

    @Test
    public void changedMapMovesMatchedDeletesGoneAndInsertsNew() {
        ChargingStationPO c1 = station("C1");
        assertTrue(api.reserveStation(c1, 7L));
        // The resync moves C1 from x 1.0 to 5.0, drops C2 and adds C3.
        sync(1, spot(1, "C1", 5.0), spot(1, "C3", 6.0));
        ChargingStationPO moved = station("C1");
        // C1 keeps its id and its RESERVE state, so it was updated in place rather than deleted
        // and inserted again.
        assertEquals(c1.getId(), moved.getId());
        assertEquals(5.0, moved.getX(), 0);
        assertEquals(StationStateEnum.RESERVE.ordinal(), (int) moved.getUseState());
        assertEquals(asList("C1", "C3"), codes(api.getChargingStationPOList(singletonList(1L))));
    }

    @Test
    public void reserveUseAndFreeChangeStateVehicleAndOrder() {
        assertTrue(api.reserveStation(station("C1"), 7L));
        ChargingStationPO reserved = station("C1");
        assertEquals(StationStateEnum.RESERVE.ordinal(), (int) reserved.getUseState());
        assertEquals(7L, (long) reserved.getVehicleId());
        // Order 500 is attached to the reserved station by its id.
        assertTrue(api.signOrder(500L, reserved.getId()));
        // Each step reads C1 again, because a call made with a copy taken before the last change
        // is expected to fail, as the next test shows.
        assertTrue(api.usedStation(station("C1"), 7L));
        assertEquals(StationStateEnum.USED.ordinal(), (int) station("C1").getUseState());
        assertTrue(api.freeStation(station("C1"), 7L));
        ChargingStationPO free = station("C1");
        assertEquals(StationStateEnum.FREE.ordinal(), (int) free.getUseState());
        // Freeing clears both the vehicle and the order.
        assertNull(free.getVehicleId());
        assertNull(free.getOrderChainId());
    }

    @Test
    public void staleStationLosesAndLeavesTheRow() {
        ChargingStationPO first = station("C1");
        // Both copies are read before either change.
        ChargingStationPO stale = station("C1");
        assertTrue(api.reserveStation(first, 7L));
        // The second reserve, made from the now out-of-date copy, returns false and leaves vehicle
        // 7 in place.
        assertFalse(api.reserveStation(stale, 8L));
        assertEquals(7L, (long) station("C1").getVehicleId());
    }

    @Test
    public void signOrderAndFindStationByOrderId() {
        assertTrue(api.signOrder(500L, station("C1").getId()));
        assertTrue(api.signOrder(501L, station("D1").getId()));
        // Station id -1 has no row, so signing order 502 to it returns false.
        assertFalse(api.signOrder(502L, -1L));
        // Orders 500 and 501 find their stations across both maps; 502, which has none, adds
        // nothing.
        assertEquals(asList("C1", "D1"), codes(api.findStationByOrderId(asList(500L, 501L, 502L))));
        assertTrue(api.findStationByOrderId(emptyList()).isEmpty());
    }

    @Test
    public void freeVehicleStationFreesEveryStationOfTheVehicle() {
        // Vehicle 9 holds stations on two maps and vehicle 8 holds one, so the check shows that
        // only vehicle 9's stations are freed.
        assertTrue(api.reserveStation(station("C1"), 9L));
        assertTrue(api.reserveStation(station("D1"), 9L));
        assertTrue(api.reserveStation(station("C2"), 8L));
        assertTrue(api.freeVehicleStation(9L));
        assertNull(station("C1").getVehicleId());
        assertEquals(StationStateEnum.FREE.ordinal(), (int) station("D1").getUseState());
        assertEquals(8L, (long) station("C2").getVehicleId());
    }

    @Test
    public void updateStationWritesOnlyTheGivenFields() {
        // Only id and typeId are set; all other fields stay null.
        ChargingStationPO update = new ChargingStationPO();
        update.setId(station("C1").getId());
        update.setTypeId(2L);
        assertTrue(api.updateStation(update));
        ChargingStationPO c1 = station("C1");
        assertEquals(2L, (long) c1.getTypeId());
        // Code and x are unchanged, so null fields in the update are not written.
        assertEquals("C1", c1.getCode());
        assertEquals(1.0, c1.getX(), 0);
    }

    @Test
    public void typeListByIdOrAll() {
        // A null id gives every type, both seeded rows.
        assertEquals(2, api.getChargingStationTypeList(null).size());
        assertEquals("slow", api.getChargingStationTypeList(2L).get(0).getName());
    }

    @Test
    public void stationListByMapsOrAllForNone() {
        assertEquals(asList("D1"), codes(api.getChargingStationPOList(singletonList(2L))));
        // An empty map list means every map, not none.
        assertEquals(asList("C1", "C2", "D1"), codes(api.getChargingStationPOList(emptyList())));
    }

    @Test
    public void extPagePagedHasThePageAndTheTotalUnpagedTheWholeList() {
        QueryChargingStationParam param = new QueryChargingStationParam();
        // Page 2 of size 2 over three stations starts at offset (2 - 1) * 2 = 2, so it holds just
        // the third row, D1.
        param.setPageNum(2);
        param.setPageSize(2);
        Page<ChargingStationExt> paged = page(param, asList(1L, 2L));
        assertEquals(asList("D1"), codes(paged.getData()));
        assertEquals(3, paged.getTotal());
        // With pageNum null the whole list comes back, although pageSize is still 2, and the total
        // is 3 either way.
        param.setPageNum(null);
        Page<ChargingStationExt> whole = page(param, asList(1L, 2L));
        assertEquals(asList("C1", "C2", "D1"), codes(whole.getData()));
        assertEquals(3, whole.getTotal());
    }

    @Test
    public void extPageFiltersByIdNameTypeAndEnabledState() {
        // Only C2 gets type 1 and enabled state 1, so those two filters leave one station.
        jdbc.update("UPDATE charging_station SET TYPE_ID = 1, ENABLED_STATE = 1 WHERE SPOT_CODE = 'C2'");
        QueryChargingStationParam param = new QueryChargingStationParam();
        param.setTypeId(1L);
        param.setEnabledState(1);
        // "2" occurs in C2's code but not in C1's or D1's.
        param.setName("2");
        Page<ChargingStationExt> filtered = page(param, asList(1L, 2L));
        assertEquals(asList("C2"), codes(filtered.getData()));
        // The type name comes from type 1 of the seeded types.
        assertEquals("fast", filtered.getData().get(0).getTypeName());
        // C1 fails the other filters, so adding its id leaves nothing, which shows that the
        // filters are combined.
        param.setId(station("C1").getId());
        assertEquals(0, page(param, asList(1L, 2L)).getTotal());
    }

    @Test
    public void extPageIsEmptyWithoutMapIds() {
        QueryChargingStationParam param = new QueryChargingStationParam();
        param.setId(station("C1").getId());
        // An empty map list gives nothing here, unlike getChargingStationPOList, where it gives
        // all stations.
        assertEquals(0, page(param, emptyList()).getTotal());
        // Domain 11 maps to no maps in the fake, so the null mapIds leave an empty page.
        param.setDomainIds(singletonList(11L));
        assertTrue(page(param, null).getData().isEmpty());
    }

    @Test
    public void extPageByDomainIdsTakesTheMapsOfTheDomains() {
        QueryChargingStationParam param = new QueryChargingStationParam();
        // Domain 10 stands for maps 1 and 2, so all three stations are returned.
        param.setDomainIds(singletonList(10L));
        assertEquals(asList("C1", "C2", "D1"), codes(page(param, null).getData()));
    }

    @Test
    public void deleteMapChargingStationDeletesTheStationsOfThatMap() {
        // Called on the service bean directly, not through the Dubbo reference.
        assertTrue(service.deleteMapChargingStation(1L));
        assertEquals(asList("D1"), codes(api.getChargingStationPOList(emptyList())));
    }
}
