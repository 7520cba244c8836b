package rs.zendenix.icmynet.manager.device;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;

/**
 * Stand-in for the host platform's device store.
 */
public interface DeviceManager {

	void setEm(EntityManager em);

	List<Device> findDevicesByDeviceType(DeviceType type);

	Device findDeviceById(Long id);

	Subdevice findSubdeviceById(Long id);

	/** The device's subdevice with that SNMP index, or null. */
	Subdevice findSubdeviceForOwnerWithSnmpIndex(Device owner, String index);
}
