package rs.zendenix.icmynet.view.commons.dialog.events;

/**
 * Stand-in for the host platform's reaction to a button of an info dialog.
 */
public interface AdvancedDialogClickHandler {

	void onClick();
}
