/*
 * Renders an autonomous-system number field as unsigned text, and can add a name from ASCache as
 * the display value and a description in the tooltip. The column is filtered as a number.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.NumbersFilter;
import rs.zendenix.icmynet.manager.mapping.cache.ASCache;

public class ASInterpreter extends BasicInterpreter {

	/**
	 * The raw value is the unsigned string from ASCache, so a number stored with its top bit set
	 * is not shown as negative. A null field becomes "-" and triggers no cache lookups.
	 */
	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow,
			boolean names, boolean tooltips) {
		if (field == null) {
			return new InterpreterValue("-");
		}
		Long as = field.getValueAsLong();
		String convertedAsNumber = ASCache.toUnsignedString(as);
		InterpreterValue iv = new InterpreterValue();
		iv.setValue(convertedAsNumber);
		if (names) {
			iv.setDisplayValue(ASCache.getInstance().getName(as));
		}
		if (tooltips) {
			iv.setTooltip("AS - " + convertedAsNumber + "; " + ASCache.getInstance().getDescription(as));
		}
		return iv;
	}

	/**
	 * Orders by the signed Long values read from the two fields; the flows are not consulted.
	 */
	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1,
			TinyFlow flow2) {
		Long as1 = field1.getValueAsLong();
		Long as2 = field2.getValueAsLong();
		return as1.compareTo(as2);
	}
	
	/**
	 * The NumbersFilter receives the column's type as set through FieldInterpreter.setType.
	 */
	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return new NumbersFilter(condition, type);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.NUMBERS;
	}
	
}
