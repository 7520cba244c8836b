/*
 * Builds the tag list for the exporter tree. It collects the tags used by exporter devices on the
 * network as TagNode objects and also reports whether any exporter on the network has no tag. The
 * client can use that flag to decide whether to offer an untagged group. Both queries run on the
 * same request EntityManager, and any exception yields success false.
 */
package rs.zendenix.icmynet.flow.server.tree.tag;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetTagsResponse;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.TypeUtils;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.device.TagManagerImpl;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetTagsHandler extends EmCommandHandler<GetTagsCommand, GetTagsResponse> {

	private static final Logger logger = LogManager.getLogger(GetTagsHandler.class);

	/**
	 * Declares GetTagsCommand as the command type handled here.
	 */
	public Class<GetTagsCommand> getCommandClass() {
		return GetTagsCommand.class;
	}

	@Override
	public GetTagsResponse handle(EntityManager em, GetTagsCommand command) {

		GetTagsResponse response = new GetTagsResponse();
		try {
			List<TagNode> tagsNodeList = getExporterTagsOnNetwork(em);

			// The converted list goes through JpaUtils.removeProxiesFor before it is stored on the
			// response.
			response.setTags(JpaUtils.removeProxiesFor(tagsNodeList));

			// Uses the same query that GetUntaggedExportersHandler returns in full; here only its
			// emptiness matters.
			boolean untaggedDevicesExists = untaggedDevicesExists(em);

			response.setUntaggedDevicesExists(untaggedDevicesExists);
			response.setSuccess(true);

			return response;

		} catch (Exception e) {
			// The tags may already be set when the second query fails, but success false is
			// returned either way.
			response.setSuccess(false);
			logger.error(e.getMessage(), e);
			return response;
		}
	}

	private boolean untaggedDevicesExists(EntityManager em) {
		DeviceManagerImpl deviceManager = new DeviceManagerImpl();
		deviceManager.setEm(em);

		// True when at least one exporter on the network has no tag; an empty result gives false.
		return !deviceManager.findExportersOnNetworkWithoutTag().isEmpty();
	}

	private List<TagNode> getExporterTagsOnNetwork(EntityManager em) {
		TagManagerImpl tagManager = new TagManagerImpl();
		tagManager.setEm(em);

		// Limits the query to tags on devices of TypeUtils.exporterDeviceType.
		List<Tag> tags = tagManager.findTagsOnNetworkByDeviceType(TypeUtils.exporterDeviceType);
		List<TagNode> tagNodeList = new ArrayList<TagNode>();

		for (Tag tag : tags) {
			// Only the tag's id and name are copied into the node.
			tagNodeList.add(new TagNode(tag.getId(), tag.getName()));
		}

		return tagNodeList;
	}
}
