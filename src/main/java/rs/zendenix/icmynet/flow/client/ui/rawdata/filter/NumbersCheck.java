package rs.zendenix.icmynet.flow.client.ui.rawdata.filter;

import java.util.ArrayList;

/**
 * This class check if last given filter condition is valid. 
 */
public class NumbersCheck {

	/**
	 * Checks a comma-separated condition such as "1-5, >10": spaces are removed, each part becomes
	 * a NumberRange, and the first bad part throws. An empty condition yields one empty part,
	 * which fails to parse.
	 */
	public NumbersCheck(String condition, Long maxValue) throws NumberFormatException {
		ArrayList<NumberRange> numbers = new ArrayList<NumberRange>();
		String[] conditions = condition.replace(" ", "").split(",");
		for(String single : conditions) {
			if(maxValue == null) {
				numbers.add(new NumberRange(single.trim()));
			} else {
				numbers.add(new NumberRange(single.trim(), maxValue));
			}
		}
	}
}
