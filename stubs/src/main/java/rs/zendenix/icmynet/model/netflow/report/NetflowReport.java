package rs.zendenix.icmynet.model.netflow.report;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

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
 * Stand-in for the host platform's scheduled report of a traffic view: the object (exporter or
 * interface, pattern, subnet, set, user, domain or tag), the view and how its chart is drawn.
 */
@Entity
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

	public void setElement(Element element) {
		this.element = element;
	}

	public void setObjectType(Type objectType) {
		this.objectType = objectType;
	}

	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}

	public void setChartRenderer(ChartRenderer chartRenderer) {
		this.chartRenderer = chartRenderer;
	}

	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}

	public void setFieldSelector(String fieldSelector) {
		this.fieldSelector = fieldSelector;
	}

	public void setShowOthers(boolean showOthers) {
		this.showOthers = showOthers;
	}

	public void setViewType(ViewInfo viewType) {
		this.viewType = viewType;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public void setSubnet(Subnet subnet) {
		this.subnet = subnet;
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

	public void setIndex(Integer index) {
		this.index = index;
	}

	public void setEndUser(EndUser endUser) {
		this.endUser = endUser;
	}

	public void setEndUserDomain(String endUserDomain) {
		this.endUserDomain = endUserDomain;
	}

	public void setExporterTagId(Long exporterTagId) {
		this.exporterTagId = exporterTagId;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setExporterUntagged(boolean exporterUntagged) {
		this.exporterUntagged = exporterUntagged;
	}
}
