/*
 * Replaces an exporter device's tags with the names sent by the client, creating any that do not
 * exist yet. handle first records the device's current tag names. In one transaction it then saves
 * missing tags through saveNewTags and saveTag, resolves every name to a Tag through
 * fetchTagsByName, and stores the set on the device. The response carries both the old and the
 * saved names.
 */
package rs.zendenix.icmynet.flow.server.overview;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.SaveExporterTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.SaveExporterTagsResponse;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.device.TagManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class SaveExporterTagsHandler extends EmCommandHandler<SaveExporterTagsCommand, SaveExporterTagsResponse> {

	private static Logger logger = LogManager.getLogger(SaveExporterTagsHandler.class);

	public Class<SaveExporterTagsCommand> getCommandClass() {
		return SaveExporterTagsCommand.class;
	}

	@Override
	@SecureMethod(SecurityLevel.WRITE)
	public SaveExporterTagsResponse handle(EntityManager em, SaveExporterTagsCommand cmd) {

		SaveExporterTagsResponse response = new SaveExporterTagsResponse();

		try {
			DeviceManager devMngr = new DeviceManagerImpl();
			devMngr.setEm(em);

			Device device = devMngr.findDeviceById(cmd.getExporterId());
			// Old names are captured before the transaction so the client can compare them with
			// the saved ones.
			Set<String> oldTags = device.getTags().stream().
					map(Tag::getName).
					collect(Collectors.toSet());

			em.getTransaction().begin();
			// New tags are saved before the lookup so every name can resolve; a name still missing
			// makes fetchTagsByName throw, and the catch reports failure.
			saveNewTags(cmd.getTags(), em);
			Set<Tag> tags = fetchTagsByName(cmd.getTags(), em);
			Device savedDevice = devMngr.saveDeviceTags(device, tags);
			em.getTransaction().commit();

			Set<String> savedTags = savedDevice.getTags().stream().
					map(Tag::getName).
					collect(Collectors.toSet());

			response.setTags(savedTags);
			response.setOldTags(oldTags);
			response.setSuccess(true);

		} catch (Exception e) {
			logger.error("Can not read device tags", e);
			response.setSuccess(false);
		}

		return response;
	}

	/**
	 * Names are normalised the same way here and in fetchTagsByName: empty strings are skipped and
	 * text is lowercased, e.g. "Core" and "core" both map to the tag "core".
	 */
	void saveNewTags(List<String> names, EntityManager em) {
		names.stream().
				filter(name -> !name.isEmpty()).
				map(String::toLowerCase).
				forEach(name -> saveTag(name, em));
	}

	/**
	 * Expects every normalised name to have a Tag already, so saveNewTags has to run first.
	 */
	Set<Tag> fetchTagsByName(List<String> names, EntityManager em) throws NoSuchElementException {

		TagManagerImpl tagManager = new TagManagerImpl();
		tagManager.setEm(em);

		Set<Tag> tags = names.stream().
                filter(name -> !name.isEmpty()).
				map(String::toLowerCase).
				map(name -> {
					Optional<Tag> optionalTag = tagManager.findTagByName(name);
					// Throws NoSuchElementException from inside the stream when a name has no tag,
					// which aborts the whole lookup.
					Tag tag = optionalTag.orElseGet(() -> {
						throw new NoSuchElementException();
					});
					return tag;
				}).
				collect(Collectors.toSet());

		return tags;
	}

	private Tag saveTag(String name, EntityManager em) {

		TagManagerImpl tagManager = new TagManagerImpl();
		tagManager.setEm(em);

		// Reuses an existing tag with this name; otherwise it persists a new one with its id
		// cleared.
		Optional<Tag> optionalTag = tagManager.findTagByName(name);
		Tag tag = optionalTag.orElseGet(() -> {
					Tag newTag = new Tag();
					newTag.setName(name);
					newTag.setId(null);
					em.persist(newTag);
					return newTag;
				});

		return tag;
	}
}
