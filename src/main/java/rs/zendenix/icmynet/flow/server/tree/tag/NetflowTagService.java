/*
 * Offers tag operations by string: listing all tag names, listing the tag names on one device, and
 * replacing a device's tags. Unlike the command handlers, each method opens its own EntityManager
 * from EntityManagerProvider and closes it itself. The update path builds a
 * SaveExporterTagsCommand and runs SaveExporterTagsHandler directly, so it follows the same logic
 * as the UI command.
 */
package rs.zendenix.icmynet.flow.server.tree.tag;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.SaveExporterTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.SaveExporterTagsResponse;
import rs.zendenix.icmynet.flow.server.overview.SaveExporterTagsHandler;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.device.TagManagerImpl;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class NetflowTagService {

    public List<String> getAllTags() {
        List<String> list = new LinkedList<>();

        // A new EntityManager is created for each call and closed once the tags have been loaded.
        EntityManager entityManager = EntityManagerProvider.empInstance.getEmf().createEntityManager();

        TagManagerImpl tagManager = new TagManagerImpl();
        tagManager.setEm(entityManager);

        List<Tag> tags = tagManager.findAllTags();
        entityManager.close();

        // Only tag names are returned, in the order findAllTags yields them.
        for (Tag tag : tags) {
            list.add(tag.getName());
        }

        return list;
    }

    public List<String> getActiveTagsForDevice(String id) {
        List<String> list = new LinkedList<>();

        EntityManager entityManager = EntityManagerProvider.empInstance.getEmf().createEntityManager();

        DeviceManagerImpl deviceManagerImpl = new DeviceManagerImpl();
        deviceManagerImpl.setEm(entityManager);

        Set<Tag> tags;
        try {
            // ""+id turns a null id into the text "null", so Long.valueOf throws
            // NumberFormatException for null and for any non-numeric id.
            tags = deviceManagerImpl.findDeviceById(Long.valueOf(""+id)).getTags();
        } finally {
            // The finally block closes the EntityManager even when the lookup throws.
            entityManager.close();
        }

        for (Tag tag : tags) {
            list.add(tag.getName());
        }

        return list;
    }

    public Set<String> updateTags(String deviceId, UpdateTagDto updateTagDto) {

        // The command is bound to the framework session named "netflow", so that session must
        // exist before this method is called.
        SaveExporterTagsCommand cmd = new SaveExporterTagsCommand(Framework.getSession("netflow"));
        cmd.setExporterId(Long.valueOf(""+deviceId));
        // WARN is set as the log level on the command before the handler runs.
        cmd.setLogLevel(Command.LogLevel.WARN);
        List<String> tags = new LinkedList<>();

        // The DTO's tags are copied into a new LinkedList, so the command does not hold the DTO's
        // own collection.
        for (String tag : updateTagDto.getTags()) {
            tags.add(tag);
        }

        cmd.setTags(tags);
        SaveExporterTagsHandler handler = new SaveExporterTagsHandler();
        EntityManager entityManager = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        SaveExporterTagsResponse response;
        try {
            // The handler runs synchronously on a private EntityManager, which is closed in
            // finally whether or not it throws.
            response = handler.handle(entityManager, cmd);
        } finally {
            entityManager.close();
        }

       // Returns the tag set that the handler reports in its response.
       return response.getTags();
    }

}
