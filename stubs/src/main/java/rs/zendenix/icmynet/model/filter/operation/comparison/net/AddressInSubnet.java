package rs.zendenix.icmynet.model.filter.operation.comparison.net;

import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;

/**
 * Stand-in for the host platform's comparison of an address with a subnet.
 */
public class AddressInSubnet extends Comparison {

	private static final long serialVersionUID = 1L;

	private static final AddressInSubnet INSTANCE = new AddressInSubnet();

	public AddressInSubnet() {
		super("ADDRESS_IN_SUBNET", "in subnet", 1);
	}

	public static AddressInSubnet get() {
		return INSTANCE;
	}
}
