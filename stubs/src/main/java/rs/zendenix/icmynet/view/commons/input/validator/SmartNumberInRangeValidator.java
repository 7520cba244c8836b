package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Stand-in for the host platform's check of a list of numbers and ranges ("1, 5-7") in a range;
 * an empty input passes.
 */
public class SmartNumberInRangeValidator implements ValueValidator {

	private final NumberInRangeValidator number;

	public SmartNumberInRangeValidator(long min, long max) {
		number = new NumberInRangeValidator(min, max);
	}

	@Override
	public String validate(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		for (String part : value.split(",")) {
			String[] bounds = part.split("-", -1);
			if (bounds.length > 2) {
				return "Not a number or range: " + part.trim();
			}
			for (String bound : bounds) {
				String error = number.validate(bound);
				if (error != null) {
					return error;
				}
			}
		}
		return null;
	}
}
