package rs.zendenix.icmynet.filter.client.validation;

import java.util.Arrays;
import java.util.List;

import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.model.filter.Validateable;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;

/**
 * Stand-in for the host platform's check of the conditions on some fields of the filter builder:
 * validateValue runs its validators on a value.
 */
public abstract class Rule {

	private final ValueValidator[] validators;
	private final List<String> fieldKeys;

	public Rule(ValueValidator[] validators, String... fieldKeys) {
		this.validators = validators;
		this.fieldKeys = Arrays.asList(fieldKeys);
	}

	public boolean appliesTo(String fieldKey) {
		return fieldKeys.contains(fieldKey);
	}

	protected void validateValue(String value) throws ValidationException {
		for (ValueValidator validator : validators) {
			String error = validator.validate(value);
			if (error != null) {
				throw new ValidationException(error);
			}
		}
	}

	public abstract boolean validate(Validateable validatable) throws ValidationException;
}
