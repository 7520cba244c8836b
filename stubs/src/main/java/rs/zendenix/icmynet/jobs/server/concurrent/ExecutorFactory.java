package rs.zendenix.icmynet.jobs.server.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the host platform's thread pools: daemon threads, so that a pool left running does
 * not keep the program alive.
 */
public final class ExecutorFactory {

	private ExecutorFactory() {
	}

	public static ExecutorService getFixedThreadPoolExecutor(int threads) {
		return Executors.newFixedThreadPool(threads, runnable -> {
			Thread thread = new Thread(runnable, "flow-worker");
			thread.setDaemon(true);
			return thread;
		});
	}

	public static void shutdownService(ExecutorService service) {
		if (service != null) {
			service.shutdown();
		}
	}
}
