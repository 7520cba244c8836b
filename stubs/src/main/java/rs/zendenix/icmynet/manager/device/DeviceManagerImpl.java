package rs.zendenix.icmynet.manager.device;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;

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
}
