package rs.zendenix.icmynet.manager.device;

import java.util.List;
import java.util.Locale;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;

/**
 * Stand-in for the host platform's search of devices: the exporters whose name, address or
 * description holds the text (any case), or that have an interface whose name or description
 * holds it.
 */
public class DeviceComponentSearchManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public List<Device> deviceSearch(String text) {
		String like = "%" + (text == null ? "" : text.toLowerCase(Locale.ROOT)) + "%";
		return em.createQuery("SELECT DISTINCT d FROM Device d JOIN d.deviceTypes t LEFT JOIN d.subdevices s WHERE t = :exporter AND ("
				+ "LOWER(d.name) LIKE :text OR d.ipAddress LIKE :text OR LOWER(d.description) LIKE :text OR LOWER(s.name) LIKE :text"
				+ " OR LOWER(s.description) LIKE :text) ORDER BY d.id", Device.class).setParameter("exporter", DeviceType.EXPORTER)
				.setParameter("text", like).getResultList();
	}
}
