/*
 * Edits two lists of hosts or subnets, one to include and one to exclude, typed into a single text
 * box. The include and exclude buttons first run the validation widget. Only when it passes is the
 * text added to the matching list and shown as an IncludeExcludeItem, and the box cleared.
 * populateComponent resets everything and loads given lists. The getters return the lists as they
 * are now, and tryToClose stops closing while text is still in the box.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs.alarm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.LinkedList;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.validation.IsValidatable;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;

public class IncludeExcludeWidget extends Composite {

    public interface Style extends CssResource {
        String inputAlert();
    }

    private static final String PLACEHOLDER_TEXT = FlowSettingsMessages.instance
            .mainPanelEditorEnterHostOrSubnet();

    interface IncludeExcludeWidgetUiBinder extends UiBinder<Widget, IncludeExcludeWidget> {}

    private static IncludeExcludeWidgetUiBinder uiBinder = GWT.create(IncludeExcludeWidgetUiBinder.class);

    @UiField
    Style style;
    @UiField
    DockLayoutPanel layout;
    @UiField
    HTMLPanel inputPanel;
    @UiField
    TextBox inputBox;
    @UiField
    ImageButton includeButton;
    @UiField
    ImageButton excludeButton;
    @UiField
    CustomScrollPanel includePanel;
    @UiField
    CustomScrollPanel excludePanel;
    /**
     * Because this field is provided, it must be set before createAndBindUi, which is why
     * prepareValidationGroup runs first in the constructor.
     */
    @UiField(provided = true)
    ValidationWidget validation;

    /**
     * Each list is kept in step with its scroll panel: adding puts the text in both, and removing
     * takes it out of both.
     */
    private List<String> includedList = new LinkedList<String>();
    private List<String> excludedList = new LinkedList<String>();

    public IncludeExcludeWidget() {
        prepareValidationGroup();
        initWidget(uiBinder.createAndBindUi(this));

        layout.setSize("100%", "100%");
        layout.forceLayout();

        includeButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                try {
                    validation.validate();
                    addToInclude(inputBox.getText());
                    clearInputBox();
                } catch (InvalidInputException e) {}
            }
        });

        excludeButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                try {
                    validation.validate();
                    addToExclude(inputBox.getText());
                    clearInputBox();
                } catch (InvalidInputException e) {}
            }
        });

        inputBox.getElement().setAttribute("placeholder", PLACEHOLDER_TEXT);
        // Also hides the validation icon and the alert style, so the widget starts with no error
        // shown.
        clearState();
    }

    private void prepareValidationGroup() {
        this.validation = new ValidationWidget(new IsValidatable() {

            @Override
            public void validate() throws InvalidInputException {
                String value = inputBox.getText();
                try {
                    IPAddress ip = IPAddressFactory.createAddress(value);
                    // The duplicate check compares exact strings, so two spellings of the same
                    // address both pass it. It looks at both lists.
                    if (excludedList.contains(value) || includedList.contains(value)) {
                        throw new InvalidInputException(
                                FlowSettingsMessages.instance.mainPanelEditorDuplicateHostOrSubnet());
                    } else {
                        // Containment is checked only against excluded entries. A value held by an
                        // excluded host or subnet is refused, both for include and for exclude.
                        for (String excludedIpStr : excludedList) {
                            IPAddress excludedIp = IPAddressFactory.createAddress(excludedIpStr);
                            if (excludedIp.contains(ip)) {
                                throw new InvalidInputException(
                                        FlowSettingsMessages.instance.mainPanelEditorHostOrSubnetExcluded());
                            }
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    throw new InvalidInputException(
                            FlowSettingsMessages.instance.mainPanelEditorInvalidHostOrSubnet());
                }
            }
        });
        // Inline display keeps the error icon on the same line as the input box.
        this.validation.getElement().getStyle().setDisplay(com.google.gwt.dom.client.Style.Display.INLINE);
    }

    private void addToInclude(String hostOrSubnet) {
        addToListAndPanel(hostOrSubnet, includedList, includePanel);
    }

    private void addToExclude(String hostOrSubnet) {
        addToListAndPanel(hostOrSubnet, excludedList, excludePanel);
    }

    private void addToListAndPanel(String text, final List<String> list, final CustomScrollPanel panel) {
        list.add(text);
        final IncludeExcludeItem item = new IncludeExcludeItem(text);

        item.addRemoveItemClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                panel.remove(item);
                // Removal is by text and takes out the first equal entry. populateComponent adds
                // entries without validation, so duplicates can exist there.
                list.remove(item.getText());
            }
        });
        panel.add(item);
        panel.refresh();
    }

    public void populateComponent(List<String> included, List<String> excluded) {
        // clearState runs before loading, so earlier entries are dropped and not merged. A null
        // list is treated as empty.
        clearState();
        if (included != null) {
            for (String item : included) {
                addToInclude(item);
            }
        }
        if (excluded != null) {
            for (String item : excluded) {
                addToExclude(item);
            }
        }
        // Focus is set in a deferred command so it runs after the current event ends, once the new
        // items are in place.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                inputBox.setFocus(true);
            }
        });
    }

    private void clearState() {
        clearInputBox();
        includePanel.clear();
        excludePanel.clear();
        // The lists are replaced rather than cleared. A list returned earlier by a getter keeps
        // its old contents and stops following the widget.
        includedList = new LinkedList<String>();
        excludedList = new LinkedList<String>();
        validation.clearValidation();
    }

    private void clearInputBox() {
        inputBox.setText("");
        hideAlertOnInputBox();
    }

    /**
     * Returns the live field, not a copy, so changes made by the caller affect the widget's state.
     */
    public List<String> getIncludedList() {
        return includedList;
    }

    public List<String> getExcludedList() {
        return excludedList;
    }

    /**
     * Closing is allowed only with an empty box. Otherwise the box is flagged, and the flag stays
     * until clearInputBox removes it.
     */
    public boolean tryToClose() {
        if (inputBox.getText().isEmpty()) {
            return true;
        } else {
            showAlertOnInputBox();
        }
        return false;
    }

    private void showAlertOnInputBox() {
        inputBox.addStyleName(style.inputAlert());
    }

    private void hideAlertOnInputBox() {
        inputBox.removeStyleName(style.inputAlert());
    }

}
