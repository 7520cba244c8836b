/*
 * Answers a request for the exporters that carry a given tag by loading the Tag, asking
 * DeviceManagerImpl for the devices on the network with that tag, and converting them with
 * ExporterNodeFactory. Any exception is logged and turned into a response whose success flag is
 * false.
 */
package rs.zendenix.icmynet.flow.server.tree.tag;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetExportersForTagCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetExportersForTagResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.server.tree.ExporterNodeFactory;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetExportersForTagHandler extends EmCommandHandler<GetExportersForTagCommand, GetExportersForTagResponse> {

	private static final Logger logger = LogManager.getLogger(GetExportersForTagHandler.class);

	
	/**
	 * Declares GetExportersForTagCommand as the command type this handler accepts, matching its
	 * generic parameter.
	 */
	public Class<GetExportersForTagCommand> getCommandClass() {
		return GetExportersForTagCommand.class;
	}

	@Override
	public GetExportersForTagResponse handle(EntityManager em, GetExportersForTagCommand command) {

		GetExportersForTagResponse response = new GetExportersForTagResponse();
		try {
			// em.find returns null when no tag has this id, and that null is passed straight to
			// the device query.
			Tag tag = em.find(Tag.class, command.getTagId());

			DeviceManagerImpl deviceManager = new DeviceManagerImpl();
			// The manager is created for each request and must be given the request's
			// EntityManager before it runs any query.
			deviceManager.setEm(em);

			ExporterNodeFactory exporterNodeFactory = new ExporterNodeFactory();

			List<Device> devices = deviceManager.findDevicesOnNetworkByTag(tag);
			List<ExporterNode> exporterNodes = exporterNodeFactory.from(devices);

			response.setExporters(exporterNodes);
			// Success is set only after the exporter list is in place, so a true flag always comes
			// with exporters.
			response.setSuccess(true);

			return response;

		} catch (Exception e) {
			// On any failure the exporters field is left unset and the client sees only success
			// false.
			logger.error(e.getMessage(), e);
			response.setSuccess(false);
			return response;
		}
	}
}
