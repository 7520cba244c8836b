package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.flow.shared.FlowConfiguration;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The configuration as saved (with any port rolled back), the reason a part could not be applied,
 * and whether volume alarms had to follow a longer aggregation interval.
 */
public class FlowConfigurationSetResponse extends Response
{
  private static final long serialVersionUID = 1L;
  private FlowConfiguration configuration;
  private String message;
  /**
   * Defaults to false, so it is true only when the save changed the volume alarms.
   */
  private boolean alarmsChanged;

  public FlowConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Holds the configuration as saved, which can differ from the one the client sent.
   */
  public void setConfiguration(FlowConfiguration configuration) {
    this.configuration = configuration;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Any non-null message counts, including an empty string.
   */
  public boolean hasMessage() {
    return message != null;
  }

  public boolean isAlarmsChanged() {
    return alarmsChanged;
  }

  public void setAlarmsChanged(boolean alarmsChanged) {
    this.alarmsChanged = alarmsChanged;
  }
}
