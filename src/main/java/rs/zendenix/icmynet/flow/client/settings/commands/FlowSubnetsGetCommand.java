package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Asks for a page of the subnets (the table request's range, filters and order), or all of them without a request.
 */
public class FlowSubnetsGetCommand extends Command<FlowSubnetsGetResponse> {

	private static final long serialVersionUID = 1L;

	/**
	 * Null asks for every subnet.
	 */
	private Request request;

	/**
	 * Leaves the session and the request unset.
	 */
	public FlowSubnetsGetCommand() {
	}

	public FlowSubnetsGetCommand(SecureSession session) {
		super(session);
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}
}
