/*
 * Renders an IP protocol number from a flow field, adding a protocol name and description from the
 * shared protocol cache, compares protocol numbers as integers and filters them as plain numbers.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.NumbersFilter;
import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;

public class ProtocolInterpreter extends BasicInterpreter {

	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		if (field == null) {
			return new InterpreterValue("-");
		}

		// A null field gives "-" and an unreadable value gives "err", so later steps can rely on a
		// real protocol number.
		Integer protocol = field.getValueAsInteger();
		if (protocol == null) {
			return new InterpreterValue("err");
		}

		InterpreterValue iv = new InterpreterValue();
		iv.setValue(protocol.toString());
		if (names) {
			// The display value falls back to the number when the cache has no name for the
			// protocol.
			iv.setDisplayValue(ProtocolCache.getInstance().getProtocol(protocol).getNameOrPort());
		}
		if (tooltips) {
			iv.setTooltip("Protocol - " + protocol + "; " + ProtocolCache.getInstance().getDescription(protocol));
		}
		return iv;
	}

	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		// Both fields must be readable as integers, since a null value throws on compareTo.
		Integer v1 = field1.getValueAsInteger();
		Integer v2 = field2.getValueAsInteger();

		return v1.compareTo(v2);
	}

	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		// The bidirectional flag is ignored; the number filter gets the condition and the
		// inherited type.
		return new NumbersFilter(condition, type);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.NUMBERS;
	}
}
