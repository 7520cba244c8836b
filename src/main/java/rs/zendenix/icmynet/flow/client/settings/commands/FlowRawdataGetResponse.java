/*
 * Reply wrapping one RawdataConfiguration, stored in a field named config and exposed through
 * getConfiguration and setConfiguration.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.flow.shared.RawdataConfiguration;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowRawdataGetResponse extends Response
{
  private static final long serialVersionUID = 1L;
  private RawdataConfiguration config;

  public RawdataConfiguration getConfiguration()
  {
    return this.config;
  }

  public void setConfiguration(RawdataConfiguration config) {
    this.config = config;
  }
}
