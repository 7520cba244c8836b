/*
 * Lazily built singleton that turns a FilterType and a condition string into the matching check;
 * building the check is the validation, so a bad condition surfaces as that constructor's
 * exception.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.filter;

public class FilterCheckFactory {
	
	private static FilterCheckFactory instance = null;
	
	public static FilterCheckFactory getFilterFactory() {
		if(instance == null) {
			instance = new FilterCheckFactory();
		}
		return instance;
	}
	
	/**
	 * maxValue is used only for NUMBERS, where null means no upper bound.
	 */
	public Object getFilter(FilterType type, String condition, Long maxValue) {
		switch(type) {
		case NUMBERS:
			return new NumbersCheck(condition, maxValue);
		case IP_ADDRESS:
			return new IPAddressCheck(condition);
		case TCP_FLAGS:
			return new TCPFlagsCheck(condition);
		default:
			return null;
		}
	}

}
