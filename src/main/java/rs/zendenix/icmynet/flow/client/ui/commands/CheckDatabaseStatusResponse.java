package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Database maintenance problems, each headline with its detail lines; null when there is none.
 */
public class CheckDatabaseStatusResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Keys are problem headlines and values their detail lines; the class comment says a null map
     * means there are no problems.
     */
    private HashMap<String, List<String>> message;

    public HashMap<String, List<String>> getMessage() {
        return message;
    }

    public void setMessage(HashMap<String, List<String>> message) {
        this.message = message;
    }
}
