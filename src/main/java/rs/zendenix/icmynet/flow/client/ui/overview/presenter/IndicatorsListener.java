/*
 * Turns loaded indicator data into formatted card data and pushes it to the display. Exporter
 * items get single cards built from the total figures, and every other item gets dual cards built
 * from the in and out figures; user name items also get upload and download titles. In compare
 * mode the display receives three sets for the same layout: the actual period, the compared
 * period, and the percent change between them. Maximum, minimum and average values are shown as
 * throughput, and sums are shown as volume.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.presenter;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.overview.display.IndicatorsDisplay;
import rs.zendenix.icmynet.flow.client.ui.overview.display.data.DualCardData;
import rs.zendenix.icmynet.flow.client.ui.overview.display.data.SingleCardData;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.model.netflow.IndicatorsData;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.util.MetricsFormatter;
import rs.zendenix.icmynet.view.framework.client.ui.util.ContentPresenter;

public class IndicatorsListener implements IndicatorsAndDonutPresenter.PresenterListener{

    /**
     * Both labels and both formatters are built once, when the class loads, and are shared by
     * every instance.
     */
    private static final String DOWNLOAD = FlowMessages.instance.mainPanelDownload();

    private static final String UPLOAD = FlowMessages.instance.mainPanelUpload();

    private static final String VOLUME_SYMBOL = ContentPresenter.asVolumeSymbol(Content.BYTES);

    private static final String THROUGHPUT_SYMBOL = ContentPresenter.asThroughputSymbol(Content.BYTES);

    /**
     * Sums go through the volume formatter and every max, min and avg goes through the throughput
     * formatter; both are built for the bytes content type.
     */
    private static final MetricsFormatter VOLUME_METRICS_FORMATTER = new MetricsFormatter(VOLUME_SYMBOL, true);

    private static final MetricsFormatter THROUGHPUT_METRICS_FORMATTER = new MetricsFormatter(THROUGHPUT_SYMBOL, false);

    private IndicatorsDisplay display;

    public IndicatorsListener(IndicatorsDisplay display){
        this.display = display;
    }

    private String formatVolume(long volume) {
        return VOLUME_METRICS_FORMATTER.format(volume);
    }

    private String formatThroughput(double throughput) {
        return THROUGHPUT_METRICS_FORMATTER.format(throughput);
    }

    @Override
    public void onDataLoad(IndicatorsData data, CommonDisplayItem cdi) {
        // The exporter check comes first, so only exporter items take the single-card path and
        // every other item type falls through to dual cards.
        if (cdi instanceof ExporterNode) {
            display.showSingleCards(formatToSingleCardData(data));
        } else {
            display.showDualCards(formatToDualCardData(data));
            // Titles are set only after the dual cards are shown, and only for user name items;
            // UPLOAD is passed before DOWNLOAD, and the display's parameter order decides which
            // card gets which label.
            if (cdi instanceof UserNameNode) {
                display.setTitles(UPLOAD, DOWNLOAD);
            }
        }
    }
    @Override
    public void onDataLoad(IndicatorsData actualData, IndicatorsData compareData, CommonDisplayItem cdi) {
        if (cdi instanceof ExporterNode) {
            // The third argument comes from the two-argument overload and holds percent changes,
            // not formatted metrics.
            display.showSingleCardsCompare(formatToSingleCardData(actualData),
                    formatToSingleCardData(compareData), formatToSingleCardData(actualData, compareData));
        } else {
            display.showDualCardsCompare(formatToDualCardData(actualData),
                    formatToDualCardData(compareData), formatToDualCardData(actualData, compareData));
            if (cdi instanceof UserNameNode) {
                display.setTitles(UPLOAD, DOWNLOAD);
            }
        }
    }

    /**
     * Each field is the percent change from compareData to actualData, as a plain number string
     * with no unit.
     */
    private SingleCardData formatToSingleCardData(IndicatorsData actualData, IndicatorsData compareData) {
        SingleCardData singleCardData = new SingleCardData();

        singleCardData.setMax(calcPercent(actualData.getMaxTotal(), compareData.getMaxTotal()));
        singleCardData.setMin(calcPercent(actualData.getMinTotal(), compareData.getMinTotal()));
        singleCardData.setAvg(calcPercent(actualData.getAvgTotal(), compareData.getAvgTotal()));
        singleCardData.setSum(calcPercent(actualData.getSumTotal(), compareData.getSumTotal()));

        return singleCardData;
    }

    /**
     * The same calcPercent rule is applied to each in and out pair, so the dual card holds eight
     * independent percentages.
     */
    private DualCardData formatToDualCardData(IndicatorsData actualData, IndicatorsData compareData) {
        DualCardData dualCardData = new DualCardData();

        dualCardData.setMaxIn(calcPercent(actualData.getMaxIn(), compareData.getMaxIn()));
        dualCardData.setMaxOut(calcPercent(actualData.getMaxOut(), compareData.getMaxOut()));
        dualCardData.setMinIn(calcPercent(actualData.getMinIn(), compareData.getMinIn()));
        dualCardData.setMinOut(calcPercent(actualData.getMinOut(), compareData.getMinOut()));
        dualCardData.setAvgIn(calcPercent(actualData.getAvgIn(), compareData.getAvgIn()));
        dualCardData.setAvgOut(calcPercent(actualData.getAvgOut(), compareData.getAvgOut()));
        dualCardData.setSumIn(calcPercent(actualData.getSumIn(), compareData.getSumIn()));
        dualCardData.setSumOut(calcPercent(actualData.getSumOut(), compareData.getSumOut()));

        return dualCardData;
    }

    /**
     * The result is (actual - compare) / compare * 100, given as the raw double text. For example,
     * actual 150 and compare 100 give "50.0", and actual 1 and compare 3 give
     * "-66.66666666666667". A zero compare value would divide by zero, so that case returns "0",
     * "100" or "-100" from the sign of actual alone.
     */
    private String calcPercent(double actualData, double compareData) {
        if (compareData == 0)
            if (actualData == 0)
                return "0";
            else if (actualData > 0)
                return "100";
            else
                return "-100";
        else
            return String.valueOf((actualData - compareData) / compareData * 100);
    }

    /**
     * This overload shows absolute values. Sum totals are passed to formatVolume as long, and the
     * other totals to formatThroughput as double.
     */
    private SingleCardData formatToSingleCardData(IndicatorsData indicatorsData) {
        SingleCardData singleCardData = new SingleCardData();

        singleCardData.setMax(formatThroughput(indicatorsData.getMaxTotal()));
        singleCardData.setMin(formatThroughput(indicatorsData.getMinTotal()));
        singleCardData.setAvg(formatThroughput(indicatorsData.getAvgTotal()));
        singleCardData.setSum(formatVolume(indicatorsData.getSumTotal()));

        return singleCardData;
    }

    /**
     * The field layout matches the percent overload, so the display can put each actual, compare
     * and change triple side by side.
     */
    private DualCardData formatToDualCardData(IndicatorsData indicatorsData) {
        DualCardData dualCardData = new DualCardData();

        dualCardData.setMaxIn(formatThroughput(indicatorsData.getMaxIn()));
        dualCardData.setMaxOut(formatThroughput(indicatorsData.getMaxOut()));
        dualCardData.setMinIn(formatThroughput(indicatorsData.getMinIn()));
        dualCardData.setMinOut(formatThroughput(indicatorsData.getMinOut()));
        dualCardData.setAvgIn(formatThroughput(indicatorsData.getAvgIn()));
        dualCardData.setAvgOut(formatThroughput(indicatorsData.getAvgOut()));
        dualCardData.setSumIn(formatVolume(indicatorsData.getSumIn()));
        dualCardData.setSumOut(formatVolume(indicatorsData.getSumOut()));

        return dualCardData;
    }
}
