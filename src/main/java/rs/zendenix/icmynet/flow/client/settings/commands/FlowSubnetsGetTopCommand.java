/*
 * Request command that carries only the caller's session and adds no parameters of its own. Its
 * type parameter binds the reply to FlowSubnetsGetTopResponse.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowSubnetsGetTopCommand extends Command<FlowSubnetsGetTopResponse> {

	private static final long serialVersionUID = 1L;

	public FlowSubnetsGetTopCommand() {

	}

	public FlowSubnetsGetTopCommand(SecureSession secureSession) {
		super(secureSession);
	}	
	
}
