/*
 * Validates a comma-separated list of addresses; each trimmed part goes to
 * IPAddressFactory.createAddress, and anything it throws leaves the constructor.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.filter;

import rs.zendenix.icmynet.common.address.IPAddressFactory;

public class IPAddressCheck {
	
	public IPAddressCheck(String condition) throws IllegalArgumentException {
		String[] conditions = condition.split(",");
		for(String single : conditions) {
			IPAddressFactory.createAddress(single.trim());
		}
	}

}
