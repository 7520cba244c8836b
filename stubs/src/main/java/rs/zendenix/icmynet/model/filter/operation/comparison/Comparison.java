package rs.zendenix.icmynet.model.filter.operation.comparison;

import java.io.Serializable;

import rs.zendenix.icmynet.model.filter.operation.comparison.net.AddressEquals;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.AddressInSubnet;

/**
 * Stand-in for the host platform's comparisons of conditions, known by their tags: the five
 * number comparisons and the two address ones.
 */
public class Comparison implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Comparison[] ALL = { new Comparison("NUMBER_GREATER_THAN", ">", 1),
			new Comparison("NUMBER_GREATER_THAN_OR_EQUAL", ">=", 1), new Comparison("NUMBER_LESS_THAN", "<", 1),
			new Comparison("NUMBER_LESS_THAN_OR_EQUAL", "<=", 1), new Comparison("NUMBER_EQUALS", "=", 1), new AddressEquals(),
			new AddressInSubnet() };

	public String TAG;
	private String displayName;
	private int numberOfRequiredParameters;

	protected Comparison() {
	}

	protected Comparison(String tag, String displayName, int numberOfRequiredParameters) {
		this.TAG = tag;
		this.displayName = displayName;
		this.numberOfRequiredParameters = numberOfRequiredParameters;
	}

	/** The comparison of the tag, or null for an unknown one. */
	public static Comparison getComparison(String tag) {
		for (Comparison comparison : ALL) {
			if (comparison.TAG.equals(tag)) {
				return comparison;
			}
		}
		return null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getNumberOfRequiredParameters() {
		return numberOfRequiredParameters;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Comparison && TAG.equals(((Comparison) obj).TAG);
	}

	@Override
	public int hashCode() {
		return TAG.hashCode();
	}
}
