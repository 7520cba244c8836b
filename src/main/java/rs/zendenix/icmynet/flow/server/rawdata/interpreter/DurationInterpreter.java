/*
 * Derives a flow's duration from its start and end timestamp fields, not from the column's own
 * field, and uses it for display and sorting. Durations never join.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;

public class DurationInterpreter extends BasicInterpreter {
	/**
	 * The field argument is ignored. The millisecond difference is split into whole seconds and a
	 * zero-padded millisecond part: a difference of 12345 gives "12.345 sec", and 5 gives "0.005
	 * sec".
	 */
	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		CFlowField startField = getStartField(flow);
		CFlowField endField = getEndField(flow);
		if (startField == null || endField == null) {
			return new InterpreterValue("-");
		}
		InterpreterValue iv = new InterpreterValue();
		long durationMsec = endField.getValueAsLong() - startField.getValueAsLong();
		long durationSec = durationMsec / 1000;
		iv.setValue(durationSec + "." + String.format("%03d", durationMsec - durationSec*1000) + " sec");
		return iv;
	}

	/**
	 * Always null, so joining two flows yields no duration field.
	 */
	@Override
	public CFlowField join(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		return null;
	}

	/**
	 * A flow missing either timestamp compares as equal to any other flow, so duration does not
	 * decide its place in a sort.
	 */
	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		CFlowField startField1 = getStartField(flow1);
		CFlowField endField1 = getEndField(flow1);
		CFlowField startField2 = getStartField(flow2);
		CFlowField endField2 = getEndField(flow2);
		if (startField1 == null || endField1 == null ||
				startField2 == null || endField2 == null) {
			return 0;
		}
		long duration1 = endField1.getValueAsLong() - startField1.getValueAsLong();
		long duration2 = endField2.getValueAsLong() - startField2.getValueAsLong();
		return (duration1 < duration2) ? -1 
				: ((duration1 == duration2) ? 0 : 1);  
	}
	
	/**
	 * Prefers FLOW_START_MILLIS and falls back to FIRST_SWITCHED; returns null when the flow has
	 * neither.
	 */
	private CFlowField getStartField(TinyFlow flow) {
		CFlowField field = flow.createCFlowField(CFlowType.FLOW_START_MILLIS.type());
		if (field == null) {
			field = flow.createCFlowField(CFlowType.FIRST_SWITCHED.type());
		}
		return field;
	}
	
	/**
	 * Tries FLOW_END_MILLIS, then LAST_SWITCHED, then NF_F_EVENT_TIME_MSEC, and returns null only
	 * when all three are absent.
	 */
	private CFlowField getEndField(TinyFlow flow) {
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
