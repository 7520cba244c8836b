package rs.zendenix.icmynet.view.commons.input.validation;

import rs.zendenix.icmynet.view.commons.input.InvalidInputException;

/**
 * Stand-in for the host platform's input that can check itself.
 */
public interface IsValidatable {

	void validate() throws InvalidInputException;
}
