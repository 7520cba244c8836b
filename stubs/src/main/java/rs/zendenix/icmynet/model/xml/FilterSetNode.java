package rs.zendenix.icmynet.model.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the host platform's XML form of the module's configuration: the collector's filter rules, in order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FilterSetNode {

	private String serviceName;
	@XmlElement(name = "action")
	private List<FilterActionNode> actions;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public List<FilterActionNode> getActions() {
		return actions;
	}

	public void setActions(List<FilterActionNode> actions) {
		this.actions = actions;
	}
}
