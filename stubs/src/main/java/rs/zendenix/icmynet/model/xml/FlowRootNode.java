package rs.zendenix.icmynet.model.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the host platform's XML form of the module's configuration: the whole file.
 */
@XmlRootElement(name = "flowConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class FlowRootNode {

	@XmlElementWrapper(name = "patterns")
	@XmlElement(name = "pattern")
	private List<PatternNode> patternList;
	@XmlElementWrapper(name = "subnets")
	@XmlElement(name = "subnet")
	private List<SubnetNode> subnetList;
	@XmlElementWrapper(name = "subnetSets")
	@XmlElement(name = "subnetSet")
	private List<SubnetSetNode> subnetSetList;
	@XmlElementWrapper(name = "defaultConfigurations")
	@XmlElement(name = "defaultConfiguration")
	private List<DefaultConfigNode> defaultConfigList;
	@XmlElementWrapper(name = "counterConfigurations")
	@XmlElement(name = "counterConfiguration")
	private List<CounterConfigNode> counterConfigList;
	@XmlElementWrapper(name = "alarms")
	@XmlElement(name = "alarm")
	private List<AlarmNode> alarmList;
	private FilterSetNode filterSet;
	@XmlElementWrapper(name = "exporterSampleRatios")
	@XmlElement(name = "exporterSampleRatio")
	private List<ExporterSampleRatioNode> exporterSampleRatioList;
	@XmlElementWrapper(name = "configuration")
	@XmlElement(name = "property")
	private List<ConfigurationNode> configurationList;
	@XmlElementWrapper(name = "users")
	@XmlElement(name = "user")
	private List<UserNode> userList;

	public List<PatternNode> getPatternList() {
		return patternList;
	}

	public void setPatternList(List<PatternNode> patternList) {
		this.patternList = patternList;
	}

	public List<SubnetNode> getSubnetList() {
		return subnetList;
	}

	public void setSubnetList(List<SubnetNode> subnetList) {
		this.subnetList = subnetList;
	}

	public List<SubnetSetNode> getSubnetSetList() {
		return subnetSetList;
	}

	public void setSubnetSetList(List<SubnetSetNode> subnetSetList) {
		this.subnetSetList = subnetSetList;
	}

	public List<DefaultConfigNode> getDefaultConfigList() {
		return defaultConfigList;
	}

	public void setDefaultConfigList(List<DefaultConfigNode> defaultConfigList) {
		this.defaultConfigList = defaultConfigList;
	}

	public List<CounterConfigNode> getCounterConfigList() {
		return counterConfigList;
	}

	public void setCounterConfigList(List<CounterConfigNode> counterConfigList) {
		this.counterConfigList = counterConfigList;
	}

	public List<AlarmNode> getAlarmList() {
		return alarmList;
	}

	public void setAlarmList(List<AlarmNode> alarmList) {
		this.alarmList = alarmList;
	}

	public FilterSetNode getFilterSet() {
		return filterSet;
	}

	public void setFilterSet(FilterSetNode filterSet) {
		this.filterSet = filterSet;
	}

	public List<ExporterSampleRatioNode> getExporterSampleRatioList() {
		return exporterSampleRatioList;
	}

	public void setExporterSampleRatioList(List<ExporterSampleRatioNode> exporterSampleRatioList) {
		this.exporterSampleRatioList = exporterSampleRatioList;
	}

	public List<ConfigurationNode> getConfigurationList() {
		return configurationList;
	}

	public void setConfigurationList(List<ConfigurationNode> configurationList) {
		this.configurationList = configurationList;
	}

	public List<UserNode> getUserList() {
		return userList;
	}

	public void setUserList(List<UserNode> userList) {
		this.userList = userList;
	}
}
