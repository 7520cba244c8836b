package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.ArrayList;

import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The nodes of the picker tree asked for, and whether they differ from what the browser already
 * shows.
 */
public class NetFlowTreeSettingsResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so getList returns null only after setList is given null.
     */
    private ArrayList<CommonDisplayItem> list = new ArrayList<CommonDisplayItem>();
    /**
     * Defaults to false, meaning the nodes the browser already shows can stay.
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
