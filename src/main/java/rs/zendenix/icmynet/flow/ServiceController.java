package rs.zendenix.icmynet.flow;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationObserver;
import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationUpdateException;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;

/**
 * The module's configuration bus: observers register for the parts of the configuration they
 * follow, and the handlers that store a change notify them, synchronously and in registration
 * order. The first observer that fails stops the notification with its
 * ConfigurationUpdateException.
 */
public class ServiceController {

	private static final Logger logger = LogManager.getLogger(ServiceController.class);
	private static final ServiceController instance = new ServiceController();

	private final Map<ObservationType, List<ConfigurationObserver>> observers = new ConcurrentHashMap<ObservationType, List<ConfigurationObserver>>();

	private ServiceController() {
	}

	public static ServiceController get() {
		return instance;
	}

	/**
	 * Registers the module's own observers; the host calls it once at start.
	 */
	public void start() {
		ReverseDNSConfigurationProvider.getInstance();
		logger.info("Service controller started");
	}

	public void registerObserver(ConfigurationObserver observer, ObservationType type) {
		List<ConfigurationObserver> list = observers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<ConfigurationObserver>());
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public void notifyOnConfigurationChange(ObservationType type) throws ConfigurationUpdateException {
		for (ConfigurationObserver observer : observers.getOrDefault(type, List.of())) {
			observer.configurationUpdate(type);
		}
	}
}
