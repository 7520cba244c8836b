/*
 * Carries a request whose reply is a RawDataTreeResponse, holding a session and optionally a
 * Timeframe. The one-argument constructor leaves the timeframe null. The two-argument constructor
 * sets it at creation, and setTimeframe can replace it later. The empty constructor serves
 * serialization.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.commands;

import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class RawDataTreeCommand extends Command<RawDataTreeResponse> {

	private static final long serialVersionUID = 1L;

	private Timeframe timeframe;

	public RawDataTreeCommand() {
	}

	public RawDataTreeCommand(SecureSession session) {
		super(session);
	}

	public RawDataTreeCommand(SecureSession session, Timeframe timeframe) {
		super(session);
		this.timeframe = timeframe;
	}

	public Timeframe getTimeframe() {
		return timeframe;
	}

	public void setTimeframe(Timeframe timeframe) {
		this.timeframe = timeframe;
	}
}
