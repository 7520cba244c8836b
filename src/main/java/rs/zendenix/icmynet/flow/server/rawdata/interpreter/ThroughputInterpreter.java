/*
 * Computes a flow's throughput from its start time, end time and input byte count, shows it scaled
 * to the largest fitting unit with one decimal digit, and sorts flows by that rate. Start and end
 * times are looked up from several field types in a fixed order of preference, and the field
 * argument passed in is not used. Joining yields no field, so throughput is never carried into a
 * merged flow.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import java.text.DecimalFormat;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;

public class ThroughputInterpreter extends BasicInterpreter {

	/**
	 * Each step up this array is a factor of 1000, matching the division loop in getValue.
	 */
	private static final String[] units = new String[] { " bps", " Kbps", " Mbps", " Gbps", " Tbps" };

	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		CFlowField startField = getStartField(flow);
		CFlowField endField = getEndField(flow);
		// Only input bytes are counted toward the rate.
		CFlowField byteField = flow.createCFlowField(CFlowType.IN_BYTES.type());

		if (startField == null || endField == null || byteField == null) {
			return new InterpreterValue("-");
		}

		// Start and end of different lengths are treated as not comparable, so no rate is shown.
		if (startField.getLength() != endField.getLength()) {
			return new InterpreterValue("-");
		}

		double bps = getBps(startField.getValueAsLong(), endField.getValueAsLong(), byteField.getValueAsLong());
		// A negative rate covers both zero duration, flagged by getBps as -1, and an end time
		// before the start.
		if (bps < 0) {
			return new InterpreterValue("-");
		}

		InterpreterValue iv = new InterpreterValue();
		int unitIndex = 0;
		// Dividing by 1000 moves up one unit each time; for example 2,500,000 bps becomes 2500
		// Kbps, then 2.5 Mbps.
		while (bps > 1000 && unitIndex < units.length) {
			bps /= 1000;
			unitIndex++;
		}

		DecimalFormat oneDecimalDigit = new DecimalFormat("#0.0");
		String decimal = oneDecimalDigit.format(bps);
		iv.setValue(decimal + units[unitIndex]);
		return iv;
	}

	@Override
	public CFlowField join(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		// Throughput is derived from other fields, so no joined field is produced.
		return null;
	}

	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		CFlowField startField1 = getStartField(flow1);
		CFlowField endField1 = getEndField(flow1);
		CFlowField byteField1 = flow1.createCFlowField(CFlowType.IN_BYTES.type());
		CFlowField startField2 = getStartField(flow2);
		CFlowField endField2 = getEndField(flow2);
		CFlowField byteField2 = flow2.createCFlowField(CFlowType.IN_BYTES.type());

		// A flow missing any input has no rate, like one with zero duration.
		double bps1 = startField1 == null || endField1 == null || byteField1 == null ? -1
				: getBps(startField1.getValueAsLong(), endField1.getValueAsLong(), byteField1.getValueAsLong());
		double bps2 = startField2 == null || endField2 == null || byteField2 == null ? -1
				: getBps(startField2.getValueAsLong(), endField2.getValueAsLong(), byteField2.getValueAsLong());
		// A flow with no rate sorts before any valid rate.
		if (bps1 < 0) {
			// Two flows without a rate tie with each other.
			return bps2 < 0 ? 0 : -1;
		}
		if (bps2 < 0) {
			return 1;
		}
		return bps1 < bps2 ? -1 : (bps1 == bps2 ? 0 : 1);
	}

	private double getBps(final Long flowStart, final Long flowEnd, final Long flowBytes) {
		// The duration is in milliseconds, so bytes times 8000 over milliseconds gives bits per
		// second; for example 1000 bytes over 500 ms gives 8,000,000 / 500 = 16,000 bps.
		long durationMsec = flowEnd - flowStart;
		// Zero duration would divide by zero, so -1 is returned as the no-rate signal that both
		// callers check.
		if (durationMsec == 0) {
			return -1;
		}
		double durationDouble = new Long(durationMsec).doubleValue();
		double bytesDouble = flowBytes.doubleValue();

		return (bytesDouble * 8000d) / durationDouble;
	}

	private CFlowField getStartField(TinyFlow flow) {
		// The IPFIX millisecond start is preferred, and the v5/v9 first-switched field is used
		// only when it is absent.
		CFlowField field = flow.createCFlowField(CFlowType.FLOW_START_MILLIS.type());
		if (field == null) {
			field = flow.createCFlowField(CFlowType.FIRST_SWITCHED.type());
		}
		return field;
	}

	private CFlowField getEndField(TinyFlow flow) {
		// The end is tried as IPFIX millisecond end, then last-switched, then event time, and the
		// first present field wins.
		CFlowField field = flow.createCFlowField(CFlowType.FLOW_END_MILLIS.type());
		if (field == null) {
			field = flow.createCFlowField(CFlowType.LAST_SWITCHED.type());
		}
		if (field == null) {
			field = flow.createCFlowField(CFlowType.NF_F_EVENT_TIME_MSEC.type());
		}
		return field;
	}
}
