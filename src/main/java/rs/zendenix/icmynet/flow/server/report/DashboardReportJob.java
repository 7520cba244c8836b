package rs.zendenix.icmynet.flow.server.report;

import java.io.ByteArrayOutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import rs.zendenix.icmynet.model.dashboard.Chart;
import rs.zendenix.icmynet.model.dashboard.DashboardReport;

/**
 * Quartz job of a scheduled dashboard report (job data "DASHBOARD_REPORT"): every chart of the
 * dashboard rendered by the browser over the report's last period up to now, joined into one PDF
 * and mailed to the report's recipients with its subject, text and attachment name.
 */
public class DashboardReportJob implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		DashboardReport report = (DashboardReport) context.getJobDetail().getJobDataMap().get("DASHBOARD_REPORT");
		// The period ends at the run's actual time, not its scheduled time, so a late run covers a
		// later window.
		long to = System.currentTimeMillis();
		long from = NetFlowReportJob.periodStart(report.getPeriod(), to);
		try {
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			Document document = new Document();
			PdfCopy copy = new PdfCopy(document, pdf);
			document.open();
			for (Chart chart : report.getCharts()) {
				PdfReader reader = new PdfReader(NetFlowReportJob.renderWithSelenium(chart, from, to, report.getLanguage()));
				// PDF pages are numbered from 1.
				for (int page = 1; page <= reader.getNumberOfPages(); page++) {
					copy.addPage(copy.getImportedPage(reader, page));
				}
				reader.close();
			}
			// The PDF in pdf is complete only after the document is closed.
			document.close();
			NetFlowReportJob.mail(report, pdf.toByteArray(), report.getAttachmentName());
		} catch (Exception e) {
			// Any failure, whether of a chart or of the mail, means the whole report is not sent;
			// no partial PDF goes out.
			throw new JobExecutionException("Dashboard report '" + report.getName() + "' was not sent", e);
		}
	}
}
