/*
 * Sends a FavoriteAction for one CommonDisplayItem and expects a FavoriteResponse. The session
 * constructor tags the command as a WRITE action logged at WARN, as the discovery command does.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.flow.client.ui.event.FavoriteAction;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FavoriteCommand extends Command<FavoriteResponse> {

    private static final long serialVersionUID = 1L;

    private CommonDisplayItem object;
    private FavoriteAction action;

    /** Serializable. */
    public FavoriteCommand() {
    }

    public FavoriteCommand(SecureSession session, CommonDisplayItem object, FavoriteAction action) {
        super(session);

        this.object = object;
        this.action = action;

        // Set only here; the no-argument constructor and the setters for item and action leave the
        // action type and log level unchanged.
        setActionType(ActionType.WRITE);
        setLogLevel(LogLevel.WARN);
    }

    public CommonDisplayItem getObject() {
        return object;
    }

    public void setObject(CommonDisplayItem object) {
        this.object = object;
    }

    public FavoriteAction getAction() {
        return action;
    }

    public void setAction(FavoriteAction action) {
        this.action = action;
    }

}
