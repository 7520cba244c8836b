/*
 * Asks for data described by a SmartRequest, with a main sample count, an auxiliary sample count
 * and a flag for checking events; the reply is a LoadDataResponse. The full constructor takes all
 * four values, and setters can change each one afterwards.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class LoadDataCommand extends Command<LoadDataResponse> {

	private static final long serialVersionUID = 1L;

	/** The query parameters. */
	private SmartRequest request;
	/**
	 * Both counts are 0 when the no-argument constructor is used; otherwise they are stored
	 * exactly as given.
	 */
	private int mainSampleCount;
	private int auxSampleCount;
	private boolean checkForEvents;

	public LoadDataCommand() {
		// serializable
	}

	public LoadDataCommand(SecureSession session, SmartRequest request, int mainSampleCount,
		int auxSampleCount, boolean checkForEvents) {
		super(session);

		this.request = request;
		this.mainSampleCount = mainSampleCount;
		this.auxSampleCount = auxSampleCount;
		this.checkForEvents = checkForEvents;
	}

	public SmartRequest getRequest() {
		return request;
	}

	public void setRequest(SmartRequest request) {
		this.request = request;
	}

	public int getMainSampleCount() {
	    return mainSampleCount;
	}

    /**
     * The parameter name differs from the field, but this method sets the main count returned by
     * getMainSampleCount.
     */
    public void setMainSampleCount(int sampleCount) {
        this.mainSampleCount = sampleCount;
    }

    public int getAuxSampleCount() {
        return auxSampleCount;
    }

    /**
     * Sets the auxiliary count, which is kept separate from the main one.
     */
    public void setAuxSampleCount(int sampleCount) {
        this.auxSampleCount = sampleCount;
    }

    public boolean isCheckForEvents() {
        return checkForEvents;
    }

    public void setCheckForEvents(boolean checkForEvents) {
        this.checkForEvents = checkForEvents;
    }

}
