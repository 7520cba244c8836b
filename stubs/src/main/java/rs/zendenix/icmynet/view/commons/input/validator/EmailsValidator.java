package rs.zendenix.icmynet.view.commons.input.validator;

import com.google.gwt.regexp.shared.RegExp;

import rs.zendenix.icmynet.view.commons.input.InvalidInputException;

/**
 * Stand-in for the host platform's check of a list of e-mail addresses separated by commas,
 * semicolons or spaces.
 */
public class EmailsValidator implements Validator {

	private static final RegExp EMAIL = RegExp.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	@Override
	public void validate(String value) throws InvalidInputException {
		if (value == null) {
			return;
		}
		for (String address : value.split("[,;\\s]+")) {
			if (!address.isEmpty() && !EMAIL.test(address)) {
				throw new InvalidInputException("Not an e-mail address: " + address);
			}
		}
	}
}
