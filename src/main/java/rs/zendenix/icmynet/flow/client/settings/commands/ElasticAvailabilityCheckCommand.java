/*
 * Carries no fields beyond its session and is typed so that its reply is an
 * ElasticAvailabilityCheckResponse; the second constructor takes no arguments at all.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class ElasticAvailabilityCheckCommand
  extends Command<ElasticAvailabilityCheckResponse>
{
  private static final long serialVersionUID = 1L;

  public ElasticAvailabilityCheckCommand()
  {
  }

  public ElasticAvailabilityCheckCommand(SecureSession session) {
    super(session);
  }
}
