package rs.zendenix.icmynet.model.filter.operation.comparison.net;

import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;

/**
 * Stand-in for the host platform's comparison of an address with one address.
 */
public class AddressEquals extends Comparison {

	private static final long serialVersionUID = 1L;

	private static final AddressEquals INSTANCE = new AddressEquals();

	public AddressEquals() {
		super("ADDRESS_EQUALS", "equals", 1);
	}

	public static AddressEquals get() {
		return INSTANCE;
	}
}
