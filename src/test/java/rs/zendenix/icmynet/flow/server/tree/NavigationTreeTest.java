/*
 * Runs the navigation tree commands through TestHost with a write-level session. These cover the
 * exporter, pattern, set, favorites and end-user trees, tag upkeep, interface renaming and SNMP
 * rediscovery. Before the tests, an exporter named edge is stored with interfaces 2 and 1, along
 * with a spare exporter that is never tagged. The per-run suffix in tag keeps names, tags,
 * patterns and the domain apart from earlier runs. Several assertions compare whole lists, so they
 * rely on no other data carrying the same suffix.
 */
package rs.zendenix.icmynet.flow.server.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.ui.commands.DiscoverCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.DiscoverResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.FavoriteCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FavoriteResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserDetailsCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserMappingCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.RenameInterfaceCommand;
import rs.zendenix.icmynet.flow.client.ui.event.FavoriteAction;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadExporterTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.SaveExporterTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.SaveExporterTagsResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetExportersForTagCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetSearchResultsCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetTagsResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetUntaggedExportersCommand;
import rs.zendenix.icmynet.flow.server.tree.tag.NetflowTagService;
import rs.zendenix.icmynet.flow.server.tree.tag.UpdateTagDto;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllPatternsNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllSetsNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.FavoritesNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.common.Favorite;
import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.login.module.UserType;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUserAddress;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.server.rpc.ActiveSessions;

/**
 * The navigation trees and the upkeep of their objects through the dispatch: an exporter with two
 * interfaces, and an untagged one beside it.
 */
class NavigationTreeTest {

	static final SecureSession admin = TestHost.session(SecurityLevel.WRITE);
	/**
	 * The suffix is "t" plus the clock, e.g. t9876543210. It goes into device names, tags, pattern
	 * and set names and the end-user domain.
	 */
	static final String tag = "t" + System.nanoTime();
	/**
	 * Set by store() and used by the exporter tree, tag, favorites and rename tests.
	 */
	static Device edge;

	/**
	 * Builds an unsaved exporter named after the suffix. The address takes its third octet (0 to
	 * 249) and last octet (1 to 250) from two separate clock reads, e.g. 198.18.17.42.
	 */
	static Device exporter(String name) {
		Device device = new Device(name + " " + tag, IPAddressFactory.createAddress("198.18." + (System.nanoTime() % 250) + "." + (System.nanoTime() % 250 + 1)));
		device.addDeviceType(DeviceType.EXPORTER);
		return device;
	}

	@BeforeAll
	static void store() {
		edge = exporter("edge");
		// Interface 2 is added before 1, while the exporter tree test expects [1, 2], so the
		// children must come back ordered by SNMP index.
		edge.addSubdevice(new Subdevice("2", "eth2", "lan"));
		edge.addSubdevice(new Subdevice("1", "eth1", "uplink"));
		// spare never gets a tag, so the untagged-devices flag checked in the tag test has at
		// least one exporter behind it.
		TestHost.persist(edge, exporter("spare"));
	}

	/**
	 * Picks edge's node out of a tree list by id; get() throws NoSuchElementException when edge is
	 * missing.
	 */
	static ExporterNode node(List<? extends CommonDisplayItem> list) {
		return list.stream().filter(n -> n instanceof ExporterNode && ((ExporterNode) n).getId().equals(edge.getId())).map(n -> (ExporterNode) n)
				.findFirst().get();
	}

	/**
	 * The root node given as the user object selects which tree the command answers with.
	 */
	static NetFlowTreeResponse tree(SecureSession session, CommonDisplayItem root) {
		NetFlowTreeCommand tree = new NetFlowTreeCommand(session, false);
		tree.setUserObject(root);
		return TestHost.execute(tree);
	}

	@Test
	void exporterTreeListsInterfacesAndTellsWhetherTheClientsCopyIsCurrent() {
		NetFlowTreeCommand tree = new NetFlowTreeCommand(admin, false);
		tree.setUserObject(new AllExportersNode("All Exporters"));
		NetFlowTreeResponse first = TestHost.execute(tree);
		// No exporter map has been set yet, so the first answer must report a change.
		assertTrue(first.isChanged());
		assertEquals(List.of(1, 2), node(first.getList()).getChildren().stream().map(InterfaceNode::getSnmpIndex).collect(Collectors.toList()));

		// The map holds the very node objects of the first answer, keyed by display address. Every
		// item is cast to ExporterNode, so this tree must hold nothing else.
		HashMap<IPAddress, ExporterNode> copy = new HashMap<>();
		first.getList().forEach(n -> copy.put(((ExporterNode) n).getDisplayAddress(), (ExporterNode) n));
		tree.setExporterMap(copy);
		// The copy now matches what the server holds, so no change may be reported.
		assertFalse(TestHost.execute(tree).isChanged());
		// an interface replaced by one of another index
		node(first.getList()).getChildren().get(0).setSnmpIndex(9);
		// Because the map shares the node objects, setting the child's index to 9 alters the
		// client copy, and the command must then report a change.
		assertTrue(TestHost.execute(tree).isChanged());
	}

	@Test
	void patternAndSetTreesShowTheStructure() {
		Pattern pattern = new Pattern();
		pattern.setPatternName("nav " + tag);
		SubnetSet set = new SubnetSet();
		set.setSetName("nav set " + tag);
		TestHost.persist(pattern, set);
		// The structure cache is refreshed after persisting and before the trees are asked for the
		// new pattern and set.
		new StructureManagerImpl().updateCache();

		assertTrue(tree(admin, new AllPatternsNode("All Patterns")).getList().stream()
				.anyMatch(n -> ((PatternNode) n).getPatternName().equals("nav " + tag)));
		// The All Sets tree also answers with PatternNode items; the set's name is looked for
		// among the subnet-set children of the new pattern's node.
		PatternNode withSets = (PatternNode) tree(admin, new AllSetsNode("All Sets")).getList().stream()
				.filter(n -> ((PatternNode) n).getPatternName().equals("nav " + tag)).findFirst().get();
		assertTrue(withSets.getSubnetSetChildren().stream().map(SubnetSetNode::getSubnetSetName).anyMatch(("nav set " + tag)::equals));
	}

	@Test
	void exporterTagsAreSavedReadListedAndSearched() {
		SaveExporterTagsCommand save = new SaveExporterTagsCommand(admin);
		save.setExporterId(edge.getId());
		// Tags are expected lower-cased and the empty string dropped, so ["Core…", ""] is saved as
		// {"core…"}. No tags existed before, hence the empty old tags.
		save.setTags(List.of("Core" + tag, ""));
		SaveExporterTagsResponse saved = TestHost.execute(save);
		assertEquals(Set.of("core" + tag), saved.getTags());
		assertEquals(Set.of(), saved.getOldTags());

		LoadExporterTagsCommand load = new LoadExporterTagsCommand(admin);
		load.setExporterId(edge.getId());
		assertEquals(List.of("core" + tag), TestHost.execute(load).getTags());

		GetTagsResponse tags = TestHost.execute(new GetTagsCommand(admin));
		assertTrue(tags.getTags().stream().map(TagNode::getName).anyMatch(("core" + tag)::equals));
		assertTrue(tags.isUntaggedDevicesExists());

		GetExportersForTagCommand tagged = new GetExportersForTagCommand(admin);
		// The tag id comes from the GetTags answer, and the exporters under that tag must be edge
		// alone.
		tagged.setTagId(tags.getTags().stream().filter(t -> t.getName().equals("core" + tag)).findFirst().get().getIdTag());
		assertEquals(List.of(edge.getId()), TestHost.execute(tagged).getExporters().stream().map(ExporterNode::getId).collect(Collectors.toList()));
		assertTrue(TestHost.execute(new GetUntaggedExportersCommand(admin)).getExporters().stream().map(ExporterNode::getId)
				.noneMatch(edge.getId()::equals));

		UpdateTagDto rest = new UpdateTagDto();
		rest.setTags(List.of("core" + tag, "Edge" + tag));
		// NetflowTagService takes the device id as a string. The new list keeps core and adds
		// Edge, which must come back lower-cased.
		assertEquals(Set.of("core" + tag, "edge" + tag), new NetflowTagService().updateTags(edge.getId().toString(), rest));
		// The active tags arrive as a list and are compared as a set, so their order does not
		// matter.
		assertEquals(Set.of("core" + tag, "edge" + tag), Set.copyOf(new NetflowTagService().getActiveTagsForDevice(edge.getId().toString())));

		GetSearchResultsCommand search = new GetSearchResultsCommand(admin);
		// The query is upper case while edge's name is "edge t…", so the search must ignore case.
		// spare's name lacks "edge", leaving edge as the only hit.
		search.setSearchFor("EDGE " + tag);
		assertEquals(List.of(edge.getId()), TestHost.execute(search).getExporters().stream().map(ExporterNode::getId).collect(Collectors.toList()));
	}

	@Test
	void favoritesAreAddedListedAndRemovedButNotByGuests() {
		ExporterNode favored = new ExporterNode(edge.getId(), edge.getName(), edge.getIpAddress());
		assertTrue(TestHost.execute(new FavoriteCommand(admin, favored, FavoriteAction.ADD)).isSuccess());
		List<CommonDisplayItem> favorites = tree(admin, new FavoritesNode("Favorites")).getList();
		// Items of the Favorites tree are Favorite objects wrapping the stored node. The test
		// takes the first one as edge and later expects an empty list, so admin must hold no other
		// favorites.
		assertEquals(edge.getId(), ((ExporterNode) ((Favorite) favorites.get(0)).getObject()).getId());

		// Removal passes the Favorite item taken from the tree, not the ExporterNode used for
		// adding.
		assertTrue(TestHost.execute(new FavoriteCommand(admin, favorites.get(0), FavoriteAction.REMOVE)).isSuccess());
		assertTrue(tree(admin, new FavoritesNode("Favorites")).getList().isEmpty());

		// Opens a guest session for user 2 with read access to netflow.
		SecureSession guest = new SecureSession(ActiveSessions.instance().open(new UserCredentials(2L, UserType.GUEST,
				Map.of("netflow", SecurityLevel.READ))), "netflow");
		FavoriteResponse refused = TestHost.execute(new FavoriteCommand(guest, favored, FavoriteAction.ADD));
		assertFalse(refused.isSuccess());
		// The message is compared verbatim, so this text must follow the server's wording exactly.
		assertEquals("Not allowed, insufficient priviledges for guests.", refused.getMessage());
	}

	@Test
	void interfaceIsRenamedAndFoundUnderItsNewName() {
		ExporterNode owner = new ExporterNode(edge.getId(), edge.getName(), edge.getIpAddress());
		// Only the owner exporter and SNMP index 1 are set on this node; its id is null.
		InterfaceNode eth1 = new InterfaceNode(null, "eth1", 1);
		eth1.setOwner(owner);
		// The false argument comes back as isUseSNMP false from the lookup below, together with
		// the new name and description.
		assertTrue(TestHost.execute(new RenameInterfaceCommand(admin, eth1, false, "wan", "to the provider")).isSuccess());

		// Subdevice ids were assigned when store() persisted edge; the one with index "1" is eth1.
		Long id = edge.getSubdevices().stream().filter(s -> s.getIndex().equals("1")).findFirst().get().getId();
		FindInterfaceResponse found = TestHost.execute(new FindInterfaceCommand(admin, edge.getId(), id));
		assertEquals(List.of("wan", "to the provider", false, 1), List.of(found.getName(), found.getDescription(), found.isUseSNMP(), found.getSnmpIndex()));
	}

	@Test
	void endUserTreeListsDomainsAndUsersAndAUsersAddresses() {
		EndUser alice = new EndUser("alice", "D" + tag);
		// The address is valid from an hour ago with no end date, so the one-minute window asked
		// for below falls inside it.
		alice.addAddress(new EndUserAddress("10.66.0.7", new Date(System.currentTimeMillis() - 3600000), null));
		TestHost.persist(alice);

		LoadUserMappingCommand users = new LoadUserMappingCommand(admin);
		users.setUserObject(new AllUsersNode("All Users"));
		Map<CommonDisplayItem, List<CommonDisplayItem>> domains = TestHost.execute(users).getResultMap();
		// Users are grouped under domain nodes, found here by display text; the new domain must
		// hold alice and no one else.
		assertEquals(List.of("alice"), domains.entrySet().stream().filter(e -> e.getKey().getDisplayText().equals("D" + tag)).findFirst().get()
				.getValue().stream().map(u -> ((UserNameNode) u).getUsername()).collect(Collectors.toList()));
		assertTrue(domains.keySet().stream().allMatch(d -> d instanceof UserDomainNode));

		LoadUserDetailsCommand details = new LoadUserDetailsCommand(admin, "alice", "D" + tag);
		details.setStartTime(new Date(System.currentTimeMillis() - 60000));
		details.setEndTime(new Date());
		assertEquals(List.of("10.66.0.7"), TestHost.execute(details).getAllAddresses());
	}

	@Test
	void exporterAndInterfaceAreRediscoveredThroughAWorkingPolicy() {
		Device router = exporter("router");
		router.addSubdevice(new Subdevice("7", "ge7", "core link"));
		TestHost.persist(new SnmpPolicy("public", "public"), router);
		ExporterNode node = new ExporterNode(router.getId(), router.getName(), router.getIpAddress());

		// An exporter node with a null interface asks for the device. Further down, a null
		// exporter with an interface node owned by it asks for that interface.
		DiscoverResponse exporter = TestHost.execute(new DiscoverCommand(admin, node, null));
		// getProblem serves as the assertion message, so a failed discovery shows its reason.
		assertTrue(exporter.isSuccess(), exporter.getProblem());
		// The discovered name is Exporter_ followed by the address, and the exporter tree must
		// then list the router under that name.
		assertEquals("Exporter_" + router.getIpAddress(), exporter.getDiscoveredDeviceName());
		assertTrue(tree(admin, new AllExportersNode("All Exporters")).getList().stream().anyMatch(n -> ((ExporterNode) n).getId().equals(router.getId())
				&& ((ExporterNode) n).getExporterName().equals("Exporter_" + router.getIpAddress())));

		InterfaceNode ge7 = new InterfaceNode(null, "ge7", 7);
		ge7.setOwner(node);
		DiscoverResponse part = TestHost.execute(new DiscoverCommand(admin, null, ge7));
		assertTrue(part.isSuccess(), part.getProblem());
		// Discovered interface names come back keyed by SNMP index as a string.
		assertEquals(Map.of("7", "ge7"), part.getDiscoveredSubdeviceNames());
		assertTrue(part.isUseSNMP());
	}
}
