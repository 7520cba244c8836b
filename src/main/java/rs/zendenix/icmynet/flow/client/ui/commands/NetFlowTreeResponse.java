package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.ArrayList;

import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The children of a tree node (exporters, patterns, subnet sets or favorites), and whether the
 * exporters differ from the copy the client sent.
 */
public class NetFlowTreeResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Starts null, unlike the list in NetFlowTreeSettingsResponse, so check it before use.
     */
    private ArrayList<CommonDisplayItem> list;
    /**
     * Defaults to false; true means the exporters differ from the copy the client sent.
     */
    private boolean changed;

    public ArrayList<CommonDisplayItem> getList() {
        return list;
    }

    public void setList(ArrayList<CommonDisplayItem> list) {
        this.list = list;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
