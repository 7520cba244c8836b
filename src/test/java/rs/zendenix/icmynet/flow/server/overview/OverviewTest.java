/*
 * Runs the overview tab's server commands end to end through TestHost against traffic seeded once
 * in traffic(). That traffic is one exporter with interface 7, a pattern, a subnet and a subnet
 * set, ten minutes of exporter and interface totals, and an earlier ten minutes for comparison.
 * The static fields set there are read by every test for ids and addresses. Each test builds a
 * request with period(), which places it on the shared minute clock T0. It sends the request
 * through a command helper under a read-level session and checks the response. Expected chart and
 * indicator rates are bits per second, so B bytes in a minute show as B*8/60.
 */
package rs.zendenix.icmynet.flow.server.overview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadEventsDataCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadEventsDataResponse;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadIndicatorsDataCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadIndicatorsDataResponse;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadInterfaceAddressesCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadInterfaceAddressesResponse;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadOverviewDataCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadOverviewDataResponse;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadRelatedImageCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.flow.shared.overview.chart.DatasetWrapper;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.IndicatorsData;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotal;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotalG1;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotalG2;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotalG1;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/** The overview tab: chart, indicators, alarm cards, related image and an interface's addresses. */
class OverviewTest {

	/**
	 * One read-level session is shared by every command these tests execute.
	 */
	private static final SecureSession user = TestHost.session(SecurityLevel.READ);
	private static final long MINUTE = 60000;
	/**
	 * T0 is the current time floored to a whole minute and then moved back three hours, so every
	 * seeded minute lies in the past and on a minute boundary; for example, a current time of
	 * 14:37:25 gives a T0 of 11:37:00.
	 */
	private static final long T0 = System.currentTimeMillis() / MINUTE * MINUTE - 180 * MINUTE;
	private static final IPAddress EXPORTER = IPAddressFactory.createAddress("10.9.1.1");
	/**
	 * Set by traffic() and used by the tests for entity ids, names and the subnet address.
	 */
	private static Device router;
	private static Pattern web;
	private static Subnet servers;
	private static SubnetSet farm;

	/**
	 * Converts a minute offset from T0 to a Date; negative offsets reach back before T0.
	 */
	private static Date at(long minutes) {
		return new Date(T0 + minutes * MINUTE);
	}

	@BeforeAll
	static void traffic() {
		router = new Device("core-9", EXPORTER);
		router.addDeviceType(DeviceType.EXPORTER);
		// The subdevice keyed "7" is the interface that the interface-index and SNMP-index
		// requests below address; its two addresses are the set LoadInterfaceAddressesCommand must
		// return.
		Subdevice uplink = new Subdevice("7", "xe-0/0/7", "uplink");
		uplink.getIpAddressStringMap().put("10.9.7.1", at(0));
		uplink.getIpAddressStringMap().put("10.9.7.2", at(0));
		router.addSubdevice(uplink);
		web = new Pattern();
		web.setPatternName("web-9");
		servers = new Subnet();
		servers.setSubnetName("servers-9");
		servers.setSubnetAddress(IPAddressFactory.createAddress("10.88.1.0/24"));
		farm = new SubnetSet();
		farm.setSetName("farm-9");
		TestHost.persist(router, web, servers, farm);
		// The caches are rebuilt only after the exporter and structure rows are stored, so lookups
		// made by the commands include them.
		ExporterInterfaceCache.get().clearCache();
		new StructureManagerImpl().updateCache();
		// For minute i: the interface sends 60*i bytes out and 30 in, and the exporter total is
		// 600 bytes at minute i and 300 bytes at minute i-10, so minutes -9..0 hold half the
		// exporter traffic of minutes 1..10.
		for (int i = 1; i <= 10; i++) {
			ExporterInterfaceTotalG1 row = new ExporterInterfaceTotalG1();
			row.setExporterAddress(EXPORTER);
			row.setInterfaceNumber(7);
			row.setBytesOut(60 * i);
			row.setBytesIn(30);
			row.setTime(at(i));
			TestHost.persist(exporterTotal(new ExporterDeviceTotalG1(), at(i), 600), exporterTotal(new ExporterDeviceTotalG1(), at(i - 10), 300), row);
		}
	}

	/**
	 * Shared by the G1 and G2 grains; the caller picks the grain by the row it passes.
	 */
	private static ExporterDeviceTotal exporterTotal(ExporterDeviceTotal row, Date time, long bytes) {
		row.setExporterAddress(EXPORTER);
		row.setBytes(bytes);
		row.setTime(time);
		return row;
	}

	/**
	 * The compare offset equals the period length, so the compare window is the equal-sized period
	 * just before it; for example, 0..10 gives 600000 ms. Tests that expect no compare data turn
	 * it off.
	 */
	private static <R extends OverviewDataRequest> R period(R request, long from, long to, boolean compare) {
		request.setStartDate(at(from));
		request.setEndDate(at(to));
		request.setCompareOffsetInMillis((to - from) * MINUTE);
		if (!compare) {
			request.disableCompare();
		}
		return request;
	}

	private static ExporterDataRequest exporter(long from, long to) {
		ExporterDataRequest request = period(new ExporterDataRequest(), from, to, true);
		request.setExporterAddress(EXPORTER);
		return request;
	}

	/**
	 * Takes the first series of the BYTES dataset on the PLUS side.
	 */
	private static XYSeries bytesOut(DatasetWrapper chart) {
		return chart.getDatasetsFor(Content.BYTES, DataSeriesKind.PLUS).getSeriesByIndex(0);
	}

	private static LoadOverviewDataResponse chart(OverviewDataRequest request) {
		LoadOverviewDataCommand command = new LoadOverviewDataCommand(user);
		command.setRequest(request);
		return TestHost.execute(command);
	}

	private static LoadIndicatorsDataResponse indicators(OverviewDataRequest request) {
		LoadIndicatorsDataCommand command = new LoadIndicatorsDataCommand(user);
		command.setRequest(request);
		return TestHost.execute(command);
	}

	private static LoadEventsDataResponse alarmCards(OverviewDataRequest request) {
		LoadEventsDataCommand command = new LoadEventsDataCommand(user);
		command.setRequest(request);
		return TestHost.execute(command);
	}

	@Test
	void overviewChartOfAPeriodAgainstItsComparePeriod() {
		// For the period 0..10 the compare period is -10..0.
		LoadOverviewDataResponse response = chart(exporter(0, 10));
		assertTrue(response.isSuccess());
		XYSeries actual = bytesOut(response.getChartData().getActualDataset());
		XYSeries compare = bytesOut(response.getChartData().getCompareDataset());
		assertEquals(10, actual.getValueCount());
		// The first row is stamped at(1) yet plots at T0: 600 bytes in a minute is 600*8/60 = 80
		// bits/s. The compare row of 300 bytes at at(-9), shifted by the 10-minute offset, lands
		// on the same X with 40.
		assertEquals(List.of((double) T0, 80.0), List.of(actual.getValue(0).getX(), actual.getValue(0).getY()));
		assertEquals(List.of((double) T0, 40.0), List.of(compare.getValue(0).getX(), compare.getValue(0).getY()));
		// Exporter totals carry only a byte count, and no MINUS dataset is expected for them.
		assertNull(response.getChartData().getActualDataset().getDatasetsFor(Content.BYTES, DataSeriesKind.MINUS));
	}

	@Test
	void indicatorsOfAnInterfaceSumAverageMinimumAndMaximum() {
		InterfaceDataRequest request = period(new InterfaceDataRequest(), 0, 10, false);
		request.setExporterAddress(EXPORTER);
		request.setInterfaceIndex(7);
		LoadIndicatorsDataResponse response = indicators(request);
		assertTrue(response.isSuccess());
		IndicatorsData data = response.getIndicatorsData().getActualData();
		// Out: the sum is 60*(1+...+10) = 3300 bytes; the rates are 8*i bits/s, giving a minimum
		// of 8, a maximum of 80 and an average of 44.
		assertEquals(List.of(3300L, 44.0, 8.0, 80.0), List.of(data.getSumOut(), data.getAvgOut(), data.getMinOut(), data.getMaxOut()));
		// In: 30 bytes each minute sums to 300 and is a flat 30*8/60 = 4 bits/s.
		assertEquals(List.of(300L, 4.0, 4.0, 4.0), List.of(data.getSumIn(), data.getAvgIn(), data.getMinIn(), data.getMaxIn()));
		// Total per minute is 60*i+30 bytes, or 8*i+4 bits/s: the sum is 3600, with a minimum of
		// 12, a maximum of 84 and an average of 48.
		assertEquals(List.of(3600L, 48.0, 12.0, 84.0), List.of(data.getSumTotal(), data.getAvgTotal(), data.getMinTotal(), data.getMaxTotal()));
		// Null because period() was told to disable compare.
		assertNull(response.getIndicatorsData().getCompareData());
	}

	@Test
	void alarmCardsCountTheEventsOfANodeAndEverythingWithinIt() {
		NetflowAlarm busy = new NetflowAlarm();
		busy.setName("busy servers 9");
		busy.setLevel(2);
		busy.setScopeType(NetflowAlarmScopeType.SUBNET);
		// A SUBNET scope id joins the subnet id and the pattern id with a dash, naming the subnet
		// under that pattern.
		busy.setScopeId(servers.getId() + "-" + web.getId());
		// The event's source names only the pattern; it starts at minute 0 and ends at minute 5.
		Event ended = new Event("netflow", "PATTERN(" + web.getId() + ")", null, "old", 5, at(0));
		ended.setEndTime(at(5));
		// This source names a host inside the subnet inside the pattern, at the alarm's level 2
		// and under the alarm's name.
		TestHost.persist(busy, ended, new Event("netflow", "SUBNET(" + servers.getId() + "-" + web.getId() + ")-HOST(10.88.1.5)", null, busy.getName(), 2, at(1)),
				new Event("netflow", "PATTERN(" + web.getId() + ")", null, "any", 5, at(2)));

		TrafficPatternDataRequest pattern = period(new TrafficPatternDataRequest(), 0, 10, false);
		pattern.setPatternId(web.getId());
		LoadEventsDataResponse cards = alarmCards(pattern);
		// The pattern reports a defined alarm because the subnet alarm is scoped beneath it.
		assertTrue(cards.isNodeWithDefinedAlarm());
		// Counts are keyed by level. Level 2 is the subnet host event, counted at pattern level.
		// Only one of the two level-5 pattern events is counted, and there is none at level 1.
		assertEquals(List.of(1L, 1L, 0L), List.of(cards.getEventStatistics().getCount(2), cards.getEventStatistics().getCount(5),
				cards.getEventStatistics().getCount(1)));

		SubnetDataRequest subnet = period(new SubnetDataRequest(), 0, 10, false);
		subnet.setPatternId(web.getId());
		subnet.setSubnetId(servers.getId());
		assertTrue(alarmCards(subnet).isNodeWithDefinedAlarm());
		SubnetSetDataRequest set = period(new SubnetSetDataRequest(), 0, 10, false);
		set.setPatternId(web.getId());
		set.setSubnetSetId(farm.getId());
		// The subnet set has no alarm and no events, so it succeeds with no statistics at all.
		LoadEventsDataResponse quiet = alarmCards(set);
		assertTrue(quiet.isSuccess());
		assertFalse(quiet.isNodeWithDefinedAlarm());
		assertNull(quiet.getEventStatistics());
		// the export of all alarm definitions (GeneralSettingsTest) reads a SUBNET scope id as a bare subnet id
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.remove(em.find(NetflowAlarm.class, busy.getId()));
		em.getTransaction().commit();
		em.close();
	}

	@Test
	void relatedImageOfEachNodeKindAndTheAddressesOfAnInterface() {
		ExporterNode exporter = new ExporterNode(router.getId(), "core-9", EXPORTER);
		// Each node is paired by index with the image name in the list below; the subnet and the
		// subnet set share one image.
		CommonDisplayItem[] nodes = { exporter, new InterfaceNode(1L, "xe-0/0/7", 7), new PatternNode(web.getId(), "web-9"),
				new SubnetNode(servers.getId(), "servers-9", servers.getSubnetAddress(), web.getId(), "web-9", null),
				new SubnetSetNode(farm.getId(), "farm-9", web.getId(), "web-9", null), new UserNameNode(1L, "corp9", "alice") };
		List<String> images = List.of("exporter-total", "interface-total-out.in", "pattern-overview", "subnet-total-out.in",
				"subnet-total-out.in", "user-total-src.dst");
		for (int i = 0; i < nodes.length; i++) {
			LoadRelatedImageCommand command = new LoadRelatedImageCommand(user);
			command.setCdi(nodes[i]);
			// The SVG is matched on its leading comment marker "<!-- name:", and the failure
			// message names the image that was expected.
			assertTrue(TestHost.execute(command).getSvg().contains("<!-- " + images.get(i) + ":"), images.get(i));
		}

		LoadInterfaceAddressesCommand addresses = new LoadInterfaceAddressesCommand(user);
		// The exporter is found by device id, and SNMP index 7 matches the subdevice keyed "7".
		addresses.setExporterId(router.getId());
		addresses.setSnmpIndex(7);
		LoadInterfaceAddressesResponse response = TestHost.execute(addresses);
		assertTrue(response.isSuccess());
		assertEquals(Set.of("10.9.7.1", "10.9.7.2"), response.getIpSet());
	}

	@Test
	void emptyPeriodsAndOlderPeriodsFromTheCoarserGrain() {
		// Minutes -120..-110 hold no rows, since seeded data spans -9..10. The chart still
		// succeeds with an empty dataset, while the indicators command reports failure.
		LoadOverviewDataResponse empty = chart(exporter(-120, -110));
		assertTrue(empty.isSuccess());
		assertTrue(empty.getChartData().getActualDataset().isEmpty());
		assertFalse(indicators(exporter(-120, -110)).isSuccess());

		// This is the minute offset from T0 to the whole hour ten days (240 hours) earlier; for
		// example, a T0 of 11:37 gives -(240*60+37) = -14437.
		long tenDaysAgo = (T0 / 3600000 * 3600000 - 240 * 3600000L - T0) / MINUTE;
		// The G2 rows hold 360000 bytes stamped at the hour's end and 180000 bytes at its start,
		// the latter serving as the compare hour.
		TestHost.persist(exporterTotal(new ExporterDeviceTotalG2(), at(tenDaysAgo + 60), 360000),
				exporterTotal(new ExporterDeviceTotalG2(), at(tenDaysAgo), 180000));
		LoadOverviewDataResponse older = chart(exporter(tenDaysAgo, tenDaysAgo + 60));
		XYSeries actual = bytesOut(older.getChartData().getActualDataset());
		// The hour's bytes plot at its start as 360000*8/3600 = 800 bits/s. The 60-minute compare
		// offset brings the 180000-byte row onto the same point as 400.
		assertEquals(List.of((double) at(tenDaysAgo).getTime(), 800.0), List.of(actual.getValue(0).getX(), actual.getValue(0).getY()));
		assertEquals(400.0, bytesOut(older.getChartData().getCompareDataset()).getValue(0).getY());
	}
}
