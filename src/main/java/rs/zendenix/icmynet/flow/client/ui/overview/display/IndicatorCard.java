/*
 * Gives access to a card's actual, compare and percent text.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.display;

import com.google.gwt.user.client.ui.HasText;

public interface IndicatorCard {

    HasText getActualLabel();

    HasText getCompareLabel();

    HasText getPercentLabel();

}
