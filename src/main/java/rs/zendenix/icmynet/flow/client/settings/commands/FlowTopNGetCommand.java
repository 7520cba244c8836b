/*
 * Read request that carries only the session, and its type parameter binds the reply to
 * FlowTopNGetResponse. Unlike the set commands, it does not change the action type or the log
 * level.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowTopNGetCommand extends Command<FlowTopNGetResponse> {
	
	private static final long serialVersionUID = 1L;
		
	public FlowTopNGetCommand() {
		
	} 
	
	public FlowTopNGetCommand(SecureSession secureSession) {
		super(secureSession);
	}
}
