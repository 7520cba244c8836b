/*
 * Builds header text for flow table columns from the grouping and summarizing selectors of a
 * FieldSelectors. The basic overload names a grouping selector, or uses the localized total label,
 * and appends the summarizing selectors in parentheses. The ViewInfo overload gives non-total
 * headers in user views localized upload and download labels, and otherwise defers to the basic
 * one.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.view.commons.locale.EnumTranslator;

/**
 * A helper class for building table header texts.
 */
public class HeaderTextHelperPresenter {

    public static String getHeaderText(FieldSelectors selectors, boolean isPrimary, boolean isTotal) {
        StringBuffer buff = new StringBuffer();
        EnumTranslator enumTranslator = new EnumTranslator();

        List<Selector> grouping = selectors.getGrouping();
        Selector selector = null;
        // The primary header uses the first grouping selector and the secondary header the second;
        // with only one grouping selector, the secondary header gets no name part.
        if (isPrimary && grouping != null && !grouping.isEmpty()) {
            selector = grouping.get(0);
        } else if (!isPrimary && grouping != null && grouping.size() > 1) {
            selector = grouping.get(1);
        }

        // Total columns show the localized total label instead of the selector name, but still get
        // the summarizing suffix below.
        if (selector != null) {
            if (isTotal) {
                buff.append(FlowMessages.instance.mainPanelTotal());
            } else {
                buff.append(enumTranslator.getText(selector));
            }
        }

        List<Selector> summarizing = selectors.getSummarizing();
        // One or two summarizing selectors are named, joined by a plus sign. Example: grouping [A,
        // B] and summarizing [X, Y], primary and not total, gives "A (X+Y)"; when no grouping
        // selector was found, the text begins with " (".
        if (summarizing != null && !summarizing.isEmpty()) {
            buff.append(" (");
            if (summarizing.size() == 1) {
                buff.append(enumTranslator.getText(summarizing.get(0)));
            } else if (summarizing.size() == 2) {
                buff.append(enumTranslator.getText(summarizing.get(0)));
                buff.append('+');
                buff.append(enumTranslator.getText(summarizing.get(1)));
            }

            buff.append(')');
        }

        return buff.toString();
    }

    public static String getHeaderText(FieldSelectors selectors, ViewInfo viewInfo, boolean isPrimary, boolean isTotal) {
        // In the three user views, a non-total primary column gets an upload label and a secondary
        // one a download label, with the plain labels for the two overviews and the "to"/"from"
        // labels for the user mapping view.
        if (isUserRelatedView(viewInfo)) {
            if (!isTotal) {
                if (isPrimary) {
                    if (isUserOverview(viewInfo)) {
                        return FlowMessages.instance.mainPanelUpload();
                    } else {
                        return FlowMessages.instance.mainPanelUploadTo();
                    }
                } else {
                    if (isUserOverview(viewInfo)) {
                        return FlowMessages.instance.mainPanelDownload();
                    } else {
                        return FlowMessages.instance.mainPanelDownloadFrom();
                    }
                }
            } else {
                return getHeaderText(selectors, isPrimary, isTotal);
            }
        } else {
            return getHeaderText(selectors, isPrimary, isTotal);
        }
    }

    private static boolean isUserOverview(ViewInfo viewInfo) {
        return viewInfo.equals(ViewInfo.ALL_USERS_OVERVIEW) || viewInfo.equals(ViewInfo.USER_DOMAIN_OVERVIEW);
    }

    private static boolean isUserRelatedView(ViewInfo viewInfo) {
        return viewInfo.equals(ViewInfo.ALL_USERS_OVERVIEW) || viewInfo.equals(ViewInfo.USER_DOMAIN_OVERVIEW)
                || viewInfo.equals(ViewInfo.USER_MAPPING_VIEW);
    }
}
