/*
 * Turns a tab title built from English selector words into localized text. getLocalizedHeader
 * splits the title into an optional ", " prefix, a main word and a bracketed word, and passes each
 * word to getLocalizedTableSelector, which looks it up in FlowMessages.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;

/**
 * Class serving as a presenter for TabWidget titles
 * it is made because of localization
 */
public class TitlePresenter {

    public static String getLocalizedHeader(String header) {
        StringBuilder sb = new StringBuilder();
        // Drops the first two characters whenever ", " occurs anywhere in the title, so it expects
        // the separator at the start; the prefix is put back untranslated.
        if (header.contains(", ")) {
            //example title: ", In(Src)"
            header = header.substring(2);
            sb.append(", ");
        }
        if (header.contains("(")) {
            //example title: "In(Dst)"
            String[] parts = header.split("\\(");
            String firstPart = parts[0].trim();
            sb.append(getLocalizedTableSelector(firstPart));
            sb.append(" ");
            sb.append("(");
            String secondPart = parts[1].substring(0, parts[1].length() - 1);
            sb.append(getLocalizedTableSelector(secondPart));
            sb.append(")");
        } else {// no "First (Second)" format of title
            //example title: "In"
            sb.append(getLocalizedTableSelector(header));
        }
        return sb.toString();

    }

    /**
     * Matches exact, case-sensitive English keys only. Any other text, including a word with extra
     * spaces, is returned unchanged rather than failing.
     */
    public static String getLocalizedTableSelector(String selector) {

        switch (selector) {
            case "Out":
                return FlowMessages.instance.mainPanelButtonOut();
            case "In":
                return FlowMessages.instance.mainPanelButtonIn();
            case "Src":
                return FlowMessages.instance.mainPanelButtonSrc();
            case "Dst":
                return FlowMessages.instance.mainPanelButtonDst();
            case "Total":
                return FlowMessages.instance.mainPanelButtonTotal();
            case "From Initiator":
                return FlowMessages.instance.reportFromInitiator();
            case "From Responder":
                return FlowMessages.instance.reportFromResponder();
            case "Out+In":
                return FlowMessages.instance.mainPanelButtonOutPlusIn();
            case "Src+Dst":
                return FlowMessages.instance.mainPanelButtonSrcPlusDst();
            case "Upload":
                return FlowMessages.instance.mainPanelUpload();
            case "Download":
                return FlowMessages.instance.mainPanelDownload();
            case "Upload to":
                return FlowMessages.instance.mainPanelUploadTo();
            case "Download from":
                return FlowMessages.instance.mainPanelDownloadFrom();
            case "Initiator":
                return FlowMessages.instance.reportInitiator();
            case "Responder":
                return FlowMessages.instance.reportResponder();
            case "+Upload/-Download":
                return FlowMessages.instance.reportPlusUploadMinusDownload();
            case "+Src/-Dst":
                return FlowMessages.instance.reportPlusSrcMinusDst();
            case "+Out/-In":
                return FlowMessages.instance.reportPlusOutMinusIn();
            default:
                return selector;
        }
    }
}
