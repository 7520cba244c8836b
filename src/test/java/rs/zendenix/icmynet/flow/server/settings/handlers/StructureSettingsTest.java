package rs.zendenix.icmynet.flow.server.settings.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowGetAllSubnetSetsCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetTopCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.LoadUserDefinedFiltersCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.UserFilterSaveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.UserFilterSaveResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioSetCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeSettingsCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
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

	private static final SecureSession admin = TestHost.session(SecurityLevel.WRITE);
	private static final String tag = "t" + System.nanoTime();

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

		List<String> top = TestHost.execute(new FlowSubnetsGetTopCommand(admin)).getTopSubnets().stream().map(Subnet::getSubnetName)
				.filter(n -> n.startsWith("lab") && n.endsWith(tag)).collect(Collectors.toList());
		assertEquals(List.of("lab a " + tag, "lab b " + tag), top);

		Request setRequest = new Request(new Range(0, 10));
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

		request.setFilterBy("patternLocalIncluded", null);
		request.setFilterBy("patternExternalIncluded", "10.77.0");
		assertEquals(0L, TestHost.execute(get).getTotalSize());
	}

	@Test
	void endUserFiltersAreSavedListedAndRemovedWithUniqueNames() {
		UserMappingFilter filter = new UserMappingFilter();
		filter.setFilterName("logon " + tag);
		filter.setFilterType(UserFilterType.WORKING_STATION);
		filter.setMatchString("user <USERNAME> logged on to <DOMAIN>");
		filter.setActive(true);
		assertTrue(TestHost.execute(new UserFilterSaveCommand(admin, filter, UserFilterSaveCommand.Action.SAVE)).isSuccess());

		UserMappingFilter twin = new UserMappingFilter();
		twin.setFilterName("logon " + tag);
		UserFilterSaveResponse duplicate = TestHost.execute(new UserFilterSaveCommand(admin, twin, UserFilterSaveCommand.Action.SAVE));
		assertFalse(duplicate.isSuccess());
		assertEquals(UserFilterSaveResponse.PersistenceError.UNIQUE_FILTER_NAME, duplicate.getErrorType());

		UserMappingFilter stored = TestHost.execute(new LoadUserDefinedFiltersCommand(admin, null)).getLoadedFilters().stream()
				.filter(f -> f.getFilterName().equals("logon " + tag)).findFirst().get();
		assertEquals("user <USERNAME> logged on to <DOMAIN>", stored.getMatchString());
		assertTrue(TestHost.execute(new UserFilterSaveCommand(admin, stored, UserFilterSaveCommand.Action.REMOVE)).isSuccess());
		assertTrue(TestHost.execute(new LoadUserDefinedFiltersCommand(admin, new Request(new Range(0, 100)))).getLoadedFilters().stream()
				.noneMatch(f -> f.getFilterName().equals("logon " + tag)));
	}

	@Test
	void sampleRatiosAreSavedListedAndRemoved() {
		Device router = new Device("sampled " + tag, IPAddressFactory.createAddress("203.0.113." + (System.nanoTime() % 200 + 1)));
		router.addDeviceType(DeviceType.EXPORTER);
		TestHost.persist(router);
		ExporterSampleRatio ratio = new ExporterSampleRatio();
		ratio.setDevice(router);
		ratio.setPacketsRatio(100);
		assertTrue(TestHost.execute(new FlowExporterSampleRatioSetCommand(admin, FlowExporterSampleRatioSetCommand.COMMAND_TYPE.SAVE, List.of(ratio)))
				.isSuccess());
		ratio.setPacketsRatio(250);
		assertTrue(TestHost.execute(new FlowExporterSampleRatioSetCommand(admin, FlowExporterSampleRatioSetCommand.COMMAND_TYPE.SAVE, List.of(ratio)))
				.isSuccess());

		FlowExporterSampleRatioCommand list = new FlowExporterSampleRatioCommand(admin);
		list.setRequest(new Request(new Range(0, 100)));
		List<ExporterSampleRatio> ratios = TestHost.execute(list).getExporters().stream()
				.filter(r -> r.getDevice().getId().equals(router.getId())).collect(Collectors.toList());
		assertEquals(1, ratios.size());
		assertEquals(250, ratios.get(0).getPacketsRatio());
		assertTrue(TestHost.execute(new FlowExporterSampleRatioSetCommand(admin, FlowExporterSampleRatioSetCommand.COMMAND_TYPE.REMOVE, ratios.get(0)))
				.isSuccess());
		assertTrue(TestHost.execute(list).getExporters().stream().noneMatch(r -> r.getDevice().getId().equals(router.getId())));
	}

	@Test
	void pickerTreeNestsSubnetsWithinSubnetsUnderEveryPattern() {
		Pattern pattern = new Pattern();
		pattern.setPatternName("tree " + tag);
		TestHost.persist(pattern, subnet("campus", "10.200.0.0/16"), subnet("building", "10.200.5.0/24"));
		new StructureManagerImpl().updateCache();

		NetFlowTreeSettingsCommand tree = new NetFlowTreeSettingsCommand(admin);
		tree.setUserObject(new CommonDisplayTitle("All Patterns"));
		PatternNode node = (PatternNode) TestHost.execute(tree).getList().stream()
				.filter(n -> ((PatternNode) n).getPatternName().equals("tree " + tag)).findFirst().get();
		SubnetNode campus = node.getSubnetChildren().stream().filter(s -> s.getSubnetName().equals("campus " + tag)).findFirst().get();
		assertEquals(List.of("building " + tag), campus.getChildren().stream().map(SubnetNode::getSubnetName).collect(Collectors.toList()));

		tree.setUserObject(new CommonDisplayTitle("All Subnets"));
		List<String> top = TestHost.execute(tree).getList().stream().map(CommonDisplayItem::getDisplayText).collect(Collectors.toList());
		assertTrue(top.stream().noneMatch(t -> t.startsWith("building " + tag)), top.toString());
	}
}
