/*
 * Empty reply type for a subnet set write, carrying nothing beyond its base Response.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowSubnetSetSetResponse extends Response
{
  private static final long serialVersionUID = 1L;
}
