/*
 * Empty reply type for the aggregator filter update, carrying nothing beyond its base Response.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowAggregatorFilterUpdateResponse extends Response
{
  private static final long serialVersionUID = 1L;
}
