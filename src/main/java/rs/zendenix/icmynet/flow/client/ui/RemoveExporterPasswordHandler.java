/*
 * Handles the response to a password-confirmed exporter removal. On success it schedules a
 * RemoveExporterRefreshTask, given this handler, at a 500 ms delay; on failure it posts a fixed
 * English warning. Passing itself lets the task reach exporterName and getCookieExpirationDate.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.core.client.Scheduler;

import java.util.Date;

import rs.zendenix.icmynet.flow.client.ui.commands.RemoveExporterNatureResponse;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.ui.dialog.PasswordConfirmDialog;

class RemoveExporterPasswordHandler implements PasswordConfirmDialog.Handler<RemoveExporterNatureResponse> {
    final String exporterName;
    final MenuTopNRemoveExporterHandler owner;

    RemoveExporterPasswordHandler(MenuTopNRemoveExporterHandler owner, String exporterName) {
        this.owner = owner;
        this.exporterName = exporterName;
    }

    @Override
    public void onComplete(RemoveExporterNatureResponse result) {
        if (result.isSuccess()) {
            // Whether the task runs more than once depends on the value its execute returns.
            Scheduler.get().scheduleFixedDelay(new RemoveExporterRefreshTask(this), 500);
        } else {
            Framework.fireEvent(new MessageEvent(MessageType.WARNING, "Unable to remove selected exporter."));
        }
    }

    /**
     * Computed at each call, so every caller gets ten minutes from that moment, not from when the
     * handler was made.
     */
    final Date getCookieExpirationDate() {
        Date expires = new Date();
        expires.setTime(expires.getTime() + 10 * 60 * 1000); // until now + 10 minutes
        return expires;
    }
}
