package rs.zendenix.icmynet.model.filter.config;

/**
 * Stand-in for the host platform's sets of comparisons (their tags) offered for a kind of field.
 */
public final class FilterConfig {

	public static final String[] addressOps = { "ADDRESS_EQUALS", "ADDRESS_IN_SUBNET" };

	public static final String[] allNumberOps = { "NUMBER_EQUALS", "NUMBER_GREATER_THAN", "NUMBER_GREATER_THAN_OR_EQUAL",
			"NUMBER_LESS_THAN", "NUMBER_LESS_THAN_OR_EQUAL" };

	private FilterConfig() {
	}
}
