package rs.zendenix.icmynet.view.framework.client.ui.dialog;

import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.events.ErrorCallback;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's password-confirmed dialog for a long task in a module: the
 * explanation comes from an info dialog's text, whose OK handlers run when the password is given
 * and whose Cancel handlers run when it is cancelled; the error handler runs when the command
 * fails, and the loading message shows while it runs.
 */
public class LongTaskPasswordDialog<C extends Command<R>, R extends Response> extends PasswordConfirmDialog<C, R> {

	private final AdvancedInfoDialog dialog;
	private ErrorCallback errorHandler;

	public LongTaskPasswordDialog(AdvancedInfoDialog dialog, C command, String moduleTag) {
		super(dialog.getContent(), command);
		this.dialog = dialog;
	}

	public void setErrorHandler(ErrorCallback errorHandler) {
		this.errorHandler = errorHandler;
	}

	@Override
	protected void onConfirm() {
		dialog.confirm();
	}

	@Override
	protected void onCancel() {
		dialog.decline();
	}

	@Override
	protected void onError() {
		if (errorHandler != null) {
			errorHandler.onError();
		}
	}
}
