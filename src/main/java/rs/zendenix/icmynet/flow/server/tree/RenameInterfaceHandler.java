/*
 * Renames one exporter interface and updates its description and SNMP flag. handle opens its own
 * EntityManager, finds the owning device, then the interface by its SNMP index, and copies the
 * command's values onto that interface. It stores the interface in a short transaction and then
 * clears the interface cache. The response starts as failed and becomes true only after both of
 * those succeed. Any exception rolls back an active transaction and is logged, and the
 * EntityManager is closed in every case.
 */
package rs.zendenix.icmynet.flow.server.tree;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.commands.RenameInterfaceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.RenameInterfaceResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class RenameInterfaceHandler implements CommandHandler<RenameInterfaceCommand, RenameInterfaceResponse> {

    private static Logger logger = LogManager.getLogger(RenameInterfaceHandler.class);

    @Override
    public Class<RenameInterfaceCommand> getCommandClass() {
        return RenameInterfaceCommand.class;
    }

    @Override
    public RenameInterfaceResponse handle(RenameInterfaceCommand command) {
        RenameInterfaceResponse response = new RenameInterfaceResponse();
        response.setSuccess(false);

        // Unlike handlers that receive an EntityManager, this one creates its own, so the finally
        // block must close it.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        try {

            DeviceManager deviceManager = new DeviceManagerImpl();
            deviceManager.setEm(em);
            deviceManager.setUseNativeSql(true);

            Device deviceDb = deviceManager.findDeviceById(command.getInterfaceNode().getOwner().getId());
            // The SNMP index is converted to a string for the lookup; a null index or owner throws
            // here and lands in the catch.
            Subdevice subdeviceDb = deviceManager.findInterfaceWithSnmpIndex(deviceDb, command.getInterfaceNode().getSnmpIndex().toString());

            // load M:M and O:M relationships
            subdeviceDb.setIpAddressStringMap(subdeviceDb.getIpAddressStringMap());
            subdeviceDb.setDevice(subdeviceDb.getDevice());
            subdeviceDb.setChildren(subdeviceDb.getChildren());
            subdeviceDb.setMonitors(subdeviceDb.getMonitors());
            subdeviceDb.setResourceList(subdeviceDb.getResourceList());

            // change name and description
            subdeviceDb.setName(command.getName());
            subdeviceDb.setDescription(command.getDescription());
            subdeviceDb.setUseSNMP(command.isCheckSNMP());

            // The transaction begins only after the lookups and edits, so only storeEntity and the
            // commit run inside it.
            em.getTransaction().begin();
            deviceManager.storeEntity(subdeviceDb);
            em.getTransaction().commit();

            // reload interface cache
            ExporterInterfaceCache.get().clearCache();

            response.setSuccess(true);
        } catch (Exception e) {

            // A transaction is active only if the failure came after begin and before the commit
            // finished; otherwise there is nothing to roll back.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }

            response.setSuccess(false);

            logger.error("Unable to rename interface: " + command.getInterfaceNode().getInterfaceName(), e);

            // This early return still runs the finally block, so the EntityManager is closed on
            // failure too.
            return response;
        } finally {
            em.close();
        }

        return response;
    }
}
