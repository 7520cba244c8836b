/*
 * Request that asks for either an import or an export of flow configuration, optionally naming a
 * file. The constructors that take a direction derive the base command's action type and log level
 * from it, so both helpers must run after commandType is assigned.
 */
package rs.zendenix.icmynet.flow.client.settings.commands.exportimport;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowExportImportCommand extends Command<FlowExportImportResponse> {
  private static final long serialVersionUID = 1L;
  
  public enum COMMAND_TYPE {IMPORT, EXPORT};

  private COMMAND_TYPE commandType;
  private String fileName;

  /**
   * Leaves commandType and fileName null and sets neither action type nor log level here.
   */
  public FlowExportImportCommand() {
      super();
  }

  public FlowExportImportCommand(SecureSession session, COMMAND_TYPE commandType) {
    super(session);
    this.commandType = commandType;
    // Both helpers read commandType, which is why they come after the assignment; a null
    // commandType takes the EXPORT branch, giving WRITE and WARN.
    setActionType();
    setLogLevel();
}

  public FlowExportImportCommand(SecureSession session, COMMAND_TYPE commandType, String fileName) {
      super(session);
      this.commandType = commandType;
      this.fileName = fileName;
      setActionType();
      setLogLevel();
  }
  

  public COMMAND_TYPE getCommandType() {
    return commandType;
}


  public String getFileName() {
    return fileName;
}

  private void setActionType(){
    // IMPORT maps to READ; anything else, EXPORT or null, maps to WRITE.
    this.actionType = (commandType == COMMAND_TYPE.IMPORT) ? ActionType.READ : ActionType.WRITE;
  }
  
  private void setLogLevel(){
    this.logLevel = (commandType == COMMAND_TYPE.IMPORT) ? LogLevel.INFO : LogLevel.WARN;
  }

}
