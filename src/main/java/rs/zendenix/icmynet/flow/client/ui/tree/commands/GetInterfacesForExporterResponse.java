/*
 * Carries an exporter's interface nodes to the client. The setter copies the list into an
 * ArrayList of its own, keeping order and duplicates; null stays null.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.commands;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The interfaces of an exporter.
 */
public class GetInterfacesForExporterResponse extends Response {

    private static final long serialVersionUID = 1L;

    private ArrayList<InterfaceNode> interfaces;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<InterfaceNode> getInterfaces() {
        return interfaces;
    }

    public void setInterfaces(List<InterfaceNode> interfaces) {
        this.interfaces = interfaces == null ? null : new ArrayList<InterfaceNode>(interfaces);
    }
}
