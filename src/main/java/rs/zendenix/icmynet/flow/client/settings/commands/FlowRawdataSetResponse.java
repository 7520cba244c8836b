package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.flow.shared.RawdataConfiguration;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The raw data configuration as saved, and a message for the user when there is one.
 */
public class FlowRawdataSetResponse extends Response
{
  private static final long serialVersionUID = 1L;
  private RawdataConfiguration config;
  /**
   * A response starts with no message, so hasMessage is false until one is stored.
   */
  private String message;

  public RawdataConfiguration getConfiguration() {
    return this.config;
  }

  public void setConfiguration(RawdataConfiguration config) {
    this.config = config;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Any non-null message counts, including an empty string.
   */
  public boolean hasMessage() {
    return message != null;
  }
}
