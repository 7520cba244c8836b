/*
 * Answers a client request for one interface's details. It opens its own EntityManager, finds the
 * exporter device by id, then finds the interface on that device, either by the SNMP index of the
 * supplied interface node or by interface id. Name, description, SNMP use and the parsed index are
 * copied into the response. The success flag stays false on any failure, and the manager is closed
 * in finally.
 */
package rs.zendenix.icmynet.flow.server.tree;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FindInterfaceHandler implements CommandHandler<FindInterfaceCommand, FindInterfaceResponse> {

	private static Logger logger = LogManager.getLogger(FindInterfaceHandler.class);
	
	public Class<FindInterfaceCommand> getCommandClass() {
		return FindInterfaceCommand.class;
	}

	@Override
	public FindInterfaceResponse handle(FindInterfaceCommand command) {
		FindInterfaceResponse response = new FindInterfaceResponse();
		response.setSuccess(false);
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			DeviceManager deviceManager = new DeviceManagerImpl();
			deviceManager.setEm(em);
			deviceManager.setUseNativeSql(true);
			Device deviceDb = deviceManager.findDeviceById(command.getExporterId());
			Subdevice subdeviceDb;
			// A present interface node takes precedence over the interface id, and its SNMP index
			// is turned into text for the lookup.
			if (command.getInterfaceNode() != null) {
				subdeviceDb = deviceManager.findInterfaceWithSnmpIndex(deviceDb, command.getInterfaceNode().getSnmpIndex().toString());
			} else {
				subdeviceDb = deviceManager.findInterfaceWithId(deviceDb, command.getInterfaceId());
			}
			response.setName(subdeviceDb.getName());
			response.setDescription(subdeviceDb.getDescription());
			response.setUseSNMP(subdeviceDb.isUseSNMP());
			// Success is set before the index is parsed, so an index of "12" gives 12, while a
			// non-numeric one such as "eth0" still gives a successful response with no SNMP index.
			response.setSuccess(true);
			try {
				// Make sure that in case of parsing error Subdevice could
				// continue.
				response.setSnmpIndex(Integer.valueOf(subdeviceDb.getIndex()));
			} catch (Exception pe) {}
		} catch (Exception e) {
			// Also reached when a finder yields null and a getter then throws; the log names
			// whichever key the request used.
			response.setSuccess(false);
			if (command.getInterfaceNode() != null) {
				logger.error("Unable to find interface with SNMP: " + command.getInterfaceNode().getSnmpIndex(), e);
			} else {
				logger.error("Unable to find interface with id: " + command.getInterfaceId(), e);
			}
		} finally {
			em.close();
		}
		return response;
	}

}
