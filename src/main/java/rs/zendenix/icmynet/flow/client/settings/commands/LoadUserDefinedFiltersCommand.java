package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Asks for a page of the end-user mapping filters (the table request's range), or all of them
 * without a request.
 */
public class LoadUserDefinedFiltersCommand extends Command<LoadUserDefinedFiltersResponse> {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no setter, so only the constructor sets it; the no-argument constructor leaves it
	 * null, which asks for all filters.
	 */
	private Request request;

	public LoadUserDefinedFiltersCommand() {
	}

	public LoadUserDefinedFiltersCommand(SecureSession session, Request request) {
		super(session);
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
