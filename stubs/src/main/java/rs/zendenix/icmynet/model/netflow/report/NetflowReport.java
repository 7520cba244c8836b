package rs.zendenix.icmynet.model.netflow.report;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;

import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;

/**
 * Stand-in for the host platform's scheduled report of a traffic view. A report made in the
 * module's own tab names its object (exporter or interface, pattern, subnet, set, user, domain or
 * tag), view and chart; a report made in the React views (a new request) names its tree node by
 * type and ids instead, with the view, chart and traffic type by their names.
 */
@Entity
@NamedQuery(name = "NetflowReport.getAllReports", query = "SELECT r FROM NetflowReport r ORDER BY r.id")
public class NetflowReport extends ScheduledReport {

	private static final long serialVersionUID = 1L;

	@Enumerated(EnumType.STRING)
	private Element element;
	@Enumerated(EnumType.STRING)
	private Type objectType;
	@Enumerated(EnumType.STRING)
	private ChartType chartType;
	@Enumerated(EnumType.STRING)
	private ChartRenderer chartRenderer;
	private int sampleCount;
	@Column(length = 4000)
	private String fieldSelector;
	private boolean showOthers;
	@Enumerated(EnumType.STRING)
	private ViewInfo viewType;
	@ManyToOne
	private Pattern pattern;
	@ManyToOne
	private Subnet subnet;
	@ManyToOne
	private SubnetSet subnetSet;
	@ManyToOne
	private Device device;
	private Integer index;
	@ManyToOne
	private EndUser endUser;
	private String endUserDomain;
	private Long exporterTagId;
	private String tagName;
	private boolean exporterUntagged;
	private String nodeType;
	private String view;
	private String nodeFirstId;
	private String nodeSecondId;
	private boolean compare;
	private String patternsTab;
	private boolean steppedGraph;
	private String trafficType;

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public Type getObjectType() {
		return objectType;
	}

	public void setObjectType(Type objectType) {
		this.objectType = objectType;
	}

	public ChartType getChartType() {
		return chartType;
	}

	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}

	public ChartRenderer getChartRenderer() {
		return chartRenderer;
	}

	public void setChartRenderer(ChartRenderer chartRenderer) {
		this.chartRenderer = chartRenderer;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}

	public String getFieldSelector() {
		return fieldSelector;
	}

	public void setFieldSelector(String fieldSelector) {
		this.fieldSelector = fieldSelector;
	}

	public boolean isShowOthers() {
		return showOthers;
	}

	public void setShowOthers(boolean showOthers) {
		this.showOthers = showOthers;
	}

	public ViewInfo getViewType() {
		return viewType;
	}

	public void setViewType(ViewInfo viewType) {
		this.viewType = viewType;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public Subnet getSubnet() {
		return subnet;
	}

	public void setSubnet(Subnet subnet) {
		this.subnet = subnet;
	}

	public SubnetSet getSubnetSet() {
		return subnetSet;
	}

	public void setSubnetSet(SubnetSet subnetSet) {
		this.subnetSet = subnetSet;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public EndUser getEndUser() {
		return endUser;
	}

	public void setEndUser(EndUser endUser) {
		this.endUser = endUser;
	}

	public String getEndUserDomain() {
		return endUserDomain;
	}

	public void setEndUserDomain(String endUserDomain) {
		this.endUserDomain = endUserDomain;
	}

	public Long getExporterTagId() {
		return exporterTagId;
	}

	public void setExporterTagId(Long exporterTagId) {
		this.exporterTagId = exporterTagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public boolean isExporterUntagged() {
		return exporterUntagged;
	}

	public void setExporterUntagged(boolean exporterUntagged) {
		this.exporterUntagged = exporterUntagged;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getNodeFirstId() {
		return nodeFirstId;
	}

	public void setNodeFirstId(String nodeFirstId) {
		this.nodeFirstId = nodeFirstId;
	}

	public String getNodeSecondId() {
		return nodeSecondId;
	}

	public void setNodeSecondId(String nodeSecondId) {
		this.nodeSecondId = nodeSecondId;
	}

	public void setCompare(boolean compare) {
		this.compare = compare;
	}

	public String getPatternsTab() {
		return patternsTab;
	}

	public void setPatternsTab(String patternsTab) {
		this.patternsTab = patternsTab;
	}

	public boolean isSteppedGraph() {
		return steppedGraph;
	}

	public void setSteppedGraph(boolean steppedGraph) {
		this.steppedGraph = steppedGraph;
	}

	public String getTrafficType() {
		return trafficType;
	}

	public void setTrafficType(String trafficType) {
		this.trafficType = trafficType;
	}

	/** Whether the report was made in the React views. */
	public boolean isNewRequest() {
		return nodeType != null;
	}

	/** A copy to edit (GWT has no Object.clone). */
	public NetflowReport clone() {
		NetflowReport copy = new NetflowReport();
		copyInto(copy);
		copy.element = element;
		copy.objectType = objectType;
		copy.chartType = chartType;
		copy.chartRenderer = chartRenderer;
		copy.sampleCount = sampleCount;
		copy.fieldSelector = fieldSelector;
		copy.showOthers = showOthers;
		copy.viewType = viewType;
		copy.pattern = pattern;
		copy.subnet = subnet;
		copy.subnetSet = subnetSet;
		copy.device = device;
		copy.index = index;
		copy.endUser = endUser;
		copy.endUserDomain = endUserDomain;
		copy.exporterTagId = exporterTagId;
		copy.tagName = tagName;
		copy.exporterUntagged = exporterUntagged;
		copy.nodeType = nodeType;
		copy.view = view;
		copy.nodeFirstId = nodeFirstId;
		copy.nodeSecondId = nodeSecondId;
		copy.compare = compare;
		copy.patternsTab = patternsTab;
		copy.steppedGraph = steppedGraph;
		copy.trafficType = trafficType;
		return copy;
	}
}
