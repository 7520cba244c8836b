package rs.zendenix.icmynet.view.commons.input.validator;

import rs.zendenix.icmynet.view.commons.input.InvalidInputException;

/**
 * Stand-in for the host platform's check that an input is not empty.
 */
public class NotEmptyValidator implements Validator {

	@Override
	public void validate(String value) throws InvalidInputException {
		if (value == null || value.trim().isEmpty()) {
			throw new InvalidInputException("This field must not be empty.");
		}
	}
}
