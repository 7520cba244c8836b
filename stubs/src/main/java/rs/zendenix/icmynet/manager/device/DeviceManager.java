package rs.zendenix.icmynet.manager.device;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.device.Tag;

/**
 * Stand-in for the host platform's device store.
 */
public interface DeviceManager {

	void setEm(EntityManager em);

	List<Device> findDevicesByDeviceType(DeviceType type);

	Device findDeviceById(Long id);

	Subdevice findSubdeviceById(Long id);

	/** The device's interfaces. */
	List<Subdevice> findSubdevicesForDevice(Device device);

	/** Kept for the platform's choice of query; the stand-in reads the same either way. */
	void setUseNativeSql(boolean useNativeSql);

	/** The device's interface with that SNMP index, or null. */
	Subdevice findInterfaceWithSnmpIndex(Device owner, String index);

	/** The device's interface with that id, or null. */
	Subdevice findInterfaceWithId(Device owner, Long id);

	/** Stores the changes of a device or subdevice, in the caller's transaction. */
	void storeEntity(Object entity);

	/** Gives the device exactly these tags, in the caller's transaction. */
	Device saveDeviceTags(Device device, Set<Tag> tags);

	List<SnmpPolicy> findAllPolicies();

	/** Takes the exporter nature from the device, in the caller's transaction; the device stays. */
	Device removeExporterNature(Device device);

	/**
	 * Merges a discovered device into the stored one of the persisted device's id: name,
	 * description, natures, primary policy, and the names, descriptions and flow flags of the
	 * interfaces by SNMP index (new ones are added). Runs in its own transaction when the caller
	 * has none.
	 */
	DeviceMergeResult mergeDevices(Device discovered, Device persisted);

	/** Copies the discovered name and description onto the stored interface. */
	void mergeSubdevice(Subdevice discovered, Subdevice stored, DiscoveryType type);

	/** Every exporter with every address it is known by and when each was last seen. */
	Map<Device, Map<IPAddress, Date>> calculateAllExportersDatedIpAddressMap();

	/** The device's subdevice with that SNMP index, or null. */
	Subdevice findSubdeviceForOwnerWithSnmpIndex(Device owner, String index);

	List<Device> findExportersOnNetworkByTag(Tag tag);

	List<Device> findExportersOnNetworkWithoutTag();

	List<Device> findDevicesOnNetworkByTag(Tag tag);

	List<Device> findDevicesOnNetworkWithoutTag();

	/** Every address the exporter is known by (its own and its interfaces'), with when it was last seen. */
	Map<IPAddress, Date> calculateExporterIpAddressesMap(Device exporter);

	/** The addresses the subdevice (an interface) is known by. */
	Set<IPAddress> calculateIpAddressSet(Subdevice subdevice);
}
