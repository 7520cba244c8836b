package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Outcome of saving or removing a scheduled report: the reason when it failed.
 */
public class FlowReportSetResponse extends Response {

	private static final long serialVersionUID = 1L;

	/**
	 * Null unless set; this response has no other field that tells success.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
