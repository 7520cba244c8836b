/*
 * Requests the network flow tree, complete or shallow, and expects a NetFlowTreeResponse. The
 * depth is fixed when the command is built, because no setter exists for it. The user object, the
 * exporter map and the flag for skipping empty parents are set afterwards through setters.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.HashMap;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class NetFlowTreeCommand extends Command<NetFlowTreeResponse> {

	private static final long serialVersionUID = 1L;

	private CommonDisplayItem userObject = null;
	/**
	 * Exporter nodes keyed by IPAddress, holding at most one node per address.
	 */
	private HashMap<IPAddress, ExporterNode> exporterMap;
	private boolean shallowTree;
    private boolean skipParentNodesWithoutChildren; // true to leave out parent nodes that have no children

	/** Serializable. */
	public NetFlowTreeCommand() {
	}

	/**
	 * Delegates with shallowTree set to false, so a command built with only a session asks for the
	 * complete tree.
	 */
	public NetFlowTreeCommand(SecureSession session) {
		this(session, false);
	}

	/**
	 * shallowTree = false requests the complete tree, shallowTree = true requests a shallow tree.
	 */
	public NetFlowTreeCommand(SecureSession session, boolean shallowTree) {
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

	/**
	 * False for both the no-argument constructor and the session-only constructor.
	 */
	public boolean isShallowTree() {
		return shallowTree;
	}

    public boolean isSkipParentNodesWithoutChildren() {
        return skipParentNodesWithoutChildren;
    }

    public void setSkipParentNodesWithoutChildren(boolean skipParentNodesWithoutChildren) {
        this.skipParentNodesWithoutChildren = skipParentNodesWithoutChildren;
    }

}
