package rs.zendenix.icmynet.model.filter;

/**
 * Stand-in for the host platform's field of the filter builder with the comparisons (their tags)
 * it allows.
 */
public class CriterionField extends Field {

	private static final long serialVersionUID = 1L;

	private String[] operations;

	protected CriterionField() {
	}

	public CriterionField(String identifier, String displayName, String[] operations) {
		super(identifier, displayName);
		this.operations = operations;
	}

	public String[] getOperations() {
		return operations;
	}
}
