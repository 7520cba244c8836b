package rs.zendenix.icmynet.flow.client.ui.tree.commands;

import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 *         Used for retrieving exporters for given tag id.
 */
public class GetExportersForTagResponse extends Response {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until setExporters is called. The list is stored as given, not copied.
	 */
	private List<ExporterNode> exporters;

	/**
	 * @return exporters
	 */
	public List<ExporterNode> getExporters() {
		return exporters;
	}

	/**
	 * @param exporters
	 */
	public void setExporters(List<ExporterNode> exporters) {
		this.exporters = exporters;
	}

}
