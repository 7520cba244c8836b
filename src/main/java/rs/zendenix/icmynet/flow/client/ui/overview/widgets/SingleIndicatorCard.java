/*
 * Shows a title and either one large metric label or, when comparable, a percent label above an
 * inline row of "actual / compare" values. Labels get a default color, which a caller such as
 * DualIndicatorCard can override. setUpTrend adds one of four trend CSS classes from the bundle to
 * the percent label. compareLabel and percentLabel exist only on comparable cards, so the trend
 * methods require one.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.ui.overview.display.IndicatorCard;
import rs.zendenix.icmynet.flow.client.ui.overview.widgets.resources.IndicatorClientBundle;

public class SingleIndicatorCard extends Composite implements IndicatorCard {

    private static final String LABEL_COLOR = "#7a8a9a";

    private static SingleIndicatorCardUiBinder uiBinder = GWT.create(SingleIndicatorCardUiBinder.class);

    interface SingleIndicatorCardUiBinder extends UiBinder<Widget, SingleIndicatorCard> {
    }

    interface Style extends CssResource {
        String percentLabel();
    }

    @UiField
    VerticalPanel panel;
    @UiField
    Label title;
    @UiField
    Style style;

    private MetricLabel actualLabel;
    private MetricLabel compareLabel;
    private InlineLabel percentLabel;
    private InlineLabel separator;

    /**
     * Supplies the CSS whose class names mark the trend state of the percent label.
     */
    private IndicatorClientBundle bundle = IndicatorClientBundle.INSTANCE;

    @UiConstructor
    public SingleIndicatorCard(String title, boolean isComparable) {
        // Binding first fills panel, title and style; the bundle's CSS is injected before its
        // class names are applied in setUpTrend.
        initWidget(uiBinder.createAndBindUi(this));
        bundle.css().ensureInjected();

        this.title.setText(title);
        // In comparable mode the percent label comes first in the panel. The actual and compare
        // labels share one wrapper, where inline-block display keeps them on a single line. The
        // actual value is larger (24 px) than the compare value (16 px).
        if (isComparable) {

            actualLabel = new MetricLabel();
            actualLabel.setValueLabelFontSize(24);
            actualLabel.setUnitLabelFontSize(14);
            actualLabel.setCssDisplay(com.google.gwt.dom.client.Style.Display.INLINE_BLOCK);

            compareLabel = new MetricLabel();
            compareLabel.setValueLabelFontSize(16);
            compareLabel.setUnitLabelFontSize(14);
            compareLabel.setCssDisplay(com.google.gwt.dom.client.Style.Display.INLINE_BLOCK);

            percentLabel = new InlineLabel();
            percentLabel.setStyleName(style.percentLabel());
            panel.add(percentLabel);

            makeSeparator();
            HTMLPanel labelWrapper = new HTMLPanel("");
            labelWrapper.add(actualLabel);
            labelWrapper.add(separator);
            labelWrapper.add(compareLabel);
            panel.add(labelWrapper);

        } else {

            // Non-comparable cards show a single larger label (32 px value, 20 px unit) and leave
            // compareLabel, percentLabel and separator null.
            actualLabel = new MetricLabel();
            actualLabel.setValueLabelFontSize(32);
            actualLabel.setUnitLabelFontSize(20);
            panel.add(actualLabel);

        }
        // Runs after either branch, so every label gets the default color; setLabelColor can
        // replace it later.
        setLabelColor(LABEL_COLOR);
    }

    /**
     * Builds the "/" between the actual and compare values, in a smaller grey font with 2 px
     * margins on each side.
     */
    private void makeSeparator() {
        separator = new InlineLabel("/");
        separator.getElement().getStyle().setFontSize(18, com.google.gwt.dom.client.Style.Unit.PX);
        separator.getElement().getStyle().setColor("#aaa");
        separator.getElement().getStyle().setMarginLeft(2, com.google.gwt.dom.client.Style.Unit.PX);
        separator.getElement().getStyle().setMarginRight(2, com.google.gwt.dom.client.Style.Unit.PX);
    }

    public void setLabelColor(String color) {
        actualLabel.setLabelColor(color);
        // compareLabel and percentLabel are created together, so a non-null compareLabel also
        // means percentLabel exists.
        if (compareLabel != null) {
            compareLabel.setLabelColor(color);
            percentLabel.getElement().getStyle().setColor(color);
        }
    }

    public void setUpTrend(boolean toUp, boolean blue) {
        // Resetting first keeps at most one trend class on the label. For example,
        // setUpTrend(true, false) after setUpTrend(false, true) leaves only the up-red class.
        clearTrend();
        if (blue) {
            if (toUp) {
                percentLabel.addStyleName(bundle.css().percentLabelUpBlue());
            } else {
                percentLabel.addStyleName(bundle.css().percentLabelDownBlue());
            }
        } else {
            if (toUp) {
                percentLabel.addStyleName(bundle.css().percentLabelUpRed());
            } else {
                percentLabel.addStyleName(bundle.css().percentLabelDownRed());
            }
        }
    }

    public void clearTrend() {
        // setStyleName replaces all style names with the base percent class, which drops any trend
        // class.
        percentLabel.setStyleName(style.percentLabel());
    }

    @Override
    public HasText getActualLabel() {
        return actualLabel;
    }

    /**
     * On a non-comparable card this and getPercentLabel return null.
     */
    @Override
    public HasText getCompareLabel() {
        return compareLabel;
    }

    @Override
    public HasText getPercentLabel() {
        return percentLabel;
    }

    /**
     * Replaces the title given to the constructor.
     */
    public void setCardTitle(String title) {
        this.title.setText(title);
    }
}
