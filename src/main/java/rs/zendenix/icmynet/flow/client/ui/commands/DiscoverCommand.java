/*
 * Requests discovery for one exporter and one of its interfaces, both given as tree nodes, and
 * expects a DiscoverResponse. The session constructor marks the command with a WRITE action type
 * and a WARN log level; the no-argument form leaves those settings to the base class.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class DiscoverCommand extends Command<DiscoverResponse> {

    private static final long serialVersionUID = 1L;

    private ExporterNode exporter;
    private InterfaceNode intfc;

    public DiscoverCommand() {
        // serializable
    }

    public DiscoverCommand(SecureSession session, ExporterNode exporter, InterfaceNode intfc) {
        super(session);

        this.exporter = exporter;
        this.intfc = intfc;

        // Runs after the fields are stored, so every discovery built with a session carries WRITE
        // and WARN; the setters below do not change these settings.
        setActionType(ActionType.WRITE);
        setLogLevel(LogLevel.WARN);
    }

    public ExporterNode getExporter() {
        return exporter;
    }

    public void setExporter(ExporterNode exporter) {
        this.exporter = exporter;
    }

    public InterfaceNode getInterface() {
        return intfc;
    }

    public void setInterface(InterfaceNode intfc) {
        this.intfc = intfc;
    }

}
