/*
 * Turns a flow's time field into an absolute millisecond time for display, sorting and joining,
 * leaving subclasses to choose which field types to look for and which of two times to keep.
 * calculateTimeInMillis reads the first field type present in the flow and adds the flow's
 * relative time when that field has the v5/v9 type. Joining builds or reuses a field of the IPFIX
 * type holding the chosen absolute time.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import java.text.SimpleDateFormat;
import java.util.Date;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;
import rs.zendenix.icmynet.utility.server.BytesUtil;

public abstract class TimeInterpreter extends BasicInterpreter {

	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SS");

	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		// The time is taken from the flow itself, not from the field argument, so the v5/v9
		// correction is always applied.
		Long timeInMillis = calculateTimeInMillis(flow);
		if (timeInMillis == null) {
			return new InterpreterValue("-");
		}
		Date date = new Date(timeInMillis);
		InterpreterValue iv = new InterpreterValue();
		iv.setValue(FORMAT.format(date));
		return iv;
	}

	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		Long t1 = calculateTimeInMillis(flow1);
		Long t2 = calculateTimeInMillis(flow2);
		// If either flow has no usable time, the two are treated as equal.
		if (t1 == null || t2 == null) {
			return 0;
		}
		return t1.compareTo(t2);
	}

	@Override
	public CFlowField join(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		Long t1 = calculateTimeInMillis(flow1);
		Long t2 = calculateTimeInMillis(flow2);

		if (t1 == null || t2 == null) {
			return null;
		}

		// The subclass decides which time wins; for start time the earlier one is kept.
		if (compare(t1, t2)) {
			return maybeCreateTimeCFlowField(field1, t1);
		} else {
			return maybeCreateTimeCFlowField(field2, t2);
		}
	}

	private CFlowField maybeCreateTimeCFlowField(CFlowField field, Long timeInMilis) {
		// A field that already has the IPFIX type holds an absolute time and is returned
		// unchanged; otherwise a new IPFIX-typed field is built from the computed millis.
		if (field != null && field.getType() == netflowIpfixTimeType().type()) {
			return field;
		}
		return new CFlowField(netflowIpfixTimeType().type(), BytesUtil.longToBytes(timeInMilis));
	}

	protected abstract boolean compare(Long t1, Long t2);

	protected abstract CFlowType[] getTimeTypes();

	protected abstract CFlowType netflowV9V5TimeType();

	protected abstract CFlowType netflowIpfixTimeType();

	protected final CFlowField getTimeField(TinyFlow flow) {
		CFlowType[] timeTypes = getTimeTypes();
		// Types are tried in the order the subclass lists them, and the first one present in the
		// flow is used.
		for (CFlowType cFlowType : timeTypes) {
			CFlowField field = flow.createCFlowField(cFlowType.type());
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	protected final Long calculateTimeInMillis(TinyFlow fiv) {

		CFlowField timeField = getTimeField(fiv);
		if (timeField == null) {
			return null;
		}

		Long time = timeField.getValueAsLong();
		// A field of the v5/v9 type is made absolute by adding the flow's relative time; for
		// example 1500 plus a relative time of 1,000,000 gives 1,001,500. A relative time of 0
		// yields null, so such flows show "-" and cannot be joined.
		if (timeField.getType() == netflowV9V5TimeType().type()) {
			long relativeTime = fiv.getRelativeTime();
			if (relativeTime == 0) {
				return null;
			}
			time = time + relativeTime;
		}
		return time;
	}

}
