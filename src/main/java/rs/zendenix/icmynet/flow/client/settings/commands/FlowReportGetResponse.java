package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Every scheduled report (traffic-view and dashboard reports), or the reason the list could not be
 * read.
 */
public class FlowReportGetResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<ScheduledReport> scheduledReports;
	/**
	 * Stays null unless setMessage is called.
	 */
	private String message;

	/**
	 * The list is returned as stored, so changes by the caller show in the response.
	 */
	public List<ScheduledReport> getScheduledReports() {
		return scheduledReports;
	}

	public void setScheduledReports(List<ScheduledReport> scheduledReports) {
		this.scheduledReports = scheduledReports;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
