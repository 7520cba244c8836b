package rs.zendenix.icmynet.jobs.server.bridge.discovery.utility;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.model.device.Device;

/**
 * Stand-in for the host platform's matching of a discovered device with the stored ones: another
 * stored device at the discovered device's address, or null when there is none.
 */
public final class DiscoveryUtil {

	private DiscoveryUtil() {
	}

	public static Device nativeFindAndMergeWithDbDevice(DeviceManager deviceManager, EntityManager em, Device device) {
		List<Device> found = em.createQuery("SELECT d FROM Device d WHERE d.ipAddress = :address AND d.id <> :id", Device.class)
				.setParameter("address", device.getIpAddress().toString()).setParameter("id", device.getId() == null ? -1L : device.getId())
				.getResultList();
		return found.isEmpty() ? null : found.get(0);
	}
}
