/*
 * Carries tree-display settings in a command whose response type is NetFlowTreeSettingsResponse: a
 * selected display item, a map of exporter nodes keyed by IP address, and three boolean switches.
 * The shallow-tree switch is fixed when the command is built, while the item, the map and the
 * other two switches are filled in afterwards through setters.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.HashMap;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class NetFlowTreeSettingsCommand extends Command<NetFlowTreeSettingsResponse> {

    private static final long serialVersionUID = 1L;
    private CommonDisplayItem userObject = null;
    /**
     * Stays null until setExporterMap is called; each IPAddress key maps to its ExporterNode.
     */
    private HashMap<IPAddress, ExporterNode> exporterMap;
    /**
     * Has no setter, so only the constructors decide it; the no-argument and session-only
     * constructors leave it false.
     */
    private boolean shallowTree;
    private boolean skipParentNodesWithoutChildren;
    private boolean shouldFetchTags;

    /**
     * Leaves the item and map null and all three switches false.
     */
    public NetFlowTreeSettingsCommand() {
    }

    public NetFlowTreeSettingsCommand(SecureSession session) {
        this(session, false);
    }

    public NetFlowTreeSettingsCommand(SecureSession session, boolean shallowTree) {
        super(session);
        this.shallowTree = shallowTree;
    }

    public CommonDisplayItem getUserObject() {
        return userObject;
    }

    public void setUserObject(CommonDisplayItem userObject) {
        this.userObject = userObject;
    }

    public HashMap<IPAddress, ExporterNode> getExporterMap() {
        return exporterMap;
    }

    public void setExporterMap(HashMap<IPAddress, ExporterNode> exporterMap) {
        this.exporterMap = exporterMap;
    }

    public boolean isShallowTree() {
        return shallowTree;
    }

    public boolean isShouldFetchTags() {
        return shouldFetchTags;
    }

    public void setShouldFetchTags(boolean shouldFetchTags) {
        this.shouldFetchTags = shouldFetchTags;
    }

    public boolean isSkipParentNodesWithoutChildren() {
        return skipParentNodesWithoutChildren;
    }

    public void setSkipParentNodesWithoutChildren(boolean skipParentNodesWithoutChildren) {
        this.skipParentNodesWithoutChildren = skipParentNodesWithoutChildren;
    }

}
