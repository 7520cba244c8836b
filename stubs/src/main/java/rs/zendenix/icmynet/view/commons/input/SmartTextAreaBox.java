package rs.zendenix.icmynet.view.commons.input;

import com.google.gwt.user.client.ui.TextArea;

/**
 * Stand-in for the host platform's checked text area (see SmartTextBox).
 */
public class SmartTextAreaBox extends SmartTextBox {

	public SmartTextAreaBox() {
		super(new TextArea());
	}
}
