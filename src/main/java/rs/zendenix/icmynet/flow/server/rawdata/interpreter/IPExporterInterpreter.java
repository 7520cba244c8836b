/*
 * Exporter-address column. Display and ordering use the address from flow.getExporterAddress(),
 * while joining compares the IPV4_EXP_ADDR fields. Device names and descriptions for display and
 * tooltips come from ExporterInterfaceCache.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.IPAddressFilter;

public class IPExporterInterpreter extends FieldInterpreter {
	
	@Override
	public CFlowField join(CFlowField field1, CFlowField field2,
			TinyFlow flow1, TinyFlow flow2) {
		// Joining compares the IPv4 exporter fields of the two flows; a flow without one does not join.
		CFlowField exporter1 = flow1.createCFlowField(CFlowType.IPV4_EXP_ADDR.type());
		CFlowField exporter2 = flow2.createCFlowField(CFlowType.IPV4_EXP_ADDR.type());
		if (exporter1 == null || exporter2 == null) {
			return null;
		}
		IPAddress addr1 = IPAddressFactory.createAddress(exporter1.getValue());
		IPAddress addr2 = IPAddressFactory.createAddress(exporter2.getValue());
		return addr1.equals(addr2) ? exporter1 : null;
	}

	/**
	 * The value is the address with any "/" suffix removed, while the tooltip uses the full string
	 * form. When names are requested, the device name becomes the display value.
	 */
	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		IPAddress exporter = IPAddressFactory.createAddress(flow.getExporterAddress());
		if (exporter == null) {
			return new InterpreterValue("-");
		}
		InterpreterValue iv = new InterpreterValue();
		String text = exporter.toString();
		if (text.contains("/")) {
			text = text.substring(0, text.indexOf("/"));
		}
		iv.setValue(text);
		if (names) {
			iv.setDisplayValue(ExporterInterfaceCache.get().getDeviceName(exporter));
		}
		if (tooltips) {
			iv.setTooltip("Exporter - " + exporter.toString() + "; " + ExporterInterfaceCache.get().getDeviceDescription(exporter));
		}
		return iv;
	}

	/**
	 * Orders by the exporter address rather than by the field arguments; two flows that both lack
	 * an address compare as equal.
	 */
	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		IPAddress exporter1 = IPAddressFactory.createAddress(flow1.getExporterAddress());
		IPAddress exporter2 = IPAddressFactory.createAddress(flow2.getExporterAddress());
		// A flow without an exporter address sorts first.
		if (exporter1 == null || exporter2 == null) {
			return exporter1 == exporter2 ? 0 : (exporter1 == null ? -1 : 1);
		}
		return exporter1.compareTo(exporter2);
	}

	/**
	 * Builds an IPAddressFilter on the column's type, with no secondary type.
	 */
	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return new IPAddressFilter(condition, type, null);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.IP_ADDRESS;
	}

}
