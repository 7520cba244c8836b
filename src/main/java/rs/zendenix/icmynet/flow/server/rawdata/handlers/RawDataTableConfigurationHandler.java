/*
 * Answers a table configuration command by reading the raw table column setup and returning each
 * column's name, filter type and whether it can be grouped, and always marks the response as
 * successful.
 */
package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.util.ArrayList;

import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTableConfigurationCommand;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTableConfigurationResponse;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.RawTableColumn;
import rs.zendenix.icmynet.flow.server.rawdata.RawColumnDescriptor;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class RawDataTableConfigurationHandler implements CommandHandler<RawDataTableConfigurationCommand, RawDataTableConfigurationResponse> {

	public Class<RawDataTableConfigurationCommand> getCommandClass() {
		return RawDataTableConfigurationCommand.class;
	}

	@Override
	public RawDataTableConfigurationResponse handle(RawDataTableConfigurationCommand cmd) {
		RawDataTableConfigurationResponse response = new RawDataTableConfigurationResponse();

		// get columns configuration
		RawTableConfiguration rtc = new RawTableConfiguration();
		// The configuration is read again on every call; it is not cached.
		ArrayList<RawColumnDescriptor> list = rtc.getTableConfiguration();
		ArrayList<RawTableColumn> clientList = new ArrayList<RawTableColumn>();
		for (RawColumnDescriptor rcd : list) {
			// The field interpreter has to be created before getFieldInterpreter is called on the
			// next line, and canGroup is unboxed, so it must be set for every column.
			rcd.createFieldInterpreter();
			clientList.add(new RawTableColumn(rcd.getName(), rcd.getFieldInterpreter().getFilterType(), rcd.getCanGroup().booleanValue()));
		}

		response.setColumns(clientList);

		response.setSuccess(true);

		return response;
	}

}
