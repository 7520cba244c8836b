package rs.zendenix.icmynet.flow.server.report;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jakarta.mail.MessagingException;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.host.MailService;
import rs.zendenix.icmynet.model.common.ReportPeriod;
import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.model.dashboard.Chart;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;

/**
 * Quartz job of a scheduled report of a traffic view (job data "NETFLOW_REPORT"): the PDF of the
 * report's last period up to now, mailed to the report's recipients with its subject, text and
 * attachment name. A report made in the module's tab is drawn from the traffic data (its
 * attachment named after the report's title when it has no name); one made in the React views is
 * rendered by the browser from the web UI at the setting report.url.
 */
public class NetFlowReportJob implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		NetflowReport report = (NetflowReport) context.getJobDetail().getJobDataMap().get("NETFLOW_REPORT");
		// The period ends at the run's actual time, so a late run covers a later window.
		long to = System.currentTimeMillis();
		long from = periodStart(report.getPeriod(), to);
		try {
			if (report.isNewRequest()) {
				mail(report, renderWithSelenium(chartOf(report), from, to, report.getLanguage()), report.getAttachmentName());
			} else {
				ReportBuilder builder = new ReportBuilder(requestOf(report, from, to), report.getSampleCount(), report.getSampleCount(),
						report.getChartRenderer(), report.getChartType(), ReportCreator.getTabName(report.getObjectType(), report.getElement()),
						SortDirection.DESCENDING);
				builder.setLanguage(report.getLanguage());
				ByteArrayOutputStream pdf = new ByteArrayOutputStream();
				builder.createReport(pdf);
				mail(report, pdf.toByteArray(),
						report.getAttachmentName() != null ? report.getAttachmentName() : builder.getTitle().replace(':', '-') + ".pdf");
			}
		} catch (Exception e) {
			throw new JobExecutionException("Report '" + report.getName() + "' was not sent", e);
		}
	}

	/** The start of the period that ends at the time. */
	static long periodStart(ReportPeriod period, long to) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(to);
		switch (period) {
		case DAILY:
			// Calendar arithmetic keeps the wall-clock time in the default time zone, so a daily
			// period that crosses a daylight-saving change spans 23 or 25 hours.
			start.add(Calendar.DAY_OF_YEAR, -1);
			break;
		case WEEKLY:
			start.add(Calendar.WEEK_OF_YEAR, -1);
			break;
		case MONTHLY:
			// One month back from day 31 lands on the last day of a shorter month, such as day 30
			// or 28.
			start.add(Calendar.MONTH, -1);
			break;
		default:
			// Every other period goes three months back.
			start.add(Calendar.MONTH, -3);
		}
		return start.getTimeInMillis();
	}

	/** The PDF of the chart's view, rendered by the browser. */
	static byte[] renderWithSelenium(Chart chart, long from, long to, String language) throws Exception {
		// Without the report.url setting, the browser opens a local default address.
		SeleniumReportCreator creator = new SeleniumReportCreator(chart, from, to, language, HostSettings.get("report.url", "http://localhost:8080/"));
		try {
			ReportBuilder builder = creator.call();
			// A null builder means no report was made; it is turned into an exception so that the
			// job fails and nothing is mailed.
			if (builder == null) {
				throw new Exception("No report could be made of the view '" + chart.getView() + "' of node " + chart.getNodeFirstId());
			}
			if (builder.getException() != null) {
				// A failure the builder kept is rethrown as it stands.
				throw builder.getException();
			}
			return builder.getReport();
		} finally {
			// Resources are released whether rendering succeeded or not.
			creator.removeResources();
		}
	}

	/** Sends the PDF to the report's recipients (separated by commas or semicolons). */
	static void mail(ScheduledReport report, byte[] pdf, String attachmentName) throws MessagingException {
		List<String> recipients = new ArrayList<>();
		// The recipients must not be null. Empty parts, such as one left by a trailing separator
		// or by two separators in a row, are dropped.
		for (String recipient : report.getRecipients().split("[,;]")) {
			if (!recipient.isBlank()) {
				recipients.add(recipient.trim());
			}
		}
		MailService.send(recipients, report.getEmailSubject(), report.getEmailBody(), attachmentName, "application/pdf", pdf);
	}

	/** The tree node and view of a report made in the React views, as a dashboard chart names them (no stored chart: id -1). */
	private static Chart chartOf(NetflowReport report) {
		Content content = FieldSelectors.decodeFieldSelectors(report.getFieldSelector()).getContent();
		Chart chart = new Chart();
		chart.setId(-1L);
		chart.setNodeType(report.getNodeType());
		chart.setNodeFirstId(report.getNodeFirstId());
		chart.setNodeSecondId(report.getNodeSecondId());
		chart.setView(report.getView());
		// Bytes are shown as bits, and any content other than bytes or packets is shown as flows.
		chart.setUnit(content == Content.BYTES ? MeasurementUnits.BITS.getUnit()
				: content == Content.PACKETS ? MeasurementUnits.PACKETS.getUnit() : MeasurementUnits.FLOWS.getUnit());
		chart.setMeasure(report.getChartType().getName());
		// The graph type is the renderer constant's name in lower case, taken with the default
		// locale.
		chart.setGraphType(report.getChartRenderer().name().toLowerCase());
		chart.setStepped(report.isSteppedGraph());
		chart.setTrafficType(report.getTrafficType());
		chart.setPatternsTab(report.getPatternsTab());
		chart.setTagName(report.getTagName());
		return chart;
	}

	/** The traffic request of a report made in the module's tab, over the time window. */
	private static SmartRequest requestOf(NetflowReport report, long from, long to) {
		// An exporter tag id wins over the untagged flag; with neither, no tag narrows the
		// request.
		String tag = report.getExporterTagId() != null ? String.valueOf(report.getExporterTagId())
				: report.isExporterUntagged() ? "Untagged" : null;
		return ReportBuilder.createSmartRequest(report.getElement(), report.getObjectType(),
				report.getDevice() == null ? null : report.getDevice().getIpAddress(), report.getDevice() == null ? null : report.getDevice().getId(),
				report.getIndex(), report.getPattern() == null ? null : report.getPattern().getId(),
				report.getSubnet() == null ? null : report.getSubnet().getId(), report.getSubnetSet() == null ? null : report.getSubnetSet().getId(),
				report.getViewType() == ViewInfo.PATTERN_VIEW, report.getViewType() == ViewInfo.SET_VIEW,
				report.getEndUser() == null ? null : report.getEndUser().getUserId(), report.getEndUserDomain(), from, to,
				FieldSelectors.decodeFieldSelectors(report.getFieldSelector()), report.isShowOthers(), tag);
	}
}
