package rs.zendenix.icmynet.view.commons.input.validator;

import com.google.gwt.regexp.shared.RegExp;

/**
 * Stand-in for the host platform's check of a host name or an IP address.
 */
public class HostnameValidator implements ValueValidator {

	private static final RegExp NAME = RegExp.compile("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$");

	@Override
	public String validate(String value) {
		if (value != null && (NAME.test(value.trim()) || new IPAddressValidator().validate(value) == null)) {
			return null;
		}
		return "Not a host name: " + value;
	}
}
