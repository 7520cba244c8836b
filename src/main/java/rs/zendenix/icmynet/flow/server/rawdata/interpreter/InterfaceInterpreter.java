/*
 * Renders a numeric interface index from a flow field, resolves its name and description per
 * exporter through the shared interface cache, compares indexes numerically and filters them as
 * numbers.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.NumbersFilter;

public class InterfaceInterpreter extends BasicInterpreter {

	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		// A missing field shows "-", while a field present but not readable as a number shows
		// "err".
		if (field == null) {
			return new InterpreterValue("-");
		}

		Long number = field.getValueAsLong();
		if (number == null) {
			return new InterpreterValue("err");
		}

		InterpreterValue iv = new InterpreterValue();
		// The cache is keyed by exporter as well as by index, so the flow's exporter address is
		// resolved before any lookup.
		IPAddress exporter = IPAddressFactory.createAddress(flow.getExporterAddress());
		iv.setValue(number.toString());
		if (names) {
			iv.setDisplayValue(ExporterInterfaceCache.get().getInterfaceName(exporter, number));
		}
		if (tooltips) {
			iv.setTooltip("Interface - " + number + "; "
					+ ExporterInterfaceCache.get().getInterfaceDescription(exporter, number));
		}
		return iv;
	}

	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		// Both fields are expected to hold numeric values here, since a null would throw on
		// compareTo rather than map to "err".
		Long v1 = field1.getValueAsLong();
		Long v2 = field2.getValueAsLong();

		return v1.compareTo(v2);
	}

	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		// The bidirectional flag is not passed on; the filter gets only the condition and the
		// inherited type.
		return new NumbersFilter(condition, type);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.NUMBERS;
	}
}
