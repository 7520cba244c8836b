/*
 * Carries a new name and description for an interface node, plus a checkSNMP flag, in a command
 * whose response type is RenameInterfaceResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class RenameInterfaceCommand extends Command<RenameInterfaceResponse> {

    private static final long serialVersionUID = 1L;

    private InterfaceNode interfaceNode;
    private boolean checkSNMP;
    private String name;
    private String description;

    /**
     * Marks the command as a write action; this is the only place the action type is set, so the
     * no-argument constructor leaves whatever Command sets by default.
     */
    public RenameInterfaceCommand(SecureSession session, InterfaceNode interfaceNode, boolean checkSNMP,
            String name, String description) {
        super(session);
        this.interfaceNode = interfaceNode;
        this.checkSNMP = checkSNMP;
        this.name = name;
        this.description = description;
        this.setActionType(ActionType.WRITE);
    }

    /**
     * Leaves the node, name and description null and checkSNMP false until the setters fill them
     * in.
     */
    public RenameInterfaceCommand() {
    }

    public InterfaceNode getInterfaceNode() {
        return interfaceNode;
    }

    public void setInterfaceNode(InterfaceNode interfaceNode) {
        this.interfaceNode = interfaceNode;
    }

    public boolean isCheckSNMP() {
        return checkSNMP;
    }

    public void setCheckSNMP(boolean checkSNMP) {
        this.checkSNMP = checkSNMP;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
