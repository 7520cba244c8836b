/*
 * Seeds the database with an exporter, a pattern with nested subnet sets, and users of two
 * domains, then bulk-indexes flow documents of one day into the search server. The Elastic
 * services are called directly with RestRequest objects, and their tables, chart buckets, names
 * and error messages are compared with values worked out from the documents. store runs once and
 * first removes every device, subnet, set, pattern and user, so lookups and trees see only the
 * objects made here. Tests needing other data index it under days of their own, leaving the sums
 * of 7 March unchanged.
 */
package rs.zendenix.icmynet.flow.server.elastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.zendenix.icmynet.elastic.TableHeaders.*;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.Refresh;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.settings.commands.ElasticAvailabilityCheckCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.ElasticAvailabilityCheckResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.rest.TreeNode;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticExporterService;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticInterfaceService;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticNodeManagerService;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticPatternService;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticUserMappingService;
import rs.zendenix.icmynet.flow.server.elastic.service.WhoisService;
import rs.zendenix.icmynet.flow.server.overview.events.NetflowAlarmService;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.flow.server.settings.services.NetFlowTreeService;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.common.SystemProperty;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.elastic.exception.BadParamsGenericException;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsDTO;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsTableWrapperDTO;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * The traffic views as the platform's REST layer calls them, on flow documents of 7 March 2026
 * (index netflow_g1_2026.03.07, samples of 60 s) in the test's search server: exporter 10.0.0.1
 * with interface 3, a pattern with two subnet sets, and the users of the domain CORP.
 */
class TrafficViewsTest {

	/**
	 * Chart maps are keyed by these time strings, the two samples a minute apart.
	 */
	static final String AT = "2026-03-07T14:00:00", NEXT = "2026-03-07T14:01:00";
	static Device exporter;
	static Pattern pattern;
	static SubnetSet web, mail;
	static EndUser alice, bob;

	/**
	 * Map.of is copied into a HashMap so it can take more fields. The rest come as name-value
	 * pairs, and an odd count ends in an index error.
	 */
	static Map<String, Object> doc(String tag, String time, Object... fields) {
		Map<String, Object> doc = new HashMap<>(Map.of("index_tag", tag, "time", time, "tenant_id", 1, "grain", 60));
		for (int i = 0; i < fields.length; i += 2) {
			doc.put((String) fields[i], fields[i + 1]);
		}
		return doc;
	}

	/**
	 * Refresh.True makes the documents searchable when the bulk call returns, and the tests query
	 * right after it.
	 */
	static void index(String index, List<Map<String, Object>> docs) throws Exception {
		client().bulk(b -> {
			docs.forEach(d -> b.operations(o -> o.index(i -> i.index(index).document(d))));
			return b.refresh(Refresh.True);
		});
	}

	static ElasticsearchClient client() {
		return ElasticConnectionProvider.ecpInstance.getClient8x();
	}

	/**
	 * Null ids stay null so tests can leave either out; every request covers 14:00 to 15:00 of 7
	 * March in bits.
	 */
	static RestRequest request(ConfigurationType type, Object firstId, Object secondId) {
		RestRequest request = new RestRequest();
		request.setConfigurationType(type);
		request.setFirstId(firstId == null ? null : firstId.toString());
		request.setSecondId(secondId == null ? null : secondId.toString());
		request.setFromTime("2026-03-07T14:00:00");
		request.setToTime("2026-03-07T15:00:00");
		request.setDataType(MeasurementUnits.BITS);
		return request;
	}

	static List<String> names(List<NetflowExporterDateHistogramBucket> chart) {
		return chart.stream().map(NetflowExporterDateHistogramBucket::getName).collect(Collectors.toList());
	}

	/**
	 * Any stored value of that name is deleted first, so exactly one row holds it afterwards.
	 */
	static void setting(String name, boolean value) {
		var em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.createQuery("DELETE FROM SystemProperty p WHERE p.name = :name").setParameter("name", name).executeUpdate();
		em.getTransaction().commit();
		em.close();
		TestHost.persist(new SystemProperty("netflow", name, String.valueOf(value)));
	}

	@BeforeAll
	static void store() throws Exception {
		TestHost.session(null);
		var em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		// Every entity of these five kinds is loaded and removed one by one within a single
		// transaction.
		for (Class<?> stored : List.of(Device.class, Subnet.class, SubnetSet.class, Pattern.class, EndUser.class)) {
			em.createQuery("SELECT x FROM " + stored.getSimpleName() + " x", stored).getResultList().forEach(em::remove);
		}
		em.getTransaction().commit();
		em.close();
		exporter = new Device("edge", IPAddressFactory.createAddress("10.0.0.1"));
		exporter.addDeviceType(DeviceType.EXPORTER);
		exporter.addSubdevice(new Subdevice("3", "eth3", "uplink"));
		pattern = new Pattern();
		pattern.setPatternName("offices");
		Subnet lan = subnet("lan", "10.5.0.0/16"), dmz = subnet("dmz", "10.6.0.0/16");
		web = set("web");
		mail = set("mail");
		SubnetSet webInner = set("web-inner");
		web.addSubnet(lan);
		mail.addSubnet(dmz);
		// lan belongs to web and dmz to mail; web-inner is a child set of web and holds no subnet.
		web.addChild(webInner);
		alice = new EndUser("alice", "CORP");
		bob = new EndUser("bob", "CORP");
		// carol puts a second domain, HOME, into the user tree and outside CORP's sums.
		TestHost.persist(exporter, pattern, web, mail, webInner, lan, dmz, alice, bob, new EndUser("carol", "HOME"));
		ExporterInterfaceCache.get().clearCache();
		new StructureManagerImpl().updateCache();

		String ex = "10.0.0.1";
		long p = pattern.getId();
		// Protocol bytes sum to TCP 9000, UDP 1200 and ICMP 600, against device totals of 9000 +
		// 4200 = 13200. The interface 4 and pattern 424242 documents belong to none of the
		// requested objects.
		List<Map<String, Object>> docs = new ArrayList<>(List.of(
				doc("exporter_device_protocol", AT, "exporter", ex, "protocol", 6, "bytes", 6000),
				doc("exporter_device_protocol", AT, "exporter", ex, "protocol", 17, "bytes", 1200),
				doc("exporter_device_protocol", NEXT, "exporter", ex, "protocol", 6, "bytes", 3000),
				doc("exporter_device_protocol", NEXT, "exporter", ex, "protocol", 1, "bytes", 600),
				doc("exporter_device_total", AT, "exporter", ex, "bytes", 9000),
				doc("exporter_device_host", AT, "exporter", ex, "host", ex, "bytes_src", 3000, "bytes_dst", 1000),
				doc("exporter_device_host", AT, "exporter", ex, "host", "192.0.2.20", "bytes_src", 600, "bytes_dst", 2400),
				doc("exporter_device_total", NEXT, "exporter", ex, "bytes", 4200),
				doc("exporter_interface_qos", AT, "exporter", ex, "interface", 3, "qos", 46, "bytes_out", 5000, "bytes_in", 1000),
				doc("exporter_interface_qos", AT, "exporter", ex, "interface", 3, "qos", 0, "bytes_out", 2000, "bytes_in", 3000),
				doc("exporter_interface_qos", NEXT, "exporter", ex, "interface", 3, "qos", 46, "bytes_out", 1000, "bytes_in", 0),
				doc("exporter_interface_qos", AT, "exporter", ex, "interface", 4, "qos", 46, "bytes_out", 99000, "bytes_in", 0),
				doc("exporter_interface_total", AT, "exporter", ex, "interface", 3, "bytes_out", 9000, "bytes_in", 4500,
						"bytes_init", 9000, "bytes_resp", 1800),
				doc("exporter_interface_total", NEXT, "exporter", ex, "interface", 3, "bytes_init", 3000, "bytes_resp", 600),
				doc("pattern_subnet_total", AT, "pattern", p, "set", web.getId(), "subnet", lan.getId(), "bytes_out", 4000, "bytes_in", 1000),
				doc("pattern_subnet_total", AT, "pattern", p, "set", mail.getId(), "bytes_out", 500, "bytes_in", 2500),
				doc("pattern_subnet_total", AT, "pattern", p, "set", webInner.getId(), "bytes_out", 70000, "bytes_in", 0),
				doc("pattern_subnet_total", AT, "pattern", p, "bytes_out", 6000, "bytes_in", 3000),
				doc("pattern_subnet_total", AT, "pattern", 424242, "bytes_out", 1, "bytes_in", 1),
				doc("user_mapping_total", AT, "user_id", alice.getUserId(), "bytes_upload", 3000, "bytes_download", 9000),
				doc("user_mapping_total", AT, "user_id", bob.getUserId(), "bytes_upload", 600, "bytes_download", 1200)));
		// one conversation seen from both ends (initiator first in its key) and a smaller one
		docs.add(conversation(AT, "10.1.1.1", "10.2.2.2", 443, 6, true, 6000, 1200));
		docs.add(conversation(NEXT, "10.2.2.2", "10.1.1.1", 443, 6, false, 3000, 600));
		docs.add(conversation(AT, "10.3.3.3", "10.2.2.2", 53, 17, true, 600, 60));
		index("netflow_g1_2026.03.07", docs);
	}

	static Subnet subnet(String name, String address) {
		Subnet subnet = new Subnet();
		subnet.setSubnetName(name);
		subnet.setSubnetAddress(IPAddressFactory.createAddress(address));
		return subnet;
	}

	static SubnetSet set(String name) {
		SubnetSet set = new SubnetSet();
		set.setSetName(name);
		return set;
	}

	static Map<String, Object> conversation(String time, String source, String destination, int service, int protocol,
			boolean sourceInitiates, int initiator, int responder) {
		return doc("exporter_interface_conversation", time, "exporter", "10.0.0.1", "interface", 3, "source", source,
				"destination", destination, "service", service, "protocol", protocol, "is_source_initiator", sourceInitiates,
				"bytes_src_out", initiator, "bytes_dst_out", responder, "bytes_src_in", 0, "bytes_dst_in", 0,
				"bytes_init", initiator, "bytes_resp", responder);
	}

	@AfterAll
	static void forgetExporters() {
		ExporterInterfaceCache.get().clearCache();
	}

	@Test
	void exporterProtocolsInTableAndChart() throws Exception {
		ElasticExporterService service = new ElasticExporterService();
		// Others is the total less the named protocols: 13200 − 9000 − 1200 − 600 = 2400.
		assertEquals(Map.of("TCP", 9000d, "UDP", 1200d, "ICMP", 600d, "Others", 2400d, "Total", 13200d),
				service.getProtocolVolume(request(ConfigurationType.EXPORTER, exporter.getId(), null)).column(SUM));

		List<NetflowExporterDateHistogramBucket> chart = service.getProtocolThroughputChart(request(ConfigurationType.EXPORTER, exporter.getId(), null));
		assertEquals(List.of("TCP", "UDP", "ICMP", "Others"), names(chart));
		// bits per second: 6000 bytes in a sample of 60 s
		assertEquals(800, chart.get(0).getPositiveMap().get(AT));
		assertEquals(400, chart.get(0).getPositiveMap().get(NEXT));
		// Others in the chart is the AT total of 9000 bytes, 1200 bit/s, less TCP's 800 and the
		// 160 from UDP's 1200 bytes.
		assertEquals(1200 - 800 - 160, chart.get(3).getPositiveMap().get(AT));
	}

	@Test
	void hostsAreNamedByTheirExporterOrByReverseDns() throws Exception {
		var table = new ElasticExporterService().getHostVolume(request(ConfigurationType.EXPORTER, exporter.getId(), null));
		assertEquals(4000d, table.row("edge").get(TOTAL_SUM));
		assertEquals(3000d, table.row(new WhoisService().getDNS("192.0.2.20")).get(TOTAL_SUM));
	}

	@Test
	void interfaceQosTableAndConversationChart() throws Exception {
		ElasticInterfaceService service = new ElasticInterfaceService();
		long eth3 = exporter.getSubdevices().get(0).getId();
		var table = service.getQosVolume(request(ConfigurationType.INTERFACE, exporter.getId(), eth3));
		// Code 46 appears as EF with out 5000 + 1000 and in 1000 + 0, and interface 4's document
		// is left out. Others is the interface total less EF and the code-0 row: 9000 − 6000 −
		// 2000 = 1000 out and 4500 − 1000 − 3000 = 500 in.
		assertEquals(Map.of(OUT_SUM, 6000d, IN_SUM, 1000d, TOTAL_SUM, 7000d), table.row("EF"));
		assertEquals(Map.of(OUT_SUM, 1000d, IN_SUM, 500d, TOTAL_SUM, 1500d), table.row("Others"));

		List<NetflowExporterDateHistogramBucket> chart = service.getConversationThroughputChart(request(ConfigurationType.INTERFACE, exporter.getId(), eth3));
		// Both ends of the first conversation are merged under its initiator, and port and
		// protocol are shown by name.
		assertEquals(List.of("10.1.1.1 <=> 10.2.2.2 : https : TCP", "10.3.3.3 <=> 10.2.2.2 : domain : UDP", "Others"), names(chart));
		assertEquals(Map.of(AT, 800d, NEXT, 400d), Map.of(AT, chart.get(0).getPositiveMap().get(AT), NEXT, chart.get(0).getPositiveMap().get(NEXT)));
		// Responder bytes are drawn negative: 1200 × 8 / 60 = 160.
		assertEquals(-160, chart.get(0).getNegativeMap().get(AT));
		// Others is the interface's init total of 9000 bytes, 1200 bit/s, less 800 and the smaller
		// conversation's 600 bytes, 80 bit/s. On the negative side, 1800 bytes give 240, less 160
		// and 8.
		assertEquals(1200 - 800 - 80, chart.get(2).getPositiveMap().get(AT));
		assertEquals(-(240 - 160 - 8), chart.get(2).getNegativeMap().get(AT));
	}

	@Test
	void patternSetsTableAndOverviewChart() throws Exception {
		ElasticPatternService service = new ElasticPatternService();
		var table = service.getSetVolume(request(ConfigurationType.PATTERN, pattern.getId(), null));
		// web counts only its own document, 4000 + 1000, not web-inner's 70000. mail is 500 +
		// 2500, and Total is the sum of the two sets.
		assertEquals(Map.of("web", 5000d, "mail", 3000d, "Others", 0d, "Total", 8000d), table.column(TOTAL_SUM));

		List<NetflowExporterDateHistogramBucket> chart = service.getOverviewThroughputChart(request(ConfigurationType.PATTERN, pattern.getId(), null));
		assertEquals(List.of("offices"), names(chart));
		// The pattern's document without a set carries 6000 bytes out, 800 bit/s, and 3000 in,
		// drawn as −400.
		assertEquals(800, chart.get(0).getPositiveMap().get(AT));
		assertEquals(-400, chart.get(0).getNegativeMap().get(AT));
	}

	@Test
	void domainUsersTableAndChart() throws Exception {
		ElasticUserMappingService service = new ElasticUserMappingService();
		var table = service.getDomainVolume(request(null, "CORP", null));
		assertEquals(Map.of(UPLOAD_SUM, 3000d, DOWNLOAD_SUM, 9000d, TOTAL_SUM, 12000d), table.row("alice"));
		// Total adds bob's 600 and 1200; carol, of domain HOME, is not counted.
		assertEquals(Map.of(UPLOAD_SUM, 3600d, DOWNLOAD_SUM, 10200d, TOTAL_SUM, 13800d), table.row("Total"));

		List<NetflowExporterDateHistogramBucket> chart = service.getDomainThroughputChart(request(null, "CORP", null));
		assertEquals(List.of("alice", "bob", "Others"), names(chart));
		// Downloads are drawn negative: 9000 × 8 / 60 = 1200.
		assertEquals(-1200, chart.get(0).getNegativeMap().get(AT));
	}

	@Test
	void conversationVolumeChartOrderedByTheInitiatorSide() throws Exception {
		// a day of its own: a conversation that mostly answers and one that mostly asks
		String at = "2026-03-10T14:00:00";
		index("netflow_g1_2026.03.10", List.of(conversation(at, "10.4.4.4", "10.2.2.2", 80, 6, true, 100, 5000),
				conversation(at, "10.5.5.5", "10.2.2.2", 53, 17, true, 1000, 10),
				doc("exporter_interface_total", at, "exporter", "10.0.0.1", "interface", 3, "bytes_init", 1100, "bytes_resp", 5010)));
		RestRequest request = request(ConfigurationType.INTERFACE, exporter.getId(), exporter.getSubdevices().get(0).getId());
		request.setFromTime("2026-03-10T14:00:00");
		request.setToTime("2026-03-10T15:00:00");
		request.setOrder("INI_SUM");
		assertEquals(List.of("10.5.5.5 <=> 10.2.2.2 : domain : UDP", "10.4.4.4 <=> 10.2.2.2 : http : TCP"),
				new ElasticInterfaceService().getConversationVolumeChart(request).stream().map(b -> b.getName())
						.filter(name -> !name.equals("Others")).collect(Collectors.toList()));
	}

	@Test
	void allExportersAndAllInterfacesNameAnExporterMissingFromTheInventoryByItsAddress() throws Exception {
		String at = "2026-03-11T14:00:00";
		index("netflow_g1_2026.03.11", List.of(doc("exporter_device_total", at, "exporter", "10.0.0.1", "bytes", 900),
				doc("exporter_device_total", at, "exporter", "10.0.0.99", "bytes", 300),
				doc("exporter_interface_total", at, "exporter", "10.0.0.1", "interface", 3, "bytes_out", 600, "bytes_in", 300),
				doc("exporter_interface_total", at, "exporter", "10.0.0.99", "interface", 2, "bytes_out", 200, "bytes_in", 100)));
		RestRequest request = request(null, null, null);
		request.setFromTime("2026-03-11T14:00:00");
		request.setToTime("2026-03-11T15:00:00");
		var exporters = new ElasticExporterService().getAllExportersVolume(request);
		assertEquals(900d, exporters.row("edge [10.0.0.1]").get(SUM));
		assertEquals(300d, exporters.row("10.0.0.99").get(SUM));
		var interfaces = new ElasticInterfaceService().getAllInterfacesVolume(request);
		// Interface volume here is out plus in: 600 + 300 and 200 + 100.
		assertEquals(900d, interfaces.row("edge [10.0.0.1]::eth3").get(TOTAL_SUM));
		assertEquals(300d, interfaces.row("10.0.0.99::2").get(TOTAL_SUM));
	}

	@Test
	void requestsWithoutIdOrWithoutWellFormedDatesAreRefused() {
		ElasticExporterService service = new ElasticExporterService();
		// Each refused request differs from a valid one in a single field, and the exact messages
		// are compared.
		assertEquals("Missing IPAdress!", assertThrows(BadParamsGenericException.class,
				() -> service.getProtocolVolume(request(ConfigurationType.EXPORTER, null, null))).getMessage());
		RestRequest undated = request(ConfigurationType.EXPORTER, exporter.getId(), null);
		undated.setToTime(null);
		assertEquals("Missing date!", assertThrows(BadParamsGenericException.class, () -> service.getProtocolVolume(undated)).getMessage());
		RestRequest malformed = request(ConfigurationType.EXPORTER, exporter.getId(), null);
		malformed.setFromTime("07.03.2026 14:00");
		assertEquals("Not valid date format!", assertThrows(BadParamsGenericException.class, () -> service.getProtocolVolume(malformed)).getMessage());
	}

	@Test
	void daysWithoutIndexHaveNoDataAndAnEmptyIndexGivesZeroTotals() throws Exception {
		ElasticExporterService service = new ElasticExporterService();
		RestRequest request = request(ConfigurationType.EXPORTER, exporter.getId(), null);
		request.setFromTime("2026-03-08T00:00:00");
		request.setToTime("2026-03-08T12:00:00");
		// No index exists for 8 March, so the call throws. Once an empty netflow_g2 index of that
		// day exists, the call answers with zero Others and Total.
		assertThrows(NoDataGenericException.class, () -> service.getProtocolVolume(request));

		client().indices().create(c -> c.index("netflow_g2_2026.03.08"));
		request.setFirstId(exporter.getId().toString());
		assertEquals(Map.of("Others", 0d, "Total", 0d), service.getProtocolVolume(request).column(SUM));
	}

	@Test
	void elasticCheckAnswersWhetherTheServerIsReachable() throws Exception {
		ElasticAvailabilityCheckCommand check = new ElasticAvailabilityCheckCommand(TestHost.session(SecurityLevel.READ));
		ElasticAvailabilityCheckResponse reachable = TestHost.execute(check);
		assertTrue(reachable.isSuccess() && reachable.isPing());

		String port = System.getProperty("elastic.port");
		// Binding port 0 takes a free port, and closing it at the end of the try leaves a port
		// nothing listens on. The old value is restored in finally.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("elastic.port", String.valueOf(closed.getLocalPort()));
		}
		try {
			assertFalse(TestHost.execute(check).isSuccess());
		} finally {
			System.setProperty("elastic.port", port);
		}
	}

	@Test
	void patternRemovalDeletesItsDocumentsInTheBackground() throws Exception {
		new ElasticNodeManagerService().removePattern(424242);
		long deadline = System.currentTimeMillis() + 20000;
		// Removal runs in the background, so the count is polled every 100 ms for up to 20 s. The
		// four documents of the real pattern must stay.
		while (count(424242) > 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertEquals(0, count(424242));
		assertEquals(4, count(pattern.getId()));
	}

	static long count(long pattern) throws Exception {
		// netflow_g* matches both the g1 and g2 daily indexes.
		return client().count(c -> c.index("netflow_g*").query(q -> q.term(t -> t.field("pattern").value(pattern)))).count();
	}

	@Test
	void whoisAnswersOnlyWhileItsLookupsAreOn() throws Exception {
		try {
			setting("WHOIS_LOOKUP", false);
			// The change is announced after storing it, and again in finally after switching back
			// on, so later tests find lookups on.
			ServiceController.get().notifyOnConfigurationChange(ObservationType.SHOULD_WHOIS);
			assertNull(new WhoisService().getWhoisForIp("192.0.2.7"));
			assertEquals("", new WhoisService().getFlagCode("192.0.2.7"));
		} finally {
			setting("WHOIS_LOOKUP", true);
			ServiceController.get().notifyOnConfigurationChange(ObservationType.SHOULD_WHOIS);
		}
		// With lookups on, the answer is a map whose payload is an array of maps, the first naming
		// the queried address.
		@SuppressWarnings("unchecked")
		Map<String, Object>[] payload = (Map<String, Object>[]) ((Map<String, Object>) new WhoisService().getWhoisForIp("10.9.9.9")).get("payload");
		assertEquals("10.9.9.9", payload[0].get("ip"));
	}

	@Test
	void treeServiceHandsTheObjectTrees() {
		Map<ConfigurationType, List<TreeNode>> trees = new NetFlowTreeService().getAllNetflowTreeStructure();
		TreeNode offices = trees.get(ConfigurationType.SUBNET_SET).get(0);
		// Sets are listed by name, mail before web, and web-inner hangs under web at index 1.
		assertEquals(List.of("mail", "web"), offices.getChildrens().stream().map(TreeNode::getName).collect(Collectors.toList()));
		assertEquals("web-inner", offices.getChildrens().get(1).getChildrens().get(0).getName());
		assertEquals("10.5.0.0/16 [lan]", trees.get(ConfigurationType.SUBNET).get(0).getChildrens().get(1).getName());
		TreeNode edge = trees.get(ConfigurationType.INTERFACE).get(0);
		assertEquals("edge [10.0.0.1]", edge.getName());
		assertEquals("eth3 [uplink]", edge.getChildrens().get(0).getName());
		// Domains come in name order, and CORP holds alice and bob.
		assertEquals(List.of("CORP", "HOME"), trees.get(ConfigurationType.END_USER).stream().map(TreeNode::getName).collect(Collectors.toList()));
		assertEquals(2, trees.get(ConfigurationType.END_USER).get(0).getChildrens().size());
	}

	@Test
	void alarmServiceListsTheAlarmEventsOfANodeAndOfItsTableRows() {
		TestHost.deleteAll(Event.class);
		// The sources name ids 987654 and 3 as text only. earlier ends the day before the window,
		// and spike has no end time.
		TestHost.persist(event("spike", "EXPORTER(987654)-PROTOCOL(6)", AT, null), event("flood", "INTERFACE(987654-3)", AT, NEXT),
				event("earlier", "EXPORTER(987654)", "2026-03-06T10:00:00", "2026-03-06T11:00:00"));
		NetflowAlarmService service = new NetflowAlarmService();
		String from = "2026-03-07T14:00:00", to = "2026-03-07T15:00:00";
		// The EXPORTER query keeps spike and drops the INTERFACE event; asking for INTERFACE with
		// number 3 selects flood.
		assertEquals(List.of("spike"), alarms(service.getAllAlarms("987654", null, "EXPORTER", from, to, null)));
		assertEquals(List.of("flood"), alarms(service.getAllAlarms("987654", "77", "INTERFACE", from, to, "3")));
		AlarmsTableWrapperDTO protocols = service.getTableAlarms("987654", null, "EXPORTER", "PROTOCOL", from, to, null, null);
		assertEquals(List.of("spike"), alarms(protocols.getAlarms()));
		assertEquals(1, protocols.getActiveCount());
		// spike, the only event without an end time, is the only dashboard alarm.
		assertEquals(List.of("spike"), alarms(service.getAllDashboardAlarms()));
	}

	static Event event(String alarm, String source, String start, String end) {
		Event event = new Event("netflow", source, "10.0.0.1", alarm, 2, utc(start));
		event.setEndTime(end == null ? null : utc(end));
		return event;
	}

	/**
	 * The client-time string is turned into a UTC instant through ElasticTimeUtil before it
	 * becomes a Date.
	 */
	static Date utc(String time) {
		return Date.from(ElasticTimeUtil.getUTCInstantFromClientTime(time));
	}

	static List<String> alarms(List<AlarmsDTO> alarms) {
		return alarms.stream().map(AlarmsDTO::getName).collect(Collectors.toList());
	}
}
