/*
 * Shows a counter field as its decimal value plus a display text grouped in thousands with commas.
 * Joining two counters adds them, and flows are ordered by numeric value.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import java.util.LinkedList;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.utility.server.BytesUtil;

public class CounterInterpreter extends FieldInterpreter {
	
	/**
	 * Grouping peels off value % 1000 into segments, least significant first, then writes them
	 * back starting from the most significant. For example, 1234567 gives the segments 567, 234
	 * and 1, and the display "1,234,567".
	 */
	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		if (field == null || field.getValue() == null) {
			return new InterpreterValue("-");
		}
		InterpreterValue iv = new InterpreterValue();
		StringBuffer result = new StringBuffer("");
		Long value = field.getValueAsLong();
		iv.setValue(value.toString());
		LinkedList<Long> segments = new LinkedList<Long>();
		while (value > 0) {
			long mod = value % 1000;
			value = value / 1000;
			segments.add(mod);
		}
		// Reached only for zero or negative values, where the loop never ran. The value is
		// unchanged, so 0 shows as "0" and a negative value shows without grouping.
		if (segments.isEmpty()) {
			result.append(value);
		}
		for (int i = 0; i < segments.size(); i++) {
			long segment = segments.get(segments.size() - 1 - i);
			// Every segment after the first is padded to three digits, so 1005 shows as "1,005"
			// rather than "1,5".
			if (i > 0 && segment < 10) {
				result.append("00");
			} else if (i > 0 && segment < 100) {
				result.append("0");
			}
			result.append(segments.get(segments.size() - 1 - i));
			if (i < segments.size() - 1) {
				result.append(",");
			}
		}
		iv.setDisplayValue(result.toString());
		return iv;
	}

	/**
	 * Joining means summing: two fields of the same type yield a new field that holds the sum,
	 * encoded by BytesUtil.longToBytes. Fields of different types do not join.
	 */
	@Override
	public CFlowField join(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		if (field1 == null || field2 == null) {
			return null;
		}
		if (field1.getType() != field2.getType()) {
			return null;
		}
		Long v1 = field1.getValueAsLong();
		Long v2 = field2.getValueAsLong();
		return new CFlowField(field1.getType(), BytesUtil.longToBytes(v1 + v2));
	}
	
	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		Long v1 = field1.getValueAsLong();
		Long v2 = field2.getValueAsLong();
		return v1.compareTo(v2);
	}
	
	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return null;
	}
	
	@Override
	public FilterType getFilterType() {
		return null;
	}
	
}
