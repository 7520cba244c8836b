package rs.zendenix.icmynet.model.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the host platform's XML form of the module's configuration: one filter rule.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FilterActionNode {

	private String action;
	private CriterionNode criterion;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public CriterionNode getCriterion() {
		return criterion;
	}

	public void setCriterion(CriterionNode criterion) {
		this.criterion = criterion;
	}
}
