/*
 * Serializable command that carries a table request and a timeframe and is typed to be answered
 * with a FlowRawDataFilesGetResponse. Both fields start null and are filled through the setters.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.commands;

import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;

public class FlowRawDataFilesGetCommand extends Command<FlowRawDataFilesGetResponse> {

	/** SVUID */
	private static final long	serialVersionUID	= 1L;
	private Request	request;
	private Timeframe timeframe;

	/**
	 * The no-argument constructor lets serialization rebuild the command before the fields are
	 * set.
	 */
	public FlowRawDataFilesGetCommand() {}

	public void setRequest(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}

	public void setTimeframe(Timeframe timeframe) {
		this.timeframe = timeframe;
	}

	public Timeframe getTimeframe() {
		return timeframe;
	}

}
