/*
 * Carries a time window for a command whose result is a CheckDatabasePerformanceResponse; it holds
 * only the two dates and passes any session to the Command superclass.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Asks whether a database write between checkStart and checkEnd was critically slow.
 */
public class CheckDatabasePerformanceCommand extends Command<CheckDatabasePerformanceResponse> {

    private static final long serialVersionUID = 1L;

    /**
     * Neither constructor sets these bounds, so both stay null until their setters are called, and
     * no check ties start to end.
     */
    private Date checkStart;
    private Date checkEnd;

    public CheckDatabasePerformanceCommand() {
    }

    public CheckDatabasePerformanceCommand(SecureSession session) {
        super(session);
    }

    public Date getCheckStart() {
        return checkStart;
    }

    public void setCheckStart(Date checkStart) {
        this.checkStart = checkStart;
    }

    public Date getCheckEnd() {
        return checkEnd;
    }

    public void setCheckEnd(Date checkEnd) {
        this.checkEnd = checkEnd;
    }
}
