/*
 * Answers device questions with JPA queries over Device and Subdevice through the EntityManager
 * given by setEm, which must come before any other call. storeEntity and saveDeviceTags change
 * entities through that EntityManager and rely on the caller's transaction, while
 * removeExporterNature only edits the object passed in. mergeDevices begins and commits a
 * transaction itself only when none is active. Address maps put an exporter's own address, dated
 * by its creation, first, then each interface's dated addresses, so a later entry for the same
 * address replaces an earlier one. setUseNativeSql ignores its argument.
 */
package rs.zendenix.icmynet.manager.device;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.device.Tag;

/**
 * Stand-in for the host platform's device store, over the Device entity.
 */
public class DeviceManagerImpl implements DeviceManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public List<Device> findDevicesByDeviceType(DeviceType type) {
		return em.createQuery("SELECT DISTINCT d FROM Device d JOIN d.deviceTypes t WHERE t = :type ORDER BY d.id", Device.class)
				.setParameter("type", type).getResultList();
	}

	@Override
	public List<Device> findExportersOnNetworkByTag(Tag tag) {
		return em.createQuery("SELECT DISTINCT d FROM Device d JOIN d.tags t JOIN d.deviceTypes dt WHERE t.id = :tag AND dt = :type ORDER BY d.id",
				Device.class).setParameter("tag", tag.getId()).setParameter("type", DeviceType.EXPORTER).getResultList();
	}

	@Override
	public List<Device> findExportersOnNetworkWithoutTag() {
		return em.createQuery("SELECT DISTINCT d FROM Device d JOIN d.deviceTypes dt WHERE dt = :type AND d.tags IS EMPTY ORDER BY d.id", Device.class)
				.setParameter("type", DeviceType.EXPORTER).getResultList();
	}

	@Override
	public List<Device> findDevicesOnNetworkByTag(Tag tag) {
		return em.createQuery("SELECT DISTINCT d FROM Device d JOIN d.tags t WHERE t.id = :tag ORDER BY d.id", Device.class)
				.setParameter("tag", tag.getId()).getResultList();
	}

	@Override
	public List<Device> findDevicesOnNetworkWithoutTag() {
		return em.createQuery("SELECT d FROM Device d WHERE d.tags IS EMPTY ORDER BY d.id", Device.class).getResultList();
	}

	@Override
	public Map<IPAddress, Date> calculateExporterIpAddressesMap(Device exporter) {
		Map<IPAddress, Date> addresses = new HashMap<IPAddress, Date>();
		addresses.put(exporter.getIpAddress(), exporter.getDateCreated());
		for (Subdevice subdevice : exporter.getSubdevices()) {
			for (Map.Entry<String, Date> address : subdevice.getIpAddressStringMap().entrySet()) {
				addresses.put(IPAddressFactory.createAddress(address.getKey()), address.getValue());
			}
		}
		return addresses;
	}

	@Override
	public Device findDeviceById(Long id) {
		return id == null ? null : em.find(Device.class, id);
	}

	@Override
	public Subdevice findSubdeviceById(Long id) {
		return id == null ? null : em.find(Subdevice.class, id);
	}

	@Override
	public List<Subdevice> findSubdevicesForDevice(Device device) {
		return em.createQuery("SELECT s FROM Subdevice s WHERE s.device.id = :id", Subdevice.class).setParameter("id", device.getId())
				.getResultList();
	}

	@Override
	public void setUseNativeSql(boolean useNativeSql) {
	}

	@Override
	public Subdevice findInterfaceWithSnmpIndex(Device owner, String index) {
		return findSubdeviceForOwnerWithSnmpIndex(owner, index);
	}

	@Override
	public Subdevice findInterfaceWithId(Device owner, Long id) {
		Subdevice subdevice = findSubdeviceById(id);
		return subdevice != null && subdevice.getDevice().getId().equals(owner.getId()) ? subdevice : null;
	}

	@Override
	public void storeEntity(Object entity) {
		em.merge(entity);
	}

	@Override
	public Device saveDeviceTags(Device device, Set<Tag> tags) {
		Device stored = em.find(Device.class, device.getId());
		stored.getTags().clear();
		stored.getTags().addAll(tags);
		return stored;
	}

	@Override
	public Device removeExporterNature(Device device) {
		device.getDeviceTypes().remove(DeviceType.EXPORTER);
		return device;
	}

	@Override
	public List<SnmpPolicy> findAllPolicies() {
		return em.createQuery("SELECT p FROM SnmpPolicy p ORDER BY p.id", SnmpPolicy.class).getResultList();
	}

	@Override
	public DeviceMergeResult mergeDevices(Device discovered, Device persisted) {
		boolean own = !em.getTransaction().isActive();
		if (own) {
			em.getTransaction().begin();
		}
		Device stored = em.find(Device.class, persisted.getId());
		stored.setName(discovered.getName());
		stored.setDescription(discovered.getDescription());
		stored.getDeviceTypes().addAll(discovered.getDeviceTypes());
		if (discovered.getPrimaryPolicy() != null) {
			stored.setPrimaryPolicy(em.find(SnmpPolicy.class, discovered.getPrimaryPolicy().getId()));
		}
		for (Subdevice found : discovered.getSubdevices()) {
			Subdevice part = findSubdeviceForOwnerWithSnmpIndex(stored, found.getIndex());
			if (part == null) {
				stored.addSubdevice(new Subdevice(found.getIndex(), found.getName(), found.getDescription()));
			} else {
				mergeSubdevice(found, part, DiscoveryType.BASIC);
				part.setNetflowInterface(found.getNetflowInterface());
			}
		}
		if (own) {
			em.getTransaction().commit();
		}
		return new DeviceMergeResult(stored);
	}

	@Override
	public void mergeSubdevice(Subdevice discovered, Subdevice stored, DiscoveryType type) {
		stored.setName(discovered.getName());
		stored.setDescription(discovered.getDescription());
	}

	@Override
	public Map<Device, Map<IPAddress, Date>> calculateAllExportersDatedIpAddressMap() {
		Map<Device, Map<IPAddress, Date>> exporters = new HashMap<Device, Map<IPAddress, Date>>();
		for (Device exporter : findDevicesByDeviceType(DeviceType.EXPORTER)) {
			exporters.put(exporter, calculateExporterIpAddressesMap(exporter));
		}
		return exporters;
	}

	@Override
	public Subdevice findSubdeviceForOwnerWithSnmpIndex(Device owner, String index) {
		List<Subdevice> found = em.createQuery("SELECT s FROM Subdevice s WHERE s.device.id = :owner AND s.index = :index", Subdevice.class)
				.setParameter("owner", owner.getId()).setParameter("index", index).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public Set<IPAddress> calculateIpAddressSet(Subdevice subdevice) {
		Set<IPAddress> addresses = new HashSet<IPAddress>();
		for (String address : subdevice.getIpAddressStringMap().keySet()) {
			addresses.add(IPAddressFactory.createAddress(address));
		}
		return addresses;
	}
}
