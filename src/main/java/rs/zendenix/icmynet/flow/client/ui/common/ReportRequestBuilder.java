/*
 * Encodes a report request as one pipe-separated string of 26 positional fields: element and type
 * ordinals, ten slots for the selected tree item, the time range, the encoded selectors, sample
 * counts, renderer, chart, tab and sort codes, the others flag, a tag marker, the locale cookie,
 * the selected index and the single-selection flag. getReportRequestParams writes the fields,
 * taking the item slots from getUserObjectParams and the renderer code from getRendererType. Enums
 * are written as ordinals and fields by position, so reordering enum constants or appends changes
 * the meaning of the string.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

import com.google.gwt.user.client.Cookies;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.chart.render.AreaRenderer;
import rs.zendenix.icmynet.view.chart.render.StackAreaRenderer;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;

public class ReportRequestBuilder {

    private ReportRequestBuilder() {
        // Noop
    }

    public static String getReportRequestParams(CommonDisplayItem cdi, long start, long end, Element element, Type type,
            FieldSelectors selectors, int mainSampleCunt, int auxSampleCount, XYRenderer renderer, ChartType chartType,
            TabInfo tabInfo, SortDirection direction, boolean withOthers, int selectedIndex, boolean singleSelected) {
        StringBuilder sb = new StringBuilder();
        // Field order: 0 element, 1 type, 2 to 11 item slots, 12 start, 13 end, 14 selectors, 15
        // main samples, 16 auxiliary samples, 17 renderer, 18 chart type, 19 tab, 20 sort
        // direction, 21 withOthers.
        sb.append(element.ordinal()).append("|").append(type.ordinal()).append("|").append(getUserObjectParams(cdi))
                .append("|").append(start).append("|").append(end).append("|").append(selectors.getEncodedFieldSelectors())
                .append("|").append(mainSampleCunt).append("|").append(auxSampleCount).append("|").append(getRendererType(renderer))
                .append("|").append(chartType.ordinal()).append("|").append(tabInfo.ordinal()).append("|")
                .append(direction.ordinal()).append("|").append(withOthers).append("|");

        // Field 22 is the tag id for a TagNode, the literal Untagged for an UntaggedNode, and none
        // for any other item, null included.
        if (cdi instanceof TagNode) {
            TagNode tn = (TagNode) cdi;
            sb.append(tn.getIdTag());
        } else if (cdi instanceof UntaggedNode) {
            sb.append("Untagged");
        } else {
            sb.append("none");
        }

        sb.append("|");
        // Cookies.getCookie returns null when the locale cookie is absent, and StringBuilder then
        // writes the text null into field 23.
        sb.append(Cookies.getCookie("GWT_LOCALE")).append("|");
        sb.append(selectedIndex).append("|");
        sb.append(singleSelected).append("|");
        return sb.toString();
    }

    /**
     * Maps the renderer to a ChartRenderer ordinal: sampled stack area, sampled line, stack area
     * or line. StackAreaRenderer is tested before AreaRenderer, so an object that is both gets a
     * stack-area code, and any other renderer class gets STACK_AREA whether sampled or not.
     */
    private static int getRendererType(XYRenderer renderer) {
        if (renderer.isSampled()) {
            if (renderer instanceof StackAreaRenderer) {
                return ChartRenderer.SAMPLED_STACK_AREA.ordinal();
            } else if (renderer instanceof AreaRenderer) {
                return ChartRenderer.SAMPLED_LINE.ordinal();
            }
        } else {
            if (renderer instanceof StackAreaRenderer) {
                return ChartRenderer.STACK_AREA.ordinal();
            } else if (renderer instanceof AreaRenderer) {
                return ChartRenderer.LINE.ordinal();
            }
        }

        return ChartRenderer.STACK_AREA.ordinal();
    }

    // Fixed-position, pipe-separated fields; unused slots stay empty.
    private static String getUserObjectParams(CommonDisplayItem cdi) {
        // Each branch writes nine pipes, giving slots 0 exporter address, 1 exporter id, 2 SNMP
        // index, 3 pattern id, 4 subnet id, 5 subnet set id, 6 pattern-view flag, 7 set-view flag,
        // 8 user id and 9 user domain text. Example: an interface node gives
        // "address|ownerId|snmpIndex|||||||".
        StringBuilder sb = new StringBuilder();
        if (cdi instanceof ExporterNode) {
            ExporterNode en = (ExporterNode) cdi;
            sb.append(en.getDisplayAddress()).append("|").append(en.getId()).append("|").append("|").append("|").append("|")
                    .append("|").append("|").append("|").append("|");

        } else if (cdi instanceof InterfaceNode) {
            InterfaceNode in = (InterfaceNode) cdi;
            // An interface is identified by its owner exporter's address and id plus its own SNMP
            // index.
            sb.append(in.getOwner().getDisplayAddress()).append("|").append(in.getOwner().getId()).append("|")
                    .append(in.getSnmpIndex()).append("|").append("|").append("|").append("|").append("|")
                    .append("|").append("|");

        } else if (cdi instanceof PatternNode) {
            PatternNode pn = (PatternNode) cdi;
            sb.append("|").append("|").append("|").append(pn.getId()).append("|").append("|").append("|")
                    .append(pn.getType() == ViewInfo.PATTERN_VIEW).append("|")
                    .append("|").append("|");

        } else if (cdi instanceof SubnetNode) {
            SubnetNode sn = (SubnetNode) cdi;
            // A subnet fills both its pattern id and its own id; its set-view flag is true only
            // when the node type is SET_VIEW.
            sb.append("|").append("|").append("|").append(sn.getPatternId()).append("|").append(sn.getId()).append("|")
                    .append("|").append("|").append(sn.getType() == ViewInfo.SET_VIEW).append("|").append("|");

        } else if (cdi instanceof SubnetSetNode) {
            SubnetSetNode ssn = (SubnetSetNode) cdi;
            sb.append("|").append("|").append("|").append(ssn.getPatternId()).append("|").append("|").append(ssn.getId())
                    .append("|").append("|").append("|").append("|");

        } else if (cdi instanceof UserNameNode) {
            UserNameNode unn = (UserNameNode) cdi;
            sb.append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|")
                    .append(unn.getUserId()).append("|");

        } else if (cdi instanceof UserDomainNode) {
            UserDomainNode udn = (UserDomainNode) cdi;
            sb.append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|")
                    .append(udn.getDisplayText());
        } else {
            // Any other item, null included, leaves all ten slots empty.
            sb.append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|");
        }

        return sb.toString();
    }
}
