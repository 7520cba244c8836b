/*
 * Returns the tag names attached to one exporter device. They are read through a DeviceManagerImpl
 * that works on the EntityManager passed in by EmCommandHandler, and no transaction is opened
 * here.
 */
package rs.zendenix.icmynet.flow.server.overview;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadExporterTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadExporterTagsResponse;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class LoadExporterTagsHandler extends EmCommandHandler<LoadExporterTagsCommand, LoadExporterTagsResponse> {

    private static Logger logger = LogManager.getLogger(LoadExporterTagsHandler.class);

    public Class<LoadExporterTagsCommand> getCommandClass() {
        return LoadExporterTagsCommand.class;
    }

    @Override
    public LoadExporterTagsResponse handle(EntityManager em, LoadExporterTagsCommand command) {

        LoadExporterTagsResponse response = new LoadExporterTagsResponse();

        try {
            DeviceManagerImpl deviceManager = new DeviceManagerImpl();
            // The manager has to be given the EntityManager before any lookup is made through it.
            deviceManager.setEm(em);

            Device exporter = deviceManager.findDeviceById(command.getExporterId());

            // Only the tag names go to the client, not the Tag entities themselves.
            List<String> tags = exporter.getTags().stream().
                    map(Tag::getName)
                    .collect(Collectors.toList());
            response.setTags(tags);
            response.setSuccess(true);

        } catch (Exception e) {
            // Any exception, including one raised while looking up the device or walking its tags,
            // is logged and reported as success false with no tags set.
            logger.error("Can not read device tags", e);
            response.setSuccess(false);
        }

        return response;
    }
}
