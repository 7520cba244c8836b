package rs.zendenix.icmynet.manager.device;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Tag;

/**
 * Stand-in for the host platform's device store.
 */
public interface DeviceManager {

	void setEm(EntityManager em);

	List<Device> findDevicesByDeviceType(DeviceType type);

	List<Device> findDevicesOnNetworkWithoutTag();

	List<Device> findDevicesOnNetworkByTag(Tag tag);
}
