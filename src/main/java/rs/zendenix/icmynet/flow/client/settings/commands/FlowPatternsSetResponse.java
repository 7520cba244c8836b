package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Outcome of saving or removing a traffic pattern: the pattern as saved, or the reason it was
 * refused.
 */
public class FlowPatternsSetResponse extends Response {

	private static final long serialVersionUID = 1L;

	private Pattern pattern;
	/**
	 * Stays null unless setReason is called; a response starts with no reason.
	 */
	private String reason;

	public Pattern getPattern() {
		return pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
