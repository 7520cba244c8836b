/*
 * Looks up the IP addresses of one exporter interface. It finds the device by id, then the
 * subdevice of that device with the requested SNMP index. It then asks the DeviceManager for that
 * subdevice's address set and returns the addresses as strings. It opens and closes its own
 * EntityManager and begins no transaction.
 */
package rs.zendenix.icmynet.flow.server.overview;

import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadInterfaceAddressesCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadInterfaceAddressesResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class LoadInterfaceAddressesHandler implements CommandHandler<LoadInterfaceAddressesCommand,LoadInterfaceAddressesResponse> {

    private static Logger logger = LogManager.getLogger(LoadInterfaceAddressesHandler.class);

    public Class<LoadInterfaceAddressesCommand> getCommandClass() {
        return LoadInterfaceAddressesCommand.class;
    }

    @Override
    public LoadInterfaceAddressesResponse handle(LoadInterfaceAddressesCommand cmd) {

        LoadInterfaceAddressesResponse response = new LoadInterfaceAddressesResponse();
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        // Success starts true and is cleared only by the catch, so a failure anywhere in the
        // lookup chain leaves ipSet unset and success false, without logging.
        response.setSuccess(true);

        try {
            DeviceManager dm = new DeviceManagerImpl();
            dm.setEm(em);
            Device exporter = dm.findDeviceById(cmd.getExporterId());
            // The SNMP index is matched as a string, e.g. index 5 is passed as "5".
            Subdevice subdevice = dm.findSubdeviceForOwnerWithSnmpIndex(exporter, String.valueOf(cmd.getSnmpIndex()));
            // Converting each address through toString into a Set drops any duplicate text forms.
            Set<String> ipSet = dm.calculateIpAddressSet(subdevice).stream()
                    .map(Object::toString)
                    .collect(Collectors.toSet());
            response.setIpSet(ipSet);
        } catch (Exception ex) {
            response.setSuccess(false);
        } finally {
            if (em.isOpen()) em.close();
        }

        return response;
    }
}
