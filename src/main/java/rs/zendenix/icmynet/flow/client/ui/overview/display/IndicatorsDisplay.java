/*
 * Shows overview indicators as cards: single or dual cards alone, or compare forms taking in, out
 * and sum data together, plus the two titles above them.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.display;

import rs.zendenix.icmynet.flow.client.ui.overview.display.data.DualCardData;
import rs.zendenix.icmynet.flow.client.ui.overview.display.data.SingleCardData;

public interface IndicatorsDisplay
{
    void showDualCards(DualCardData data);

    void showSingleCards(SingleCardData data);

    void showSingleCardsCompare(SingleCardData dataIn, SingleCardData dataOut, SingleCardData dataSum);

    void showDualCardsCompare(DualCardData dataIn, DualCardData dataOut, DualCardData dataSum);

    void setTitles(String titleLeft, String titleRight);
}
