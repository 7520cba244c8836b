/*
 * Turns the fixed English labels that reports carry into text for one language, using two resource
 * bundles loaded once in the constructor: one for flow messages and one for common messages.
 * Lookup methods each switch on exact label strings and return a bundle entry. Compound labels
 * such as unit titles, headers and bracketed throughput units are split into pieces, each piece is
 * looked up, and the pieces are joined again. Labels that are not recognised are returned
 * unchanged by the table-selector lookup, as a single space by the prefix-unit lookup, and as an
 * empty string by every other lookup.
 */
package rs.zendenix.icmynet.flow.server.report.locale;

import java.util.Locale;
import java.util.ResourceBundle;

import rs.zendenix.icmynet.common.util.UTF8Control;

public class ReportStringPresenter {

    private ResourceBundle bundle;
    private ResourceBundle commonsBundle;

    /**
     * Both bundles are tied to the given language code for the whole life of the object.
     * ResourceBundle.getBundle throws MissingResourceException if no bundle matches, so a failed
     * load stops construction.
     */
    public ReportStringPresenter(String language) {
        this.bundle = ResourceBundle.getBundle("rs.zendenix.icmynet.flow.client.locale.FlowMessages", new Locale(language),
                new UTF8Control());
        this.commonsBundle = ResourceBundle.getBundle("rs.zendenix.icmynet.view.commons.locale.CommonsMessages", new Locale(language),
                new UTF8Control());
    }

    public String getLocalizedThroughputUnitWithBrackets(String unit) {
        unit = unit.trim();
        StringBuilder sb = new StringBuilder();
        // Drops the first and last characters of the trimmed unit, so "(bits/s)" becomes "bits/s".
        // The trimmed input must have at least two characters, or subSequence throws.
        String newUnit = (String) unit.subSequence(1, unit.length() - 1);
        sb.append(" ");
        sb.append("[");
        // An unknown inner unit returns "", which yields " []".
        sb.append(getLocalizedThroughputUnit(newUnit));
        sb.append("]");
        return sb.toString();
    }

    public String getLocalizedVolumeTitile(String title) {
        StringBuilder sb = new StringBuilder();
        // Splitting on single spaces turns "Bytes From Initiator" into three parts. The volume
        // word comes first, and the remaining words form the selector.
        String[] parts = title.split(" ");
        sb.append(getLocalizedVolumeUnit(parts[0]));
        // The space is appended even when the title has only one word, so "Bytes" gives the
        // localized word followed by a space.
        sb.append(" ");
        if(parts.length>1) {
            // Only two- and three-word selectors are rebuilt. When there are more words, only
            // parts[1] is used.
            if(parts.length == 3)
                sb.append(getLocalizedTableSelector(parts[1]+" "+parts[2]));
            else
                sb.append(getLocalizedTableSelector(parts[1]));
        }

        return sb.toString();
    }

    public String getLocalizedHeader(String header) {
        StringBuilder sb = new StringBuilder();
        if (header.contains(", ")) {
            // The check looks for ", " anywhere in the header, but the code removes the first two
            // characters. This only gives the right result when the separator starts the header,
            // as in ", Out (Src)".
            header = header.substring(2);
            sb.append(", ");
        }
        if (header.contains("(")) {
            // For "Out (Src)", splitting gives "Out " and "Src)". The first part is trimmed, and
            // the closing bracket is removed from the second part, so both pieces are translated
            // separately. Any text after a second "(" is dropped.
            String[] parts = header.split("\\(");
            String firstPart = parts[0].trim();
            sb.append(getLocalizedTableSelector(firstPart));
            sb.append(" ");
            sb.append("(");
            String secondPart = parts[1].substring(0, parts[1].length() - 1);
            sb.append(getLocalizedTableSelector(secondPart));
            sb.append(")");
        } else {
            sb.append(getLocalizedTableSelector(header));
        }
        return sb.toString();
    }

    /**
     * Matching is exact and case-sensitive. Unknown selectors pass through unchanged rather than
     * becoming empty, so headers keep text that has no translation.
     */
    public String getLocalizedTableSelector(String selector) {
        switch (selector) {
            case "Out":
                // getString throws MissingResourceException if the key is absent from the bundle
                // and all of its parents.
                return bundle.getString("mainPanel.button.Out");
            case "In":
                return bundle.getString("mainPanel.button.In");
            case "Src":
                return bundle.getString("mainPanel.button.Src");
            case "Dst":
                return bundle.getString("mainPanel.button.Dst");
            case "Total":
                return bundle.getString("mainPanel.button.Total");
            case "From Initiator":
                return bundle.getString("mainPanel.FromInitiator");
            case "From Responder":
                return bundle.getString("mainPanel.FromResponder");
            case "Out+In":
                return bundle.getString("mainPanel.button.OutPlusIn");
            case "Src+Dst":
                return bundle.getString("mainPanel.button.SrcPlusDst");
            case "Upload":
                return bundle.getString("mainPanel.Upload");
            case "Download":
                return bundle.getString("mainPanel.Download");
            case "Upload to":
                return bundle.getString("mainPanel.UploadTo");
            case "Download from":
                return bundle.getString("mainPanel.DownloadFrom");
            case "Initiator":
                return bundle.getString("mainPanel.Initiator");
            case "Responder":
                return bundle.getString("mainPanel.Responder");
            case "+Upload/-Download":
                return bundle.getString("mainPanel.PlusUploadMinusDownload");
            case "+Src/-Dst":
                return bundle.getString("mainPanel.PlusSrcMinusDst");
            case "+Out/-In":
                return bundle.getString("mainPanel.PlusOutMinusIn");
            default:
                return selector;
        }
    }

    public String getLocalizedPluralColumnName(String column){
        switch (column) {
            case "Exporter" : return bundle.getString("mainPanel.table.Exporters");
            case "Interface" : return bundle.getString("mainPanel.table.Interfaces");
            case "Host" : return bundle.getString("mainPanel.table.Hosts");
            case "Conversation" : return bundle.getString("mainPanel.table.Conversations");
            case "Service" : return bundle.getString("mainPanel.table.Services");
            case "Protocol" : return bundle.getString("mainPanel.table.Protocols");
            case "QoS" : return bundle.getString("mainPanel.table.QoSs");
            case "AS" : return bundle.getString("mainPanel.table.ASs");
            case "Subnet" : return bundle.getString("mainPanel.table.Subnets");
            case "User" : return bundle.getString("mainPanel.table.Users");
            case "Overview" : return bundle.getString("tabPanel.Overview");
            default : return "";
        }
    }

    public String getLocalizedAllColumName(String column){
        switch (column) {
            case "AllExporters": return bundle.getString("menuPanel.AllExporters");
            case "AllPatterns": return bundle.getString("menuPanel.AllPatterns");
            case "AllUsers": return bundle.getString("menuPanel.AllUsers");
            default : return "";
        }
    }

    public String getLocalizedUtil(String string){
        switch (string) {
            case "Top" : return bundle.getString("report.Top");
            // This label comes from the common bundle, not the flow bundle.
            case "Untagged" : return commonsBundle.getString("menuPanel.Untagged");
            default : return "";
        }
    }

    public String getLocalizedColumnHeader(String column){
        switch (column) {
            case "Avg" : return bundle.getString("mainPanel.table.Avg");
            case "Max" : return bundle.getString("mainPanel.table.Max");
            case "Min" : return bundle.getString("mainPanel.table.Min");
            case "Sum" : return bundle.getString("mainPanel.table.Sum");
            default : return "";
        }
    }

    public String getLocalizedThroughputSymbol(String symbol){
        switch (symbol) {
            case "bps" : return bundle.getString("mainPanel.table.Bps");
            case "fps" : return bundle.getString("mainPanel.table.Fps");
            case "pps" : return bundle.getString("mainPanel.table.Pps");
            default : return "";
        }
    }

    public String getLocalizedVolumeSymbol(String symbol){
        switch (symbol) {
            // Single-letter volume symbols are looked up in the common bundle, while the full
            // volume words are looked up in the flow bundle.
            case "B" : return commonsBundle.getString("mainPanel.unit.ByteUnit");
            case "F" : return commonsBundle.getString("mainPanel.unit.FlowUnit");
            case "P" : return commonsBundle.getString("mainPanel.unit.PacketUnit");
            default : return "";
        }
    }

    public String getLocalizedVolumeUnit(String unit){
        switch (unit) {
            case "Bytes": return bundle.getString("mainPanel.button.Bytes");
            case "Packets": return bundle.getString("mainPanel.button.Packets");
            case "Flows": return bundle.getString("mainPanel.button.Flows");
            default : return "";
        }
    }

    public String getLocalizedThroughputUnit(String unit){
        switch (unit) {
            case "bits/s": return bundle.getString("mainPanel.chart.BitsS");
            case "packets/s" : return bundle.getString("mainPanel.chart.PacketsS");
            case "flows/s" : return bundle.getString("mainPanel.chart.FlowsS");
            default : return "";
        }
    }

    public String getLocalizedUnit(String unit){
        // Input is trimmed first, so " k " also matches. Unlike the other lookups, an unknown or
        // empty prefix returns one space rather than "".
        unit = unit.trim();
        switch (unit){
            case "k" : return commonsBundle.getString("mainPanel.unit.KiloUnit");
            case "M" : return commonsBundle.getString("mainPanel.unit.MegaUnit");
            case "G" : return commonsBundle.getString("mainPanel.unit.GigaUnit");
            case "T" : return commonsBundle.getString("mainPanel.unit.TeraUnit");
            default: return " ";
        }
    }

}
