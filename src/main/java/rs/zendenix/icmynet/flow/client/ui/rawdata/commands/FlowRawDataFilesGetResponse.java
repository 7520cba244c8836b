package rs.zendenix.icmynet.flow.client.ui.rawdata.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Answer to FlowRawDataFilesGetCommand, which nothing sends or serves.
 */
public class FlowRawDataFilesGetResponse extends Response {

	/**
	 * Declares no fields of its own.
	 */
	private static final long serialVersionUID = 1L;
}
