/*
 * Base for interpreters that treat a field as opaque bytes: it shows them as hex, joins two fields
 * only when they are identical, and offers no filter or filter kind.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;

public abstract class BasicInterpreter extends FieldInterpreter {
	
	/**
	 * Digit table indexed by a nibble value from 0 to 15.
	 */
	private static String HEX = "0123456789ABCDEF";

	/**
	 * Each byte becomes two hex digits, high nibble first. Masking with 0xf0 and 0xf drops the
	 * sign bits a negative byte carries, so the bytes {0x0A, 0xFF} give "[0x0AFF]". An empty array
	 * gives "[0x]".
	 */
	@Override
	public InterpreterValue getValue(CFlowField field, TinyFlow flow, boolean names, boolean tooltips) {
		InterpreterValue iv = new InterpreterValue();
		if (field == null) {
			iv.setValue("-");
			return iv;
		}
		byte[] value = field.getValue();
		StringBuffer buffer = new StringBuffer("[0x");
		for (int i = 0; i < value.length; i++) {
			buffer.append(HEX.charAt((value[i] & 0xf0) >> 4))
				.append(HEX.charAt(value[i] & 0xf));
		}
		buffer.append("]");
		iv.setValue(buffer.toString());
		return iv;
	}

	/**
	 * Returns field1 itself when both fields have the same type, the same length and every byte
	 * equal, otherwise null. The length check keeps the byte loop within both arrays.
	 */
	@Override
	public CFlowField join(CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2) {
		if (field1 == null || field2 == null) {
			return null;
		}
		if (field1.getType() != field2.getType()) {
			return null;
		}
		if (field1.getLength() != field2.getLength()) {
			return null;
		}
		for (int i = 0; i < field1.getLength(); i++) {
			if (field1.getValue()[i] != field2.getValue()[i]) {
				return null;
			}
		}
		return field1;
	}
	
	@Override
	public Filter getFilter(String condition, boolean bidirectional) {
		return null;
	}
	
	@Override
	public FilterType getFilterType() {
		return null;
	}
	
}
