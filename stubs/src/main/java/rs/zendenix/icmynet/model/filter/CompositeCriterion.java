package rs.zendenix.icmynet.model.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's composed condition: its criteria joined by one logical
 * operator (AND, OR, NAND). A bean: the persistence layer copies a stored condition through its
 * properties.
 */
public class CompositeCriterion extends Criterion {

	private static final long serialVersionUID = 1L;

	private String operator = "AND";
	private ArrayList<Criterion> criteria = new ArrayList<Criterion>();

	public CompositeCriterion() {
	}

	public CompositeCriterion(String operator) {
		this.operator = operator;
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	public void addCriterion(Criterion criterion) {
		criteria.add(criterion);
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public List<Criterion> getCriteria() {
		return criteria;
	}

	public void setCriteria(List<Criterion> criteria) {
		this.criteria = new ArrayList<Criterion>(criteria);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CompositeCriterion && operator.equals(((CompositeCriterion) obj).operator)
				&& criteria.equals(((CompositeCriterion) obj).criteria);
	}

	@Override
	public int hashCode() {
		return 31 * operator.hashCode() + criteria.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Criterion criterion : criteria) {
			if (text.length() > 0) {
				text.append(' ').append(operator).append(' ');
			}
			text.append(criterion.isComposite() ? "(" + criterion + ")" : criterion.toString());
		}
		return text.toString();
	}
}
