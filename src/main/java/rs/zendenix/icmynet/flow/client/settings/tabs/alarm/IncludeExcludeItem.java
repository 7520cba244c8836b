/*
 * Shows one include or exclude entry as a row with the entry text and a delete button. A click on
 * that button is passed to the single removal handler set through addRemoveItemClickHandler. The
 * owner must register that handler, or the click does nothing.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs.alarm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;

public class IncludeExcludeItem extends Composite {

    interface IncludeExcludeItemUiBinder extends UiBinder<Widget, IncludeExcludeItem> {}

    private static IncludeExcludeItemUiBinder uiBinder = GWT.create(IncludeExcludeItemUiBinder.class);

    @UiField
    DockLayoutPanel layout;
    @UiField
    SimplePanel buttonPanel;
    @UiField
    InlineLabel itemLabel;

    private String text;
    /**
     * Only one handler is held, so a second call to addRemoveItemClickHandler replaces the first.
     */
    private ClickHandler removeHandler;

    public IncludeExcludeItem(String text) {
        this.text = text;
        // initWidget must run before the lines below, because binding is what fills the @UiField
        // panels and label they use.
        initWidget(uiBinder.createAndBindUi(this));
        buttonPanel.add(createRemoveItemButton());
        itemLabel.setText(this.text);
        // Fixed 25px row height; forceLayout makes the dock layout take the new size at once.
        layout.setSize("100%", "25px");
        layout.forceLayout();
    }

    public String getText() {
        return this.text;
    }

    private ImageButton createRemoveItemButton() {
        ButtonClientBundle bundle = ButtonClientBundle.instance;
        // The button has an empty caption; its only label is the tooltip set below.
        ImageButton removeItemButton = new ImageButton("", bundle.delete(),
                bundle.deleteDisabled());
        removeItemButton.setTitle(FlowSettingsMessages.instance.mainPanelEditorRemoveItem());

        removeItemButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // A click that comes before any handler is registered is ignored, not an error.
                if (removeHandler != null) {
                    removeHandler.onClick(event);
                }
            }
        });

        return removeItemButton;
    }

    public void addRemoveItemClickHandler(ClickHandler handler) {
        this.removeHandler = handler;
    }

}
