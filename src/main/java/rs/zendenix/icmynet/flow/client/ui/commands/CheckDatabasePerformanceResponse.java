package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The warning to show, or null when the database performance was not critical.
 */
public class CheckDatabasePerformanceResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Null means no warning; any non-null text is the warning to show.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
