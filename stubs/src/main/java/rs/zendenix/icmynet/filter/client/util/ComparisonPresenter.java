package rs.zendenix.icmynet.filter.client.util;

import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;

/**
 * Stand-in for the host platform's shown name of a comparison.
 */
public final class ComparisonPresenter {

	private ComparisonPresenter() {
	}

	public static String getDisplayName(Comparison comparison) {
		return comparison.getDisplayName();
	}
}
