package rs.zendenix.icmynet.view.framework.client.ui.settings.action;

/**
 * Stand-in for the host platform's actions a settings page address can ask for.
 */
public enum UrlAction {
	ADD("add");

	private final String token;

	UrlAction(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
