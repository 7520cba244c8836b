/*
 * Keeps CounterInterpreter's rendering, summing and ordering but makes the column filterable: it
 * reports the NUMBERS kind and builds a NumbersFilter for the column's type.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.NumbersFilter;

public class FilterableCounterInterpreter extends CounterInterpreter {
	
	@Override
	public FilterType getFilterType() {
		return FilterType.NUMBERS;
	}
	
	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return new NumbersFilter(condition, type);
	}
	
}
