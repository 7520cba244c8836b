/*
 * Runs the setup wizard's check against database states prepared here and asserts on its map of
 * six results, then checks the exporter-removal status command. The first test empties the tables
 * the wizard reads and keeps only a system All Traffic pattern with the checker's default
 * private-address criterion. It then adds one row of each kind and swaps that pattern for one with
 * another criterion.
 */
package rs.zendenix.icmynet.flow.server.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.ui.commands.ExporterRemovalStatusCheckCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.ExporterRemovalStatusCheckResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.model.wizard.CheckType;

class SetupChecksTest {

	private static Pattern allTraffic(String criteria) {
		Pattern pattern = new Pattern();
		pattern.setPatternName("All Traffic");
		pattern.setSystem(true);
		PatternCriteria addresses = new PatternCriteria();
		addresses.setCriteriaType(PatternCriteriaType.ADDRESS);
		addresses.setCriteria(criteria);
		pattern.addPatternCriterion(addresses);
		return pattern;
	}

	@Test
	void everySetupStepIsOpenOnAnEmptyDatabaseAndDoneOnAFilledOne() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		// TRUNCATE with CASCADE also empties tables that refer to these; being native, it runs
		// past the persistence context, in its own transaction.
		em.createNativeQuery("TRUNCATE device, pattern, patterncriteria, subnet, netflowalarm, enduser CASCADE").executeUpdate();
		em.getTransaction().commit();
		em.close();
		TestHost.persist(allTraffic(SystemPatternChangedChecker.PRIVATE_IP_SOURCE_INCLUDE));
		Map<CheckType, Boolean> empty = TestHost.launcher.getSetupWizard().check();
		assertEquals(6, empty.size());
		// On the emptied tables only the pattern check may pass; the map is printed when the
		// assertion fails.
		assertTrue(empty.entrySet().stream().allMatch(step -> step.getKey() == CheckType.PATTERN_EXISTS_CHECK ? step.getValue() : !step.getValue()),
				empty.toString());

		Device exporter = new Device("edge", IPAddressFactory.createAddress("192.0.2.9"));
		exporter.addDeviceType(DeviceType.EXPORTER);
		Subnet subnet = new Subnet();
		subnet.setSubnetName("lan");
		subnet.setSubnetAddress(IPAddressFactory.createAddress("10.9.0.0/16"));
		NetflowAlarm alarm = new NetflowAlarm();
		alarm.setName("any");
		TestHost.persist(exporter, subnet, alarm, new EndUser("jdoe", "CORP"), allTraffic("10.0.0.0/8#%#b"));
		em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.createQuery("DELETE FROM PatternCriteria c WHERE c.criteria = :c").setParameter("c", SystemPatternChangedChecker.PRIVATE_IP_SOURCE_INCLUDE)
				.executeUpdate();
		em.createQuery("DELETE FROM Pattern p WHERE p.patternCriterions IS EMPTY").executeUpdate();
		em.getTransaction().commit();
		em.close();
		assertTrue(TestHost.launcher.getSetupWizard().check().values().stream().allMatch(done -> done));
	}

	@Test
	void noExporterDataRemovalIsReportedWhileNoneRuns() {
		// A READ session suffices; with no removal started, the command succeeds and reports none
		// in progress.
		ExporterRemovalStatusCheckResponse status = TestHost.execute(new ExporterRemovalStatusCheckCommand(TestHost.session(SecurityLevel.READ)));
		assertTrue(status.isSuccess());
		assertFalse(status.isDataRemovalInProgress());
	}
}
