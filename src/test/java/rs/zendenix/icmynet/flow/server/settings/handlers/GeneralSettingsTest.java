/*
 * Drives the general flow settings through the server: get/set pairs for the main and raw data
 * configurations, removal of Postgres flow partitions, and configuration export and import over
 * the HTTP endpoints. A SERVICE_PORT observer, registered in a static initializer, throws while
 * collectorRefusal is non-null; this lets a test force a refused port change and check the
 * rollback. Configuration tests read the current settings, change some fields and save the whole
 * object back. Fixture names carry a nanoTime tag.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationSetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.PostgresRemoveDataCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowConfigPrepareExportCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowExportImportCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowExportImportResponse;
import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationUpdateException;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.flow.shared.FlowConfiguration;
import rs.zendenix.icmynet.flow.shared.RawdataConfiguration;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.alarm.VolumeAlarmPeriod;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterType;
import rs.zendenix.icmynet.model.netflow.conf.PatternCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

class GeneralSettingsTest {

	private static final SecureSession admin = TestHost.session(SecurityLevel.WRITE);

	/** Stands for the collector: refuses the new service port while a reason is set. */
	static String collectorRefusal;

	static {
		// The lambda reads collectorRefusal at notification time, so a value set just before a
		// save applies only until it is cleared. With no reason set, the lambda does nothing.
		ServiceController.get().registerObserver(type -> {
			if (collectorRefusal != null) {
				throw new ConfigurationUpdateException(collectorRefusal);
			}
		}, ObservationType.SERVICE_PORT);
	}

	private static FlowConfiguration read() {
		return TestHost.execute(new FlowConfigurationGetCommand(admin)).getConfiguration();
	}

	/**
	 * Sends the complete configuration object, so fields the caller left alone are saved with
	 * their read values.
	 */
	private static FlowConfigurationSetResponse save(FlowConfiguration config) {
		FlowConfigurationSetCommand set = new FlowConfigurationSetCommand(admin);
		set.setConfiguration(config);
		return TestHost.execute(set);
	}

	/**
	 * The interval is first set to 1, and a volume alarm with a ONE_MINUTE period is stored.
	 * Saving an interval of 5 is then expected to report alarmsChanged and move that alarm's
	 * period to FIVE_MINUTES.
	 */
	@Test
	void savedConfigurationIsReadBackAndVolumeAlarmsFollowTheInterval() {
		FlowConfiguration config = read();
		config.setAggregationInterval(1);
		assertTrue(save(config).isSuccess());
		NetflowAlarm alarm = new NetflowAlarm();
		alarm.setName("volume " + System.nanoTime());
		alarm.setScopeType(NetflowAlarmScopeType.EXPORTER);
		alarm.setVolumeAlarm(true);
		alarm.setAlarmPeriod(VolumeAlarmPeriod.ONE_MINUTE);
		TestHost.persist(alarm);

		// Several unrelated fields change in the same save, so the read-back checks that each one
		// was stored.
		config.setSocketPort(9995);
		config.setMaxDatabaseSize(12.5);
		config.setWhoisLookup(false);
		config.setRemoteIp("collector.example");
		config.setAggregationInterval(5);
		FlowConfigurationSetResponse response = save(config);
		assertTrue(response.isSuccess());
		assertTrue(response.isAlarmsChanged());

		FlowConfiguration stored = read();
		assertEquals(9995, stored.getSocketPort());
		assertEquals(12.5, stored.getMaxDatabaseSize());
		assertFalse(stored.getWhoisLookup());
		assertEquals("collector.example", stored.getRemoteIp());
		// A fresh EntityManager reads the alarm from the database instead of the persisted
		// instance.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		assertEquals(VolumeAlarmPeriod.FIVE_MINUTES, em.find(NetflowAlarm.class, alarm.getId()).getAlarmPeriod());
		em.close();
	}

	/**
	 * A refused port change is expected to fail with the collector's message and to return a
	 * configuration holding the old socket and sFlow ports. The minimum database weeks of 9, sent
	 * in the same save, is still expected to be stored.
	 */
	@Test
	void refusedServicePortIsRolledBackWithTheCollectorsReason() {
		FlowConfiguration config = read();
		int oldPort = config.getSocketPort();
		int oldSFlowPort = config.getSFlowSocketPort();
		config.setSocketPort(oldPort + 1);
		config.setSFlowSocketPort(oldSFlowPort + 1);
		config.setMinDatabaseWeeks(9);
		// The reason is built from the new port: with an old port of 9995 it reads "Port 9996 is
		// in use".
		collectorRefusal = "Port " + (oldPort + 1) + " is in use";
		FlowConfigurationSetResponse response;
		// The finally clears the reason even if save throws, so later saves are not refused.
		try {
			response = save(config);
		} finally {
			collectorRefusal = null;
		}
		assertFalse(response.isSuccess());
		assertEquals("Port " + (oldPort + 1) + " is in use", response.getMessage());
		assertEquals(oldPort, response.getConfiguration().getSocketPort());
		assertEquals(oldPort, read().getSocketPort());
		assertEquals(oldSFlowPort, response.getConfiguration().getSFlowSocketPort());
		assertEquals(9, read().getMinDatabaseWeeks());
	}

	@Test
	void rawDataSettingsAreSavedAndReadBack() {
		// Reads the current raw data settings, changes three of them and expects each to read back
		// unchanged after the save.
		RawdataConfiguration config = TestHost.execute(new FlowRawdataGetCommand(admin)).getConfiguration();
		config.setArchiveFolder("/srv/flows/archive");
		config.setMinArchiveDays(21);
		config.setRawdataType("postgres");
		FlowRawdataSetCommand set = new FlowRawdataSetCommand(admin);
		set.setConfiguration(config);
		assertTrue(TestHost.execute(set).isSuccess());

		RawdataConfiguration stored = TestHost.execute(new FlowRawdataGetCommand(admin)).getConfiguration();
		assertEquals("/srv/flows/archive", stored.getArchiveFolder());
		assertEquals(21, stored.getMinArchiveDays());
		assertEquals("postgres", stored.getRawdataType());
	}

	@Test
	void oldFlowPartitionsAreDroppedAndTheCleanupRecorded() {
		read();
		// Creates a parent table and two children inheriting it. After the cleanup command, the
		// test expects the exporter_device_total_g1_w01 child to be dropped,
		// exporter_device_keep_w01 to survive, and the CLEAN_POSTGRES_DATA property to read
		// "true".
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.createNativeQuery("CREATE TABLE IF NOT EXISTS netflow.exporter_device_total (bytes bigint)").executeUpdate();
		em.createNativeQuery("CREATE TABLE netflow.exporter_device_total_g1_w01 () INHERITS (netflow.exporter_device_total)").executeUpdate();
		em.createNativeQuery("CREATE TABLE netflow.exporter_device_keep_w01 () INHERITS (netflow.exporter_device_total)").executeUpdate();
		em.getTransaction().commit();

		assertTrue(TestHost.execute(new PostgresRemoveDataCommand(admin)).isSuccess());

		// The ORDER BY fixes the list order, so it can be compared with List.of directly.
		List<?> tables = em.createNativeQuery("SELECT tablename FROM pg_tables WHERE schemaname = 'netflow'"
				+ " AND (tablename = 'exporter_device_total' OR tablename LIKE '%w01') ORDER BY tablename").getResultList();
		assertEquals(List.of("exporter_device_keep_w01", "exporter_device_total"), tables);
		assertEquals("true", em.createNativeQuery("SELECT value FROM framework.system_property WHERE name = 'CLEAN_POSTGRES_DATA'")
				.getSingleResult());
		em.getTransaction().begin();
		// CASCADE drops the parent together with the surviving child, so the next run can create
		// the children again.
		em.createNativeQuery("DROP TABLE netflow.exporter_device_total CASCADE").executeUpdate();
		em.getTransaction().commit();
		em.close();
	}

	/**
	 * Posts the body to /flow/<path> on the launcher's port and decodes the reply as UTF-8.
	 * HttpURLConnection's getInputStream throws IOException on an error status, so a failed
	 * request ends the test with an exception.
	 */
	private static String post(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + TestHost.launcher.getPort() + "/flow/" + path).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body);
		}
		try (InputStream in = http.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void exportedConfigurationIsImportedBackThroughTheUpload() throws Exception {
		String tag = String.valueOf(System.nanoTime());
		// The fixture is a pattern with a service criterion, a subnet placed in a set, and a user.
		// On top of these come a pattern rule keeping 25 hosts, a pattern alarm with a criterion
		// and the user, and a subnet alarm whose scope id joins two ids with "-".
		Pattern pattern = new Pattern();
		pattern.setPatternName("web " + tag);
		PatternCriteria criteria = new PatternCriteria();
		criteria.setCriteriaType(PatternCriteriaType.SERVICE);
		criteria.setCriteria("80,443");
		pattern.addPatternCriterion(criteria);
		Subnet subnet = new Subnet();
		subnet.setSubnetName("lab " + tag);
		// tag.hashCode() & 0x7f keeps the second octet within 0 to 127.
		subnet.setSubnetAddress(IPAddressFactory.createAddress("10." + (tag.hashCode() & 0x7f) + ".0.0/16"));
		SubnetSet set = new SubnetSet();
		set.setSetName("sites " + tag);
		User user = new User("ops" + tag, "Op", "Erator", "ops@example.org");
		TestHost.persist(pattern, subnet, set, user);
		// The subnet is linked to its set after both are persisted, and the link is stored by the
		// merge below.
		subnet.setSubnetSet(set);
		PatternCounterConfiguration rule = new PatternCounterConfiguration();
		rule.setName("rule " + tag);
		rule.setType(ConfigurationType.PATTERN);
		rule.setPattern(pattern);
		rule.getTracking().put(CounterType.HOST, 25);
		NetflowAlarm alarm = new NetflowAlarm();
		alarm.setName("alarm " + tag);
		alarm.setScopeType(NetflowAlarmScopeType.PATTERN);
		alarm.setScopeId(String.valueOf(pattern.getId()));
		alarm.setCriterion(new SimpleCriterion("NUMBER_GREATER_THAN", "BYTES", "1000"));
		alarm.setUsers(List.of(user));
		NetflowAlarm subnetAlarm = new NetflowAlarm();
		subnetAlarm.setName("subnet alarm " + tag);
		subnetAlarm.setScopeType(NetflowAlarmScopeType.SUBNET);
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.merge(subnet);
		em.persist(rule);
		em.persist(alarm);
		// Both ids exist because pattern and subnet were persisted above; for subnet 12 and
		// pattern 34 the scope id is "12-34".
		subnetAlarm.setScopeId(subnet.getId() + "-" + pattern.getId());
		em.persist(subnetAlarm);
		em.getTransaction().commit();

		// Export takes two steps: the command returns a file id, then an HTTP POST with an empty
		// form body downloads the XML for that id.
		int fileId = TestHost.execute(new FlowConfigPrepareExportCommand(admin)).getFileId();
		String xml = post("export?fileid=" + fileId, "application/x-www-form-urlencoded", new byte[0]);
		assertTrue(xml.contains("web " + tag) && xml.contains("alarm " + tag) && xml.contains("ops" + tag), xml);

		// Deletes the pattern and everything referring to it, so the import must recreate them.
		// Subnet, set and user stay, so the subnet alarm's scope must be rebuilt from the existing
		// subnet id and the new pattern id.
		em.getTransaction().begin();
		em.remove(em.find(NetflowAlarm.class, alarm.getId()));
		em.remove(em.find(NetflowAlarm.class, subnetAlarm.getId()));
		em.remove(em.find(PatternCounterConfiguration.class, rule.getId()));
		em.remove(em.find(Pattern.class, pattern.getId()));
		em.getTransaction().commit();

		// Builds the multipart body by hand. The filename carries a Windows path, yet the import
		// below names only "flow-<tag>.xml", so the upload is expected to be stored under the last
		// path segment.
		String boundary = "----flow" + tag;
		String upload = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploader\"; filename=\"C:\\conf\\flow-" + tag
				+ ".xml\"\r\nContent-Type: text/xml\r\n\r\n" + xml + "\r\n--" + boundary + "--\r\n";
		post("confUpload", "multipart/form-data; boundary=" + boundary, upload.getBytes(StandardCharsets.UTF_8));
		FlowExportImportResponse imported = TestHost.execute(
				new FlowExportImportCommand(admin, FlowExportImportCommand.COMMAND_TYPE.IMPORT, "flow-" + tag + ".xml"));
		assertTrue(imported.isSuccess(), imported.getMessage());

		Pattern back = em.createQuery("SELECT p FROM Pattern p WHERE p.patternName = :n", Pattern.class).setParameter("n", "web " + tag)
				.getSingleResult();
		assertEquals("80,443", back.getPatternCriterions().get(0).getCriteria());
		NetflowAlarm alarmBack = em.createQuery("SELECT a FROM NetflowAlarm a WHERE a.name = :n", NetflowAlarm.class)
				.setParameter("n", "alarm " + tag).getSingleResult();
		// The recreated pattern gets a new id, and both alarms are expected to point at it, the
		// subnet alarm as "<subnet id>-<new pattern id>".
		assertEquals(String.valueOf(back.getId()), alarmBack.getScopeId());
		assertEquals(subnet.getId() + "-" + back.getId(), em.createQuery("SELECT a FROM NetflowAlarm a WHERE a.name = :n", NetflowAlarm.class)
				.setParameter("n", "subnet alarm " + tag).getSingleResult().getScopeId());
		assertEquals(new SimpleCriterion("NUMBER_GREATER_THAN", "BYTES", "1000"), alarmBack.getCriterion());
		assertEquals("ops" + tag, alarmBack.getUsers().get(0).getUsername());
		// The rule is found through the new pattern id and must keep its HOST count of 25.
		assertEquals(25, em.createQuery("SELECT c FROM PatternCounterConfiguration c WHERE c.pattern.id = :id", PatternCounterConfiguration.class)
				.setParameter("id", back.getId()).getSingleResult().getValuesToKeep(CounterType.HOST));
		em.close();

		// A name that climbs one directory up is expected to fail with a message ending "does not
		// exist.".
		FlowExportImportResponse outside = TestHost.execute(
				new FlowExportImportCommand(admin, FlowExportImportCommand.COMMAND_TYPE.IMPORT, "../flow-" + tag + ".xml"));
		assertFalse(outside.isSuccess());
		assertTrue(outside.getMessage().endsWith("does not exist."), outside.getMessage());
	}
}
