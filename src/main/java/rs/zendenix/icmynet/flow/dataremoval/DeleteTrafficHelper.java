package rs.zendenix.icmynet.flow.dataremoval;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceConversationG1;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceConversationG2;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceConversationG3;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceConversationG1;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceConversationG2;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceConversationG3;

/**
 * Deletes an exporter's traffic rows from the given traffic tables, in the caller's transaction:
 * the rows of every address the exporter is known by (its own and its interfaces').
 */
public class DeleteTrafficHelper {

	/** The exporter's own traffic tables that the background removal empties. */
	public static final List<Class<? extends CommonEntity>> EXPORTER_DATA_TABLES = Collections.unmodifiableList(Arrays.asList(
			ExporterDeviceConversationG1.class, ExporterDeviceConversationG2.class, ExporterDeviceConversationG3.class));

	/** The traffic tables of the exporter's interfaces that the background removal empties. */
	public static final List<Class<? extends CommonEntity>> INTERFACE_DATA_TABLES = Collections.unmodifiableList(Arrays.asList(
			ExporterInterfaceConversationG1.class, ExporterInterfaceConversationG2.class, ExporterInterfaceConversationG3.class));

	private final EntityManager em;
	private final Device exporter;
	private final List<Class<? extends CommonEntity>> tables;

	/**
	 * Opens no transaction itself; the caller begins and commits one around deleteTraffic.
	 */
	public DeleteTrafficHelper(EntityManager em, Device exporter, List<Class<? extends CommonEntity>> tables) {
		this.em = em;
		this.exporter = exporter;
		this.tables = tables;
	}

	/** Deletes the rows; answers how many. */
	public long deleteTraffic() {
		// Only the map's keys, the addresses, are used here.
		Set<IPAddress> addresses = new DeviceManagerImpl().calculateExporterIpAddressesMap(exporter).keySet();
		// The sum over every table and address; zero when the exporter has no address.
		long deleted = 0;
		for (Class<? extends CommonEntity> table : tables) {
			for (IPAddress address : addresses) {
				// JPQL names the entity, so each class's simple name must be its entity name, and
				// the entity must have an exporterAddress field.
				deleted += em.createQuery("DELETE FROM " + table.getSimpleName() + " t WHERE t.exporterAddress = :address")
						.setParameter("address", address).executeUpdate();
			}
		}
		return deleted;
	}
}
