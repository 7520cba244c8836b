/*
 * Brings the raw data table's columns back from the server; RawView stores this list and hands it
 * to the flows tab. The list stays null until setColumns is called.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.commands;

import java.util.ArrayList;

import rs.zendenix.icmynet.flow.client.ui.rawdata.data.RawTableColumn;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class RawDataTableConfigurationResponse extends Response {
	
	private static final long serialVersionUID = 1L;
	
	// columns of the raw data table
	private ArrayList<RawTableColumn> columns;

	public ArrayList<RawTableColumn> getColumns() {
		return columns;
	}

	public void setColumns(ArrayList<RawTableColumn> columns) {
		this.columns = columns;
	}
}
