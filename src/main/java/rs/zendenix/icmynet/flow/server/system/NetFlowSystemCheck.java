/*
 * Turns NetFlow archive and database space figures into status messages for display, and reports
 * whether database performance was critical. The status getters each open their own EntityManager
 * from the shared factory, pass it to a FlowSystemCheckManagerImpl, and close it when done. The
 * message builders read those statuses and choose a CRITICAL or WARNING headline. They assemble
 * detail sentences with MessageFormat and the shared one-decimal formatter. Both builders return
 * null when nothing needs reporting, so callers must handle null. The database path also appends
 * maintenance-failure messages built from the same status object.
 */
package rs.zendenix.icmynet.flow.server.system;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.FlowSystemCheckManager;
import rs.zendenix.icmynet.manager.netflow.FlowSystemCheckManagerImpl;
import rs.zendenix.icmynet.model.netflow.ArchiveStatus;
import rs.zendenix.icmynet.model.netflow.DatabaseStatus;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.server.system.SystemStatusMessages;

/**
 * Checks NetFlow archive and database status
 */
public class NetFlowSystemCheck {
	private static final Logger logger = LogManager.getLogger(NetFlowSystemCheck.class);
	/**
	 * The "#.#" pattern shows at most one fraction digit and drops a trailing zero, so 12.34
	 * becomes "12.3" and 5.0 becomes "5".
	 */
	private static DecimalFormat formater = new DecimalFormat("#.#");

	/**
	 * Gets archive status
	 */
	public static ArchiveStatus getArchiveStatus() {
		// A new EntityManager is created on every call and closed in the finally block, so no
		// persistence context is carried between checks.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		FlowSystemCheckManager mngr = new FlowSystemCheckManagerImpl();
		mngr.setEm(em);
		ArchiveStatus archiveStatus = null;
		try {
			archiveStatus = mngr.getArchiveStatus();
		} catch (Exception e) {
			logger.error("NetFlow Database status check failed", e);
			// Returning a default-constructed ArchiveStatus instead of null lets
			// getArchiveStatusMessages call its methods without a null check; the finally block
			// still closes the EntityManager before this return completes.
			return new ArchiveStatus();
		} finally {
			em.close();
		}
		return archiveStatus;
	}

	/**
	 * Create messages text based on available archive space
	 */
	public static SystemStatusMessages getArchiveStatusMessages() {
		// This stays null unless one of the branches below builds messages, and null tells the
		// caller there is nothing to report.
		SystemStatusMessages status = null;
		// get current archive status
		ArchiveStatus archiveStatus = getArchiveStatus();

		// if archive status is not healthy do stuff
		if (archiveStatus.isArchiveSpaceCritical()) {
			// The rounded values only choose between singular and plural wording, while the "< 1"
			// tests use the raw doubles. For example, daysNeeded 0.7 gives the less-than-a-day
			// text, 1.4 rounds to 1 and gives the one-day text, and 2.6 rounds to 3 and goes into
			// the low-space text.
			long daysNeededRounded = Math.round(archiveStatus.getDaysNeeded());
			long daysAvailableRounded = Math.round(archiveStatus.getDaysAvailable());
			// A full archive yields a CRITICAL message, and seven or fewer days available yields a
			// WARNING. A critical archive with more than seven days available produces no message
			// and leaves status null.
			if (archiveStatus.isArchiveFull()) {
				status = new SystemStatusMessages();
				List<String> details = new ArrayList<String>();
				if (archiveStatus.getDaysNeeded() < 1) {
					details.add(NetFlowMessages.ARCHIVE_FULL_LESS_THEN_A_DAY_LEFT);
				} else if (daysNeededRounded == 1) {
					details.add(NetFlowMessages.ARCHIVE_FULL_ONE_DAY_LEFT);
				} else {
					details.add(MessageFormat.format(NetFlowMessages.ARCHIVE_FULL_LOW_SPACE, daysNeededRounded));
				}
				// The minimum days value fills the first two placeholders, and the size in
				// gigabytes for that many days fills the third.
				details.add(MessageFormat.format(NetFlowMessages.ARCHIVE_FULL_DETAILS1,
						formater.format(archiveStatus.getMinDaysInArchive()),
						formater.format(archiveStatus.getMinDaysInArchive()),
						formater.format(archiveStatus.getArchiveFileSizeInGigabytesForSpecifiedDays(archiveStatus
								.getMinDaysInArchive()))));
				details.add(NetFlowMessages.ARCHIVE_FULL_DETAILS2);
				status.putMessage(MessageType.CRITICAL, NetFlowMessages.ARCHIVE_FULL);
				status.putDetail(NetFlowMessages.ARCHIVE_FULL, details);
			} else if (archiveStatus.getDaysAvailable() <= 7) {
				status = new SystemStatusMessages();
				List<String> details = new ArrayList<String>();
				// building first sentence
				String firstSentence = "";
				// message is about how many days archive will last, first
				// part is how much space is needed
				if (archiveStatus.getDaysNeeded() < 1) {
					// The first sentence is built by concatenating two formatted parts: space
					// needed, then space currently available. Each part picks its own singular or
					// plural template.
					firstSentence += MessageFormat.format(
							NetFlowMessages.ARCHIVE_DAYS_NEEDED_LESS_THEN_A_DAY,
							formater.format(archiveStatus.getArchiveFileSizeInGigabytesForSpecifiedDays(archiveStatus
									.getDaysNeeded())));
				} else if (daysNeededRounded == 1) {
					firstSentence += MessageFormat.format(NetFlowMessages.ARCHIVE_DAYS_NEEDED_ONE_DAY, formater
							.format(archiveStatus.getArchiveFileSizeInGigabytesForSpecifiedDays(archiveStatus
									.getDaysNeeded())));
				} else {
					firstSentence += MessageFormat.format(NetFlowMessages.ARCHIVE_DAYS_NEEDED_LOW_SPACE,
							daysNeededRounded, formater.format(archiveStatus
									.getArchiveFileSizeInGigabytesForSpecifiedDays(archiveStatus.getDaysNeeded())));
				}

				// second part is how much space is available at the moment
				if (archiveStatus.getDaysAvailable() < 1) {
					firstSentence += MessageFormat.format(NetFlowMessages.ARCHIVE_DAYS_AVAILABLE_LESS_THEN_A_DAY,
							formater.format(archiveStatus
									.getArchiveFileSizeInGigabytesForSpecifiedDays(archiveStatus.getDaysAvailable())));
				} else if (daysAvailableRounded == 1) {
					firstSentence += MessageFormat.format(NetFlowMessages.ARCHIVE_DAYS_AVAILABLE_ONE_DAY, formater
							.format(archiveStatus.getArchiveFileSizeInGigabytesForSpecifiedDays(archiveStatus
									.getDaysAvailable())));
				} else {
					firstSentence += MessageFormat.format(NetFlowMessages.ARCHIVE_DAYS_AVAILABLE_LOW_SPACE,
							daysAvailableRounded, formater.format(archiveStatus
									.getArchiveFileSizeInGigabytesForSpecifiedDays(archiveStatus.getDaysAvailable())));
				}
				details.add(firstSentence);
				details.add(MessageFormat.format(NetFlowMessages.ARCHIVE_DAYS_DETAILS1,
						formater.format(archiveStatus.getMinDaysInArchive()),
						formater.format(archiveStatus.getMinDaysInArchive()),
						formater.format(archiveStatus.getArchiveFileSizeInGigabytesForSpecifiedDays(archiveStatus
								.getMinDaysInArchive()))));
				details.add(NetFlowMessages.ARCHIVE_DAYS_DETAILS2);
				// The formatted headline text is used both as the message and as the key for its
				// details, so the details are filed under the exact headline string.
				String message = MessageFormat.format(NetFlowMessages.ARCHIVE_DAYS_WILL_BE_FULL,
						archiveStatus.getDaysAvailableAsString());
				status.putMessage(MessageType.WARNING, message);
				status.putDetail(message, details);
			}
		}
		return status;
	}

	/**
	 * Gets database status
	 */
	public static DatabaseStatus getDatabaseStatus() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		FlowSystemCheckManager mngr = new FlowSystemCheckManagerImpl();
		mngr.setEm(em);
		DatabaseStatus databaseStatus = null;
		try {
			databaseStatus = mngr.getDatabaseStatus();
		} catch (Exception e) {
			logger.error("NetFlow Database status check failed", e);
			return new DatabaseStatus();
		} finally {
			em.close();
		}
		return databaseStatus;
	}

	/**
	 * Create messages text based on available database space
	 */
	public static SystemStatusMessages getDatabaseStatusMessages() {
		// As in the archive builder, null is returned when the database is not in a critical state
		// and no maintenance problem is found.
		SystemStatusMessages status = null;
		// get current database status
		DatabaseStatus databaseStatus = getDatabaseStatus();

		// if database status is not healthy do stuff
		if (databaseStatus.isDatabaseSpaceCritical()) {
			long weeksNeededRounded = Math.round(databaseStatus.getWeeksNeeded());
			long weeksAvailableRounded = Math.round(databaseStatus.getWeeksAvailable());
			// The full case is CRITICAL. The warning case depends on isDatabaseCritical rather
			// than on a fixed week threshold as in the archive check.
			if (databaseStatus.isDatabaseFull()) {
				status = new SystemStatusMessages();
				List<String> details = new ArrayList<String>();
				if (databaseStatus.getWeeksNeeded() < 1) {
					details.add(NetFlowMessages.DATABASE_FULL_LESS_THEN_A_WEEK_LEFT);
				} else if (weeksNeededRounded == 1) {
					details.add(NetFlowMessages.DATABASE_FULL_ONE_WEEK_LEFT);
				} else {
					details.add(MessageFormat.format(NetFlowMessages.DATABASE_FULL_LOW_SPACE, weeksNeededRounded));
				}
				// Arguments are maximum space, minimum weeks passed unformatted, the same minimum
				// weeks formatted, and the gigabytes needed for that many weeks.
				details.add(MessageFormat.format(NetFlowMessages.DATABASE_FULL_DETAILS1,
						formater.format(databaseStatus.getMaxSpaceInGigabytes()), databaseStatus.getMinWeeksInDatabase(),
						formater.format(databaseStatus.getMinWeeksInDatabase()),
						formater.format(databaseStatus.getSpaceInGigabytesForWeeks(databaseStatus
								.getMinWeeksInDatabase()))));
				details.add(NetFlowMessages.DATABASE_FULL_DETAILS2);
				status.putMessage(MessageType.CRITICAL, NetFlowMessages.DATABASE_FULL);
				status.putDetail(NetFlowMessages.DATABASE_FULL, details);
			} else if (databaseStatus.isDatabaseCritical()) {
				status = new SystemStatusMessages();
				List<String> details = new ArrayList<String>();
				// building first sentence
				String firstSentence = "";
				// message is about how many weeks database will last, first
				// part is how much space is needed
				if (databaseStatus.getWeeksNeeded() < 1) {
					firstSentence += MessageFormat.format(
							NetFlowMessages.DATABASE_WEEKS_NEEDED_LESS_THEN_A_WEEK,
							formater.format(databaseStatus.getSpaceInGigabytesForWeeks(databaseStatus
									.getWeeksNeeded())));
				} else if (weeksNeededRounded == 1) {
					firstSentence += MessageFormat.format(NetFlowMessages.DATABASE_WEEKS_NEEDED_ONE_WEEK, formater
							.format(databaseStatus.getSpaceInGigabytesForWeeks(databaseStatus.getWeeksNeeded())));
				} else {
					firstSentence += MessageFormat.format(NetFlowMessages.DATABASE_WEEKS_NEEDED_LOW_SPACE,
							weeksNeededRounded, formater.format(databaseStatus.getSpaceInGigabytesForWeeks(databaseStatus
									.getWeeksNeeded())));
				}

				// second part is how much space is available at the moment
				if (databaseStatus.getWeeksAvailable() < 1) {
					// Available space here is computed as maximum space minus current size,
					// whereas the needed part uses getSpaceInGigabytesForWeeks.
					firstSentence += MessageFormat.format(NetFlowMessages.DATABASE_WEEKS_AVAILABLE_LESS_THEN_A_WEEK,
							formater.format(databaseStatus.getMaxSpaceInGigabytes()
									- databaseStatus.getDatabaseSizeInGigabytes()));
				} else if (weeksAvailableRounded == 1) {
					firstSentence += MessageFormat.format(NetFlowMessages.DATABASE_WEEKS_AVAILABLE_ONE_WEEK, formater
							.format(databaseStatus.getMaxSpaceInGigabytes() - databaseStatus.getDatabaseSizeInGigabytes()));
				} else {
					firstSentence += MessageFormat.format(
							NetFlowMessages.DATABASE_WEEKS_AVAILABLE_LOW_SPACE, weeksAvailableRounded,
							formater.format(databaseStatus.getMaxSpaceInGigabytes()
									- databaseStatus.getDatabaseSizeInGigabytes()));
				}
				details.add(firstSentence);
				details.add(MessageFormat.format(NetFlowMessages.DATABASE_WEEKS_DETAILS1,
						formater.format(databaseStatus.getMaxSpaceInGigabytes()),
						formater.format(databaseStatus.getMinWeeksInDatabase()),
						formater.format(databaseStatus.getMinWeeksInDatabase()),
						formater.format(databaseStatus.getSpaceInGigabytesForWeeks(databaseStatus
								.getMinWeeksInDatabase()))));
				details.add(NetFlowMessages.DATABASE_WEEKS_DETAILS2);
				// The headline is filled from getWeeksNeededAsString, while the archive headline
				// uses days available.
				String message = MessageFormat.format(NetFlowMessages.DATABASE_WEEKS_WILL_BE_FULL,
						databaseStatus.getWeeksNeededAsString());
				status.putMessage(MessageType.WARNING, message);
				status.putDetail(message, details);
			}

			// adding additional info about maintenance
			HashMap<String, List<String>> databaseMaintenance = getDatabaseMaintenanceStatus(databaseStatus);
			// Maintenance messages are checked only inside the critical block. They create the
			// status object if neither the full branch nor the warning branch did, and each entry
			// is added as CRITICAL.
			if (databaseMaintenance != null) {
				if (status == null) {
					status = new SystemStatusMessages();
				}
				for (Map.Entry<String, List<String>> entry : databaseMaintenance.entrySet()) {
					status.putMessage(MessageType.CRITICAL, entry.getKey());
					status.putDetail(entry.getKey(), entry.getValue());
				}
			}

		}
		return status;
	}
	/**
	 * This public overload loads a fresh DatabaseStatus, including its own EntityManager, before
	 * running the maintenance check.
	 */
	public static HashMap<String, List<String>> getDatabaseMaintenanceStatus() {
		return getDatabaseMaintenanceStatus(getDatabaseStatus());
	}
	private static HashMap<String, List<String>> getDatabaseMaintenanceStatus(DatabaseStatus databaseStatus) {
		HashMap<String, List<String>> messages = null;
		// A maintenance problem is reported only when the current size exceeds the maximum space
		// and getDatabaseInWeeks equals exactly one.
		if (databaseStatus.getDatabaseSizeInGigabytes() > databaseStatus.getMaxSpaceInGigabytes()
				&& databaseStatus.getDatabaseInWeeks() == 1) {
			messages = new HashMap<String, List<String>>();
			List<String> details = new ArrayList<String>();
			details.add(NetFlowMessages.DATABASE_MAINTENANCE_DETAILS1);
			// When more than one day remains until the next partitioning, the value is truncated
			// and one is added, so 2.3 gives "3 days". A value of 1.0 or less, such as 0.8, gives
			// " less than a day" with a leading space.
			details.add(MessageFormat.format(NetFlowMessages.DATABASE_MAINTENANCE_DETAILS2,
					formater.format(databaseStatus.getMaxSpaceInGigabytes()),
					databaseStatus.getDaysFromNextPartitioning() > 1 ? ((int) databaseStatus.getDaysFromNextPartitioning() + 1)
							+ " days" : " less than a day"));
			details.add(MessageFormat.format(NetFlowMessages.DATABASE_MAINTENANCE_DETAILS3,
					formater.format(databaseStatus.getSpaceInGigabytesForWeeks(1))));
			// The result is a single-entry map keyed by the maintenance-failed text, or null when
			// the condition above does not hold.
			messages.put(NetFlowMessages.DATABASE_MAINTENANCE_FAILED, details);
		}
		return messages;
	}

	/**
	 * Checks if database performance was critical between start and end
	 */
	public static boolean isDatabasePerformanceCritical(Date start, Date end) {
		boolean critical = false;
		// Unlike the status getters, this method catches nothing: a failure in the manager
		// propagates to the caller after the finally block closes the EntityManager.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			FlowSystemCheckManager mngr = new FlowSystemCheckManagerImpl();
			mngr.setEm(em);
			critical = mngr.isDatabasePerformanceCritical(start, end);
		} finally {
			em.close();
		}
		return critical;
	}

	/**
	 * Returns the performance message text when the period from start to end was critical,
	 * otherwise null, so callers can test for null to decide whether to show anything.
	 */
	public static String getDatabasePerformanseMessage(Date start, Date end) {
		if (isDatabasePerformanceCritical(start, end)) {
			return NetFlowMessages.NETFLOW_PERFORMANCE;
		} else {
			return null;
		}
	}
}
