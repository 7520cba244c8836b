/*
 * Implements PeriodDisplay by returning its two template-bound inline labels, so a caller writes
 * the start and end times straight into this widget's UI.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.ui.overview.display.PeriodDisplay;

public class PeriodDisplayWidget extends Composite implements PeriodDisplay {

    private static PeriodDisplayWidgetUiBinder uiBinder = GWT.create(PeriodDisplayWidgetUiBinder.class);

    interface PeriodDisplayWidgetUiBinder extends UiBinder<Widget, PeriodDisplayWidget> {
    }

    @UiField
    InlineLabel periodStart;
    @UiField
    InlineLabel periodEnd;

    /**
     * The labels are created by createAndBindUi from the template, and the getters return these
     * exact instances.
     */
    public PeriodDisplayWidget() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public HasText startTimeLabel() {
        return periodStart;
    }

    @Override
    public HasText endTimeLabel() {
        return periodEnd;
    }

}
