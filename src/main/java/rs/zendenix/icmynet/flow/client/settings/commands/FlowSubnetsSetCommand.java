/*
 * Write request that carries one subnet and an action saying whether to create or update it, or to
 * remove it. Both constructors mark the command as a write, logged at warning level.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowSubnetsSetCommand extends Command<FlowSubnetsSetResponse> {

	private static final long serialVersionUID = 1L;
	
	public enum Action {
		NEW_MODIFY, 
		REMOVE
	};

	/**
	 * Neither constructor assigns the subnet or the action, so both stay null unless setSubnet and
	 * setAction are called.
	 */
	private Subnet subnet;
	private Action action;

	public FlowSubnetsSetCommand() {
		setActionType(ActionType.WRITE);   
		setLogLevel(LogLevel.WARN);
	}

	public FlowSubnetsSetCommand(SecureSession secureSession) {
		super(secureSession);
		setActionType(ActionType.WRITE);   
		setLogLevel(LogLevel.WARN);
	}
	
	public Subnet getSubnet() {
		return subnet;
	}

	public void setSubnet(Subnet subnet) {
		this.subnet = subnet;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
}
