package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Stand-in for the host platform's check that an input is a number.
 */
public class IsNumberValidator implements ValueValidator {

	@Override
	public String validate(String value) {
		try {
			Double.parseDouble(value.trim());
			return null;
		} catch (RuntimeException e) {
			return "Not a number: " + value;
		}
	}
}
