/*
 * Looks up one interface and expects a FindInterfaceResponse. The interface is identified either
 * by an InterfaceNode or by an exporter id and interface id pair. The constructor that was used
 * decides where the exporter id comes from.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FindInterfaceCommand extends Command<FindInterfaceResponse> {

    private static final long serialVersionUID = 1L;

    private InterfaceNode interfaceNode;
	
    private Long exporterId;
    private Long interfaceId;

	public FindInterfaceCommand() {
		// serializable
	}

	public FindInterfaceCommand(SecureSession session, InterfaceNode interfaceNode) {
		super(session);
		this.interfaceNode = interfaceNode;
	}
	
    public FindInterfaceCommand(SecureSession session, Long exporterId, Long interfaceId) {
        super(session);
        
        this.exporterId = exporterId;
        this.interfaceId = interfaceId;
    }

	public InterfaceNode getInterfaceNode() {
		return interfaceNode;
	}

	public void setInterfaceNode(InterfaceNode interfaceNode) {
		this.interfaceNode = interfaceNode;
	}

    /**
     * Prefers the node: when interfaceNode is set, its owner's id is returned, and exporterId is
     * read only when the node is null.
     */
    public Long getExporterId() {
        return interfaceNode != null ? interfaceNode.getOwner().getId() : exporterId;
    }

    /**
     * Reads the field directly, so it is null when the command was built from a node.
     */
    public Long getInterfaceId() {
        return interfaceId;
    }

}
