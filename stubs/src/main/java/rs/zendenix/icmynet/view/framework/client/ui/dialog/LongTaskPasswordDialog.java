package rs.zendenix.icmynet.view.framework.client.ui.dialog;

import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's password-confirmed dialog for a long task in a module: the
 * explanation comes from an info dialog's text, and the loading message shows while the command
 * runs.
 */
public class LongTaskPasswordDialog<C extends Command<R>, R extends Response> extends PasswordConfirmDialog<C, R> {

	public LongTaskPasswordDialog(AdvancedInfoDialog dialog, C command, String moduleTag) {
		super(dialog.getContent(), command);
	}
}
