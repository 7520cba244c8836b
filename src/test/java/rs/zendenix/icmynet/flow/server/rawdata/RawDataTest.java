/*
 * Writes a small flow archive, a legacy zip and an exporter device once, points the server's
 * archive, legacy and temp folder settings at them, and then drives the raw-data commands through
 * TestHost.execute with a read-level session. A reader is created by an OPEN command under a key
 * made from the session token. Every later NEXT, PREV, FIRST, REQUEST, REFRESH or CLOSE command
 * names that same key, so OPEN has to run first on each key. The static temp folder, the session
 * and the key counter are shared by all tests. The files that some tests add lie on later days,
 * outside the timeframe of the tree test.
 */
package rs.zendenix.icmynet.flow.server.rawdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rs.ac.bg.rcub.netflow.collector.cflow.CFlow;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.flow.archiver.CompressedBuffer;
import rs.zendenix.icmynet.flow.archiver.FileDateFormat;
import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowExportCSVCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowExportCSVResponse;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataGetFlowElementCommand;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataGetFlowElementCommand.RawFilesCommandType;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataGetFlowElementResponse;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTableConfigurationCommand;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTreeCommand;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.FlowElement;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.RawTableColumn;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;
import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.flow.shared.rawdata.FileNode;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.common.SystemProperty;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.utility.server.BytesUtil;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * The raw-data jobs through the dispatch, on an archive written here: two archive files in the
 * hours 14 and 15 of 7 March 2026, one out of the requested range, and one legacy zip at 16:30.
 */
public class RawDataTest {

	@TempDir
	static Path dir;

	/**
	 * The tests open these files by name, so each name must equal one that writeArchive writes. A
	 * carries five flows and B three, and LEGACY is looked up in the legacy folder rather than in
	 * the archive.
	 */
	static final FileInfo A = new FileInfo("2026-03-07-14-05.flw", 0L), B = new FileInfo("2026-03-07-15-00.flw", 0L),
			LEGACY = new FileInfo("2026-03-07-16-30.zip", 0L);

	/**
	 * Builds a TCP flow with exactly the eight fields the TinyFlow is sized for. Destination,
	 * protocol 6 and the start and end times are fixed; the source, source port, inbound byte
	 * count and TCP flag byte come from the arguments.
	 */
	public static TinyFlow flow(String src, int srcPort, long bytes, int tcpFlags) {
		TinyFlow flow = new TinyFlow(8);
		flow.setField(new CFlowField(CFlowType.IPV4_SRC_ADDR.type(), IPAddressFactory.createAddress(src).getAddress()));
		flow.setField(new CFlowField(CFlowType.IPV4_DST_ADDR.type(), new byte[] { 10, 9, 9, 9 }));
		// The port goes in as two big-endian bytes, so 8080 is stored as 0x1F, 0x90; the byte cast
		// keeps only the low eight bits of each shift.
		flow.setField(new CFlowField(CFlowType.L4_SRC_PORT.type(), new byte[] { (byte) (srcPort >> 8), (byte) srcPort }));
		flow.setField(new CFlowField(CFlowType.PROTOCOL.type(), new byte[] { 6 }));
		flow.setField(new CFlowField(CFlowType.TCP_FLAGS.type(), new byte[] { (byte) tcpFlags }));
		flow.setField(new CFlowField(CFlowType.IN_BYTES.type(), BytesUtil.longToBytes(bytes)));
		// The end is 2000 ms after the start. That is why a row shows a duration of 2.000 sec and,
		// for the 200-byte flow, 200 × 8 / 2 = 800.0 bps.
		flow.setField(new CFlowField(CFlowType.FLOW_START_MILLIS.type(), BytesUtil.longToBytes(1_772_892_300_000L)));
		flow.setField(new CFlowField(CFlowType.FLOW_END_MILLIS.type(), BytesUtil.longToBytes(1_772_892_302_000L)));
		// This exporter address equals the address of the device persisted in writeArchive, which
		// lets the Exporter column show that device's name when names are on.
		flow.setExporterAddress(new byte[] { 10, 1, 1, 1 });
		return flow;
	}

	/**
	 * Lays out the archive as root/year/month/day/hour and writes the flows as one serialized
	 * CompressedBuffer. Integer.parseInt drops leading zeros, so the parts "03", "07" and "14"
	 * become folders "3", "7" and "14"; the minute part appears only in the file name.
	 */
	public static void archive(Path archive, String name, TinyFlow... flows) throws Exception {
		String[] d = name.split("-");
		Path hour = archive.resolve(Path.of(d[0], String.valueOf(Integer.parseInt(d[1])), String.valueOf(Integer.parseInt(d[2])),
				String.valueOf(Integer.parseInt(d[3]))));
		Files.createDirectories(hour);
		// Closing the stream in try-with-resources flushes the object data, so the file is
		// complete before any reader opens it.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(hour.resolve(name).toFile()))) {
			out.writeObject(new CompressedBuffer(List.of(flows)));
		}
	}

	/**
	 * Replaces a system property of the netflow group. The delete of any existing row with this
	 * name is committed in its own transaction before the new row is persisted, so a repeated call
	 * does not leave two rows of that name.
	 */
	public static void setting(String name, Path value) {
		var em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.createQuery("DELETE FROM SystemProperty p WHERE p.name = :name").setParameter("name", name).executeUpdate();
		em.getTransaction().commit();
		em.close();
		TestHost.persist(new SystemProperty("netflow", name, value.toString()));
	}

	@BeforeAll
	static void writeArchive() throws Exception {
		// The legacy folder must exist before the zip is written into it, and the temp folder must
		// exist for the later check that it is empty; archive() creates the archive folders
		// itself.
		Path archive = dir.resolve("archive"), legacy = dir.resolve("legacy"), tmp = dir.resolve("tmp");
		Files.createDirectories(legacy);
		Files.createDirectories(tmp);
		// The byte counts 100 to 500 identify each of A's flows in later assertions. Flag byte
		// 0x02, SYN alone, is shown "S" and sits on the 100- and 400-byte flows; 0x12, SYN with
		// ACK, is shown "AS".
		archive(archive, A.getName(), flow("10.0.0.1", 80, 100, 0x02), flow("10.0.0.2", 443, 200, 0x12),
				flow("192.168.1.5", 22, 300, 0x10), flow("10.0.0.1", 8080, 400, 0x02), flow("172.16.0.9", 53, 500, 0x18));
		archive(archive, B.getName(), flow("10.0.0.3", 1, 10, 0x01), flow("10.0.0.4", 2, 20, 0x01), flow("10.0.0.5", 3, 30, 0x01));
		// This file lies on a later day, outside the timeframe the tree test asks for, and no test
		// opens it.
		archive(archive, "2026-03-08-09-00.flw", flow("10.0.0.6", 4, 40, 0x01));

		// The legacy format is one serialized list of CFlow objects inside a zip entry. The two
		// flows get four-byte counts of 7 × i, giving 7 and 14 bytes, and carry no start time.
		ByteArrayOutputStream chunks = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(chunks)) {
			List<CFlow> list = new ArrayList<>();
			for (int i = 1; i <= 2; i++) {
				CFlow legacyFlow = new CFlow(new byte[] { 10, 1, 1, 2 }, 0, false);
				legacyFlow.put(CFlowType.IPV4_SRC_ADDR.type(), new byte[] { (byte) 192, 0, 2, (byte) i });
				legacyFlow.put(CFlowType.IN_BYTES.type(), new byte[] { 0, 0, 0, (byte) (7 * i) });
				list.add(legacyFlow);
			}
			out.writeObject(list);
		}
		// Writing a single entry and closing the stream completes the zip in the legacy folder
		// under LEGACY's name.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(legacy.resolve(LEGACY.getName()).toFile()))) {
			zip.putNextEntry(new ZipEntry("flows"));
			zip.write(chunks.toByteArray());
		}
		var em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		// All devices are removed first, so the only exporter these tests see is the router
		// persisted next.
		em.createQuery("SELECT d FROM Device d", Device.class).getResultList().forEach(em::remove);
		em.getTransaction().commit();
		em.close();
		Device router = new Device("edge-router", IPAddressFactory.createAddress("10.1.1.1"));
		router.addDeviceType(DeviceType.EXPORTER);
		TestHost.persist(router);
		// The cache is cleared after the device is persisted, so that an exporter lookup cached
		// earlier without this device is not reused.
		ExporterInterfaceCache.get().clearCache();
		// These three settings tell the server where archive files and legacy zips lie and which
		// folder legacy reads go through.
		setting("SERVICE_ARCHIVE_FOLDER", archive);
		setting("SERVICE_LEGACY_FOLDER", legacy);
		setting("SERVICE_TMP_FOLDER", tmp);
	}

	static final SecureSession session = TestHost.session(SecurityLevel.READ);
	/**
	 * Incremented by open() so that every reader key within the session is distinct.
	 */
	static int keys;

	/**
	 * Every command starts with empty filter and order maps and a page size of three; callers
	 * override what they need.
	 */
	static RawDataGetFlowElementCommand command(RawFilesCommandType type, String key) {
		RawDataGetFlowElementCommand cmd = new RawDataGetFlowElementCommand(session, type, key);
		cmd.setFilterMap(new HashMap<>());
		cmd.setOrderBy(new HashMap<>());
		cmd.setPageSize(3);
		return cmd;
	}

	/**
	 * The page size of ten set at OPEN is the one that later REQUEST results follow, even though
	 * request() builds its command with three. That is why a filter over A and B returns six rows
	 * in one response.
	 */
	static String open(FileInfo... files) {
		String key = session.getToken() + "--" + (++keys);
		RawDataGetFlowElementCommand cmd = command(RawFilesCommandType.OPEN, key);
		cmd.setFiles(List.of(files));
		cmd.setPageSize(10);
		assertTrue(TestHost.execute(cmd).isSuccess());
		return key;
	}

	/**
	 * Reads the raw value of a column, not its display value, from each row of the page.
	 */
	static List<String> column(RawDataGetFlowElementResponse response, String column) {
		return response.getFlowList().stream().map(f -> f.getValue(column).getValue()).collect(Collectors.toList());
	}

	/**
	 * Mutable HashMap copies are passed because callers hand in immutable Map.of maps; a null
	 * groupBy asks for ungrouped rows.
	 */
	static RawDataGetFlowElementResponse request(String key, String groupBy, Map<String, SortDirection> order, Map<String, String> filters) {
		RawDataGetFlowElementCommand cmd = command(RawFilesCommandType.REQUEST, key);
		cmd.setGroupBy(groupBy);
		cmd.setOrderBy(new HashMap<>(order));
		cmd.setFilterMap(new HashMap<>(filters));
		return TestHost.execute(cmd);
	}

	@Test
	void archiveTreeHoldsTheFilesOfTheTimeframe() throws Exception {
		// The timeframe runs from half an hour before hour 14 to 17:00 of the same day. It covers
		// A, B and the 16:30 legacy file but not the file of the following day.
		FileDateFormat format = new FileDateFormat();
		RawDataTreeCommand cmd = new RawDataTreeCommand(session, new Timeframe(format.parse("2026-03-07-13-30"), format.parse("2026-03-07-17-00")));
		List<FileNode> nodes = TestHost.execute(cmd).getNodes();

		// Month names follow the default locale, so the expected label is taken from that same
		// locale; index 2 is the third month because the array starts at zero.
		String march = new DateFormatSymbols(Locale.getDefault()).getShortMonths()[2];
		assertEquals(List.of(march + " - 2026"), nodes.stream().map(FileNode::getName).collect(Collectors.toList()));
		FileNode day = nodes.get(0).getChildren().get(0);
		assertEquals("7. " + march, day.getName());
		// The legacy file's hour is listed before the archive hours, and each hour node holds its
		// files as children.
		assertEquals(List.of("16h", "14h", "15h"), day.getChildren().stream().map(FileNode::getName).collect(Collectors.toList()));
		assertEquals(LEGACY.getName(), day.getChildren().get(0).getChildren().get(0).getName());
		assertEquals(A.getName(), day.getChildren().get(1).getChildren().get(0).getName());
	}

	@Test
	void columnConfigurationComesFromRawtableconf() {
		List<RawTableColumn> columns = TestHost.execute(new RawDataTableConfigurationCommand(session)).getColumns();
		// The column list comes from the server's configuration; Src IP must be an IP-address
		// filter and groupable.
		assertEquals(21, columns.size());
		RawTableColumn src = columns.stream().filter(c -> c.getName().equals("Src IP")).findFirst().get();
		assertEquals(FilterType.IP_ADDRESS, src.getFilter());
		assertTrue(src.isGroup());
	}

	@Test
	void filesArePagedAcrossFileBoundariesAndPastTheEnd() {
		// A page size of three over A's five and B's three flows gives pages of 3, 3 and 2 rows.
		// The second page ends with B's first flow, so paging runs on from one file into the next.
		RawDataGetFlowElementCommand open = command(RawFilesCommandType.OPEN, session.getToken() + "--paging");
		open.setFiles(List.of(A, B));
		RawDataGetFlowElementResponse first = TestHost.execute(open);
		assertEquals(List.of("10.0.0.1", "10.0.0.2", "192.168.1.5"), column(first, "Src IP"));
		assertTrue(first.hasNext());
		assertFalse(first.hasPrev());

		RawDataGetFlowElementResponse second = TestHost.execute(command(RawFilesCommandType.NEXT, open.getKey()));
		assertEquals(List.of("10.0.0.1", "172.16.0.9", "10.0.0.3"), column(second, "Src IP"));
		RawDataGetFlowElementResponse last = TestHost.execute(command(RawFilesCommandType.NEXT, open.getKey()));
		assertEquals(List.of("10.0.0.4", "10.0.0.5"), column(last, "Src IP"));
		assertFalse(last.hasNext());
		assertTrue(last.hasPrev());

		// A NEXT past the end returns an empty page rather than an error. FIRST then resets the
		// position, so NEXT and PREV repeat the first two pages.
		RawDataGetFlowElementResponse past = TestHost.execute(command(RawFilesCommandType.NEXT, open.getKey()));
		assertTrue(past.getFlowList().isEmpty());
		assertFalse(past.hasNext());
		assertEquals(column(first, "Src IP"), column(TestHost.execute(command(RawFilesCommandType.FIRST, open.getKey())), "Src IP"));
		assertEquals(column(second, "Src IP"), column(TestHost.execute(command(RawFilesCommandType.NEXT, open.getKey())), "Src IP"));
		assertEquals(column(first, "Src IP"), column(TestHost.execute(command(RawFilesCommandType.PREV, open.getKey())), "Src IP"));

		// The second row is A's 200-byte flow: its flag byte 0x12 is shown as "AS", an ungrouped
		// row counts one flow, and with names off the exporter is shown by its address.
		FlowElement row = first.getFlowList().get(1);
		assertEquals("AS", row.getValue("TCP Flags").getValue());
		assertEquals("1", row.getValue("Flows").getValue());
		assertEquals("2.000 sec", row.getValue("Duration").getValue());
		assertEquals("800.0 bps", row.getValue("Throughput").getValue());
		assertEquals("10.1.1.1", row.getValue("Exporter").getValue());
	}

	@Test
	void filtersKeepOnlyMatchingFlows() {
		String key = open(A, B);
		// A /8 network filter keeps every matching source across both files and drops the two
		// sources outside it.
		assertEquals(List.of("10.0.0.1", "10.0.0.2", "10.0.0.1", "10.0.0.3", "10.0.0.4", "10.0.0.5"),
				column(request(key, null, Map.of(), Map.of("Src IP", "10.0.0.0/8")), "Src IP"));
		// A comma-separated list matches either entry, here one exact address and one /16 network.
		assertEquals(List.of("10.0.0.1", "192.168.1.5", "10.0.0.1"),
				column(request(key, null, Map.of(), Map.of("Src IP", "10.0.0.1, 192.168.0.0/16")), "Src IP"));
		// ">250" keeps counts above 250, and "150-350" keeps those within the range.
		assertEquals(List.of("300", "400", "500"), column(request(key, null, Map.of(), Map.of("Bytes", ">250")), "Bytes"));
		assertEquals(List.of("200", "300"), column(request(key, null, Map.of(), Map.of("Bytes", "150-350")), "Bytes"));
		// "S" matches only the flows whose flags show as "S" alone; the 200-byte flow, shown "AS",
		// is not kept.
		assertEquals(List.of("100", "400"), column(request(key, null, Map.of(), Map.of("TCP Flags", "S")), "Bytes"));
		assertEquals(List.of("100", "400"), column(request(key, null, Map.of(), Map.of("TCP Flags", "S", "Src IP", "10.0.0.1")), "Bytes"));
	}

	@Test
	void aFilterOfOnlyAComparisonOperatorIsIgnored() {
		String key = open(A);
		// A filter of just ">" has no number, and it is ignored rather than failing the request:
		// all five flows come back.
		RawDataGetFlowElementResponse response = request(key, null, Map.of(), Map.of("Bytes", ">"));
		assertTrue(response.isSuccess());
		assertEquals(List.of("100", "200", "300", "400", "500"), column(response, "Bytes"));
	}

	@Test
	void groupBySumsCountersPerValueAndSortOrdersTheRows() {
		String key = open(A);
		// Grouping by source yields one row per source, ordered by address. The repeated source
		// sums 100 + 400 = 500 bytes and counts 2 flows, and a column outside the grouping, such
		// as Src Port, shows "-".
		RawDataGetFlowElementResponse grouped = request(key, "Src IP", Map.of(), Map.of());
		assertEquals(List.of("10.0.0.1", "10.0.0.2", "172.16.0.9", "192.168.1.5"), column(grouped, "Src IP"));
		assertEquals(List.of("500", "200", "500", "300"), column(grouped, "Bytes"));
		assertEquals(List.of("2", "1", "1", "1"), column(grouped, "Flows"));
		assertEquals("-", grouped.getFlowList().get(0).getValue("Src Port").getValue());

		// Sorting by bytes in descending order reverses A's order, and sorting by source keeps the
		// two rows of the repeated source next to each other.
		assertEquals(List.of("500", "400", "300", "200", "100"),
				column(request(key, null, Map.of("Bytes", SortDirection.DESCENDING), Map.of()), "Bytes"));
		assertEquals(List.of("10.0.0.1", "10.0.0.1", "10.0.0.2", "172.16.0.9", "192.168.1.5"),
				column(request(key, null, Map.of("Src IP", SortDirection.ASCENDING), Map.of()), "Src IP"));
	}

	@Test
	void sortOrdersByTheValueTheColumnShowsInEitherOfItsFields() throws Exception {
		// two v5 flows (relative switched times, IPv6 sources) around a flow with absolute times
		FileInfo mixed = new FileInfo("2026-03-09-10-00.flw", 0L);
		// The v5 flows carry switched times relative to a base 1000 ms before the absolute flow's
		// start. Switched 0 therefore starts 1000 ms before that flow and switched 2000 starts
		// 1000 ms after it.
		archive(dir.resolve("archive"), mixed.getName(), v5("2001:db8::1", 2000, 1), flow("10.0.0.7", 80, 3, 0x02), v5("2001:db8::2", 0, 2));
		String key = open(mixed);
		// Start Time sorting uses the start each flow shows, whether it comes from absolute or
		// relative fields, giving bytes 2, 3, 1. Src IP sorting puts the IPv4 source before both
		// IPv6 ones, giving 3, 1, 2.
		assertEquals(List.of("2", "3", "1"), column(request(key, null, Map.of("Start Time", SortDirection.ASCENDING), Map.of()), "Bytes"));
		assertEquals(List.of("3", "1", "2"), column(request(key, null, Map.of("Src IP", SortDirection.ASCENDING), Map.of()), "Bytes"));
	}

	@Test
	void sortAppliedAgainAfterClearingItOrdersTheFlowsOfAllFiles() {
		RawDataGetFlowElementCommand open = command(RawFilesCommandType.OPEN, session.getToken() + "--resort");
		open.setFiles(List.of(A, B));
		TestHost.execute(open);
		Map<String, SortDirection> ascending = Map.of("Bytes", SortDirection.ASCENDING);
		// Sorting ascending by bytes over both files brings B's 10, 20, 30 to the front. Clearing
		// the order returns A's file order, and sorting again must once more reach into B.
		assertEquals(List.of("10", "20", "30"), column(request(open.getKey(), null, ascending, Map.of()), "Bytes"));
		assertEquals(List.of("100", "200", "300"), column(request(open.getKey(), null, Map.of(), Map.of()), "Bytes"));
		assertEquals(List.of("10", "20", "30"), column(request(open.getKey(), null, ascending, Map.of()), "Bytes"));
	}

	@Test
	void aFileMissingFromTheArchiveIsSkipped() {
		RawDataGetFlowElementCommand open = command(RawFilesCommandType.OPEN, session.getToken() + "--missing");
		// The first name has no file in the archive, so the reader skips it and shows only B's
		// three flows, with no next page.
		open.setFiles(List.of(new FileInfo("2026-03-07-14-30.flw", 0L), B));
		open.setPageSize(10);
		RawDataGetFlowElementResponse page = TestHost.execute(open);
		assertEquals(List.of("10.0.0.3", "10.0.0.4", "10.0.0.5"), column(page, "Src IP"));
		assertFalse(page.hasNext());
	}

	@Test
	void aZeroCounterIsShownAsZero() throws Exception {
		FileInfo zero = new FileInfo("2026-03-09-11-00.flw", 0L);
		// A zero byte count must still be displayed as "0".
		archive(dir.resolve("archive"), zero.getName(), flow("10.0.0.8", 80, 0, 0x02));
		// REFRESH on the freshly opened key returns its current page.
		FlowElement row = TestHost.execute(command(RawFilesCommandType.REFRESH, open(zero))).getFlowList().get(0);
		assertEquals("0", row.getValue("Bytes").getDisplayValue());
	}

	/**
	 * Builds a flow with three fields and a relative time base. The FIRST_SWITCHED value counts
	 * milliseconds from that base, as the sort test's expected order shows.
	 */
	static TinyFlow v5(String src, long firstSwitched, long bytes) {
		TinyFlow flow = new TinyFlow(3);
		flow.setField(new CFlowField(CFlowType.IPV6_SRC_ADDR.type(), IPAddressFactory.createAddress(src).getAddress()));
		flow.setField(new CFlowField(CFlowType.FIRST_SWITCHED.type(), BytesUtil.longToBytes(firstSwitched)));
		flow.setField(new CFlowField(CFlowType.IN_BYTES.type(), BytesUtil.longToBytes(bytes)));
		flow.setRelativeTime(1_772_892_299_000L);
		flow.setExporterAddress(new byte[] { 10, 1, 1, 1 });
		return flow;
	}

	@Test
	void legacyZipFileIsReadThroughTheTempFolder() throws Exception {
		RawDataGetFlowElementCommand open = command(RawFilesCommandType.OPEN, session.getToken() + "--legacy");
		open.setFiles(List.of(LEGACY));
		// The legacy zip is named in the OPEN command like an archive file; its flows have no
		// start time, so Start Time shows "-".
		RawDataGetFlowElementResponse page = TestHost.execute(open);
		assertEquals(List.of("192.0.2.1", "192.0.2.2"), column(page, "Src IP"));
		assertEquals(List.of("7", "14"), column(page, "Bytes"));
		assertEquals("-", page.getFlowList().get(0).getValue("Start Time").getValue());
		// Closing the reader must leave the temp folder empty, which the check below asserts.
		TestHost.execute(command(RawFilesCommandType.CLOSE, open.getKey()));
		try (var left = Files.list(dir.resolve("tmp"))) {
			assertEquals(0, left.count());
		}
	}

	@Test
	void namesShowExporterServiceAndProtocolNames() {
		String key = open(A);
		RawDataGetFlowElementCommand refresh = command(RawFilesCommandType.REFRESH, key);
		refresh.setShowNames(true);
		FlowElement row = TestHost.execute(refresh).getFlowList().get(0);
		assertEquals("edge-router", row.getValue("Exporter").getDisplayValue());
		assertEquals("http", row.getValue("Src Port").getDisplayValue());
		assertEquals("TCP", row.getValue("Protocol").getDisplayValue());
		assertEquals("10.0.0.1", row.getValue("Src IP").getValue());
	}

	/**
	 * Opens a connection to a path under /flow/ on the port the test host listens on.
	 */
	static HttpURLConnection http(String path) throws Exception {
		return (HttpURLConnection) new URL("http://localhost:" + TestHost.launcher.getPort() + "/flow/" + path).openConnection();
	}

	@Test
	void csvExportIsDownloadedThroughTheExportServlet() throws Exception {
		String key = open(A);
		FlowExportCSVCommand export = new FlowExportCSVCommand(session);
		export.setKey(key + "CSV");
		export.setFileInfoList(List.of(A));
		export.setGroupBy("Src IP");
		export.setOrderByMap(new HashMap<>());
		// With the "S" filter only the two SYN flows of one source remain, so grouping by source
		// gives a single row of 100 + 400 = 500 bytes.
		export.setFilterByMap(new HashMap<>(Map.of("TCP Flags", "S")));
		FlowExportCSVResponse response = TestHost.execute(export);
		assertTrue(response.isSuccess());
		assertNull(response.getMessage());

		// The export servlet finds the prepared CSV by the file id from the response.
		HttpURLConnection download = http("export?fileid=" + response.getFileId());
		download.setRequestMethod("POST");
		String[] lines;
		try (InputStream in = download.getInputStream()) {
			lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
		}
		// The export holds one header line and one data row. The header marks the grouped column
		// with "[grouped]" and the filtered column with its filter text.
		assertEquals(2, lines.length);
		assertTrue(lines[0].startsWith("\"Start Time\",\"End Time\",\"Duration\",\"Exporter\","), lines[0]);
		assertTrue(lines[0].contains("\"Src IP [grouped]\",") && lines[0].contains("\"TCP Flags[filter: S]\","), lines[0]);
		assertTrue(lines[1].contains(",10.0.0.1,") && lines[1].contains(",500,"), lines[1]);
		assertTrue(lines[1].contains(",S,"), lines[1]);
	}

	@Test
	void cleanupClosesTheReadersOfTheCallersSession() throws Exception {
		String key = open(A);
		// The cleanup endpoint takes the caller's session from the session cookie and answers 204.
		HttpURLConnection cleanup = http("cleanup?module=netflow");
		cleanup.setRequestProperty("Cookie", "session=" + session.getToken());
		assertEquals(204, cleanup.getResponseCode());

		// After cleanup the reader under this key is gone, so NEXT fails with the inactivity
		// message instead of returning a page.
		RawDataGetFlowElementResponse next = TestHost.execute(command(RawFilesCommandType.NEXT, key));
		assertFalse(next.isSuccess());
		assertEquals("Due to long inactivity, all opened files were closed. You have to reopen it.", next.getErrorMessage());
	}
}
