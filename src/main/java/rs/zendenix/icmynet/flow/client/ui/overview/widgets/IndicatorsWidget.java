/*
 * Fills the overview's min, max, average and sum indicator cards and shows one of four card
 * layouts at a time. The layouts are single cards or dual cards, each with or without a
 * comparison. Every show method first picks its layout through showCardGroupVisible, which
 * displays exactly one of the four containers and hides the rest. It then writes formatted strings
 * into the card labels. In dual cards the top card takes the Out values and the bottom card takes
 * the In values. The compare variants also fill comparison labels and turn percentage strings into
 * a sign-free percent text plus an up or down trend.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.overview.display.IndicatorsDisplay;
import rs.zendenix.icmynet.flow.client.ui.overview.display.data.DualCardData;
import rs.zendenix.icmynet.flow.client.ui.overview.display.data.SingleCardData;
import rs.zendenix.icmynet.flow.client.ui.overview.widgets.DualIndicatorCard;
import rs.zendenix.icmynet.flow.client.ui.overview.widgets.SingleIndicatorCard;
import rs.zendenix.icmynet.view.commons.util.MetricsFormatter;

public class IndicatorsWidget extends Composite implements IndicatorsDisplay {
	
	private static IndicatorsWidgetUiBinder uiBinder = GWT.create(IndicatorsWidgetUiBinder.class);

	interface IndicatorsWidgetUiBinder extends UiBinder<Widget, IndicatorsWidget> {
	}

	/**
	 * These four panels hold the four layouts, and showCardGroupVisible keeps exactly one of them
	 * displayed.
	 */
	@UiField Panel dualIndicatorContainer;
	@UiField Panel singleIndicatorContainer;
	@UiField Panel singleIndicatorContainerCompare;
	@UiField Panel dualIndicatorContainerCompare;
	
	@UiField DualIndicatorCard maxDualCard;
	@UiField DualIndicatorCard minDualCard;
	@UiField DualIndicatorCard avgDualCard;
	@UiField DualIndicatorCard sumDualCard;
	
	@UiField SingleIndicatorCard maxSingleCard;
	@UiField SingleIndicatorCard minSingleCard;
	@UiField SingleIndicatorCard avgSingleCard;
	@UiField SingleIndicatorCard sumSingleCard;
	
	@UiField SingleIndicatorCard maxSingleCardCompare;
	@UiField SingleIndicatorCard minSingleCardCompare;
	@UiField SingleIndicatorCard avgSingleCardCompare;
	@UiField SingleIndicatorCard sumSingleCardCompare;

	@UiField DualIndicatorCard maxDualCardCompare;
	@UiField DualIndicatorCard minDualCardCompare;
	@UiField DualIndicatorCard avgDualCardCompare;
	@UiField DualIndicatorCard sumDualCardCompare;
	
	/**
	 * A single formatter shared by every instance renders each change with a percent unit.
	 */
	private static final MetricsFormatter PERCENT_FORMATTER = new MetricsFormatter("%", false);

	public IndicatorsWidget() {
		initWidget(uiBinder.createAndBindUi(this));
	}
	@Override
	public void showDualCards(DualCardData dualCardData) {
		// This displays only the dual layout without comparison.
		showCardGroupVisible(true, false);
		// The Out values go to the top card and the In values go to the bottom card; the compare
		// layout uses the same split.
		maxDualCard.getTopCard().getActualLabel().setText(dualCardData.getMaxOut());
		maxDualCard.getBottomCard().getActualLabel().setText(dualCardData.getMaxIn());
		
		minDualCard.getTopCard().getActualLabel().setText(dualCardData.getMinOut());
		minDualCard.getBottomCard().getActualLabel().setText(dualCardData.getMinIn());
		
		avgDualCard.getTopCard().getActualLabel().setText(dualCardData.getAvgOut());
		avgDualCard.getBottomCard().getActualLabel().setText(dualCardData.getAvgIn());
		
		sumDualCard.getTopCard().getActualLabel().setText(dualCardData.getSumOut());
		sumDualCard.getBottomCard().getActualLabel().setText(dualCardData.getSumIn());		
	}

	@Override
	public void showSingleCards(SingleCardData singleCardData) {
		// Only the plain single-value container is left visible.
		showCardGroupVisible(false, false);
		maxSingleCard.getActualLabel().setText(singleCardData.getMax());
		minSingleCard.getActualLabel().setText(singleCardData.getMin());
		avgSingleCard.getActualLabel().setText(singleCardData.getAvg());
		sumSingleCard.getActualLabel().setText(singleCardData.getSum());		
	}
	@Override
	public void showSingleCardsCompare(SingleCardData singleCardDataActual,
			SingleCardData singleCardDataCompare, SingleCardData singleCardDataPercent) {
		// Each card gets three values: the current value, the comparison value and the percentage
		// change between them.
		showCardGroupVisible(false, true);
		maxSingleCardCompare.getActualLabel().setText(singleCardDataActual.getMax());
		minSingleCardCompare.getActualLabel().setText(singleCardDataActual.getMin());
		avgSingleCardCompare.getActualLabel().setText(singleCardDataActual.getAvg());
		sumSingleCardCompare.getActualLabel().setText(singleCardDataActual.getSum());		

		maxSingleCardCompare.getCompareLabel().setText(singleCardDataCompare.getMax());
		minSingleCardCompare.getCompareLabel().setText(singleCardDataCompare.getMin());
		avgSingleCardCompare.getCompareLabel().setText(singleCardDataCompare.getAvg());
		sumSingleCardCompare.getCompareLabel().setText(singleCardDataCompare.getSum());		

		// Single cards always pass true, so their trend is styled like a top card.
		setPercent(maxSingleCardCompare, singleCardDataPercent.getMax(), true);
		setPercent(minSingleCardCompare, singleCardDataPercent.getMin(), true);
		setPercent(avgSingleCardCompare, singleCardDataPercent.getAvg(), true);
		setPercent(sumSingleCardCompare, singleCardDataPercent.getSum(), true);				
	}
	
	private void setPercent(SingleIndicatorCard card, String percentString, boolean topCard) {
		// The string must parse as a number. Double.valueOf throws NumberFormatException for text
		// such as an empty string and NullPointerException for null, and this happens before any
		// label on the card is changed.
		double percent = Double.valueOf(percentString);
		// Every hyphen is removed from the formatted text, so "-12.5" and "12.5" show the same
		// magnitude and only the trend tells them apart.
		card.getPercentLabel().setText(PERCENT_FORMATTER.format(percent).replace("-", "")); // strip negative sign, direction is shown by the trend
		// The trend is cleared first so that a card reused across calls does not keep an arrow
		// from earlier data.
		card.clearTrend();
		// A change of exactly zero leaves the card with no trend at all.
		if (percent == 0) return;
		// A positive value sets an upward trend and a negative one a downward trend; topCard is
		// passed through so the card can style the top and bottom halves differently.
		card.setUpTrend(percent > 0, topCard);
	}
	@Override
	public void showDualCardsCompare(DualCardData dualCardDataActual,
			DualCardData dualCardDataCompare, DualCardData dualCardDataPercent) {
		showCardGroupVisible(true, true);
		maxDualCardCompare.getTopCard().getActualLabel().setText(dualCardDataActual.getMaxOut());
		maxDualCardCompare.getTopCard().getCompareLabel().setText(dualCardDataCompare.getMaxOut());
		maxDualCardCompare.getBottomCard().getActualLabel().setText(dualCardDataActual.getMaxIn());
		maxDualCardCompare.getBottomCard().getCompareLabel().setText(dualCardDataCompare.getMaxIn());

		minDualCardCompare.getTopCard().getActualLabel().setText(dualCardDataActual.getMinOut());
		minDualCardCompare.getTopCard().getCompareLabel().setText(dualCardDataCompare.getMinOut());
		minDualCardCompare.getBottomCard().getActualLabel().setText(dualCardDataActual.getMinIn());
		minDualCardCompare.getBottomCard().getCompareLabel().setText(dualCardDataCompare.getMinIn());
		
		avgDualCardCompare.getTopCard().getActualLabel().setText(dualCardDataActual.getAvgOut());
		avgDualCardCompare.getTopCard().getCompareLabel().setText(dualCardDataCompare.getAvgOut());
		avgDualCardCompare.getBottomCard().getActualLabel().setText(dualCardDataActual.getAvgIn());
		avgDualCardCompare.getBottomCard().getCompareLabel().setText(dualCardDataCompare.getAvgIn());
		
		sumDualCardCompare.getTopCard().getActualLabel().setText(dualCardDataActual.getSumOut());
		sumDualCardCompare.getTopCard().getCompareLabel().setText(dualCardDataCompare.getSumOut());
		sumDualCardCompare.getBottomCard().getActualLabel().setText(dualCardDataActual.getSumIn());
		sumDualCardCompare.getBottomCard().getCompareLabel().setText(dualCardDataCompare.getSumIn());

		// Top (Out) halves pass true and bottom (In) halves pass false to setPercent.
		setPercent(maxDualCardCompare.getTopCard(), dualCardDataPercent.getMaxOut(), true);
		setPercent(maxDualCardCompare.getBottomCard(), dualCardDataPercent.getMaxIn(), false);
		setPercent(minDualCardCompare.getTopCard(), dualCardDataPercent.getMinOut(), true);
		setPercent(minDualCardCompare.getBottomCard(), dualCardDataPercent.getMinIn(), false);
		setPercent(avgDualCardCompare.getTopCard(), dualCardDataPercent.getAvgOut(), true);
		setPercent(avgDualCardCompare.getBottomCard(), dualCardDataPercent.getAvgIn(), false);
		setPercent(sumDualCardCompare.getTopCard(), dualCardDataPercent.getSumOut(), true);
		setPercent(sumDualCardCompare.getBottomCard(), dualCardDataPercent.getSumIn(), false);
	}
	
	private void showCardGroupVisible(boolean showDual, boolean compare) {
		// Each pair of flags makes exactly one condition true; for example, showDual=true with
		// compare=false shows only dualIndicatorContainer.
		setContainerVisible(singleIndicatorContainer, !showDual && !compare);
		setContainerVisible(singleIndicatorContainerCompare, !showDual && compare);
		setContainerVisible(dualIndicatorContainer, showDual && !compare);
		setContainerVisible(dualIndicatorContainerCompare, showDual && compare);
	}

	private void setContainerVisible(Panel container, boolean visible) {
		// The CSS display property is switched between block and none, so hidden containers take
		// up no layout space.
		container.getElement().getStyle().setDisplay(visible ? Style.Display.BLOCK : Style.Display.NONE);		
	}	
	
	@Override
	public void setTitles(String titleTop, String titleBottom) {
		// Only the dual cards get titles here. The single cards, including the compare ones, are
		// left as the template defines them.
		minDualCard.getTopCard().setCardTitle(FlowMessages.instance.mainPanelMinTitle(titleTop));
		minDualCard.getBottomCard().setCardTitle(FlowMessages.instance.mainPanelMinTitle(titleBottom));
		
		maxDualCard.getTopCard().setCardTitle(FlowMessages.instance.mainPanelMaxTitle(titleTop));
		maxDualCard.getBottomCard().setCardTitle(FlowMessages.instance.mainPanelMaxTitle(titleBottom));
		
		avgDualCard.getTopCard().setCardTitle(FlowMessages.instance.mainPanelAvgTitle(titleTop));
		avgDualCard.getBottomCard().setCardTitle(FlowMessages.instance.mainPanelAvgTitle(titleBottom));
		
		// The sum cards use the volume title message, not a sum title.
		sumDualCard.getTopCard().setCardTitle(FlowMessages.instance.mainPanelVolTitle(titleTop));
		sumDualCard.getBottomCard().setCardTitle(FlowMessages.instance.mainPanelVolTitle(titleBottom));
		
		// The compare dual cards get the same titles as the plain dual cards, so both layouts read
		// alike whichever one is displayed.
		minDualCardCompare.getTopCard().setCardTitle(FlowMessages.instance.mainPanelMinTitle(titleTop));
		minDualCardCompare.getBottomCard().setCardTitle(FlowMessages.instance.mainPanelMinTitle(titleBottom));
		
		maxDualCardCompare.getTopCard().setCardTitle(FlowMessages.instance.mainPanelMaxTitle(titleTop));
		maxDualCardCompare.getBottomCard().setCardTitle(FlowMessages.instance.mainPanelMaxTitle(titleBottom));
		
		avgDualCardCompare.getTopCard().setCardTitle(FlowMessages.instance.mainPanelAvgTitle(titleTop));
		avgDualCardCompare.getBottomCard().setCardTitle(FlowMessages.instance.mainPanelAvgTitle(titleBottom));
		
		sumDualCardCompare.getTopCard().setCardTitle(FlowMessages.instance.mainPanelVolTitle(titleTop));
		sumDualCardCompare.getBottomCard().setCardTitle(FlowMessages.instance.mainPanelVolTitle(titleBottom));
	}


}
