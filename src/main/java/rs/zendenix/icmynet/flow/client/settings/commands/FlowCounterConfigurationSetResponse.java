package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Outcome of saving or removing a Top-N rule, with the reason when it was not applied.
 */
public class FlowCounterConfigurationSetResponse extends Response {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless setReason is called.
	 */
	private String reason;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
