package rs.zendenix.icmynet.filter.client.util;

import java.util.Map;

import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;

/**
 * Stand-in for the host platform's text of a condition: field names by the given shown names,
 * comparisons by their signs, values in quotes, parts joined by their operator.
 */
public final class CriterionPresenter {

	private CriterionPresenter() {
	}

	public static String getDisplayName(Map<String, String> fieldNames, Criterion criterion) {
		if (criterion == null) {
			return null;
		}
		if (criterion instanceof CompositeCriterion) {
			CompositeCriterion composite = (CompositeCriterion) criterion;
			StringBuilder text = new StringBuilder();
			for (Criterion part : composite.getCriteria()) {
				if (text.length() > 0) {
					text.append(' ').append(composite.getOperator()).append(' ');
				}
				String partText = getDisplayName(fieldNames, part);
				text.append(part instanceof CompositeCriterion ? "(" + partText + ")" : partText);
			}
			return text.toString();
		}
		SimpleCriterion simple = (SimpleCriterion) criterion;
		String field = fieldNames.containsKey(simple.getFieldName()) ? fieldNames.get(simple.getFieldName()) : simple.getFieldName();
		Comparison comparison = Comparison.getComparison(simple.getOp());
		String text = field + " " + (comparison == null ? simple.getOp() : comparison.getDisplayName()) + " \"" + simple.getFieldParam1() + "\"";
		return simple.getFieldParam2() == null ? text : text + " \"" + simple.getFieldParam2() + "\"";
	}
}
