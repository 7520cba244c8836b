/*
 * Validates one numeric filter term and keeps nothing: a range "a-b", a comparison "<a", "<=a",
 * ">a", ">=a", or a single value, with failures reported as NumberFormatException. Both
 * constructors test the forms in the same order and return at the first operator found; the second
 * also caps every parsed bound at maxValue.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.filter;

public class NumberRange {
	
	public NumberRange(String range) throws NumberFormatException {
		// "-" is tested first, so a negative number such as "-5" splits into "" and "5"; the empty
		// start fails to parse, and negatives are rejected.
		if(range.contains("-")) {
			String[] boundaries = range.split("-");
			// split drops trailing empty strings, so "5-" gives one part and "1-2-3" gives three;
			// both are rejected here.
			if(boundaries.length != 2) {
				throw new NumberFormatException("Number range string should be 'a-b'");
			}
			// integer bounds
			long start = Long.parseLong(boundaries[0]);
			long end = Long.parseLong(boundaries[1]);
			if(start > end) {
				throw new NumberFormatException("First number in range must be smaller then second.");
			}
			return;
		}
		// "<=" must be tested before "<": otherwise "<=5" would split on "<" into "" and "=5", and
		// "=5" does not parse.
		if(range.contains("<=")) {
			String[] boundaries = range.split("<=");
			// A bare "<=" splits to fewer than two elements and is rejected; "a<=b" passes because only the
			// part after the operator is parsed.
			if(boundaries.length < 2) {
				throw new NumberFormatException("Number range string should be '<= a'");
			}
			// integer bounds
			Long.parseLong(boundaries[1]);
			return;
		}
		if(range.contains("<")) {
			String[] boundaries = range.split("<");
			// "5<" splits to a single part and is rejected, while "<5" gives "" and "5" and
			// passes.
			if(boundaries.length < 2) {
				throw new NumberFormatException("Number range string should be '< a'");
			}
			// integer bounds
			Long.parseLong(boundaries[1]);
			return;
		}
		// Same ordering as above: ">=" is tested before ">".
		if(range.contains(">=")) {
			String[] boundaries = range.split(">=");
			if(boundaries.length < 2) {
				throw new NumberFormatException("Number range string should be '>= a'");
			}
			// integer bounds
			Long.parseLong(boundaries[1]);
			return;
		}
		if(range.contains(">")) {
			String[] boundaries = range.split(">");
			if(boundaries.length < 2) {
				throw new NumberFormatException("Number range string should be '> a'");
			}
			// integer bounds
			Long.parseLong(boundaries[1]);
			return;
		}
		// single value
		Long.parseLong(range);
	}
	
	/**
	 * NumbersCheck calls this only with a non-null maxValue; the bound is inclusive, so a value
	 * equal to maxValue passes.
	 */
	public NumberRange(String range, Long maxValue) throws NumberFormatException {
		if(range.contains("-")) {
			String[] boundaries = range.split("-");
			if(boundaries.length != 2) {
				throw new NumberFormatException("Number range string should be 'a-b'");
			}
			// integer bounds
			long start = Long.parseLong(boundaries[0]);
			// The start is checked against the cap before the end is parsed, so "70000-x" with
			// maxValue 65535 reports the cap rather than a parse error.
			if(start > maxValue) {
				throw new NumberFormatException("Value must smaller then " + maxValue);
			}
			long end = Long.parseLong(boundaries[1]);
			if(end > maxValue) {
				throw new NumberFormatException("Value must smaller then " + maxValue);
			}
			if(start > end) {
				throw new NumberFormatException("First number in range must be smaller then second.");
			}
			return;
		}
		if(range.contains("<=")) {
			String[] boundaries = range.split("<=");
			if(boundaries.length < 2) {
				throw new NumberFormatException("Number range string should be '<= a'");
			}
			long value = Long.parseLong(boundaries[1]);
			if(value > maxValue) {
				throw new NumberFormatException("Value must smaller then " + maxValue);
			}
			return;
		}
		if(range.contains("<")) {
			String[] boundaries = range.split("<");
			if(boundaries.length < 2) {
				throw new NumberFormatException("Number range string should be '< a'");
			}
			// integer bounds
			long value = Long.parseLong(boundaries[1]);
			if(value > maxValue) {
				throw new NumberFormatException("Value must smaller then " + maxValue);
			}
			return;
		}
		if(range.contains(">=")) {
			String[] boundaries = range.split(">=");
			if(boundaries.length < 2) {
				throw new NumberFormatException("Number range string should be '>= a'");
			}
			// integer bounds
			long value = Long.parseLong(boundaries[1]);
			if(value > maxValue) {
				throw new NumberFormatException("Value must smaller then " + maxValue);
			}
			return;
		}
		if(range.contains(">")) {
			String[] boundaries = range.split(">");
			if(boundaries.length < 2) {
				throw new NumberFormatException("Number range string should be '> a'");
			}
			// integer bounds
			long value = Long.parseLong(boundaries[1]);
			if(value > maxValue) {
				throw new NumberFormatException("Value must smaller then " + maxValue);
			}
			return;
		}
		// With maxValue 255, "255" passes and "256" throws.
		Long value = Long.parseLong(range);
		if(value > maxValue) {
			throw new NumberFormatException("Value must smaller then " + maxValue);
		}
	}
	
}
