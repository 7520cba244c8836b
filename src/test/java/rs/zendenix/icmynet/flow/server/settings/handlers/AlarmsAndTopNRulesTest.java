/*
 * Runs the server's alarm and Top N settings commands end to end through TestHost, which executes
 * each command and persists fixture entities. The alarm tests save, list, edit and remove a
 * NetflowAlarm, and check that open events carrying the alarm's name get an end time. The Top N
 * tests store custom rules for exporters, interfaces, patterns and end users, then read the
 * resulting limit back from TopNValueCache or from the listing commands. Every command uses the
 * shared WRITE session except the READ one used for the permission check. Fixture names carry
 * System.nanoTime() so each run's rows get distinct names.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmRemoveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmSaveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmSaveResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNSetResponse;
import rs.zendenix.icmynet.flow.server.dataloader.TopNValueCache;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.CounterType;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.EndUserCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ExporterCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.InterfaceCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.SmartRequestFactory;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

class AlarmsAndTopNRulesTest {

	/**
	 * WRITE-level session used by every command in this class except the one in
	 * alarmChangesNeedWriteAccess, which builds its own READ session.
	 */
	private static final SecureSession admin = TestHost.session(SecurityLevel.WRITE);

	/**
	 * Persists one EXPORTER and one INTERFACE default rule once for the whole class. Later tests
	 * overwrite the exporter defaults through defaultsKeep and expect lookups that match no custom
	 * rule to return those defaults.
	 */
	@BeforeAll
	static void defaultRules() {
		TestHost.persist(new DefaultConfiguration(ConfigurationType.EXPORTER), new DefaultConfiguration(ConfigurationType.INTERFACE));
	}

	/**
	 * Persists an event whose alarm name matches the given one, with no end time set here. Saving
	 * or removing that alarm can then be checked to close it through endOf.
	 */
	private static Event activeEvent(String alarmName) {
		Event event = new Event("netflow", "10.0.0.1", "10.0.0.1", alarmName, 2, new Date());
		TestHost.persist(event);
		return event;
	}

	/**
	 * Uses a fresh EntityManager so the end time comes from the database, not from the test's own
	 * Event instance. The finally closes the manager even when find or getEndTime throws.
	 */
	private static Date endOf(Event event) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return em.find(Event.class, event.getId()).getEndTime();
		} finally {
			em.close();
		}
	}

	@Test
	void alarmIsSavedListedEditedAndRemovedClosingItsEvents() {
		// The nanoTime suffix keeps the name unique, so the duplicate check below reacts only to
		// the twin created in this test.
		String name = "link down " + System.nanoTime();
		EndUser user = new EndUser("jdoe", "CORP");
		TestHost.persist(user);
		NetflowAlarm alarm = new NetflowAlarm();
		alarm.setName(name);
		alarm.setScopeType(NetflowAlarmScopeType.USER);
		// The scope id is the end user's id as a string; the listing below is expected to render
		// it from the user's two constructor values as "jdoe (CORP)".
		alarm.setScopeId(String.valueOf(user.getUserId()));
		NetflowAlarm saved = TestHost.execute(new FlowAlarmSaveCommand(admin, alarm)).getSavedAlarm();
		assertNotNull(saved.getId());

		// A second alarm that shares only the name is expected to be refused, with the
		// duplicate-name flag set, rather than saved.
		NetflowAlarm twin = new NetflowAlarm();
		twin.setName(name);
		FlowAlarmSaveResponse duplicate = TestHost.execute(new FlowAlarmSaveCommand(admin, twin));
		assertFalse(duplicate.isSuccess());
		assertTrue(duplicate.isDuplicateNameError());

		NetflowAlarm listed = TestHost.execute(new FlowAlarmGetCommand(admin)).getAlarms().stream()
				.filter(a -> a.getId().equals(saved.getId())).findFirst().get();
		assertEquals("jdoe (CORP)", listed.getScopeText());

		// With an open event for this alarm, saving an edited copy is expected to close the event,
		// so its end time is no longer null.
		Event beforeEdit = activeEvent(name);
		saved.setMessage("edited");
		assertTrue(TestHost.execute(new FlowAlarmSaveCommand(admin, saved)).isSuccess());
		assertNotNull(endOf(beforeEdit));

		// Removal is likewise expected to close a fresh open event, to report the removed id, and
		// to drop the alarm from the listing.
		Event beforeRemoval = activeEvent(name);
		assertEquals(saved.getId(), TestHost.execute(new FlowAlarmRemoveCommand(admin, saved)).getRemovedId());
		assertNotNull(endOf(beforeRemoval));
		assertTrue(TestHost.execute(new FlowAlarmGetCommand(admin)).getAlarms().stream().noneMatch(a -> a.getId().equals(saved.getId())));
	}

	@Test
	void alarmChangesNeedWriteAccess() {
		NetflowAlarm alarm = new NetflowAlarm();
		alarm.setName("read only " + System.nanoTime());
		// At READ level the save command is expected to throw SecurityException rather than return
		// an unsuccessful response.
		assertThrows(SecurityException.class, () -> TestHost.execute(new FlowAlarmSaveCommand(TestHost.session(SecurityLevel.READ), alarm)));
	}

	/**
	 * Builds an exporter-level request for one traffic type and asks TopNValueCache how many
	 * values it keeps. A null interfaceIndex leaves the request at exporter level; otherwise the
	 * interface number narrows it.
	 */
	private static int topN(Long exporterId, Integer interfaceIndex, Type type) {
		SmartRequestFactory request = SmartRequestFactory.newRequest().setElement(Element.EXPORTER).setExporterId(exporterId).setTrafficType(type);
		if (interfaceIndex != null) {
			request.setInterfaceNumber(interfaceIndex);
		}
		return TopNValueCache.getInstance().getTopN(request.getRequest());
	}

	/**
	 * Builds an unsaved custom rule that tracks only the one given counter. Its name is just the
	 * type plus " rule", so names repeat across tests and calls.
	 */
	private static CounterConfiguration rule(ConfigurationType type, CounterType counter, int values) {
		CounterConfiguration rule = new CounterConfiguration();
		rule.setName(type + " rule");
		rule.setType(type);
		rule.getTracking().put(counter, values);
		return rule;
	}

	/**
	 * Sends a Top N set command for the rule and object id with the given action. The tests pass
	 * an exporter, subdevice, pattern or end-user id to match the rule's type, and null when
	 * removing a stored rule.
	 */
	private static FlowTopNSetResponse topNSet(CounterConfiguration rule, Long objectId, FlowTopNSetCommand.Action action) {
		FlowTopNSetCommand set = new FlowTopNSetCommand(admin, rule, objectId);
		set.setAction(action);
		return TestHost.execute(set);
	}

	/**
	 * Sets the host, protocol and AS counts of the exporter defaults to one value and saves them
	 * with the DEFAULT action. The flag chooses between the Top N command and the counter
	 * configuration command, so both paths are shown to update the defaults that lookups fall back
	 * on.
	 */
	private static void defaultsKeep(int values, boolean throughTopNTab) {
		DefaultConfiguration defaults = new DefaultConfiguration(ConfigurationType.EXPORTER);
		defaults.setTrackHost(values);
		defaults.setTrackProtocol(values);
		defaults.setTrackAs(values);
		if (throughTopNTab) {
			FlowTopNSetCommand set = new FlowTopNSetCommand(admin, defaults);
			set.setAction(FlowTopNSetCommand.Action.DEFAULT);
			assertTrue(TestHost.execute(set).isSuccess());
		} else {
			FlowCounterConfigurationSetCommand set = new FlowCounterConfigurationSetCommand(admin, defaults);
			set.setAction(FlowCounterConfigurationSetCommand.Action.DEFAULT);
			assertTrue(TestHost.execute(set).isSuccess());
		}
	}

	@Test
	void topNRulesOfExportersInterfacesAndPatternsDecideHowManyValuesAreKept() {
		// The last octet varies with the clock: a nanoTime of 1234567 gives 1234567 % 200 = 167,
		// plus 1 = 168.
		Device router = new Device("edge " + System.nanoTime(), IPAddressFactory.createAddress("192.0.2." + (System.nanoTime() % 200 + 1)));
		router.addDeviceType(DeviceType.EXPORTER);
		Subdevice uplink = new Subdevice("3", "ge-0/0/3", "uplink");
		router.addSubdevice(uplink);
		Pattern web = new Pattern();
		web.setPatternName("web " + System.nanoTime());
		TestHost.persist(router, web);

		// Defaults of 7, saved through the Top N command, apply while the router has no custom
		// rule.
		defaultsKeep(7, true);
		assertEquals(7, topN(router.getId(), null, Type.HOST));

		assertTrue(topNSet(rule(ConfigurationType.EXPORTER, CounterType.HOST, 25), router.getId(), FlowTopNSetCommand.Action.NEW_MODIFY).isSuccess());
		assertTrue(topNSet(rule(ConfigurationType.INTERFACE, CounterType.HOST, 4), uplink.getId(), FlowTopNSetCommand.Action.NEW_MODIFY).isSuccess());
		assertTrue(topNSet(rule(ConfigurationType.PATTERN, CounterType.SERVICE, 3), web.getId(), FlowTopNSetCommand.Action.NEW_MODIFY).isSuccess());
		// The exporter rule gives HOST 25 at exporter level, and the interface rule overrides it
		// with 4 on interface 3. PROTOCOL has no custom rule at either level, so it falls back to
		// the default 7.
		assertEquals(25, topN(router.getId(), null, Type.HOST));
		assertEquals(4, topN(router.getId(), 3, Type.HOST));
		assertEquals(7, topN(router.getId(), null, Type.PROTOCOL));

		// The removal uses the stored rule read back from the listing rather than the unsaved one
		// built by rule(), and passes a null object id. Afterwards the lookup returns to the
		// default 7.
		ExporterCounterConfiguration stored = TestHost.execute(new FlowTopNGetCommand(admin)).getCustomConfig().stream()
				.filter(c -> c instanceof ExporterCounterConfiguration && ((ExporterCounterConfiguration) c).getExporter().getId().equals(router.getId()))
				.map(c -> (ExporterCounterConfiguration) c).findFirst().get();
		assertEquals(25, stored.getValuesToKeep(CounterType.HOST));
		assertTrue(topNSet(stored, null, FlowTopNSetCommand.Action.REMOVE).isSuccess());
		assertEquals(7, topN(router.getId(), null, Type.HOST));
		// An unknown exporter id fails with a reason that quotes the id.
		FlowTopNSetResponse unknown = topNSet(rule(ConfigurationType.EXPORTER, CounterType.HOST, 1), -1L, FlowTopNSetCommand.Action.NEW_MODIFY);
		assertFalse(unknown.isSuccess());
		assertEquals("Can not find exporter with id -1", unknown.getReason());

		// A device without the EXPORTER type is refused with "No such element found", and the
		// unchanged rule count shows nothing was stored.
		int rules = TestHost.execute(new FlowTopNGetCommand(admin)).getCustomConfig().size();
		FlowTopNSetResponse noExporter = topNSet(rule(ConfigurationType.EXPORTER, CounterType.HOST, 2), printer().getId(), FlowTopNSetCommand.Action.NEW_MODIFY);
		assertEquals("No such element found", noExporter.getReason());
		assertEquals(rules, TestHost.execute(new FlowTopNGetCommand(admin)).getCustomConfig().size());
	}

	@Test
	void counterConfigurationPairSavesReadsAndResetsRules() {
		Device router = new Device("core " + System.nanoTime(), IPAddressFactory.createAddress("198.51.100." + (System.nanoTime() % 200 + 1)));
		router.addDeviceType(DeviceType.EXPORTER);
		router.addSubdevice(new Subdevice("7", "xe-1/0/7", "core"));
		TestHost.persist(router);
		// The interface id is the subdevice's database id, so it is read only after persist.
		Long interfaceId = router.getSubdevices().get(0).getId();

		FlowCounterConfigurationSetCommand set = new FlowCounterConfigurationSetCommand(admin, rule(ConfigurationType.INTERFACE, CounterType.AS, 12),
				interfaceId);
		set.setAction(FlowCounterConfigurationSetCommand.Action.NEW_MODIFY);
		assertTrue(TestHost.execute(set).isSuccess());
		// An AS rule of 12, saved through the counter configuration command, is expected to take
		// effect on interface 7 just as the Top N command's rules do.
		assertEquals(12, topN(router.getId(), 7, Type.AS));

		InterfaceCounterConfiguration stored = TestHost.execute(new FlowCounterConfigurationGetCommand(admin)).getCustomConfig().stream()
				.filter(c -> c instanceof InterfaceCounterConfiguration && ((InterfaceCounterConfiguration) c).getExporter().getId().equals(router.getId()))
				.map(c -> (InterfaceCounterConfiguration) c).findFirst().get();
		// The stored rule reports interface 7, which matches the first constructor value of the
		// subdevice.
		assertEquals(7, stored.getInterface());
		FlowCounterConfigurationSetCommand remove = new FlowCounterConfigurationSetCommand(admin, stored);
		remove.setAction(FlowCounterConfigurationSetCommand.Action.REMOVE);
		assertTrue(TestHost.execute(remove).isSuccess());
		// After the rule is removed, defaults of 9 are saved through the counter configuration
		// path, and interface 7 then falls back to them for HOST.
		defaultsKeep(9, false);
		assertEquals(9, topN(router.getId(), 7, Type.HOST));

		// An unknown interface id of -5 is expected to make the save fail.
		FlowCounterConfigurationSetCommand unknown = new FlowCounterConfigurationSetCommand(admin, rule(ConfigurationType.INTERFACE, CounterType.AS, 1),
				-5L);
		unknown.setAction(FlowCounterConfigurationSetCommand.Action.NEW_MODIFY);
		assertFalse(TestHost.execute(unknown).isSuccess());

		// As with the Top N command, a non-exporter device fails with "No such element found" and
		// leaves the rule count unchanged.
		int rules = TestHost.execute(new FlowCounterConfigurationGetCommand(admin)).getCustomConfig().size();
		FlowCounterConfigurationSetCommand noExporter = new FlowCounterConfigurationSetCommand(admin, rule(ConfigurationType.EXPORTER, CounterType.AS, 2),
				printer().getId());
		noExporter.setAction(FlowCounterConfigurationSetCommand.Action.NEW_MODIFY);
		assertEquals("No such element found", TestHost.execute(noExporter).getReason());
		assertEquals(rules, TestHost.execute(new FlowCounterConfigurationGetCommand(admin)).getCustomConfig().size());
	}

	/** A Top N rule of an end user who was deleted afterwards: both tabs still list their rules, that one without a user name. */
	@Test
	void rulesAreStillListedAfterTheEndUserOfOneIsDeleted() {
		EndUser user = new EndUser("gone", "CORP");
		TestHost.persist(user);
		assertTrue(topNSet(rule(ConfigurationType.END_USER, CounterType.HOST, 5), user.getUserId(), FlowTopNSetCommand.Action.NEW_MODIFY).isSuccess());
		// Deletes the end user directly in its own transaction, bypassing the commands, so the
		// stored rule keeps a user id that no longer exists.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.remove(em.find(EndUser.class, user.getUserId()));
		em.getTransaction().commit();
		em.close();

		// Both listing commands are expected to still return the orphaned rule, with a null
		// display text. The finally deletes that rule by user id even when an assertion fails;
		// getSingleResult throws unless exactly one such rule exists.
		try {
			for (List<CounterConfiguration> rules : List.of(TestHost.execute(new FlowTopNGetCommand(admin)).getCustomConfig(),
					TestHost.execute(new FlowCounterConfigurationGetCommand(admin)).getCustomConfig())) {
				EndUserCounterConfiguration orphan = rules.stream()
						.filter(c -> c instanceof EndUserCounterConfiguration && user.getUserId().equals(((EndUserCounterConfiguration) c).getUserId()))
						.map(c -> (EndUserCounterConfiguration) c).findFirst().get();
				assertNull(orphan.getUserDisplayText());
			}
		} finally {
			em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			em.getTransaction().begin();
			em.remove(em.createQuery("SELECT c FROM EndUserCounterConfiguration c WHERE c.userId = :id", EndUserCounterConfiguration.class)
					.setParameter("id", user.getUserId()).getSingleResult());
			em.getTransaction().commit();
			em.close();
		}
	}

	/** A stored device that is no exporter. */
	private static Device printer() {
		// Unlike the routers, no DeviceType is added, so rule commands given its id are expected
		// to fail with "No such element found".
		Device printer = new Device("printer " + System.nanoTime(), IPAddressFactory.createAddress("203.0.113." + (System.nanoTime() % 200 + 1)));
		TestHost.persist(printer);
		return printer;
	}
}
