package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Stand-in for the host platform's check that an input is a number above zero, refused with the
 * given text.
 */
public class PositiveDoubleNumberValidator implements ValueValidator {

	private final String message;

	public PositiveDoubleNumberValidator(String message) {
		this.message = message;
	}

	@Override
	public String validate(String value) {
		try {
			return Double.parseDouble(value.trim()) > 0 ? null : message;
		} catch (RuntimeException e) {
			return message;
		}
	}
}
