/*
 * Write request that carries a configuration, an optional id of the configuration it replaces, and
 * an action: create or update, remove, or default. Every constructor marks it as a write, logged
 * at warning level. The three-argument constructor calls the two-argument one first and then
 * records the old id.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.conf.Configuration;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowTopNSetCommand extends Command<FlowTopNSetResponse> {
	
	private static final long serialVersionUID = 1L;

	public enum Action {		
		NEW_MODIFY,
		REMOVE,
		DEFAULT
	}

	private Configuration configuration;
	/**
	 * Only the three-argument constructor sets this field and it has no setter, so it is null for
	 * commands built any other way.
	 */
	private Long objectId;
	/**
	 * No constructor assigns the action, so it stays null until setAction is called.
	 */
	private Action action;

	protected FlowTopNSetCommand() {
		setActionType(ActionType.WRITE);   
		setLogLevel(LogLevel.WARN);
	}

	public FlowTopNSetCommand(SecureSession secureSession, Configuration configuration) {
		super(secureSession);
		this.configuration = configuration;
		setActionType(ActionType.WRITE);   
		setLogLevel(LogLevel.WARN);
	}

	public FlowTopNSetCommand(SecureSession secureSession, Configuration configuration, Long oldConfigId) {
		this(secureSession, configuration);
		this.objectId = oldConfigId;
	}

	public Configuration getConfiguration() {
		return configuration;
	}
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public Action getAction() {
		return action;
	}
	public void setAction(Action action) {
		this.action = action;
	}
	
	public Long getObjectId() {
		return objectId;
	}
	
}
