/*
 * Reply to the prepare-export request, carrying an int file id and a text message that the server
 * side fills in.
 */
package rs.zendenix.icmynet.flow.client.settings.commands.exportimport;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowConfigPrepareExportResponse extends Response{
  private static final long serialVersionUID = 1L;
  
  /**
   * Stays 0 and message stays null until their setters run, so an id of 0 cannot be told apart
   * from an unset one.
   */
  private int fileid;
  private String message;
  
  
  public void setFileid(int fileid) {
      this.fileid = fileid;
  }

  public int getFileId() {
      return fileid;
  }


public String getMessage() {
    return message;
}


public void setMessage(String message) {
    this.message = message;
}
}
