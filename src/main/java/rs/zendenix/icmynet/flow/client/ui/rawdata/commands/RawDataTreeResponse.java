package rs.zendenix.icmynet.flow.client.ui.rawdata.commands;

import java.util.List;

import rs.zendenix.icmynet.flow.shared.rawdata.FileNode;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The archive tree for the requested timeframe (years, months, days, hours, files), or the reason
 * it could not be read.
 */
public class RawDataTreeResponse extends Response {

	private static final long serialVersionUID = 1L;

	/**
	 * Nodes nest as years, months, days, hours and files; the list is stored as given, not copied.
	 */
	private List<FileNode> nodes;
	/**
	 * Set when the tree could not be read.
	 */
	private String message;

	public List<FileNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<FileNode> nodes) {
		this.nodes = nodes;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
