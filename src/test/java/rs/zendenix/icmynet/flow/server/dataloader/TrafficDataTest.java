/*
 * Persists an exporter, a pattern, subnets, users and ten minutes of aggregated rows at offsets
 * from T0. It then runs LoadDataCommand and SystemCommand through TestHost and compares tables and
 * chart samples with sums worked out by hand. traffic() runs once: it persists the inventory,
 * clears and rebuilds the exporter and structure caches, then writes minutes 1 to 10 of rows that
 * all tests share. Tests needing more data write it under another exporter address, storage class
 * or time window, so the shared sums stay as computed here.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNSetCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadDataCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadDataResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.SystemCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.SystemResponse;
import rs.zendenix.icmynet.flow.client.ui.common.SampleDataCategory;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SystemElement;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.Performance;
import rs.zendenix.icmynet.model.netflow.configuration.AggregationIntervalConfigurationProvider;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.CounterType;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotal;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotalG1;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotalG2;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceConversationG1;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotalG1;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.patterns.PatternSubnetTotalG1;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingTotalG1;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/** Top-N tables and charts (LoadDataCommand) and the collector's statistics (SystemCommand). */
class TrafficDataTest {

	private static final SecureSession user = TestHost.session(SecurityLevel.READ);
	private static final long MINUTE = 60000;
	/**
	 * T0 is the current minute less three hours, so every row lies in the past; at 12:34:56 it
	 * becomes 09:34:00.
	 */
	private static final long T0 = System.currentTimeMillis() / MINUTE * MINUTE - 180 * MINUTE;
	private static final IPAddress EXPORTER = IPAddressFactory.createAddress("10.9.0.1");
	private static Device router;
	private static Pattern branch;
	private static Subnet lab, office;
	private static EndUser alice, bob;

	/**
	 * Offsets are minutes from T0 and may be negative for earlier periods.
	 */
	private static Date at(long minutes) {
		return new Date(T0 + minutes * MINUTE);
	}

	@BeforeAll
	static void traffic() {
		router = new Device("edge-9", EXPORTER);
		router.addDeviceType(DeviceType.EXPORTER);
		router.addSubdevice(new Subdevice("3", "ge-0/0/3", "uplink"));
		router.addSubdevice(new Subdevice("4", "ge-0/0/4", "lan"));
		branch = new Pattern();
		branch.setPatternName("branch-9");
		lab = new Subnet();
		lab.setSubnetName("lab-9");
		lab.setSubnetAddress(IPAddressFactory.createAddress("10.77.1.0/24"));
		office = new Subnet();
		office.setSubnetName("office-9");
		office.setSubnetAddress(IPAddressFactory.createAddress("10.77.2.0/24"));
		alice = new EndUser("alice", "corp9");
		bob = new EndUser("bob", "corp9");
		TestHost.persist(router, branch, lab, office, alice, bob);
		// Both caches are cleared or rebuilt after the persist and before any request, so later
		// lookups are not answered from state filled before these rows existed.
		ExporterInterfaceCache.get().clearCache();
		new StructureManagerImpl().updateCache();
		// Each conversation is source, destination, port, bytes sent by the source and bytes
		// received at the destination; all three are written for every minute on interface 3 with
		// protocol 6.
		String[][] conversations = { { "10.9.3.10", "10.20.0.1", "443", "150", "60" }, { "10.9.3.11", "10.20.0.2", "80", "100", "40" },
				{ "10.9.3.12", "10.20.0.3", "53", "50", "50" } };
		for (int i = 1; i <= 10; i++) {
			// Per minute the exporter carries 600 bytes, interface 3 300 out and 150 in, and
			// interface 4 100 and 50. The pattern has 1000/500 without subnet, 700/300 for lab and
			// 200/100 for office. Over ten minutes the tests expect ten times these.
			TestHost.persist(exporterTotal(new ExporterDeviceTotalG1(), i, 600), interfaceTotal(3, i, 300, 150), interfaceTotal(4, i, 100, 50),
					patternTotal(null, i, 1000, 500), patternTotal(lab.getId(), i, 700, 300), patternTotal(office.getId(), i, 200, 100),
					userTotal(alice, i, 400, 800), userTotal(bob, i, 100, 100));
			for (String[] conversation : conversations) {
				ExporterInterfaceConversationG1 row = new ExporterInterfaceConversationG1();
				row.setExporterAddress(EXPORTER);
				row.setInterfaceNumber(3);
				row.setSourceAddress(IPAddressFactory.createAddress(conversation[0]));
				row.setDestinationAddress(IPAddressFactory.createAddress(conversation[1]));
				row.setPortNumber(Integer.valueOf(conversation[2]));
				row.setProtocolNumber(6);
				row.setBytesSrcOut(Long.parseLong(conversation[3]));
				row.setBytesDstIn(Long.parseLong(conversation[4]));
				row.setTime(at(i));
				TestHost.persist(row);
			}
		}
	}

	/**
	 * The row is passed in so that G1 and G2 totals share this code.
	 */
	private static ExporterDeviceTotal exporterTotal(ExporterDeviceTotal row, long minute, long bytes) {
		row.setExporterAddress(EXPORTER);
		row.setBytes(bytes);
		row.setTime(at(minute));
		return row;
	}

	private static ExporterInterfaceTotalG1 interfaceTotal(int index, long minute, long out, long in) {
		ExporterInterfaceTotalG1 row = new ExporterInterfaceTotalG1();
		row.setExporterAddress(EXPORTER);
		row.setInterfaceNumber(index);
		row.setBytesOut(out);
		row.setBytesIn(in);
		row.setTime(at(minute));
		return row;
	}

	/**
	 * A null subnetId gives the pattern's row over all subnets, which the subnet table shows as
	 * its Total.
	 */
	private static PatternSubnetTotalG1 patternTotal(Long subnetId, long minute, long out, long in) {
		PatternSubnetTotalG1 row = new PatternSubnetTotalG1();
		row.setPatternId(branch.getId());
		row.setSubnetId(subnetId);
		row.setBytesOut(out);
		row.setBytesIn(in);
		row.setTime(at(minute));
		return row;
	}

	private static UserMappingTotalG1 userTotal(EndUser user, long minute, long sent, long received) {
		UserMappingTotalG1 row = new UserMappingTotalG1();
		row.setUserId(user.getUserId());
		row.setBytesSrc(sent);
		row.setBytesDst(received);
		row.setTime(at(minute));
		return row;
	}

	/**
	 * grouping is set only when given, leaving the selectors' own default otherwise; Others is
	 * asked for on every request.
	 */
	private static SmartRequest request(Element element, Type type, Selector grouping, long from, long to) {
		SmartRequest request = new SmartRequest();
		request.setElement(element);
		request.setType(type);
		FieldSelectors selectors = new FieldSelectors();
		if (grouping != null) {
			selectors.setGrouping(grouping);
		}
		request.setFieldSelectors(selectors);
		request.setTimeframeFrom(at(from));
		request.setTimeframeTo(at(to));
		request.setOthersWanted(true);
		return request;
	}

	private static SmartRequest exporterRequest(Element element, Type type, Selector grouping, long from, long to) {
		SmartRequest request = request(element, type, grouping, from, to);
		request.setExporterId(router.getId());
		request.setExporterAddresses(Set.of(EXPORTER));
		return request;
	}

	private static LoadDataResponse load(SmartRequest request) {
		LoadDataResponse response = TestHost.execute(new LoadDataCommand(user, request, 100, 50, true));
		assertTrue(response.isSuccess());
		return response;
	}

	/** Each table row as "key name sumPositive/sumNegative". */
	private static List<String> rows(LoadDataResponse response) {
		return response.getSummary().stream().map(row -> row.getKey() + " " + row.getName() + " " + row.getSumPositive() + "/" + row.getSumNegative())
				.collect(Collectors.toList());
	}

	/**
	 * findFirst().get() throws if the response has no dataset of that category.
	 */
	private static XYDataset dataset(LoadDataResponse response, SampleDataCategory category) {
		return response.getDatasets().stream().filter(dataset -> dataset.getKey() == category).findFirst().get();
	}

	@Test
	void topNTablesAndChartsOfAnExporterAnInterfaceAPatternAndAUser() {
		// A level-2 event at minute 0 on the uplink under this router is counted at index 2 of the
		// exporter row's levels, checked below.
		TestHost.persist(new Event("netflow", "INTERFACE(" + router.getId() + "-3)-HOST(10.9.3.10)", null, "busy uplink", 2, at(0)));
		LoadDataResponse exporter = load(exporterRequest(Element.EXPORTER, Type.TOTAL, null, 0, 10));
		// 600 bytes times ten minutes gives the exporter 6000 positive and 0 negative, so Others
		// is 0/6000 against Total 6000/6000.
		assertEquals(List.of(router.getId() + " edge-9 6000/0", "#OT# Others 0/6000", "#TO# Total 6000/6000"), rows(exporter));
		assertEquals(1, exporter.getSummary().get(0).getEvents().getLevelCount()[2]);
		assertTrue(exporter.getRelatedImage().contains("exporter-total"));

		LoadDataResponse interfaces = load(exporterRequest(Element.INTERFACE, Type.TOTAL, Selector.IN, 0, 10));
		String id = router.getId() + "-";
		// Interface 3 sums to 3000/1500 and interface 4 to 1000/500. Others is the Total less
		// both: 6000 − 3000 − 1000 = 2000 and 6000 − 1500 − 500 = 4000.
		assertEquals(List.of(id + "3 ge-0/0/3 [uplink] 3000/1500", id + "4 ge-0/0/4 [lan] 1000/500", "#OT# Others 2000/4000",
				"#TO# Total 6000/6000"), rows(interfaces));
		XYDataset out = dataset(interfaces, SampleDataCategory.BYTE_POSITIVE);
		assertEquals(List.of(id + "3", id + "4"), out.getAllSeries().stream().map(s -> s.getKey()).collect(Collectors.toList()));
		// 300 bytes in a 60-second sample is 300 × 8 / 60 = 40 bits per second; the 150 bytes in
		// give 20, drawn negative.
		assertEquals(40.0, out.getSeriesByIndex(0).getValue(1).getY());
		assertEquals(-20.0, dataset(interfaces, SampleDataCategory.BYTE_NEGATIVE).getSeriesByIndex(0).getValue(1).getY());
		assertTrue(interfaces.getRelatedImage().contains("interface-total-out.in"));

		SmartRequest subnets = request(Element.PATTERN_SUBNET, Type.TOTAL, Selector.IN, 0, 10);
		subnets.setPatternId(branch.getId());
		subnets.setAddressSpace(true);
		// Lab and office are ten times their per-minute rows, and Total comes from the rows
		// without subnet. Others is 10000 − 7000 − 2000 = 1000 and 5000 − 3000 − 1000 = 1000.
		assertEquals(List.of("sub(" + lab.getId() + ") 10.77.1.0/24 [lab-9] 7000/3000", "sub(" + office.getId() + ") 10.77.2.0/24 [office-9] 2000/1000",
				"#OT# Others 1000/1000", "#TO# Total 10000/5000"), rows(load(subnets)));
		assertTrue(load(subnets).getRelatedImage().contains("pattern-total-out.in"));

		SmartRequest domain = request(Element.USER, Type.TOTAL, Selector.SRC, 0, 10);
		domain.setDomain("corp9");
		// Alice sums to 4000/8000 and bob to 1000/1000; this table has no Others row.
		assertEquals(List.of(alice.getUserId() + " alice 4000/8000", bob.getUserId() + " bob 1000/1000", "#TO# Total 5000/9000"),
				rows(load(domain)));
	}

	@Test
	void conversationViewKeepsTheTopConversationsOfItsRule() {
		// The uplink is the first subdevice added in traffic(), interface 3, and the rule keeps
		// two conversations for it.
		Long uplink = router.getSubdevices().get(0).getId();
		CounterConfiguration rule = new CounterConfiguration();
		rule.setName("two conversations");
		rule.setType(ConfigurationType.INTERFACE);
		rule.getTracking().put(CounterType.CONVERSATION, 2);
		FlowTopNSetCommand set = new FlowTopNSetCommand(TestHost.session(SecurityLevel.WRITE), rule, uplink);
		set.setAction(FlowTopNSetCommand.Action.NEW_MODIFY);
		assertTrue(TestHost.execute(set).isSuccess());

		SmartRequest request = exporterRequest(Element.INTERFACE, Type.CONVERSATION, Selector.IN, 0, 10);
		request.setInterfaceId(3);
		LoadDataResponse conversations = load(request);
		assertEquals(2, conversations.getTopN());
		// The two largest conversations sum to 1500/600 and 1000/400. The third, beyond the rule's
		// two, falls into Others against interface 3's totals: 3000 − 1500 − 1000 = 500 and 1500 −
		// 600 − 400 = 500.
		assertEquals(List.of("10.9.3.10 <=> 10.20.0.1 : 443 : 6 1500/600", "10.9.3.11 <=> 10.20.0.2 : 80 : 6 1000/400", "#OT# 500/500",
				"#TO# 3000/1500"), conversations.getSummary().stream().map(row -> row.getKey() + " " + row.getSumPositive() + "/" + row.getSumNegative())
						.collect(Collectors.toList()));
		// Keys read source <=> destination : port : protocol; only the start of the display name
		// is checked.
		assertTrue(conversations.getSummary().get(0).getName().startsWith("10.9.3.10 <=> 10.20.0.1 : "));
		assertTrue(conversations.getRelatedImage().contains("interface-conversation-out.in"));
	}

	@Test
	void resamplingPutsASampleIntoTheBucketItMostlyLiesIn() {
		// A second exporter with its own address keeps these rows out of the router's sums.
		Device peaky = new Device("edge-9b", IPAddressFactory.createAddress("10.9.0.2"));
		peaky.addDeviceType(DeviceType.EXPORTER);
		TestHost.persist(peaky);
		ExporterInterfaceCache.get().clearCache();
		for (int i = 1; i <= 10; i++) {
			ExporterDeviceTotal row = exporterTotal(new ExporterDeviceTotalG1(), i, i == 4 ? 6000 : 600);
			row.setExporterAddress(peaky.getIpAddress());
			TestHost.persist(row);
		}
		SmartRequest request = request(Element.EXPORTER, Type.TOTAL, null, 0, 10);
		request.setExporterAddresses(Set.of(peaky.getIpAddress()));
		LoadDataResponse response = TestHost.execute(new LoadDataCommand(user, request, 3, 3, false));
		List<Double> values = dataset(response, SampleDataCategory.BYTE_POSITIVE).getSeriesByIndex(0).getValues().stream().map(v -> v.getY())
				.collect(Collectors.toList());
		// 600 bytes a minute is 80 bits per second, and the minute-4 peak of 6000 is 800. That
		// peak shows in one sample only, the third of six, not split across two.
		assertEquals(List.of(80.0, 80.0, 800.0, 80.0, 80.0, 80.0), values);
	}

	@Test
	void collectorStatisticsOfPacketsFlowsAndPerformance() {
		int interval = AggregationIntervalConfigurationProvider.getInstance().getAggregationInterval();
		for (int i = 1; i <= 3; i++) {
			// Sample i sits i intervals after T0, and each count is scaled by interval. Received
			// packets therefore come to 10, 20 and 30 per second, whose mean is the 20 checked
			// below.
			long[] counts = { 600 * i * interval, 60 * interval, 300 * interval, 30 * interval, 240 * interval, 30 * interval, 30 * interval };
			TestHost.persist(new Performance(at(i * interval), interval, counts, 100 * i, 10, new double[] { 2, 1, 0.5, 0 }, 1024 * 1024));
		}
		SystemResponse stats = TestHost.execute(new SystemCommand(user, at(0), at(3 * interval)));
		assertTrue(stats.isSuccess());
		SystemElement received = stats.getSystemElementMap().get(SystemContent.PACKETS).get(0);
		assertEquals("Received", received.getName());
		assertEquals(20.0, received.getAvgValue());
		assertEquals(21.0, received.getTotal());
		SystemElement processed = stats.getSystemElementMap().get(SystemContent.FLOWS).get(0);
		assertEquals(4.0, processed.getAvgValue());
		assertEquals(5.0, processed.getTotal());
		SystemElement counters = stats.getSystemElementMap().get(SystemContent.NODES).get(0);
		assertEquals("Counters number", counters.getName());
		// The counter numbers 100, 200 and 300 average to 200.
		assertEquals(200.0, counters.getAvgValue());
		// Sorting uses the enum's declaration order, so the datasets are compared regardless of
		// the map's own order.
		assertEquals(List.of(SystemContent.PACKETS, SystemContent.FLOWS, SystemContent.NODES, SystemContent.WRITES, SystemContent.HEAP),
				stats.getDatasets().keySet().stream().sorted().collect(Collectors.toList()));
		assertEquals(30.0, stats.getDatasets().get(SystemContent.PACKETS).getSeries("Received").getValue(4).getY());
	}

	@Test
	void totalStoredFlowsAreTheProcessedTheFilteredAndTheDropped() {
		int interval = AggregationIntervalConfigurationProvider.getInstance().getAggregationInterval();
		for (int i = 1; i <= 2; i++) {
			// Samples at 21 and 22 intervals lie outside the other Performance test's window.
			// Scaled back to a minute, positions 4, 6 and 5 give 180, 120 and 60, which are the 3,
			// 2 and 1 per second summed below.
			long[] counts = { 60 * interval, 0, 300 * interval, 0, 180 * interval, 60 * interval, 120 * interval };
			TestHost.persist(new Performance(at((20 + i) * interval), interval, counts, 100, 10, new double[] { 1, 1, 1, 0 }, 1024));
		}
		SystemResponse stats = TestHost.execute(new SystemCommand(user, at(20 * interval), at(22 * interval)));
		SystemElement total = stats.getSystemElementMap().get(SystemContent.FLOWS).get(4);
		assertEquals("Total stored", total.getName());
		// 3 processed + 2 filtered + 1 dropped per second
		assertEquals(6.0, total.getAvgValue());
		assertEquals(6.0, total.getTotal());
	}

	@Test
	void emptyPeriodsOlderPeriodsAndNodesWithoutTraffic() {
		// Minutes −60 to −50 hold no rows: the load succeeds with an empty table and no series,
		// while SystemCommand over the same window reports failure.
		LoadDataResponse empty = load(exporterRequest(Element.EXPORTER, Type.TOTAL, null, -60, -50));
		assertEquals(List.of(), rows(empty));
		assertTrue(dataset(empty, SampleDataCategory.BYTE_POSITIVE).getAllSeries().isEmpty());
		assertFalse(TestHost.execute(new SystemCommand(user, at(-60), at(-50))).isSuccess());

		// −14400 + 180 minutes from T0, itself three hours back, is exactly ten days before the
		// current minute; the hourly G2 rows land one and two hours after it.
		long tenDaysAgo = -10 * 24 * 60 + 180;
		for (int hour = 1; hour <= 2; hour++) {
			TestHost.persist(exporterTotal(new ExporterDeviceTotalG2(), tenDaysAgo + hour * 60, 360000));
		}
		LoadDataResponse older = load(exporterRequest(Element.EXPORTER, Type.TOTAL, null, tenDaysAgo, tenDaysAgo + 120));
		assertEquals(List.of(router.getId() + " edge-9 720000/0", "#OT# Others 0/720000", "#TO# Total 720000/720000"), rows(older));
		// Two hours of 360000 bytes make 720000, and 360000 bytes in an hour is 360000 × 8 / 3600
		// = 800 bits per second.
		assertEquals(800.0, dataset(older, SampleDataCategory.BYTE_POSITIVE).getSeriesByIndex(0).getValue(1).getY());

		Pattern quiet = new Pattern();
		quiet.setPatternName("quiet-9");
		TestHost.persist(quiet);
		// As in traffic(), the structure cache is rebuilt after the persist; with no rows for this
		// pattern its table is empty.
		new StructureManagerImpl().updateCache();
		SmartRequest noTraffic = request(Element.PATTERN_SUBNET, Type.TOTAL, Selector.IN, 0, 10);
		noTraffic.setPatternId(quiet.getId());
		noTraffic.setAddressSpace(true);
		assertEquals(List.of(), rows(load(noTraffic)));
	}
}
