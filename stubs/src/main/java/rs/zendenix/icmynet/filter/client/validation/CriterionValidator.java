package rs.zendenix.icmynet.filter.client.validation;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;

/**
 * Stand-in for the host platform's rules of a filter builder: each single comparison is checked
 * by the rules of its field.
 */
public class CriterionValidator {

	private final List<Rule> rules = new ArrayList<Rule>();

	public void addRule(Rule rule) {
		rules.add(rule);
	}

	public void validate(Criterion criterion) throws ValidationException {
		if (criterion instanceof CompositeCriterion) {
			for (Criterion part : ((CompositeCriterion) criterion).getCriteria()) {
				validate(part);
			}
		} else if (criterion != null) {
			for (Rule rule : rules) {
				if (rule.appliesTo(((SimpleCriterion) criterion).getFieldName())) {
					rule.validate((SimpleCriterion) criterion);
				}
			}
		}
	}
}
