package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The result of scheduling a report: a message when it was refused (for example a taken name).
 */
public class FlowScheduleReportResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless the request was refused; then it holds the reason to show.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
