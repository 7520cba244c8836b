package rs.zendenix.icmynet.view.commons.input;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.TextBox;

import rs.zendenix.icmynet.view.commons.input.validator.Validator;

/**
 * Stand-in for the host platform's text input whose value is checked by validators: getText
 * refuses a value they reject (and marks the input), getUncheckedTextValue gives it as typed.
 */
public class SmartTextBox extends Composite {

	private final List<Validator> validators = new ArrayList<Validator>();
	private final TextBoxBase box;

	public SmartTextBox() {
		this(new TextBox());
	}

	protected SmartTextBox(TextBoxBase box) {
		this.box = box;
		initWidget(box);
		setStyleName("smartTextBox");
	}

	public void addValidator(Validator validator) {
		validators.add(validator);
	}

	public void validate() throws InvalidInputException {
		try {
			for (Validator validator : validators) {
				validator.validate(box.getText());
			}
			removeStyleDependentName("invalid");
			box.setTitle("");
		} catch (InvalidInputException e) {
			addStyleDependentName("invalid");
			box.setTitle(e.getMessage());
			throw e;
		}
	}

	public String getText() throws InvalidInputException {
		validate();
		return box.getText();
	}

	public String getUncheckedTextValue() {
		return box.getText();
	}

	public void setText(String text) {
		box.setText(text);
	}

	public void setEnabled(boolean enabled) {
		box.setEnabled(enabled);
	}
}
