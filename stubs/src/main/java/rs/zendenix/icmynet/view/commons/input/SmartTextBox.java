package rs.zendenix.icmynet.view.commons.input;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;

import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;

/**
 * Stand-in for the host platform's text input whose value is checked by validators: getText
 * refuses a value they reject (and marks the input with the reason, named after the input's
 * context when one is set), getUncheckedTextValue gives it as typed. It can check itself as it is
 * typed in (auto-validate, on by default; getText checks only then) and when it loses the focus.
 */
public class SmartTextBox extends Composite {

	private final List<ValueValidator> validators = new ArrayList<ValueValidator>();
	private final TextBoxBase box;
	private String context;
	private boolean autoValidate = true;
	private boolean validateOnFocusLoss;

	public SmartTextBox() {
		this(new TextBox());
	}

	/** A password input when asked for. */
	public SmartTextBox(boolean password) {
		this(password ? new PasswordTextBox() : new TextBox());
	}

	protected SmartTextBox(TextBoxBase box) {
		this.box = box;
		initWidget(box);
		setStyleName("smartTextBox");
		box.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				if (autoValidate) {
					check();
				}
			}
		});
		box.addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(BlurEvent event) {
				if (validateOnFocusLoss) {
					check();
				}
			}
		});
	}

	private void check() {
		try {
			validate();
		} catch (InvalidInputException e) {
			// shown on the input
		}
	}

	public void addValidator(ValueValidator validator) {
		validators.add(validator);
	}

	public void removeValidator(ValueValidator validator) {
		validators.remove(validator);
	}

	public void removeAllValidators() {
		validators.clear();
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setAutoValidate(boolean autoValidate) {
		this.autoValidate = autoValidate;
	}

	public void setValidateOnFocusLoss(boolean validateOnFocusLoss) {
		this.validateOnFocusLoss = validateOnFocusLoss;
	}

	public void validate() throws InvalidInputException {
		for (ValueValidator validator : validators) {
			String error = validator.validate(box.getText());
			if (error != null) {
				if (context != null) {
					error = context + ": " + error;
				}
				addStyleDependentName("invalid");
				box.setTitle(error);
				throw new InvalidInputException(error);
			}
		}
		clearVadidationMessage();
	}

	public void clearVadidationMessage() {
		removeStyleDependentName("invalid");
		box.setTitle("");
	}

	public String getText() throws InvalidInputException {
		if (autoValidate) {
			validate();
		}
		return box.getText();
	}

	public String getUncheckedTextValue() {
		return box.getText();
	}

	public String getValue() {
		return box.getText();
	}

	public void setValue(String value) {
		box.setText(value);
	}

	public void setText(String text) {
		box.setText(text);
	}

	public void setEnabled(boolean enabled) {
		box.setEnabled(enabled);
	}

	public void setReadOnly(boolean readOnly) {
		box.setReadOnly(readOnly);
	}

	public void setFocus(boolean focused) {
		box.setFocus(focused);
	}

	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return box.addChangeHandler(handler);
	}

	public HandlerRegistration addKeyDownHandler(KeyDownHandler handler) {
		return box.addKeyDownHandler(handler);
	}

	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return box.addFocusHandler(handler);
	}

	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return box.addBlurHandler(handler);
	}
}
