/*
 * Shows a field as its integer value, "-" when the field is absent and "err" when
 * getValueAsInteger yields null. Sorting compares those integers.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;

public class DoubleByteValueInterpreter extends BasicInterpreter {

	public DoubleByteValueInterpreter() {
		super();
	}
	
	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		if (field == null) {
			return new InterpreterValue("-");
		}
		Integer value = field.getValueAsInteger();
		if (value == null) {
			return new InterpreterValue("err");
		}
		return new InterpreterValue(value + "");
	}

	/**
	 * Joining is inherited from BasicInterpreter, so two fields join only when they are
	 * byte-identical.
	 */
	@Override
	public int compare(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		Integer v1 = field1.getValueAsInteger();
		Integer v2 = field2.getValueAsInteger();
		return v1.compareTo(v2);
	}

}
