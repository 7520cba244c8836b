/*
 * Command that sends a counter configuration to be written, together with an optional object id
 * and an Action of NEW_MODIFY, REMOVE or DEFAULT. Every constructor marks the command as a write
 * logged at WARN level.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.conf.Configuration;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowCounterConfigurationSetCommand extends Command<FlowCounterConfigurationSetResponse> {
	private static final long serialVersionUID = 1L;
	
	private Configuration configuration;
	private Long objectId;
	/**
	 * No constructor sets this, so it stays null until setAction is called.
	 */
	private Action action;
	
	public enum Action {
		NEW_MODIFY, REMOVE, DEFAULT
	}
	
	/**
	 * Leaves configuration, objectId and action null but still applies the write type and WARN log
	 * level.
	 */
	protected FlowCounterConfigurationSetCommand() {
        super();
        
        setActionType(ActionType.WRITE);
        setLogLevel(LogLevel.WARN);
    }

	public FlowCounterConfigurationSetCommand(SecureSession session, Configuration config) {
		super(session);
		this.configuration = config;
		
		setActionType(ActionType.WRITE);
		setLogLevel(LogLevel.WARN);
	}
	
	/**
	 * Delegates to the two-argument constructor, so the write type and log level are set there
	 * before the object id is stored.
	 */
	public FlowCounterConfigurationSetCommand(SecureSession session, Configuration config, Long oId) {
		this(session, config);
		this.objectId = oId;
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

	/**
	 * There is no setter, so this is fixed by the three-argument constructor and is null
	 * otherwise.
	 */
	public Long getObjectId() {
		return objectId;
	}
}
