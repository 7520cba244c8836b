/*
 * Base for columns holding an IP address that a flow may carry as either an IPv4 or an IPv6 field,
 * with subclasses naming the two field types. Display, joining and ordering read both fields from
 * the flow itself and ignore the field arguments. Each of them prefers IPv4 when it is present.
 * attachWhoIsAndDnsData lets subclasses add whois and local name data to an address being shown.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;
import rs.zendenix.icmynet.manager.multilog.LocalAddressManager;
import rs.zendenix.icmynet.manager.whois.WhoisCache;

public abstract class IPAddressInterpreter extends FieldInterpreter {
	
	/**
	 * Subclasses return the CFlowType to look up for each address family.
	 */
	public abstract CFlowType getIPv4Type();
	public abstract CFlowType getIPv6Type();

	/**
	 * Joins only when both flows carry the IPv4 field, or failing that both carry the IPv6 field,
	 * and the two addresses are equal; the first flow's field is returned. A flow with only IPv4
	 * paired with a flow with only IPv6 does not join.
	 */
	@Override
	public CFlowField join(CFlowField field1, CFlowField field2,
			TinyFlow flow1, TinyFlow flow2) {
		CFlowField field1_ipv4 = flow1.createCFlowField(getIPv4Type().type());
		CFlowField field2_ipv4 = flow2.createCFlowField(getIPv4Type().type());
		CFlowField field1_ipv6 = flow1.createCFlowField(getIPv6Type().type());
		CFlowField field2_ipv6 = flow2.createCFlowField(getIPv6Type().type());
		if (field1_ipv4 != null && field2_ipv4 != null) {
			IPAddress addr1 = IPAddressFactory.createAddress(field1_ipv4.getValue());
			IPAddress addr2 = IPAddressFactory.createAddress(field2_ipv4.getValue());
			if (addr1.equals(addr2)) {
				return field1_ipv4;
			}
			return null;
		} else if (field1_ipv6 != null && field2_ipv6 != null) {
			IPAddress addr1 = IPAddressFactory.createAddress(field1_ipv6.getValue());
			IPAddress addr2 = IPAddressFactory.createAddress(field2_ipv6.getValue());
			if (addr1.equals(addr2)) {
				return field1_ipv6;
			}
			return null;
		}
		return null;
	}

	/**
	 * Any text after "/" in the address's string form is dropped, so the value holds the bare
	 * address.
	 */
	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		CFlowField ipv4 = flow.createCFlowField(getIPv4Type().type());
		CFlowField ipv6 = flow.createCFlowField(getIPv6Type().type());
		IPAddress address = null;
		if (ipv4 != null) {
			address = IPAddressFactory.createAddress(ipv4.getValue());
		} else if (ipv6 != null) {
			address = IPAddressFactory.createAddress(ipv6.getValue());
		}
		if (address == null) {
			return new InterpreterValue("-");
		}
		InterpreterValue iv = new InterpreterValue();
		String text = address.toString();
		if (text.contains("/")) {
			text = text.substring(0, text.indexOf("/"));
		}
		iv.setValue(text);
		return iv;
	}

	/**
	 * Each flow's address is chosen on its own, IPv4 first, so one flow may supply an IPv4 address
	 * and the other an IPv6 address to compareTo.
	 */
	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1,
			TinyFlow flow2) {
		IPAddress addr1 = null;
		if (flow1.createCFlowField(getIPv4Type().type()) != null) {
			addr1 = IPAddressFactory.createAddress(
					flow1.get(getIPv4Type().type()));
		} else if (flow1.createCFlowField(getIPv6Type().type()) != null) {
			addr1 = IPAddressFactory.createAddress(
					flow1.get(getIPv6Type().type()));
		}
		IPAddress addr2 = null;
		if (flow2.createCFlowField(getIPv4Type().type()) != null) {
			addr2 = IPAddressFactory.createAddress(
					flow2.get(getIPv4Type().type()));
		} else if (flow2.createCFlowField(getIPv6Type().type()) != null) {
			addr2 = IPAddressFactory.createAddress(
					flow2.get(getIPv6Type().type()));
		}
		// Flows with no address sort before flows that have one; two such flows compare as equal.
		if (addr1 == null || addr2 == null) {
			return addr1 == null ? (addr2 == null ? 0 : -1) : 1;
		}
		return addr1.compareTo(addr2);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.IP_ADDRESS;
	}
	
	/**
	 * Parses the displayed value back into an address, then attaches the whois response and the
	 * local display name for it. If parsing throws IllegalArgumentException, the value is left
	 * unchanged.
	 */
	protected void attachWhoIsAndDnsData(InterpreterValue iv) {
		try {
			IPAddress ip = IPAddressFactory.createAddress(iv.getValue());
			iv.setWhoisResponse(WhoisCache.getInstance().get(ip));
			iv.setDisplayValue(LocalAddressManager.get().peek(ip));
		} catch (IllegalArgumentException ex) {
			//ignore, do nothing
		}
	}

}
