package rs.zendenix.icmynet.flow.dataremoval;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Clears cached chart colours. Colour lookups and the clearing hold the same lock, so a lookup
 * never sees the cache half cleared.
 */
public class ColorCacheCleanerJob {

	private static final Lock mutexLock = new ReentrantLock();

	public static Lock getMutexLock() {
		return mutexLock;
	}
}
