/*
 * Renders the type-of-service byte as a number, optionally with a tooltip that splits it into its
 * DSCP and IP precedence parts, compares values as integers and filters them as numbers.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.NumbersFilter;

public class TOSInterpreter extends BasicInterpreter {

	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		if (field == null) {
			return new InterpreterValue("-");
		}

		InterpreterValue iv = new InterpreterValue();
		Integer tos = field.getValueAsInteger();
		// A null value is reported as an error before it reaches the tooltip shifts.
		if (tos == null) {
			return new InterpreterValue("err");
		}
		iv.setValue(tos + "");
		if (tooltips) {
			// Shifting right by 2 keeps the upper six bits as the DSCP and shifting by 5 keeps the
			// upper three as precedence; for example 184 gives DSCP 46 and precedence 5.
			int dscpKey = tos >> 2;
			int precKey = tos >> 5;
			iv.setTooltip("[DSCP " + dscpKey + "], [IP Precedence " + precKey + "]");
		}
		return iv;
	}

	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		// Both fields must be readable as integers, since a null value throws on compareTo.
		Integer tos1 = field1.getValueAsInteger();
		Integer tos2 = field2.getValueAsInteger();
		return tos1.compareTo(tos2);
	}

	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return new NumbersFilter(condition, type);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.NUMBERS;
	}
}
