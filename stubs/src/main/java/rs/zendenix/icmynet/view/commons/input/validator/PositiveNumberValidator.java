package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Stand-in for the host platform's check that an input is a whole number of zero or more.
 */
public class PositiveNumberValidator implements ValueValidator {

	@Override
	public String validate(String value) {
		return new NumberInRangeValidator(0, Long.MAX_VALUE).validate(value) == null ? null : "Not a positive whole number: " + value;
	}
}
