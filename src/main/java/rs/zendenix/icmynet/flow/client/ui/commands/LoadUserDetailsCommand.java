/*
 * Carries a username and domain that are fixed when the command is built, plus a time window set
 * afterwards, for a command whose result is a LoadUserDetailsResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Asks for the addresses a user of a domain held between start and end time.
 */
public class LoadUserDetailsCommand extends Command<LoadUserDetailsResponse> {

    private static final long serialVersionUID = 1L;

    /**
     * Username and domain have no setters, so only the session constructor fills them; the
     * no-argument constructor leaves both null.
     */
    private String username;
    private String domain;
    /**
     * The window bounds are set only through setters, so both stay null until those are called.
     */
    private Date startTime;
    private Date endTime;

    /** Serializable. */
    public LoadUserDetailsCommand() {
    }

    public LoadUserDetailsCommand(SecureSession session, String username, String domain) {
        super(session);
        this.username = username;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
