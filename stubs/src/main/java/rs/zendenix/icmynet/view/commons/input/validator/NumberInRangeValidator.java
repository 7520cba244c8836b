package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Stand-in for the host platform's check that an input is a whole number in a range.
 */
public class NumberInRangeValidator implements ValueValidator {

	private final long min;
	private final long max;

	public NumberInRangeValidator(long min, long max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String validate(String value) {
		try {
			long number = Long.parseLong(value.trim());
			if (number >= min && number <= max) {
				return null;
			}
		} catch (RuntimeException e) {
			// not a number
		}
		return "Not a number from " + min + " to " + max + ": " + value;
	}
}
