package rs.zendenix.icmynet.flow.dataremoval;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The Quartz scheduler that removes a removed exporter's traffic data in the background, one job
 * at a time. The host starts it and shuts it down.
 */
public class DataRemovalScheduler {

	private static final Logger logger = LogManager.getLogger(DataRemovalScheduler.class);
	private static DataRemovalScheduler instance;

	private Scheduler scheduler;

	private DataRemovalScheduler() {
		Properties properties = new Properties();
		properties.setProperty("org.quartz.scheduler.instanceName", "DataRemovalScheduler");
		properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		// One thread, so removals run one after another and never side by side.
		properties.setProperty("org.quartz.threadPool.threadCount", "1");
		// Jobs are kept in memory only, so those not yet run are lost at shutdown.
		properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		try {
			scheduler = new StdSchedulerFactory(properties).getScheduler();
		} catch (SchedulerException e) {
			// If this fails, scheduler stays null, and start and shutdown then throw
			// NullPointerException.
			logger.error("Could not create the data removal scheduler", e);
		}
	}

	public static synchronized DataRemovalScheduler get() {
		if (instance == null) {
			instance = new DataRemovalScheduler();
		}
		return instance;
	}

	public Scheduler scheduler() {
		return scheduler;
	}

	public void start() throws SchedulerException {
		scheduler.start();
	}

	/** Waits for a running removal to end. */
	public static synchronized void shutdown() throws SchedulerException {
		if (instance != null) {
			instance.scheduler.shutdown(true);
			// Cleared so that a later get builds a new scheduler, because a Quartz scheduler that
			// has been shut down cannot be started again.
			instance = null;
		}
	}
}
