package rs.zendenix.icmynet.manager.device;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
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
	public List<Device> findDevicesOnNetworkWithoutTag() {
		return em.createQuery("SELECT d FROM Device d WHERE d.tags IS EMPTY ORDER BY d.id", Device.class).getResultList();
	}

	@Override
	public List<Device> findDevicesOnNetworkByTag(Tag tag) {
		return em.createQuery("SELECT DISTINCT d FROM Device d JOIN d.tags t WHERE t = :tag ORDER BY d.id", Device.class)
				.setParameter("tag", tag).getResultList();
	}
}
