/*
 * Removes an exporter after a password check, then reloads the page. onRemove builds a
 * RemoveExporterNatureCommand for the node's id with the netflow session, wraps it in a
 * LongTaskPasswordDialog, and registers a completion handler. On success, after 500 ms, it writes
 * the exporter name into a ten-minute cookie and reloads the window; otherwise it posts a
 * localized warning.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;

import java.util.Date;

import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.commands.RemoveExporterNatureCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.RemoveExporterNatureResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.tree.event.RemoveExporterEvent;
import rs.zendenix.icmynet.view.commons.tree.event.RemoveExporterHandler;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.ui.dialog.LongTaskPasswordDialog;
import rs.zendenix.icmynet.view.framework.client.ui.dialog.PasswordConfirmDialog;

/**
 * Opens a password-confirmed long task that removes the exporter named in a tree remove event.
 * Only ExporterNode objects are acted on; any other object makes this a no-op.
 */
class MenuTopNRemoveExporterHandler implements RemoveExporterHandler {
    final MenuTopN menuTopN;

    MenuTopNRemoveExporterHandler(MenuTopN menuTopN) {
        this.menuTopN = menuTopN;
    }

    @Override
    public void onRemove(final RemoveExporterEvent e) {
        CommonDisplayItem cdi = e.getObject();
        if (cdi instanceof ExporterNode) {
            final Long exporterId = ((ExporterNode) cdi).getId();
            String exporterName = ((ExporterNode) cdi).getExporterName();
            // The anonymous repeating command below reads this final copy when it writes the
            // cookie.
            final String exporterNameFinal = exporterName;
            // The dialog is built from the exporter name and used for the password prompt.
            AdvancedInfoDialog dialog = menuTopN.getAdvancedInfoDialogForPasswordCheck(exporterName);
            RemoveExporterNatureCommand removeCmd = new RemoveExporterNatureCommand(exporterId, Framework.getSession("netflow"));
            final LongTaskPasswordDialog<RemoveExporterNatureCommand, RemoveExporterNatureResponse> longTaskDialog =
                new LongTaskPasswordDialog<RemoveExporterNatureCommand, RemoveExporterNatureResponse>(dialog, removeCmd, "netflow");
            // This message is shown while the removal command runs.
            longTaskDialog.setLoadingMessage(MenuTopN.REMOVING_EXPORTER_LOADING_MESSAGE);
            longTaskDialog.addCompleteHandler(new PasswordConfirmDialog.Handler<RemoveExporterNatureResponse>() {
                public void onComplete(RemoveExporterNatureResponse result) {
                    if (result.isSuccess()) {
                        // Returning false from execute makes this fixed-delay command run once,
                        // 500 ms after a successful response.
                        Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
                            public boolean execute() {
                                // The cookie is set just before the reload so the reloaded page
                                // can still read FlowModule.EXPORTER_REMOVAL_COOKIE.
                                Cookies.setCookie(FlowModule.EXPORTER_REMOVAL_COOKIE, exporterNameFinal, this.getCookieExpirationDate());
                                Window.Location.reload();
                                return false;
                            }

                            final Date getCookieExpirationDate() {
                                Date expires = new Date();
                                // 600000 ms is 10 minutes from the moment the cookie is written.
                                expires.setTime(expires.getTime() + 600000L);
                                return expires;
                            }
                        }, 500);
                    } else {
                        Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowMessages.instance.notificationUnableToRemoveExporter()));
                    }
                }
            });
            // Nothing is sent until the dialog is shown and the password step completes.
            longTaskDialog.show();
        }
    }
}
