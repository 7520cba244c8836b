package rs.zendenix.icmynet.view.commons.input.validator;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;

/**
 * Stand-in for the host platform's check of an IPv4 or IPv6 address: a single address, a subnet
 * (address/prefix), or either (the default).
 */
public class IPAddressValidator implements ValueValidator {

	public enum ValidatorType {
		ANY, SINGLE_IP, SUBNET
	}

	private final ValidatorType type;

	public IPAddressValidator() {
		this(ValidatorType.ANY);
	}

	public IPAddressValidator(ValidatorType type) {
		this.type = type;
	}

	@Override
	public String validate(String value) {
		IPAddress address;
		try {
			address = IPAddressFactory.createAddress(value);
		} catch (IllegalArgumentException e) {
			return "Not an IP address: " + value;
		}
		if (address == null) {
			return "Not an IP address: " + value;
		}
		boolean single = value.indexOf('/') < 0;
		if (type == ValidatorType.SINGLE_IP && !single) {
			return "Not a single IP address: " + value;
		}
		if (type == ValidatorType.SUBNET && single) {
			return "Not a subnet (address/prefix): " + value;
		}
		return null;
	}
}
