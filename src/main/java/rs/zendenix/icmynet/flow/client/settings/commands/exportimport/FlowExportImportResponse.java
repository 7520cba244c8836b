package rs.zendenix.icmynet.flow.client.settings.commands.exportimport;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The outcome of an export (the configuration as XML) or an import, with a message for the user.
 */
public class FlowExportImportResponse extends Response {

  private static final long serialVersionUID = 1L;
  /**
   * The class itself does not mark whether this is an export or an import.
   */
  private String content;
  private String message;

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
