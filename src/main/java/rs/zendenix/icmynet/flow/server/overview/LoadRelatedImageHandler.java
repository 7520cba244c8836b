/*
 * Picks a preset SVG image for the kind of tree node in the command and returns it from the shared
 * SVGCache, keyed by file name. Only the node's class decides the key; its ids and other fields
 * are not read.
 */
package rs.zendenix.icmynet.flow.server.overview;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadRelatedImageCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadRelatedImageResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.server.dataloader.SVGCache;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class LoadRelatedImageHandler implements CommandHandler<LoadRelatedImageCommand,LoadRelatedImageResponse> {

	private static Logger logger = LogManager.getLogger(LoadRelatedImageHandler.class);

	public Class<LoadRelatedImageCommand> getCommandClass() {
		return LoadRelatedImageCommand.class;
	}

	@Override
	public LoadRelatedImageResponse handle(LoadRelatedImageCommand command) {
		LoadRelatedImageResponse response = new LoadRelatedImageResponse();
		// Success starts true, so a node type matching no branch leaves the SVG unset but still
		// reports success.
		response.setSuccess(true);

		try {

			CommonDisplayItem cdi = command.getCdi();

			if (cdi instanceof InterfaceNode) {
				putResponse(response, "interface-total-out.in.svg");
				
			} else if (cdi instanceof ExporterNode) {
				putResponse(response, "exporter-total.svg");
				
			} else if (cdi instanceof PatternNode){
				putResponse(response, "pattern-overview.svg");
				
			} else if (cdi instanceof SubnetNode || cdi instanceof SubnetSetNode) {
				putResponse(response, "subnet-total-out.in.svg");
				
			} else if (cdi instanceof UserNameNode) {
				putResponse(response, "user-total-src.dst.svg");
				
			}
		} catch (Exception ex) {
			// A failure while reading the cache is logged and reported as success false.
			response.setSuccess(false);
			logger.error("Error loading related image",ex);
		}

		return response;
	}

	/**
	 * Fetches the SVG for the given file key from the SVGCache instance and stores it in the
	 * response.
	 */
	private void putResponse(LoadRelatedImageResponse response, String key) {
		response.setSvg(SVGCache.get().getSVG(key));
	}

}
