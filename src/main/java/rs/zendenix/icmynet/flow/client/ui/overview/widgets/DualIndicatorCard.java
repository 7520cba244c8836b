/*
 * Stacks two indicator cards vertically, with an empty panel styled as a middle line between them,
 * and gives each card its own label color. Both children use the same comparable flag. Callers
 * reach them through the getters to fill in values and trends.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class DualIndicatorCard extends Composite {

    private static IndicatorCardUiBinder uiBinder = GWT.create(IndicatorCardUiBinder.class);

    interface IndicatorCardUiBinder extends UiBinder<Widget, DualIndicatorCard> {
    }

    @UiField
    VerticalPanel panel;
    @UiField
    Style style;

    interface Style extends CssResource {
        String middleLine();
    }

    private static final String TOP_LABEL_COLOR = "#7a8a9a";
    private static final String BOTTOM_LABEL_COLOR = "#d96546";

    private SingleIndicatorCard topCard;
    private SingleIndicatorCard bottomCard;

    @UiConstructor
    public DualIndicatorCard(String titleTop, String titleBottom, boolean isComparable) {
        initWidget(uiBinder.createAndBindUi(this));

        topCard = new SingleIndicatorCard(titleTop, isComparable);
        bottomCard = new SingleIndicatorCard(titleBottom, isComparable);

        // Each child sets its own default color when it is built, so these calls override that
        // color.
        topCard.setLabelColor(TOP_LABEL_COLOR);
        bottomCard.setLabelColor(BOTTOM_LABEL_COLOR);

        panel.add(topCard);
        panel.add(createMiddleLine());
        panel.add(bottomCard);
    }

    public SingleIndicatorCard getTopCard() {
        return topCard;
    }

    public SingleIndicatorCard getBottomCard() {
        return bottomCard;
    }

    /**
     * Has no content of its own; its look comes entirely from the middleLine CSS class.
     */
    private Panel createMiddleLine() {
        HTMLPanel htmlPanel = new HTMLPanel("");
        htmlPanel.setStyleName(style.middleLine());
        return htmlPanel;
    }
}
