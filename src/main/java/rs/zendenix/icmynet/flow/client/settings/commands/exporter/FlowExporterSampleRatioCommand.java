/*
 * Read request that carries a table data request together with the session. The session
 * constructor marks it as a read, logged at info level.
 */
package rs.zendenix.icmynet.flow.client.settings.commands.exporter;

import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowExporterSampleRatioCommand extends Command<FlowExporterSampleRatioResponse> {

	private static final long serialVersionUID = 1L;
	private Request request;
		
	/**
	 * This constructor leaves actionType and logLevel untouched, so they keep whatever values
	 * Command gives them.
	 */
	public FlowExporterSampleRatioCommand() {
		
	}

	public FlowExporterSampleRatioCommand(SecureSession secureSession) {
		super(secureSession);
		this.actionType = ActionType.READ;
		this.logLevel = LogLevel.INFO;
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}
}
