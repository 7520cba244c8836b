package rs.zendenix.icmynet.manager.device;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;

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
	public Device findDeviceById(Long id) {
		return id == null ? null : em.find(Device.class, id);
	}

	@Override
	public Subdevice findSubdeviceById(Long id) {
		return id == null ? null : em.find(Subdevice.class, id);
	}

	@Override
	public Subdevice findSubdeviceForOwnerWithSnmpIndex(Device owner, String index) {
		List<Subdevice> found = em.createQuery("SELECT s FROM Subdevice s WHERE s.device.id = :owner AND s.index = :index", Subdevice.class)
				.setParameter("owner", owner.getId()).setParameter("index", index).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}
}
