package rs.zendenix.icmynet.flow.client.ui.rawdata.filter;

/**
 * This enum describe which value types of the filters are in view.
 */
public enum FilterType {

	/**
	 * NUMBERS is the only type that uses maxValue.
	 */
	NUMBERS,
	IP_ADDRESS,
	TCP_FLAGS
}
