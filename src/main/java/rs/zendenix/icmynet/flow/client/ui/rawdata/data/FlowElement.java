/*
 * Holds one row of raw flow data as a map from column name to InterpreterValue, filled through
 * putValue and read back by column.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FlowElement implements Serializable {

	private static final long serialVersionUID = 1L;
	private HashMap<String, InterpreterValue> values = new HashMap<String, InterpreterValue>();
	
	/**
	 * Returns the live map, so changes made by callers alter this element.
	 */
	public HashMap<String, InterpreterValue> getValues() {
		return values;
	}
	
	public InterpreterValue getValue(String column) {
		return values.get(column);
	}
	
	public void putValue(String column, InterpreterValue value) {
		values.put(column, value);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Order follows HashMap iteration, and each entry ends with "; ", e.g. "port = 80; ".
		for(Map.Entry<String, InterpreterValue> element : values.entrySet()) {
			sb.append(element.getKey()).append(" = ").append(element.getValue()).append("; ");
		}
		return sb.toString();
	}

}
