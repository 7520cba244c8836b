package rs.zendenix.icmynet.view.commons.dialog.events;

/**
 * Stand-in for the host platform's callback of a dialog whose task failed.
 */
public interface ErrorCallback {

	void onError();
}
