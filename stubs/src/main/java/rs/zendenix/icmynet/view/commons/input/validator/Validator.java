package rs.zendenix.icmynet.view.commons.input.validator;

import rs.zendenix.icmynet.view.commons.input.InvalidInputException;

/**
 * Stand-in for the host platform's check of an input's text.
 */
public interface Validator {

	void validate(String value) throws InvalidInputException;
}
