/*
 * Wraps another IsValidatable and shows an error icon when it fails. validate hides the icon and
 * runs the wrapped validator. On failure it sets the message as the icon tooltip, shows the icon
 * after a short delay, and rethrows so the caller also sees the failure. clearValidation, or a
 * click on the icon, hides it again.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs.alarm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.validation.IsValidatable;

public class ValidationWidget extends Composite implements IsValidatable {

    interface ValidationWidgetUiBinder extends UiBinder<Widget, ValidationWidget> {}

    private static ValidationWidgetUiBinder uiBinder = GWT.create(ValidationWidgetUiBinder.class);

    @UiField
    HTMLPanel wrapper;
    @UiField
    Image icon;

    private IsValidatable validator;

    public ValidationWidget(IsValidatable validator) {
        this.validator = validator;
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public void validate() throws InvalidInputException {
        // Hiding first means a passing run removes an error shown by an earlier failed run.
        icon.setVisible(false);
        try {
            validator.validate();
        } catch (InvalidInputException e) {
            // The icon appears about 200 ms later, not at once. The exception is rethrown so
            // callers can stop their own work.
            displayValidationIconDelayed(e.getMessage(), 200);
            throw e;
        }
    }

    public void displayValidationIconDelayed(String message, int delay) {
        // A null or empty message keeps the previous tooltip.
        if (message != null && !message.isEmpty()) {
            icon.setTitle(message);
        }
        Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
            @Override
            public boolean execute() {
                icon.setVisible(true);
                // Returning false makes this repeating command run only once, after the delay.
                return false;
            }
        }, delay);
    }

    public void clearValidation() {
        icon.setVisible(false);
    }

    @UiHandler("icon")
    void onIconClick(ClickEvent e) {
        clearValidation();
    }
}
