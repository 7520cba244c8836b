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
import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.model.device.Device;

/**
 * The module's configuration bus: observers register for the parts of the configuration they
 * follow, and the handlers that store a change notify them, synchronously and in registration
 * order. The first observer that fails stops the notification with its
 * ConfigurationUpdateException. Exporter changes are announced here too; the flow collector that
 * keeps state per exporter runs outside this module, so of those the module itself only drops its
 * cache of exporters and interfaces when an exporter changed its id.
 */
public class ServiceController {

	private static final Logger logger = LogManager.getLogger(ServiceController.class);
	/**
	 * Created when the class loads, so get() needs no locking and always returns this one
	 * instance.
	 */
	private static final ServiceController instance = new ServiceController();

	/**
	 * One list per observation type, created on first registration for that type.
	 */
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
		// Called only to make the provider create its instance; the returned value is not kept.
		ReverseDNSConfigurationProvider.getInstance();
		logger.info("Service controller started");
	}

	public void registerObserver(ConfigurationObserver observer, ObservationType type) {
		// computeIfAbsent on the concurrent map makes concurrent first registrations for one type
		// share a single list.
		List<ConfigurationObserver> list = observers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<ConfigurationObserver>());
		// An observer already in the list for this type, judged by equals, is not added again.
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	/** The exporter was stored again under another id than the one it had at previousAddress. */
	public void notifyOnExporterPersist(IPAddress previousAddress, Device device) {
		logger.info("Exporter " + previousAddress + " stored as " + device.getId());
		// The whole cache is dropped, not only this exporter's entries.
		ExporterInterfaceCache.get().clearCache();
	}

	/** The exporter's removal has started, in the still open transaction. */
	public void notifyOnExporterRemove(Device removedExporter) {
		logger.info("Exporter " + removedExporter.getId() + " is being removed");
	}

	/** The exporter's removal ended, whether it succeeded or not. */
	public void notifyOnExporterRemovalDone(Device removedExporter) {
		logger.info("Exporter " + removedExporter.getId() + " removal done");
	}

	public void notifyOnConfigurationChange(ObservationType type) throws ConfigurationUpdateException {
		// A type nobody registered for notifies no one. The copy-on-write list iterates a
		// snapshot, so observers added during a notification are not called in that round.
		for (ConfigurationObserver observer : observers.getOrDefault(type, List.of())) {
			observer.configurationUpdate(type);
		}
	}
}
