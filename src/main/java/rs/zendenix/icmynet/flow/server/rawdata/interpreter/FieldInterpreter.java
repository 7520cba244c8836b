/*
 * Defines the contract each raw-data column interpreter fulfils: turn a flow field into display
 * text, join two flows' fields, build a filter and report its kind, and order two flows.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;

public abstract class FieldInterpreter {

	/**
	 * Field type id set from outside; subclasses pass it to the filters they build.
	 */
	protected Short type;
	/**
	 * A second type id; IPNextHopInterpreter passes it to its IPAddressFilter.
	 */
	protected Short secondary;
	
	public Short getType () {
		return this.type;
	}
	
	public void setType (Short type) {
		this.type = type;
	}
	
	public Short getSecondary() {
		return this.secondary;
	}
	
	public void setSecondary (Short secondary) {
		this.secondary = secondary;
	}
	
	public abstract InterpreterValue getValue (CFlowField field, TinyFlow flow, boolean names, boolean tooltips);
	public abstract CFlowField join (CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2);
	public abstract Filter getFilter (String condition, boolean bidirectional);
	public abstract FilterType getFilterType ();
	public abstract int compare (CFlowField field1, CFlowField field2, TinyFlow flow1, TinyFlow flow2); 
	
}
