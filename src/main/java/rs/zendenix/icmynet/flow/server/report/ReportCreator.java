/*
 * Builds a report for one dashboard chart by turning the chart's view and node type into a
 * SmartRequest and wrapping it in a ReportBuilder. call() first maps the view string to a query
 * Type and several flags. It then maps the node type to an Element and to ids parsed from the
 * chart's node ids, sets the content from the chart unit, and resolves an interface index through
 * ExporterInterfaceCache. Finally it builds the request and tab name. Any exception along the way
 * is logged, and null is returned instead of a builder.
 */
package rs.zendenix.icmynet.flow.server.report;

import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.model.dashboard.Chart;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.Type;

public class ReportCreator implements Callable<ReportBuilder> {
	private static Logger logger = LogManager.getLogger(ReportCreator.class);

	/**
	 * These fields are protected so a subclass can read them and adjust the chart or language
	 * before call() maps them.
	 */
	protected Chart chart;
	protected Long startTimestamp;
	protected Long endTimestamp;
	protected String language;

	public ReportCreator(Chart chart, Long startTimestamp, Long endTimestamp, String language) {
		this.chart = chart;
		this.startTimestamp = startTimestamp;
		this.endTimestamp = endTimestamp;
		this.language = language;
	}

	@Override
	public ReportBuilder call() {

		String chartNodeType = chart.getNodeType();

		try {
			Element element = null;
			IPAddress ip = null;
			Long deviceId = null;
			Integer interfaceId = null;
			Integer interfaceIndex = null;
			Long patternId = null;
			Long subnetId = null;
			Long setId = null;

			boolean isAddressSpace = false;
			Boolean isSubnetFromSetView = false;
			boolean isInterface = false;
			boolean isPattternAndSubnet = false;
			Long endUserId = null;
			String endUserDomain = null;
			// Others stay wanted by default; only the ALL, OVERVIEW and INTERFACE views clear this
			// flag.
			boolean isOthersWanted = true;
			boolean isOverview = false;
			String view = chart.getView();

			// If the view matches no branch, type stays null, getTabName then fails on it, and the
			// catch turns that into a null result.
			Type type = null;
			// ALL and OVERVIEW share one branch: totals without "others", marked as overview.
			if (view.equals(DashboardV2ObjectType.ALL.getValue()) || view.equals(DashboardV2ObjectType.OVERVIEW.getValue()))  {
				type = Type.TOTAL;
				isOthersWanted = false;
				isOverview = true;
			} else if (view.equals(DashboardV2ObjectType.INTERFACE.getValue())) {
				type = Type.TOTAL;
				isOthersWanted = false;
				isInterface = true;
				isOverview = true;
			} else if (view.equals(DashboardV2ObjectType.ALL_USERS.getValue())) {
				type = Type.TOTAL;
			} else if (view.equals(DashboardV2ObjectType.ALL_EXPORTERS.getValue())) {
				type = Type.TOTAL;
			} else if (view.equals(DashboardV2ObjectType.ALL_INTERFACES.getValue())) {
				type = Type.TOTAL;
			} else if (view.equals(DashboardV2ObjectType.SET.getValue())) {
				type = Type.TOTAL;
				isSubnetFromSetView = true;
			} else if (view.equals(DashboardV2ObjectType.SUBNET.getValue())) {
				type = Type.SUBNET;
			} else if (view.equals(DashboardV2ObjectType.DOMAIN.getValue())) {
				type = Type.TOTAL;
				// For the DOMAIN view the domain is the chart's first node id, taken as a string
				// rather than parsed.
				endUserDomain = chart.getNodeFirstId();
			} else if (view.equals(DashboardV2ObjectType.USER_DOMAIN.getValue())) {
				type = Type.TOTAL;
			} else if (view.equals(DashboardV2ObjectType.CONVERSATION.getValue())) {
				type = Type.CONVERSATION;
			} else if (view.equals(DashboardV2ObjectType.HOST.getValue())) {
				type = Type.HOST;
			} else if (view.equals(DashboardV2ObjectType.PROTOCOL.getValue())) {
				type = Type.PROTOCOL;
			} else if (view.equals(DashboardV2ObjectType.QOS.getValue())) {
				type = Type.QOS;
			} else if (view.equals(DashboardV2ObjectType.AS.getValue())) {
				type = Type.AS;
			} else if (view.equals(DashboardV2ObjectType.SERVICE.getValue())) {
				type = Type.SERVICE;
			}


			if (chartNodeType.equals(NodeType.EXPORTERS.getNodeType())) {

				element = Element.EXPORTER;

				// The ALL view needs no single device; otherwise the first node id is a device id
				// whose IP comes from the cache, and a non-numeric id throws, ending in a null
				// result.
				if (!view.equals(DashboardV2ObjectType.ALL.getValue())) {
					deviceId = Long.parseLong(chart.getNodeFirstId());
					ip =  ExporterInterfaceCache.get().getDevice(deviceId).getIpAddress();
				}
				// An INTERFACE view on an exporter node switches the element to INTERFACE, using
				// the isInterface flag set above.
				if (isInterface) {
					element = Element.INTERFACE;
				}
			} else if (chartNodeType.equals(NodeType.PATTERNS.getNodeType())) {

				// A pattern node carries no subnet id, so it is marked as a whole address space.
				element = Element.PATTERN_SUBNET;
				patternId = Long.parseLong(chart.getNodeFirstId());
				isAddressSpace = true;
				isPattternAndSubnet = true;
			} else if (chartNodeType.equals(NodeType.SUBNETS.getNodeType())) {

				element = Element.PATTERN_SUBNET;
				patternId = Long.parseLong(chart.getNodeFirstId());
				subnetId = Long.parseLong(chart.getNodeSecondId());
				isPattternAndSubnet = true;
			} else if (chartNodeType.equals(NodeType.SUBNETSETS.getNodeType())) {

				element = Element.PATTERN_SUBNET;
				patternId = Long.parseLong(chart.getNodeFirstId());
				setId = Long.parseLong(chart.getNodeSecondId());
				isPattternAndSubnet = true;
			} else if (chartNodeType.equals(NodeType.USERMAPPINGS.getNodeType())) {
					element = Element.USER;
					// endUserId is null for the DOMAIN view or when the first id parses to 0, so
					// "0" gives null and "42" gives 42.
					endUserId = (view.equals(DashboardV2ObjectType.DOMAIN.getValue()) 
							|| (Long.parseLong(chart.getNodeFirstId()) == 0))
							? null : Long.parseLong(chart.getNodeFirstId());
			} else if (chartNodeType.equals(NodeType.INTERFACES.getNodeType())) {

				isInterface = true;
				element = Element.INTERFACE;

				if (!view.equals(DashboardV2ObjectType.ALL.getValue())) {
					deviceId = Long.parseLong(chart.getNodeFirstId());
					ip =  ExporterInterfaceCache.get().getDevice(deviceId).getIpAddress();
					// The second node id is an interface id, not an index; the index is resolved
					// from it further down.
					interfaceId = Integer.parseInt(chart.getNodeSecondId());
				}
			} else if (chartNodeType.equals(NodeType.ALL_EXPORTERS_AND_INTERFACES.getNodeType())) {
				// For the combined node type, the ALL_INTERFACES view gives INTERFACE and any
				// other view gives EXPORTER.
				element = view.equals(DashboardV2ObjectType.ALL_INTERFACES.getValue())
						? Element.INTERFACE
						: Element.EXPORTER;
			} else if (chartNodeType.equals(NodeType.DOMAIN.getNodeType())) {
				element = Element.USER;
				endUserDomain = chart.getNodeFirstId();
			} else if (chartNodeType.equals(NodeType.ALL_USERS.getNodeType())) {
				element = Element.USER;
			}

			FieldSelectors fieldSelectors = new FieldSelectors();
			// Only BITS, PACKETS and FLOWS set content, with BITS counted from BYTES; any other
			// unit leaves content unset.
			MeasurementUnits unit = MeasurementUnits.getEnumVal(chart.getUnit());

			switch (unit) {
			case BITS:
				fieldSelectors.setContent(Content.BYTES);
				break;
			case PACKETS:
				fieldSelectors.setContent(Content.PACKETS);
				break;
			case FLOWS:
				fieldSelectors.setContent(Content.FLOWS);
				break;
			default:
				break;
			}

			// interfaceId is set only for interface nodes outside the ALL view; the cache maps the
			// device and interface id to a subdevice whose index the request uses.
			if (interfaceId != null) {
				Subdevice sb = ExporterInterfaceCache.get().getInterfaceWithId(deviceId, interfaceId.longValue());
				interfaceIndex = Integer.valueOf(sb.getIndex());
			}

			// The arguments are positional and many share a type, so their order must match
			// createSmartRequest exactly.
			SmartRequest smartRequest = ReportBuilder.createSmartRequest(
					element, type, ip, deviceId, interfaceIndex, patternId, subnetId, setId,
					isAddressSpace, isSubnetFromSetView, endUserId, endUserDomain,
					startTimestamp, endTimestamp, fieldSelectors, isOthersWanted, chart.getTagName());

			String tabName = getTabName(type, element);

			return new ReportBuilder(smartRequest, tabName, language, chart.getTitle());
		} catch (Exception e) {
			// The error is not rethrown; callers must treat a null builder as a failed chart.
			logger.error("Error creating ReportBuilder for chart (id=" + chart.getId() + "):", e);
			return null;
		}
	}

	/**
	 * For TOTAL the tab is named after the element, so TOTAL with USER gives "User"; any element
	 * that is not PATTERN_SUBNET, USER or EXPORTER, null included, gives "Interface". Every other
	 * type uses its class suffix.
	 */
	static String getTabName(Type type, Element element) {
		if (type == Type.TOTAL) {
			if (element == Element.PATTERN_SUBNET) {
				return "Subnet";
			} else if (element == Element.USER) {
				return "User";
			} else {
				return element == Element.EXPORTER ? "Exporter" : "Interface";
			}
		} else {
			return type.getClassSuffix();
		}
	}
	
	public Chart getChart() {
		return chart;
	}

}
