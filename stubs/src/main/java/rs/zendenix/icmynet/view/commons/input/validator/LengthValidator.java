package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Stand-in for the host platform's check of an input's length.
 */
public class LengthValidator implements ValueValidator {

	private final int min;
	private final int max;

	public LengthValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String validate(String value) {
		int length = value == null ? 0 : value.length();
		return length < min || length > max ? "The length must be from " + min + " to " + max + " characters." : null;
	}
}
