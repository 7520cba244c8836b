/*
 * Shows one text, such as a value with its unit, as two inline labels, so the number and the unit
 * can have their own font sizes. setText splits the text with two regular expressions, and getText
 * joins the parts back with a space. Color and CSS display can be set for both labels together.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

public class MetricLabel extends Composite implements HasText {

    private static MetricLabelUiBinder uiBinder = GWT.create(MetricLabelUiBinder.class);

    interface MetricLabelUiBinder extends UiBinder<Widget, MetricLabel> {
    }

    @UiField
    InlineLabel valueLabel;
    @UiField
    InlineLabel unitLabel;

    public MetricLabel() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public String getText() {
        // Joins the parts with a single space, so after setText("12.5 Mbps") this returns "12.5
        // Mbps"; when the unit is empty, the result ends with a trailing space.
        return valueLabel.getText() + " " + unitLabel.getText();
    }

    /**
     * Splits the text into its numeric value and its unit and shows them in separate labels.
     */
    @Override
    public void setText(String text) {
        // For "12.5 Mbps", removing runs of ASCII letters leaves "12.5" and removing the number
        // leaves "Mbps". Text without letters leaves the unit label empty.
        String value = trimUnit(text);
        String unit = trimDecimalValue(text);
        valueLabel.setText(value);
        unitLabel.setText(unit);
    }

    public void setValueLabelFontSize(double fontSize) {
        setFontSize(valueLabel, fontSize);
    }

    public void setUnitLabelFontSize(double fontSize) {
        setFontSize(unitLabel, fontSize);
    }

    /**
     * Sizes are applied as inline pixel styles on the label's element.
     */
    private void setFontSize(Widget widget, double fontSize) {
        widget.getElement().getStyle().setFontSize(fontSize, Style.Unit.PX);
    }

    private String trimDecimalValue(String text) {
        return text.replaceAll("(\\d+\\.)?\\d+", "").trim();
    }

    private String trimUnit(String text) {
        return text.replaceAll("[a-zA-Z]+", "").trim();
    }

    public void setLabelColor(String color) {
        valueLabel.getElement().getStyle().setColor(color);
        unitLabel.getElement().getStyle().setColor(color);
    }

    /**
     * Acts on the whole composite rather than on the inner labels, so a caller can place it
     * inline-block beside other widgets.
     */
    public void setCssDisplay(Style.Display cssDisplay) {
        getElement().getStyle().setDisplay(cssDisplay);
    }
}
