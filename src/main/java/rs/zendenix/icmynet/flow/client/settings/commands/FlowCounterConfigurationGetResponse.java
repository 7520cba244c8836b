/*
 * Result of the counter configuration get command: one default configuration plus a list of custom
 * counter configurations, each stored and read through plain accessors.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowCounterConfigurationGetResponse extends Response {
	private static final long serialVersionUID = 1L;

	private DefaultConfiguration defaultConfig;
	/**
	 * Stays null until set; the getter returns this same list reference, so callers and the
	 * response share it.
	 */
	private List<CounterConfiguration> customConfig;
	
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
