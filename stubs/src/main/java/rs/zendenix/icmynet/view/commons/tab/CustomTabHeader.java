package rs.zendenix.icmynet.view.commons.tab;

import com.google.gwt.user.client.ui.Label;

/**
 * Stand-in for the host platform's tab header of a text (a closable header is not used here).
 */
public class CustomTabHeader extends Label {

	public CustomTabHeader(String text, boolean closable) {
		super(text);
		setStyleName("customTabHeader");
	}
}
