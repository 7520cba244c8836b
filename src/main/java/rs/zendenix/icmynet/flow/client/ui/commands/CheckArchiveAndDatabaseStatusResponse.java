/*
 * Carries the result of an archive and database status check back to the client in four separate
 * maps, two for each store. The message maps group text lines by MessageType. The detail maps
 * group lines under string keys. Each map stays null until its setter is called, and each getter
 * returns the stored map object itself.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class CheckArchiveAndDatabaseStatusResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Archive messages keyed by MessageType, each key holding a list of text lines.
     */
    private HashMap<MessageType, List<String>> archiveMessages;
    /**
     * Archive detail lines grouped under string keys.
     */
    private HashMap<String, List<String>> archiveDetails;

    /**
     * Database counterparts of the two archive maps, with the same key types.
     */
    private HashMap<MessageType, List<String>> databaseMessages;
    private HashMap<String, List<String>> databaseDetails;

    
    /*****************************
     * Getters and setters 
     *****************************/
    public HashMap<MessageType, List<String>> getArchiveMessages() {
        return archiveMessages;
    }
    public void setArchiveMessages(HashMap<MessageType, List<String>> archiveMessages) {
        this.archiveMessages = archiveMessages;
    }
    public HashMap<String, List<String>> getArchiveDetails() {
        return archiveDetails;
    }
    public void setArchiveDetails(HashMap<String, List<String>> archiveDetails) {
        this.archiveDetails = archiveDetails;
    }
    public HashMap<MessageType, List<String>> getDatabaseMessages() {
        return databaseMessages;
    }
    public void setDatabaseMessages(HashMap<MessageType, List<String>> databaseMessages) {
        this.databaseMessages = databaseMessages;
    }
    public HashMap<String, List<String>> getDatabaseDetails() {
        return databaseDetails;
    }
    public void setDatabaseDetails(HashMap<String, List<String>> databaseDetails) {
        this.databaseDetails = databaseDetails;
    }

    
    
}
