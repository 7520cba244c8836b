/*
 * Translates the fixed English column headers of the raw data table into localized labels from
 * FlowMessages through a single static lookup. A header that is not listed passes through
 * unchanged, so a new column shows its English name until a case is added for it.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.util;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;

/**
 * Table Headers Utility class.
 * <p/>
 */
public class RawTablePresenter {

    /**
     * The switch compares exact strings, so matching is case- and whitespace-sensitive: "src ip"
     * or "Src IP " falls to the default. A null headerName throws NullPointerException, because a
     * string switch calls hashCode on its argument.
     */
    public static String getHeaderName(String headerName) {
        switch (headerName) {
            case "Start Time":
                return FlowMessages.instance.mainPanelTableStartTime();
            case "End Time":
                return FlowMessages.instance.mainPanelTableEndTime();
            case "Duration":
                return FlowMessages.instance.mainPanelTableDuration();
            case "Src IP":
                return FlowMessages.instance.mainPanelTableSrcIP();
            case "Src Port":
                return FlowMessages.instance.mainPanelTableSrcPort();
            case "Dst IP":
                return FlowMessages.instance.mainPanelTableDstIP();
            case "Dst Port":
                return FlowMessages.instance.mainPanelTableDstPort();
            case "Protocol":
                return FlowMessages.instance.mainPanelTableProtocol();
            case "TOS":
                return FlowMessages.instance.mainPanelTableTOS();
            case "TCP Flags":
                return FlowMessages.instance.mainPanelTableTCPFlags();
            case "Flows":
                return FlowMessages.instance.mainPanelTableFlows();
            case "Packets":
                return FlowMessages.instance.mainPanelTablePackets();
            case "Bytes":
                return FlowMessages.instance.mainPanelTableBytes();
            // "Throughput" and "Exporter" reuse the chart and tab panel messages instead of table
            // messages, so renaming those labels also renames these headers.
            case "Throughput":
                return FlowMessages.instance.mainPanelChartThroughput();
            case "Exporter":
                return FlowMessages.instance.tabPanelExporter();
            case "Interface In":
                return FlowMessages.instance.mainPanelTableInterfaceIn();
            case "Interface Out":
                return FlowMessages.instance.mainPanelTableInterfaceOut();
            case "Next Hop":
                return FlowMessages.instance.mainPanelTableNextHop();
            case "Src AS":
                return FlowMessages.instance.mainPanelTableSrcAS();
            case "Dst AS":
                return FlowMessages.instance.mainPanelTableDstAS();
            default:
                return headerName;
        }

    }

}
