/*
 * Describes one raw-table column: its name, the FilterType whose check validates filter input for
 * it, and a group flag.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.data;

import java.io.Serializable;

import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;

public class RawTableColumn implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	private FilterType filter;
	private boolean group;
	
	/**
	 * GWT RPC serialization of a Serializable class requires a no-argument constructor; the fields
	 * then stay null and false.
	 */
	public RawTableColumn() {
		
	}
	
	public RawTableColumn(String name, FilterType filter, boolean group) {
		this.name = name;
		this.filter = filter;
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null filter means the column accepts no filter.
	 */
	public boolean isFilterable() {
		return filter != null;
	}
	
	public FilterType getFilter() {
		return filter;
	}

	public void setFilter(FilterType filter) {
		this.filter = filter;
	}
	
	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean groupl) {
		this.group = groupl;
	}
	
}
