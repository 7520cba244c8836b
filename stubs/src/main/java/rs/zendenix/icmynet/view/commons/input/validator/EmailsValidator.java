package rs.zendenix.icmynet.view.commons.input.validator;

import com.google.gwt.regexp.shared.RegExp;

/**
 * Stand-in for the host platform's check of a list of e-mail addresses separated by commas,
 * semicolons or spaces.
 */
public class EmailsValidator implements ValueValidator {

	private static final RegExp EMAIL = RegExp.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	@Override
	public String validate(String value) {
		if (value == null) {
			return null;
		}
		for (String address : value.split("[,;\\s]+")) {
			if (!address.isEmpty() && !EMAIL.test(address)) {
				return "Not an e-mail address: " + address;
			}
		}
		return null;
	}
}
