package rs.zendenix.icmynet.model.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the host platform's XML form of the module's configuration: a filter condition, either one comparison (op, field, parameters) or its criteria joined by an operator.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CriterionNode {

	private String op;
	private String fieldName;
	private String fieldParam1;
	private String fieldParam2;
	private String operator;
	@XmlElement(name = "criterion")
	private List<CriterionNode> criteria;

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldParam1() {
		return fieldParam1;
	}

	public void setFieldParam1(String fieldParam1) {
		this.fieldParam1 = fieldParam1;
	}

	public String getFieldParam2() {
		return fieldParam2;
	}

	public void setFieldParam2(String fieldParam2) {
		this.fieldParam2 = fieldParam2;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public List<CriterionNode> getCriteria() {
		return criteria;
	}

	public void setCriteria(List<CriterionNode> criteria) {
		this.criteria = criteria;
	}
}
