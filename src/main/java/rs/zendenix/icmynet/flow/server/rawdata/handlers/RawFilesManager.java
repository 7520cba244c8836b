/*
 * Keeps the open RawFilesReader objects in one synchronized map keyed by string, and closes them
 * when they sit idle, when a session ends or on shutdown. Handlers get the single instance through
 * get and read or change the map directly. startTimer starts a periodic idle sweep, and stopTimer
 * cancels it and closes every reader, so startTimer has to run before stopTimer.
 */
package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RawFilesManager {

	private static RawFilesManager instance;
	private Map<String, RawFilesReader> readers;
	private Timer timer;
	/**
	 * 15 minutes in milliseconds, 1000 * 60 * 15 = 900000, used as both the first delay and the
	 * period of the sweep.
	 */
	private long CHECK_PERIOD = 1000 * 60 * 15; // 15min
	/**
	 * 4 hours, or 14400000 ms; with a sweep every 15 minutes, a reader can stay open up to about 4
	 * h 15 min after its last use.
	 */
	private long ALLOWED_IDLE = 1000 * 60 * 240; // 4h;
	private Logger logger = LogManager.getLogger(RawFilesManager.class);

	// Singleton gets single instance of this class
	private RawFilesManager() {
		readers = Collections.synchronizedMap(new HashMap<String, RawFilesReader>());
	}

	// static method to create instance of Singleton class
	public static RawFilesManager get() {
		if (instance == null)
			instance = new RawFilesManager();
		return instance;
	}

	public void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				// Runs on the timer thread against the map that request handlers also change, so
				// the walk holds the map's lock.
				synchronized (readers) {
					Iterator<String> it = readers.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						RawFilesReader rfr = readers.get(key);
						// A reader is closed only when strictly more than ALLOWED_IDLE ms have
						// passed since getLastUsed, and the entry is removed through the iterator
						// so the walk stays valid.
						if (currentTime - rfr.getLastUsed() > ALLOWED_IDLE) {
							rfr.close();
							it.remove();
							logger.info("Raw File cleaner for idle user.");
						}
					}
				}
			}
		}, CHECK_PERIOD, CHECK_PERIOD);
	}

	public void stopTimer() {
		timer.cancel();
		timer = null;
		closeAllReaders();
	}

	public Map<String, RawFilesReader> getRawFilesReaders() {
		return readers;
	}

	public void closeAllReaders() {
		logger.info("Raw File cleaner: close all opened files.");
		synchronized (readers) {
			// Walking the key set of a synchronized map needs the map's lock held by hand, as
			// here; each entry is removed through the iterator before its reader is closed.
			Iterator<String> it = readers.keySet().iterator();
			while (it.hasNext()) {
				RawFilesReader rfr = readers.get(it.next());
				it.remove();
				rfr.close();
			}
		}
	}

	public void closeReadersForSession(String sessionId) {
		logger.info("Raw File cleaner: close files for session.");
		synchronized (readers) {
			Iterator<String> it = readers.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Keys are matched by prefix, so every reader whose key begins with the session id
				// is closed.
				if (key.startsWith(sessionId)) {
					RawFilesReader rfr = readers.get(key);
					it.remove();
					rfr.close();
				}
			}
		}
	}
}
