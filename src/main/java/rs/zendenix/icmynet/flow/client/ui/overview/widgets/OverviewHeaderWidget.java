/*
 * Implements HeaderDisplay by handing out its template-bound title label, description label and
 * image directly. Text or an image source set through the returned objects therefore changes this
 * widget's own UI at once.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.ui.overview.display.HeaderDisplay;

public class OverviewHeaderWidget extends Composite implements HeaderDisplay {

    private static OverviewHeaderWidgetUiBinder uiBinder = GWT.create(OverviewHeaderWidgetUiBinder.class);

    interface OverviewHeaderWidgetUiBinder extends UiBinder<Widget, OverviewHeaderWidget> {
    }

    @UiField
    Label nodeTitle;
    @UiField
    Label nodeDescr;
    @UiField
    Image nodeImage;

    /**
     * createAndBindUi fills the three UiField members from the template; before that returns they
     * are null, and the getters pass them out unchanged.
     */
    public OverviewHeaderWidget() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public HasText getDisplayName() {
        return nodeTitle;
    }

    @Override
    public HasText getDisplayDescription() {
        return nodeDescr;
    }

    @Override
    public Image getDisplayImage() {
        return nodeImage;
    }
}
