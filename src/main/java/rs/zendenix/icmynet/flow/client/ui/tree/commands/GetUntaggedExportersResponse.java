/*
 * Reply holding the exporter nodes found for the untagged-exporters request. The list is stored
 * and returned as given.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.commands;

import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 *         Used for retrieving exporters with no tag.
 */
public class GetUntaggedExportersResponse extends Response {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private List<ExporterNode> exporters;

	/**
	 * @return exporters
	 */
	public List<ExporterNode> getExporters() {
		return exporters;
	}

	/**
	 * @param devices
	 */
	public void setExporters(List<ExporterNode> devices) {
		// The parameter is named devices but is stored as the exporters list that getExporters
		// returns.
		this.exporters = devices;
	}

}
