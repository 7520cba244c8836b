/*
 * Reply that splits top-N settings into one default configuration and a list of counter
 * configurations. Both are filled through setters after the object is built.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowTopNGetResponse extends Response {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The empty constructor assigns nothing, so both fields stay null until their setters run.
	 */
	private DefaultConfiguration defaultConfig;
	private List<CounterConfiguration> customConfig;
	
	public FlowTopNGetResponse() {
		
	}

	public DefaultConfiguration getDefaultConfig() {
		return defaultConfig;
	}

	public void setDefaultConfig(DefaultConfiguration defaultConfig) {
		this.defaultConfig = defaultConfig;
	}

	public List<CounterConfiguration> getCustomConfig() {
		return customConfig;
	}

	public void setCustomConfig(List<CounterConfiguration> customConfig) {
		this.customConfig = customConfig;
	}
}
