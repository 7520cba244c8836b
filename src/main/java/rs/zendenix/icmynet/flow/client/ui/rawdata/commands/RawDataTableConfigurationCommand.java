/*
 * Asks the server for the raw data table's column layout and carries nothing but the session; its
 * reply is a RawDataTableConfigurationResponse. The empty constructor serves serialization.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class RawDataTableConfigurationCommand extends Command<RawDataTableConfigurationResponse> {
	
	private static final long serialVersionUID = 1L;

	public RawDataTableConfigurationCommand() {
		
	}
	
	public RawDataTableConfigurationCommand(SecureSession session) {
		super(session);
	}
	
}
