package rs.zendenix.icmynet.view.framework.client.ui.settings.action;

/**
 * Stand-in for the host platform's receiver of a settings page address's action.
 */
public interface UrlActionListener {

	void onUrlAction(UrlAction urlAction);
}
