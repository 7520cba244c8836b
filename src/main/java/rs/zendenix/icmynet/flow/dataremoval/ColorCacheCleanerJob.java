package rs.zendenix.icmynet.flow.dataremoval;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.utility.Colors;

/**
 * Clears the cached chart colours that a changed Top-N rule makes stale: the series kept for an
 * object change, so the object's colours are given anew. Colour lookups take the same lock.
 */
public class ColorCacheCleanerJob {

	private static final Logger logger = LogManager.getLogger(ColorCacheCleanerJob.class);
	/**
	 * Static, so every caller of getMutexLock gets this one lock.
	 */
	private static final Lock mutex = new ReentrantLock();

	private ColorCacheCleanerJob() {
	}

	public static Lock getMutexLock() {
		return mutex;
	}

	/**
	 * Removes the colours of the objects whose key matches the regular expression; key names them
	 * for the log (for example "SUBNET-*-5").
	 */
	public static void cleanWithRegex(String regex, String key) {
		// Held while removing, so a colour lookup that takes the same lock never sees the objects
		// half removed.
		mutex.lock();
		try {
			Colors.getInstance().removeObjects(regex);
			logger.debug("Chart colours cleared for " + key);
		} finally {
			mutex.unlock();
		}
	}

	public static void cleanAllExporters() {
		cleanWithRegex("(EXPORTER\\-.*|ALL_EXPORTERS)", "EXPORTER-*");
	}

	public static void cleanAllInterfaces() {
		cleanWithRegex("(INTERFACE\\-.*|ALL_INTERFACES)", "INTERFACE-*");
	}

	public static void cleanAllUsers() {
		// Domains are cleared together with end users, under the one key END_USER-*.
		cleanWithRegex("(END_USER\\-.*|DOMAIN\\-.*|ALL_USERS)", "END_USER-*");
	}
}
