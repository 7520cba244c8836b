package rs.zendenix.icmynet.model.filter;

import java.util.Objects;

/**
 * Stand-in for the host platform's single comparison: an operation (such as
 * NUMBER_GREATER_THAN) on a field with one or two parameters. A bean: the persistence layer
 * copies a stored condition through its properties.
 */
public class SimpleCriterion extends Criterion {

	private static final long serialVersionUID = 1L;

	private String op;
	private String fieldName;
	private String fieldParam1;
	private String fieldParam2;

	public SimpleCriterion() {
	}

	public SimpleCriterion(String op, String fieldName, String fieldParam1) {
		this(op, fieldName, fieldParam1, null);
	}

	public SimpleCriterion(String op, String fieldName, String fieldParam1, String fieldParam2) {
		this.op = op;
		this.fieldName = fieldName;
		this.fieldParam1 = fieldParam1;
		this.fieldParam2 = fieldParam2;
	}

	@Override
	public boolean isComposite() {
		return false;
	}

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

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleCriterion)) {
			return false;
		}
		SimpleCriterion other = (SimpleCriterion) obj;
		return Objects.equals(op, other.op) && Objects.equals(fieldName, other.fieldName)
				&& Objects.equals(fieldParam1, other.fieldParam1) && Objects.equals(fieldParam2, other.fieldParam2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(op, fieldName, fieldParam1, fieldParam2);
	}

	@Override
	public String toString() {
		return fieldName + " " + op + " " + fieldParam1 + (fieldParam2 != null ? " " + fieldParam2 : "");
	}
}
