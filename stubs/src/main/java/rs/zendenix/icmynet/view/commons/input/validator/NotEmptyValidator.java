package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Stand-in for the host platform's check that an input is not empty, refused with the given text.
 */
public class NotEmptyValidator implements ValueValidator {

	private final String message;

	public NotEmptyValidator() {
		this("This field must not be empty.");
	}

	public NotEmptyValidator(String message) {
		this.message = message;
	}

	@Override
	public String validate(String value) {
		return value == null || value.trim().isEmpty() ? message : null;
	}
}
