/*
 * Command that requests the flow counter configuration and is typed so that its result is a
 * FlowCounterConfigurationGetResponse; it carries nothing beyond the session handed to its
 * superclass.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowCounterConfigurationGetCommand extends Command<FlowCounterConfigurationGetResponse> {
	private static final long serialVersionUID = 1L;

	public FlowCounterConfigurationGetCommand() {
	}

	public FlowCounterConfigurationGetCommand(SecureSession session) {
		super(session);
	}
	
}
