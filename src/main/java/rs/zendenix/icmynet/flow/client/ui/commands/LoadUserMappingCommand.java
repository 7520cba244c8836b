/*
 * Requests the user mapping, optionally scoped to one CommonDisplayItem and with a lazy-load flag,
 * and expects a LoadUserMappingResponse. No constructor takes either value, so userObject stays
 * null and lazyLoad stays false until their setters are called.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class LoadUserMappingCommand extends Command<LoadUserMappingResponse> {

    private static final long serialVersionUID = 1L;

    private boolean lazyLoad;
    private CommonDisplayItem userObject;

    public LoadUserMappingCommand() {
        // serializable
    }

    public LoadUserMappingCommand(SecureSession session) {
        super(session);
    }

    public CommonDisplayItem getUserObject() {
        return userObject;
    }

    public void setUserObject(CommonDisplayItem userObject) {
        this.userObject = userObject;
    }

    public boolean isLazyLoad() {
        return lazyLoad;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

}
