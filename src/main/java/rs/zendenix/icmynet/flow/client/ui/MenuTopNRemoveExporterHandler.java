package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.commands.RemoveExporterNatureCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.RemoveExporterNatureResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.tree.event.RemoveExporterEvent;
import rs.zendenix.icmynet.view.commons.tree.event.RemoveExporterHandler;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.ui.dialog.LongTaskPasswordDialog;

/**
 * Opens a password-confirmed long task that removes the exporter named in a tree remove event.
 */
class MenuTopNRemoveExporterHandler implements RemoveExporterHandler {
    final MenuTopN menuTopN;

    MenuTopNRemoveExporterHandler(MenuTopN menuTopN) {
        this.menuTopN = menuTopN;
    }

    @Override
    public void onRemove(RemoveExporterEvent e) {
        CommonDisplayItem cdi = e.getObject();
        // Events for any other node type are ignored.
        if (cdi instanceof ExporterNode) {
            Long exporterId = ((ExporterNode)cdi).getId();
            String exporterName = ((ExporterNode)cdi).getExporterName();
            // The password dialog is built for this exporter's name, while the command below
            // identifies it by id.
            AdvancedInfoDialog dialog = menuTopN.getAdvancedInfoDialogForPasswordCheck(exporterName);
            // The command carries the exporter id and the "netflow" session.
            RemoveExporterNatureCommand removeCmd = new RemoveExporterNatureCommand(exporterId, Framework.getSession("netflow"));
            LongTaskPasswordDialog<RemoveExporterNatureCommand, RemoveExporterNatureResponse> longTaskDialog =
                new LongTaskPasswordDialog<RemoveExporterNatureCommand, RemoveExporterNatureResponse>(dialog, removeCmd, "netflow");
            longTaskDialog.setLoadingMessage("Removing exporter. Please wait...");
            // The result handler is added before show().
            longTaskDialog.addCompleteHandler(new RemoveExporterPasswordHandler(this, exporterName));
            longTaskDialog.show();
        }
    }
}
