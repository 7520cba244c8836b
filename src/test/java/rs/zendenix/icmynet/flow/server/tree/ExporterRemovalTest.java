/*
 * Seeds a new exporter device with an interface alarm, two counter rules, a sample ratio, a
 * report, a chart, two events, a favorite and three traffic rows, plus one traffic row for another
 * address. It then holds a PostgreSQL exclusive lock on the conversation table over a separate
 * JDBC connection while issuing RemoveExporterNatureCommand. While the lock is held, the status
 * check has to report removal in progress. After the lock is released, the test polls until the
 * check reports the removal finished, then counts what is left through fresh entity managers.
 */
package rs.zendenix.icmynet.flow.server.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.ui.commands.ExporterRemovalStatusCheckCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FavoriteCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.RemoveExporterNatureCommand;
import rs.zendenix.icmynet.flow.client.ui.event.FavoriteAction;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.dashboard.Chart;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.conf.ExporterCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.model.netflow.conf.InterfaceCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceConversationG1;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotalG1;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceConversationG1;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Removing an exporter's flow nature through the dispatch: what hangs on it goes at once, its
 * traffic rows in the background while the status check says so.
 */
class ExporterRemovalTest {

	static final SecureSession admin = TestHost.session(SecurityLevel.WRITE);

	/**
	 * Counts rows of the named traffic entity whose exporterAddress equals the address; the
	 * EntityManager opened here is closed in finally even when the query throws.
	 */
	static long count(String entity, IPAddress address) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return em.createQuery("SELECT COUNT(t) FROM " + entity + " t WHERE t.exporterAddress = :address", Long.class)
					.setParameter("address", address).getSingleResult();
		} finally {
			em.close();
		}
	}

	/**
	 * Runs a JPQL count with one :id parameter, which may be a list for an IN clause. The overload
	 * is picked by static type: an IPAddress argument goes to the entity-name method above,
	 * anything else comes here.
	 */
	static long count(String jpql, Object id) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return em.createQuery(jpql, Long.class).setParameter("id", id).getSingleResult();
		} finally {
			em.close();
		}
	}

	static boolean removing() {
		return TestHost.execute(new ExporterRemovalStatusCheckCommand(admin)).isDataRemovalInProgress();
	}

	/**
	 * Stamps a traffic row with the current time and the exporter address. Every type other than
	 * the first two is cast to ExporterInterfaceConversationG1, so a fourth row type would throw
	 * ClassCastException.
	 */
	static <T extends rs.zendenix.icmynet.model.netflow.CommonEntity> T row(T row, IPAddress address) {
		row.setTime(new Date());
		if (row instanceof ExporterDeviceTotalG1) {
			((ExporterDeviceTotalG1) row).setExporterAddress(address);
		} else if (row instanceof ExporterDeviceConversationG1) {
			((ExporterDeviceConversationG1) row).setExporterAddress(address);
		} else {
			((ExporterInterfaceConversationG1) row).setExporterAddress(address);
		}
		return row;
	}

	@Test
	void removedExporterTakesItsRulesAndTrafficWithIt() throws Exception {
		// The last octet comes from the clock, e.g. nanoTime ending in 1234 gives 1234 % 250 + 1 =
		// 235. The other address lies in 198.19.8.x, so the two never match.
		IPAddress address = IPAddressFactory.createAddress("198.19.7." + (System.nanoTime() % 250 + 1));
		IPAddress other = IPAddressFactory.createAddress("198.19.8." + (System.nanoTime() % 250 + 1));
		Device gone = new Device("gone", address);
		gone.addDeviceType(DeviceType.EXPORTER);
		gone.addSubdevice(new Subdevice("3", "eth3", ""));
		TestHost.persist(gone);
		String id = String.valueOf(gone.getId());

		NetflowAlarm alarm = new NetflowAlarm();
		alarm.setName("gone alarm " + id);
		alarm.setScopeType(NetflowAlarmScopeType.INTERFACE);
		// An interface scope id joins the device id and the interface index, e.g. device 42 gives
		// "42-3", matching the subdevice with index 3 added above.
		alarm.setScopeId(id + "-3");
		ExporterCounterConfiguration rule = new ExporterCounterConfiguration();
		rule.setExporter(gone);
		InterfaceCounterConfiguration interfaceRule = new InterfaceCounterConfiguration();
		interfaceRule.setExporter(gone);
		interfaceRule.setInterface(3);
		ExporterSampleRatio ratio = new ExporterSampleRatio();
		ratio.setDevice(gone);
		NetflowReport report = new NetflowReport();
		report.setDevice(gone);
		Chart chart = new Chart();
		chart.setNodeType("exporters");
		chart.setNodeFirstId(id);
		TestHost.persist(alarm, rule, interfaceRule, ratio, report, chart, new Event("netflow", "EXPORTER(" + id + ")", null, "a", 2, new Date()),
				new Event("netflow", "INTERFACE(" + id + "-3)-HOST(10.0.0.1)", null, "b", 2, new Date()),
				row(new ExporterDeviceTotalG1(), address), row(new ExporterDeviceConversationG1(), address),
				row(new ExporterInterfaceConversationG1(), address), row(new ExporterDeviceConversationG1(), other));
		assertTrue(TestHost.execute(new FavoriteCommand(admin, new ExporterNode(gone.getId(), "gone", address), FavoriteAction.ADD)).isSuccess());

		// PostgreSQL refuses LOCK TABLE outside a transaction, so autocommit is turned off first;
		// the lock then lasts until the rollback below.
		try (Connection lock = DriverManager.getConnection(HostSettings.get("db.url", null), HostSettings.get("db.user", "flow"),
				HostSettings.get("db.password", "flow")); Statement sql = lock.createStatement()) {
			lock.setAutoCommit(false);
			sql.execute("LOCK TABLE netflow.exporter_device_conversation_g1 IN ACCESS EXCLUSIVE MODE");
			// The command must return success while the conversation table is still locked. The
			// test then allows 10 seconds, polling every 50 ms, for the status check to report
			// deletion in progress.
			assertTrue(TestHost.execute(new RemoveExporterNatureCommand(gone.getId(), admin)).isSuccess());
			long deadline = System.currentTimeMillis() + 10000;
			while (!removing() && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			assertTrue(removing());
			// Ending the transaction releases the table lock; from then on the test allows 20
			// seconds for the status check to turn false.
			lock.rollback();
		}
		long deadline = System.currentTimeMillis() + 20000;
		while (removing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertFalse(removing());

		// The three traffic tables must hold no rows for the removed address, while the other
		// address keeps its single row.
		assertEquals(List.of(0L, 0L, 0L, 1L), List.of(count("ExporterDeviceTotalG1", address), count("ExporterDeviceConversationG1", address),
				count("ExporterInterfaceConversationG1", address), count("ExporterDeviceConversationG1", other)));
		assertEquals(List.of(0L, 0L, 0L, 0L, 0L, 0L), List.of(count("SELECT COUNT(a) FROM NetflowAlarm a WHERE a.id = :id", alarm.getId()),
				count("SELECT COUNT(c) FROM CounterConfiguration c WHERE c.id IN (:id)", List.of(rule.getId(), interfaceRule.getId())),
				count("SELECT COUNT(r) FROM ExporterSampleRatio r WHERE r.device.id = :id", gone.getId()),
				count("SELECT COUNT(r) FROM NetflowReport r WHERE r.device.id = :id", gone.getId()),
				count("SELECT COUNT(f) FROM Favorite f WHERE f.objectId = :id", gone.getId()),
				count("SELECT COUNT(e) FROM Event e WHERE e.sourceDescription LIKE :id", "%(" + id + "%")));
		assertEquals(0L, count("SELECT COUNT(c) FROM Chart c WHERE c.nodeFirstId = :id", id));
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		// The Device row itself has to remain, since a null from find would throw here; only its
		// exporter type must be gone.
		assertFalse(em.find(Device.class, gone.getId()).isDeviceTypeExporter());
		em.close();
	}
}
