/*
 * Maps a metric prefix letter, after trimming, to its localized unit name from CommonsMessages.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

import rs.zendenix.icmynet.view.commons.locale.CommonsMessages;

/**
 * Class serving as presenter for units and metrics
 */
public class UnitPresenter {

    /**
     * Case-sensitive: only "k", "M", "G" and "T" are recognised; anything else, such as "m" or an
     * empty string, gives an empty string.
     */
    public static String getLocalizedMetricPrefix(String metric) {
        metric = metric.trim();
        switch (metric) {
            case "k":
                return CommonsMessages.instance.mainPanelUnitKiloUnit();
            case "M":
                return CommonsMessages.instance.mainPanelUnitMegaUnit();
            case "G":
                return CommonsMessages.instance.mainPanelUnitGigaUnit();
            case "T":
                return CommonsMessages.instance.mainPanelUnitTeraUnit();
            default:
                return "";
        }
    }

}
