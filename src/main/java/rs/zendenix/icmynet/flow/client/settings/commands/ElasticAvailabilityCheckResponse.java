/*
 * Reply holding one boolean, ping, which stays false when the reply is built with the empty
 * constructor and never given a value through setPing.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class ElasticAvailabilityCheckResponse
  extends Response
{
  private static final long serialVersionUID = 1L;
  private boolean ping;

  public ElasticAvailabilityCheckResponse()
  {
  }

  public ElasticAvailabilityCheckResponse(boolean ping)
  {
    this.ping = ping;
  }

  public boolean isPing() {
    return this.ping;
  }

  public void setPing(boolean ping) {
    this.ping = ping;
  }
}
