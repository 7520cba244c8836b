/*
 * Answers a request for one exporter's interfaces by loading the Device by id and converting its
 * subdevices with InterfaceNodeFactory. The response carries the resulting interface nodes with a
 * success flag; any exception is logged and produces success false.
 */
package rs.zendenix.icmynet.flow.server.tree.tag;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetInterfacesForExporterCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetInterfacesForExporterResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.server.tree.InterfaceNodeFactory;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetInterfacesForExporterHandler
        extends EmCommandHandler<GetInterfacesForExporterCommand, GetInterfacesForExporterResponse> {

    private static final Logger logger = LogManager.getLogger(GetInterfacesForExporterHandler.class);

    /**
     * Declares GetInterfacesForExporterCommand as the command type this handler serves.
     */
    public Class<GetInterfacesForExporterCommand> getCommandClass() {
        return GetInterfacesForExporterCommand.class;
    }

    @Override
    public GetInterfacesForExporterResponse handle(EntityManager em, GetInterfacesForExporterCommand command) {

        GetInterfacesForExporterResponse response = new GetInterfacesForExporterResponse();
        try {

            // If no device has this id, em.find returns null, the getSubdevices call below throws,
            // and control reaches the catch block, so the response reports success false.
            Device exporter = em.find(Device.class, command.getExporterId());

            DeviceManagerImpl deviceManager = new DeviceManagerImpl();
            deviceManager.setEm(em);

            InterfaceNodeFactory interfaceNodeFactory = new InterfaceNodeFactory();

            // The subdevices are read from the loaded entity within this EntityManager's scope,
            // before the handler returns.
            List<InterfaceNode> interfacesForExporter = interfaceNodeFactory.from(exporter.getSubdevices());

            response.setInterfaces(interfacesForExporter);
            // Set only after the interfaces have been stored on the response.
            response.setSuccess(true);

            return response;

        }
        catch (Exception e) {
            // The exception is logged with its stack trace and the response is returned without
            // interfaces.
            logger.error(e.getMessage(), e);
            response.setSuccess(false);
            return response;
        }
    }
}
