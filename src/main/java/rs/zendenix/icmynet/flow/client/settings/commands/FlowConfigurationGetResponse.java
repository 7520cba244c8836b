/*
 * Reply wrapping one FlowConfiguration in a field named config, exposed as getConfiguration and
 * setConfiguration, and null until set.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.flow.shared.FlowConfiguration;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowConfigurationGetResponse extends Response
{
  private static final long serialVersionUID = 1L;
  private FlowConfiguration config;

  public FlowConfiguration getConfiguration()
  {
    return this.config;
  }

  public void setConfiguration(FlowConfiguration config) {
    this.config = config;
  }
}
