/*
 * Drives the three health-check commands against status rows that each test stores itself after
 * clean() empties the write-time, database-status and archive-status tables. With no rows a check
 * yields no message. The tests then add just enough rows to trigger one message and compare its
 * key and detail text, which are worked out from the stored sizes, rates and periods.
 */
package rs.zendenix.icmynet.flow.server.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabaseStatusCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabaseStatusResponse;
import rs.zendenix.icmynet.flow.server.system.NetFlowMessages;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.ArchiveStatus;
import rs.zendenix.icmynet.model.netflow.DatabaseStatus;
import rs.zendenix.icmynet.model.netflow.DatabaseWriteTime;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;

class HealthChecksTest {

	/**
	 * One gigabyte in bytes, using the binary multiple.
	 */
	private static final double GB = 1024d * 1024 * 1024;
	private static final long MINUTE = 60 * 1000;

	/**
	 * Runs before every test, so each message depends only on the rows that test stores.
	 */
	@BeforeEach
	void clean() {
		TestHost.deleteAll(ArchiveStatus.class, DatabaseStatus.class, DatabaseWriteTime.class);
	}

	/**
	 * Returns the command's message, which is null when no write in the range is flagged.
	 */
	private static String performance(Date start, Date end) {
		CheckDatabasePerformanceCommand check = new CheckDatabasePerformanceCommand(TestHost.session(SecurityLevel.READ));
		check.setCheckStart(start);
		check.setCheckEnd(end);
		return TestHost.execute(check).getMessage();
	}

	@Test
	void slowDatabaseWriteInTheRangeGivesTheWarning() {
		long now = System.currentTimeMillis();
		// The 30-second write lies inside the ten-minute range and is not flagged; the five-minute
		// write is 30 minutes back, outside it.
		TestHost.persist(new DatabaseWriteTime(new Date(now - 2 * MINUTE), 30 * 1000),
				new DatabaseWriteTime(new Date(now - 30 * MINUTE), 5 * MINUTE));
		Date start = new Date(now - 10 * MINUTE), end = new Date(now);
		assertNull(performance(start, end));

		// A five-minute write three minutes back falls inside the range and raises the warning.
		TestHost.persist(new DatabaseWriteTime(new Date(now - 3 * MINUTE), 5 * MINUTE));
		assertEquals(NetFlowMessages.NETFLOW_PERFORMANCE, performance(start, end));
	}

	/**
	 * The weekly growth is fixed at 10 GB and the next partitioning at 2.3 days, so the message
	 * text depends only on the arguments.
	 */
	private static DatabaseStatus database(double sizeGb, double maxGb, int weeksHeld, double minWeeks) {
		DatabaseStatus status = new DatabaseStatus();
		status.setCheckTime(new Date());
		status.setDatabaseSizeBytes(sizeGb * GB);
		status.setBytesPerWeek(10 * GB);
		status.setMaxSpaceInGigabytes(maxGb);
		status.setDatabaseInWeeks(weeksHeld);
		status.setMinWeeksInDatabase(minWeeks);
		status.setDaysFromNextPartitioning(2.3);
		return status;
	}

	@Test
	void databaseOverItsMaximumWithOneWeekHeldReportsFailedMaintenance() {
		CheckDatabaseStatusCommand check = new CheckDatabaseStatusCommand(TestHost.session(SecurityLevel.READ));
		assertNull(TestHost.execute(check).getMessage());

		// 12 GB against a 10 GB maximum with one week held (four required) gives maintenance
		// failed; the 2.3 days until partitioning shows as 3 days.
		TestHost.persist(database(12, 10, 1, 4));
		CheckDatabaseStatusResponse response = TestHost.execute(check);

		List<String> details = response.getMessage().get(NetFlowMessages.DATABASE_MAINTENANCE_FAILED);
		assertEquals(3, details.size());
		assertEquals("You need to increase Maximum database size (currently set to 10 GB). Data will be dropped in 3 days.", details.get(1));
		// Only the maintenance key is reported, with no separate full-database message.
		assertEquals(1, response.getMessage().size());
	}

	@Test
	void archiveAndDatabaseStatusCarryTheirHeadlinesAndDetails() {
		CheckArchiveAndDatabaseStatusCommand check = new CheckArchiveAndDatabaseStatusCommand(TestHost.session(SecurityLevel.READ));
		CheckArchiveAndDatabaseStatusResponse healthy = TestHost.execute(check);
		assertTrue(healthy.isSuccess());
		assertNull(healthy.getArchiveMessages());
		assertNull(healthy.getDatabaseMessages());

		// 3 GB free at 1 GB per day is 3 days until full; 20 of 30 required days held leaves 10
		// days, or 10 GB, still to store.
		ArchiveStatus archive = new ArchiveStatus();
		archive.setCheckTime(new Date());
		archive.setFreeSpaceBytes(3 * GB);
		archive.setBytesPerDay(GB);
		archive.setDaysInArchive(20);
		archive.setMinDaysInArchive(30);
		// full database, with more than one week held: no maintenance message
		TestHost.persist(archive, database(10, 10, 2, 4));
		CheckArchiveAndDatabaseStatusResponse response = TestHost.execute(check);

		String warning = "NetFlow archive will be full in 3 days!";
		assertEquals(List.of(warning), response.getArchiveMessages().get(MessageType.WARNING));
		assertEquals("10 more days of data (10 GB) still need to be stored, but only 3 more days' worth of space (3 GB) remain in the archive storage.",
				response.getArchiveDetails().get(warning).get(0));
		// 10 GB at a 10 GB maximum is critical; four required weeks minus two held leaves 2 more
		// weeks.
		assertEquals(List.of(NetFlowMessages.DATABASE_FULL), response.getDatabaseMessages().get(MessageType.CRITICAL));
		assertEquals("NetFlow database is full, but 2 more weeks of data still need to be stored!",
				response.getDatabaseDetails().get(NetFlowMessages.DATABASE_FULL).get(0));
	}
}
