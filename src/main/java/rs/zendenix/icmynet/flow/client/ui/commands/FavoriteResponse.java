package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The result of adding or removing a favorite: null message on success.
 */
public class FavoriteResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null on success; otherwise it holds the text to show about the failed change.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
