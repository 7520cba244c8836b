/*
 * Renders a port number from a flow field, adding a service name or the bare number and a service
 * description from the shared service cache, compares ports numerically and filters through a
 * source/destination port filter.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.SrcDstPortFilter;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;

public class PortInterpreter extends BasicInterpreter {

	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow fiv, boolean names, boolean tooltips) {
		if (field == null) {
			return new InterpreterValue("-");
		}

		// A null field gives "-" and an unreadable value gives "err", so later steps can rely on a
		// real port number.
		Integer port = field.getValueAsInteger();
		if (port == null) {
			return new InterpreterValue("err");
		}

		InterpreterValue iv = new InterpreterValue();
		iv.setValue(port.toString());
		if (names) {
			// The display value falls back to the port number itself when the cache knows no name
			// for it.
			iv.setDisplayValue(ServiceCache.getInstance().getService(port).toNameOrPortNumber());
		}

		if (tooltips) {
			iv.setTooltip("Port - " + port + "; " + ServiceCache.getInstance().getDescription(port));
		}

		return iv;
	}

	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		// Values are compared as Long although getValue reads them as Integer; both fields must be
		// readable, or compareTo throws.
		Long v1 = field1.getValueAsLong();
		Long v2 = field2.getValueAsLong();

		return v1.compareTo(v2);
	}

	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		// Unlike the number filter, this one also receives the bidirectional flag.
		return new SrcDstPortFilter(condition, type, bidirectional);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.NUMBERS;
	}
}
