/*
 * Decodes a one-byte TCP flags field into a string of flag letters, optionally with a tooltip
 * spelling out each flag, compares flag bytes as integers and filters through a TCP-flags filter.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.TCPFlagsFilter;

public class TCPFlagInterpreter extends BasicInterpreter {

	public TCPFlagInterpreter() {
	}

	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		if (field == null) {
			return new InterpreterValue("-");
		}

		// Anything other than exactly one byte is reported as "err".
		byte[] value = field.getValue();
		if (value.length != 1) {
			return new InterpreterValue("err");
		}

		// Masking turns the signed byte into an unsigned value from 0 to 255.
		int v = 0xFF & value[0];
		// A value of zero has no flags set and is shown as "none" instead of an empty string.
		if (v == 0) {
			return new InterpreterValue("none");
		}

		// Letters are appended from the highest checked bit to the lowest, so 0x12 gives "AS" and
		// 0x1B gives "APSF"; bits above 0x20 are ignored.
		StringBuffer flags = new StringBuffer("");
		if ((v & 0x20) != 0) {
			flags.append("U");
		}
		if ((v & 0x10) != 0) {
			flags.append("A");
		}
		if ((v & 0x08) != 0) {
			flags.append("P");
		}
		if ((v & 0x04) != 0) {
			flags.append("R");
		}
		if ((v & 0x02) != 0) {
			flags.append("S");
		}
		if ((v & 0x01) != 0) {
			flags.append("F");
		}

		InterpreterValue iv = new InterpreterValue();
		iv.setValue(flags.toString());
		// The tooltip lists the same bits in the same order, each name ending in "; ", so 0x12
		// gives "Ackgnowledge; Synchronize; ".
		if (tooltips) {
			StringBuffer detail = new StringBuffer("");
			if ((v & 0x20) != 0) {
				detail.append("Urgent; ");
			}
			if ((v & 0x10) != 0) {
				detail.append("Ackgnowledge; ");
			}
			if ((v & 0x08) != 0) {
				detail.append("Push; ");
			}
			if ((v & 0x04) != 0) {
				detail.append("Reset; ");
			}
			if ((v & 0x02) != 0) {
				detail.append("Synchronize; ");
			}
			if ((v & 0x01) != 0) {
				detail.append("Finish; ");
			}

			iv.setTooltip(detail.toString());
		}
		return iv;
	}

	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		// Fields are compared by integer value; both must be readable, or compareTo throws.
		Integer v1 = field1.getValueAsInteger();
		Integer v2 = field2.getValueAsInteger();
		return v1.compareTo(v2);
	}

	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return new TCPFlagsFilter(condition, type);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.TCP_FLAGS;
	}

}
