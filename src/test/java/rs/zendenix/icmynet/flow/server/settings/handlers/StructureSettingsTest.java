/*
 * Runs the flow settings command handlers on the server through TestHost.execute and checks their
 * replies and the stored rows: subnets, subnet sets, patterns, end-user filters, exporter sample
 * ratios and the picker tree. Every command runs under one session of WRITE level. The database is
 * not cleaned between tests, so every name stored here ends with tag, built from
 * System.nanoTime(), and results are filtered by it. Helpers read rows back through new
 * EntityManagers, and saveSubnet keeps each reply's message in removedSets for the next assertion.
 * One test indexes syslog lines in Elasticsearch for the end-user filter checks to read.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import co.elastic.clients.elasticsearch._types.Refresh;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowGetAllSubnetSetsCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsSetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetTopCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.LoadUserDefinedFiltersCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.UserFilterSaveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.UserFilterSaveResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.VerifyUserFilterCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.VerifyUserFilterResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioSetCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeSettingsCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.UserFilterType;
import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingFilter;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.table.data.Range;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

class StructureSettingsTest {

	/**
	 * One session of WRITE level, shared by every read and write command.
	 */
	private static final SecureSession admin = TestHost.session(SecurityLevel.WRITE);
	/**
	 * Appended to every stored name, e.g. "lab a t123456789", so a filter by it or by a full name
	 * finds only this run's rows.
	 */
	private static final String tag = "t" + System.nanoTime();

	/**
	 * Builds a subnet named name plus the run's tag; the caller stores it.
	 */
	private static Subnet subnet(String name, String address) {
		Subnet subnet = new Subnet();
		subnet.setSubnetName(name + " " + tag);
		subnet.setSubnetAddress(IPAddressFactory.createAddress(address));
		return subnet;
	}

	@Test
	void subnetsAndSetsArePagedFilteredAndOrdered() {
		SubnetSet sites = new SubnetSet();
		sites.setSetName("sites " + tag);
		Subnet office = subnet("office", "172.20.0.0/16");
		TestHost.persist(sites, subnet("lab a", "172.21.0.0/16"), subnet("lab b", "172.22.0.0/16"), office);
		// The link from subnet to set is written with merge in its own transaction, after both
		// rows exist.
		office.setSubnetSet(sites);
		var em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.merge(office);
		em.getTransaction().commit();
		em.close();

		Request request = new Request(new Range(0, 1));
		request.setFilterBy("subnetName", "LAB");
		request.setFilterBy("subnetDescription", null);
		request.setOrderBy("subnetAddress", SortDirection.DESCENDING);
		FlowSubnetsGetCommand get = new FlowSubnetsGetCommand(admin);
		get.setRequest(request);
		FlowSubnetsGetResponse page = TestHost.execute(get);
		assertEquals(List.of("lab b " + tag), page.getSubnets().stream().filter(s -> s.getSubnetName().endsWith(tag))
				.map(Subnet::getSubnetName).collect(Collectors.toList()));

		// Cut down to this run's two lab subnets, which must come in the order lab a, lab b.
		List<String> top = TestHost.execute(new FlowSubnetsGetTopCommand(admin)).getTopSubnets().stream().map(Subnet::getSubnetName)
				.filter(n -> n.startsWith("lab") && n.endsWith(tag)).collect(Collectors.toList());
		assertEquals(List.of("lab a " + tag, "lab b " + tag), top);

		Request setRequest = new Request(new Range(0, 10));
		// Only one set of this run carries the tag, so the total is 1.
		setRequest.setFilterBy("subnetName", tag);
		assertEquals(1, TestHost.execute(new FlowGetAllSubnetSetsCommand(admin, setRequest)).getTotalSize());
	}

	@Test
	void patternsAreFilteredByTheirInternalAndExternalAddresses() {
		Pattern branch = new Pattern();
		branch.setPatternName("branch " + tag);
		PatternCriteria addresses = new PatternCriteria();
		addresses.setCriteriaType(PatternCriteriaType.ADDRESS);
		addresses.setCriteria("10.77.0.0/16;!10.77.9.0/24#%#0");
		branch.addPatternCriterion(addresses);
		TestHost.persist(branch);

		FlowPatternsGetCommand get = new FlowPatternsGetCommand(admin);
		Request request = new Request(new Range(0, 10));
		request.setFilterBy("patternName", tag);
		request.setFilterBy("patternLocalIncluded", "10.77.0");
		get.setRequest(request);
		assertEquals(List.of("branch " + tag), TestHost.execute(get).getPatterns().stream().map(Pattern::getPatternName).collect(Collectors.toList()));

		// The internal filter is cleared before the external one is set; the same text then finds
		// nothing, so the address criterion counts as internal only.
		request.setFilterBy("patternLocalIncluded", null);
		request.setFilterBy("patternExternalIncluded", "10.77.0");
		assertEquals(0L, TestHost.execute(get).getTotalSize());
	}

	/** The table stays on a later page while the filter is narrowed: that page is empty and the total still counts the matches. */
	@Test
	void patternPageBeyondTheFilteredMatchesIsEmpty() {
		Pattern hub = new Pattern();
		hub.setPatternName("hub " + tag);
		TestHost.persist(hub);

		FlowPatternsGetCommand get = new FlowPatternsGetCommand(admin);
		// Range(10, 10) starts at the eleventh match, past the single pattern named hub plus the
		// tag.
		Request request = new Request(new Range(10, 10));
		request.setFilterBy("patternName", "hub " + tag);
		get.setRequest(request);
		FlowPatternsGetResponse page = TestHost.execute(get);
		assertTrue(page.isSuccess());
		assertEquals(List.of(), page.getPatterns());
		assertEquals(1L, page.getTotalSize());
	}

	@Test
	void endUserFiltersAreSavedListedAndRemovedWithUniqueNames() {
		UserMappingFilter filter = new UserMappingFilter();
		filter.setFilterName("logon " + tag);
		filter.setFilterType(UserFilterType.WORKING_STATION);
		// A work-station match string has USERNAME and DOMAIN and no USER-IP, which the verify
		// checks below require for this type.
		filter.setMatchString("user <USERNAME> logged on to <DOMAIN>");
		filter.setActive(true);
		assertTrue(TestHost.execute(new UserFilterSaveCommand(admin, filter, UserFilterSaveCommand.Action.SAVE)).isSuccess());

		// The twin carries nothing but the same name; its save must fail with UNIQUE_FILTER_NAME.
		UserMappingFilter twin = new UserMappingFilter();
		twin.setFilterName("logon " + tag);
		UserFilterSaveResponse duplicate = TestHost.execute(new UserFilterSaveCommand(admin, twin, UserFilterSaveCommand.Action.SAVE));
		assertFalse(duplicate.isSuccess());
		assertEquals(UserFilterSaveResponse.PersistenceError.UNIQUE_FILTER_NAME, duplicate.getErrorType());

		// A null request loads the filters without a range; the stored filter keeps its match
		// string as it was typed.
		UserMappingFilter stored = TestHost.execute(new LoadUserDefinedFiltersCommand(admin, null)).getLoadedFilters().stream()
				.filter(f -> f.getFilterName().equals("logon " + tag)).findFirst().get();
		assertEquals("user <USERNAME> logged on to <DOMAIN>", stored.getMatchString());
		// The loaded entity is removed; a later load must list no filter with its name.
		assertTrue(TestHost.execute(new UserFilterSaveCommand(admin, stored, UserFilterSaveCommand.Action.REMOVE)).isSuccess());
		assertTrue(TestHost.execute(new LoadUserDefinedFiltersCommand(admin, new Request(new Range(0, 100)))).getLoadedFilters().stream()
				.noneMatch(f -> f.getFilterName().equals("logon " + tag)));
	}

	@Test
	void sampleRatiosAreSavedListedAndRemoved() {
		// The last octet is System.nanoTime() % 200 + 1, e.g. a time ending in 437 gives 437 % 200
		// + 1 = 38, so 203.0.113.38.
		Device router = new Device("sampled " + tag, IPAddressFactory.createAddress("203.0.113." + (System.nanoTime() % 200 + 1)));
		router.addDeviceType(DeviceType.EXPORTER);
		TestHost.persist(router);
		ExporterSampleRatio ratio = new ExporterSampleRatio();
		ratio.setDevice(router);
		ratio.setPacketsRatio(100);
		assertTrue(TestHost.execute(new FlowExporterSampleRatioSetCommand(admin, FlowExporterSampleRatioSetCommand.COMMAND_TYPE.SAVE, List.of(ratio)))
				.isSuccess());
		// The same ratio is saved again with 250; the list must then hold one row for the router,
		// with 250, so the second save replaced the first.
		ratio.setPacketsRatio(250);
		assertTrue(TestHost.execute(new FlowExporterSampleRatioSetCommand(admin, FlowExporterSampleRatioSetCommand.COMMAND_TYPE.SAVE, List.of(ratio)))
				.isSuccess());

		FlowExporterSampleRatioCommand list = new FlowExporterSampleRatioCommand(admin);
		list.setRequest(new Request(new Range(0, 100)));
		// Only this router's rows count, since other exporters' ratios share the table.
		List<ExporterSampleRatio> ratios = TestHost.execute(list).getExporters().stream()
				.filter(r -> r.getDevice().getId().equals(router.getId())).collect(Collectors.toList());
		assertEquals(1, ratios.size());
		assertEquals(250, ratios.get(0).getPacketsRatio());
		assertTrue(TestHost.execute(new FlowExporterSampleRatioSetCommand(admin, FlowExporterSampleRatioSetCommand.COMMAND_TYPE.REMOVE, ratios.get(0)))
				.isSuccess());
		// The same list command and request run again after the removal.
		assertTrue(TestHost.execute(list).getExporters().stream().noneMatch(r -> r.getDevice().getId().equals(router.getId())));
	}

	@Test
	void pickerTreeNestsSubnetsWithinSubnetsUnderEveryPattern() {
		Pattern pattern = new Pattern();
		pattern.setPatternName("tree " + tag);
		TestHost.persist(pattern, subnet("campus", "10.200.0.0/16"), subnet("building", "10.200.5.0/24"));
		// Refreshes the structure cache after the rows were stored directly, before the tree is
		// asked for.
		new StructureManagerImpl().updateCache();

		NetFlowTreeSettingsCommand tree = new NetFlowTreeSettingsCommand(admin);
		// The title picks the list the tree command returns: the patterns here, the top subnets
		// below.
		tree.setUserObject(new CommonDisplayTitle("All Patterns"));
		PatternNode node = (PatternNode) TestHost.execute(tree).getList().stream()
				.filter(n -> ((PatternNode) n).getPatternName().equals("tree " + tag)).findFirst().get();
		// The pattern has no criteria, yet campus is among its subnet children.
		SubnetNode campus = node.getSubnetChildren().stream().filter(s -> s.getSubnetName().equals("campus " + tag)).findFirst().get();
		assertEquals(List.of("building " + tag), campus.getChildren().stream().map(SubnetNode::getSubnetName).collect(Collectors.toList()));

		tree.setUserObject(new CommonDisplayTitle("All Subnets"));
		List<String> top = TestHost.execute(tree).getList().stream().map(CommonDisplayItem::getDisplayText).collect(Collectors.toList());
		// building is nested, so it must not be among the top entries; startsWith allows for text
		// after the name, and the list is printed on failure.
		assertTrue(top.stream().noneMatch(t -> t.startsWith("building " + tag)), top.toString());
	}

	/**
	 * Sends one subnet save or removal, keeps the reply's message in removedSets and returns
	 * whether the command succeeded.
	 */
	private static boolean saveSubnet(Subnet subnet, FlowSubnetsSetCommand.Action action) {
		FlowSubnetsSetCommand set = new FlowSubnetsSetCommand(admin);
		set.setSubnet(subnet);
		set.setAction(action);
		var response = TestHost.execute(set);
		removedSets = response.getMessage();
		return response.isSuccess();
	}

	/**
	 * The message of the latest saveSubnet call; after a removal it names the sets removed along
	 * with the subnet.
	 */
	private static String removedSets;

	/**
	 * em.find returns null when no row has the id, which the removal checks assert on.
	 */
	private static <T> T find(Class<T> type, Long id) {
		var em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return em.find(type, id);
		} finally {
			em.close();
		}
	}

	/**
	 * The subnet stored under name plus tag; getSingleResult throws when there is no such row or
	 * more than one.
	 */
	private static Subnet stored(String name) {
		var em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return em.createQuery("SELECT s FROM Subnet s WHERE s.subnetName = :name", Subnet.class).setParameter("name", name + " " + tag)
					.getSingleResult();
		} finally {
			em.close();
		}
	}

	@Test
	void subnetsAreAddedEditedAndRemovedTakingEmptiedSetsWithThem() {
		assertTrue(saveSubnet(subnet("dmz", "192.168.77.0/24"), FlowSubnetsSetCommand.Action.NEW_MODIFY));
		assertFalse(saveSubnet(subnet("dmz twin", "192.168.77.0/24"), FlowSubnetsSetCommand.Action.NEW_MODIFY));
		// Loaded back so the edit carries the stored id.
		Subnet dmz = stored("dmz");
		dmz.setSubnetDescription("edited");
		assertTrue(saveSubnet(dmz, FlowSubnetsSetCommand.Action.NEW_MODIFY));
		assertEquals("edited", find(Subnet.class, dmz.getId()).getSubnetDescription());

		SubnetSet outer = new SubnetSet(), inner = new SubnetSet();
		outer.setSetName("outer " + tag);
		inner.setSetName("inner " + tag);
		// Only outer is stored directly; inner is saved through the handler below, as outer's
		// child and holding dmz.
		TestHost.persist(outer);
		outer.addChild(inner);
		inner.addSubnet(dmz);
		assertTrue(TestHost.execute(new FlowSubnetSetSetCommand(admin, inner, FlowSubnetSetSetCommand.Action.NEW_MODIFY)).isSuccess());
		// Saving inner links dmz to it.
		assertEquals(inner.getSetName(), find(Subnet.class, dmz.getId()).getSubnetSet().getSetName());

		assertTrue(saveSubnet(dmz, FlowSubnetsSetCommand.Action.REMOVE));
		// Removing dmz empties inner, and removing inner empties outer; both go, and the message
		// lists them in that order.
		assertEquals("inner " + tag + ", outer " + tag, removedSets);
		assertNull(find(Subnet.class, dmz.getId()));
		// outer is removed although it never held dmz itself.
		assertNull(find(SubnetSet.class, outer.getId()));
	}

	@Test
	void setsKeepTheSubnetsTheyListAndReleaseThemWhenRemoved() {
		TestHost.persist(subnet("north", "10.31.0.0/16"), subnet("south", "10.32.0.0/16"));
		SubnetSet region = new SubnetSet();
		region.setSetName("region " + tag);
		// stored() gives the subnets as saved, with their ids.
		region.addSubnet(stored("north"));
		region.addSubnet(stored("south"));
		assertTrue(TestHost.execute(new FlowSubnetSetSetCommand(admin, region, FlowSubnetSetSetCommand.Action.NEW_MODIFY)).isSuccess());
		Request listed = new Request(new Range(0, 10));
		listed.setFilterBy("subnetName", "region " + tag);
		// Listed by the set's name; get(0) is region, the only match.
		SubnetSet saved = TestHost.execute(new FlowGetAllSubnetSetsCommand(admin, listed)).getSubnetSets().get(0);
		assertEquals(2, saved.getSubnets().size());

		// Dropping south from the loaded copy and saving it detaches south, whose set becomes
		// null.
		saved.getSubnets().removeIf(s -> s.getSubnetName().startsWith("south"));
		assertTrue(TestHost.execute(new FlowSubnetSetSetCommand(admin, saved, FlowSubnetSetSetCommand.Action.NEW_MODIFY)).isSuccess());
		assertNull(stored("south").getSubnetSet());

		// Removing the set detaches the subnets it still held.
		assertTrue(TestHost.execute(new FlowSubnetSetSetCommand(admin, saved, FlowSubnetSetSetCommand.Action.REMOVE)).isSuccess());
		assertNull(find(SubnetSet.class, saved.getId()));
		assertNull(stored("north").getSubnetSet());
	}

	/**
	 * A NEW_MODIFY command for edited (null for a new pattern) with only the address and protocol
	 * criteria given; the others are sent as empty strings.
	 */
	private static FlowPatternsSetCommand pattern(Pattern edited, String name, String address, String protocol) {
		FlowPatternsSetCommand set = new FlowPatternsSetCommand(admin);
		set.setAction(FlowPatternsSetCommand.Action.NEW_MODIFY);
		set.setPattern(edited);
		set.setPatternName(name);
		set.setPatternDescription("");
		set.setAddressCriteria(address);
		set.setProtocolCriteria(protocol);
		set.setExporterCriteria("");
		set.setServiceCriteria("");
		set.setAsCriteria("");
		set.setQosCriteria("");
		set.setNextHopCriteria("");
		return set;
	}

	private static List<String> criteria(Long pattern) {
		var em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return em.find(Pattern.class, pattern).getPatternCriterions().stream().map(c -> c.getCriteriaType() + " " + c.getCriteria()).sorted()
					.collect(Collectors.toList());
		} finally {
			em.close();
		}
	}

	@Test
	void patternsAreSavedWithTheirCriteriaUnderUniqueNamesAndRemoved() {
		FlowPatternsSetResponse saved = TestHost.execute(pattern(null, "web " + tag, "10.40.0.0/16#%#0", "6"));
		assertTrue(saved.isSuccess());
		Pattern web = saved.getPattern();
		assertEquals(List.of("ADDRESS 10.40.0.0/16#%#0", "PROTOCOL 6"), criteria(web.getId()));

		// WEB differs from web only in case and is still refused, so names are compared ignoring
		// case.
		FlowPatternsSetResponse taken = TestHost.execute(pattern(null, "WEB " + tag, "", ""));
		assertFalse(taken.isSuccess());
		assertEquals("Pattern name is already taken", taken.getReason());

		// Saved from a freshly loaded copy with the address empty and protocol 17; only PROTOCOL
		// 17 remains, so an empty criterion string drops that criterion.
		assertTrue(TestHost.execute(pattern(find(Pattern.class, web.getId()), "web " + tag, "", "17")).isSuccess());
		assertEquals(List.of("PROTOCOL 17"), criteria(web.getId()));

		FlowPatternsSetCommand remove = new FlowPatternsSetCommand(admin);
		remove.setAction(FlowPatternsSetCommand.Action.REMOVE);
		remove.setPattern(web);
		assertTrue(TestHost.execute(remove).isSuccess());
		assertNull(find(Pattern.class, web.getId()));
	}

	/** Verifies with the criterion on the source that the end-user tab sends along. */
	private static VerifyUserFilterResponse verify(String source, String matchString, UserFilterType type) {
		SimpleCriterion sender = new SimpleCriterion(source.contains("/") ? "ADDRESS_IN_SUBNET" : "ADDRESS_EQUALS", "SRC_IP", source);
		// The same source text is parsed as the address sent with the command, for both forms.
		return TestHost.execute(new VerifyUserFilterCommand(admin, IPAddressFactory.createAddress(source), matchString, type, sender));
	}

	@Test
	void endUserFilterIsVerifiedAgainstTheSyslogOfItsSource() throws Exception {
		long hourAgo = System.currentTimeMillis() - 3600000;
		// Both lines are indexed one hour back in syslog-test; Refresh.True makes them searchable
		// before the first verify.
		ElasticConnectionProvider.ecpInstance.getClient8x().bulk(b -> b.refresh(Refresh.True)
				.operations(o -> o.index(i -> i.index("syslog-test").document(Map.of("time", hourAgo, "source", "198.51.100.10",
						"message", "logon user=jdoe domain=CORP from 10.9.8.7 status=ok"))))
				.operations(o -> o.index(i -> i.index("syslog-test").document(Map.of("time", hourAgo, "source", "198.51.100.11",
						"message", "Account jsmith@HOME logged on")))));

		VerifyUserFilterResponse controller = verify("198.51.100.10", "user=<USERNAME> domain=<DOMAIN> from <USER-IP> *", UserFilterType.DOMAIN_CONTROLLER);
		assertTrue(controller.isFilterVerificationSuccessful(), controller.getMessage());
		assertEquals(List.of("jdoe", "CORP", "10.9.8.7"), List.of(controller.getUsername(), controller.getDomain(), controller.getIpAddress()));

		VerifyUserFilterResponse station = verify("198.51.100.0/24", "Account <USERNAME>@<DOMAIN> logged on", UserFilterType.WORKING_STATION);
		assertEquals(List.of("jsmith", "HOME", "198.51.100.11"), List.of(station.getUsername(), station.getDomain(), station.getIpAddress()));

		// A match string the line does not fit still succeeds as a command but fails verification,
		// with a message asking for a correction.
		VerifyUserFilterResponse other = verify("198.51.100.10", "password of <USERNAME> in <DOMAIN> changed at <USER-IP>", UserFilterType.DOMAIN_CONTROLLER);
		assertTrue(other.isSuccess() && !other.isFilterVerificationSuccessful());
		assertEquals("Not matching. Correct the match string and try again.", other.getMessage());

		VerifyUserFilterResponse silent = verify("198.51.100.99", "user=<USERNAME> domain=<DOMAIN> from <USER-IP>", UserFilterType.DOMAIN_CONTROLLER);
		assertTrue(silent.isSuccess() && !silent.isFilterVerificationSuccessful());
		assertTrue(silent.getMessage().startsWith("No Syslog received from the source IP."), silent.getMessage());
	}

	@Test
	void endUserFilterMatchStringsNeedEachMacroOnce() {
		// A domain controller's string needs each of the three macros once; the missing USER-IP is
		// named in the message.
		assertEquals("Missing <USER-IP>. Correct match string and try again.",
				verify("198.51.100.10", "user=<USERNAME> domain=<DOMAIN>", UserFilterType.DOMAIN_CONTROLLER).getMessage());
		assertEquals("<USERNAME> may only appear once. Correct match string and try again.",
				verify("198.51.100.10", "<USERNAME> <USERNAME> <DOMAIN> <USER-IP>", UserFilterType.DOMAIN_CONTROLLER).getMessage());
		// For a work station, USER-IP is refused outright: unlike the two replies above, this one
		// is checked to be no success.
		VerifyUserFilterResponse station = verify("198.51.100.10", "<USERNAME> <DOMAIN> <USER-IP>", UserFilterType.WORKING_STATION);
		assertFalse(station.isSuccess());
		assertEquals("<USER-IP> should not appear in match string in case of Work Station filter type.", station.getMessage());
	}
}
