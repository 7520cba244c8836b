/*
 * Serves two report actions for the flow server and holds the outcome of the last export.
 * exportReport runs a NetflowReportRequest, turns the chart settings into a report through
 * ReportCreator and ReportBuilder, and writes the report to a stream. Failures are caught and kept
 * in fields that isReportCreated, getErrorMessage, getException and getReportTitle read
 * afterwards, so those must be called on the same instance after exportReport. scheduleReport
 * builds a NetflowReport from UI parameters, saves it when no report has that name, and hands it
 * to NetflowReportScheduler. getReportNames lists netflow and dashboard report names together.
 */
package rs.zendenix.icmynet.flow.server.report;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.flow.server.report.selenium.NetflowReportRequest;
import rs.zendenix.icmynet.flow.server.report.selenium.ReportRequest;
import rs.zendenix.icmynet.flow.server.report.selenium.ScheduleDto;
import rs.zendenix.icmynet.helper.LoggingHelper;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.netflow.NetflowReportManager;
import rs.zendenix.icmynet.manager.netflow.NetflowReportManagerImpl;
import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.model.common.ReportPeriod;
import rs.zendenix.icmynet.model.dashboard.Chart;
import rs.zendenix.icmynet.model.dashboard.DashboardReport;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;

public class NetflowReportService {

	private static Logger logger = LogManager.getLogger(NetFlowReportJob.class);
	/**
	 * Holds the state of the last exportReport call; each call replaces it, so one instance serves
	 * one export at a time.
	 */
	private ReportRequest reportRequest;
	private ReportBuilder reportBuilder;
	private String internalErrorMessage;
	private Exception exception;

	public NetflowReportService() {
		super();
	}

	public void exportReport(OutputStream os, long fromTime, long toTime, String language, String nodeType, String view,
			String nodeFirstId, String nodeSecondId, String measure, String unit, int sortIndex, int rowSelectedIndex,
			int rowIsolatedIndex, boolean isOthersDisabled, String graphType, String trafficType, String patternsTab,
			boolean isFinalSet, boolean isTerminalSubnetNode, boolean overviewSlider, boolean isStepped, String url,
			String tagName) {
		
		reportRequest = new NetflowReportRequest(-1L, fromTime, toTime, language, nodeType, view, nodeFirstId, nodeSecondId, measure,
				unit, sortIndex, rowSelectedIndex, rowIsolatedIndex, isOthersDisabled, graphType, trafficType, patternsTab,
				isFinalSet, isTerminalSubnetNode, overviewSlider, isStepped, url, tagName);
		try {
			reportRequest.executeRequest();
			// An error the request found in the web page is rethrown so the catch below records it
			// and no report is built.
			if (reportRequest.isErrorInWebPage()) {
				throw reportRequest.getErrorInWebPageException();
			}
			Chart chart = new Chart();
			chart.setView(view);
			chart.setNodeFirstId(nodeFirstId);
			chart.setNodeSecondId(nodeSecondId);
			// "allUsers" from the UI is mapped to the USERMAPPINGS node type for the chart; other
			// node types pass through unchanged.
			chart.setNodeType(nodeType.equals("allUsers") ? NodeType.USERMAPPINGS.getNodeType() : nodeType);
			chart.setUnit(unit);
			chart.setMeasure(measure);
			chart.setTrafficType(trafficType);
			chart.setTagName(tagName);
			ReportCreator reportCreator = new ReportCreator(chart, fromTime, toTime, language);
			
			reportBuilder = reportCreator.call();
			
			reportBuilder.setReportRequest(reportRequest);
			reportBuilder.createReport(os);
		} catch (Error err) {
			logger.error(LoggingHelper.getStackTraceAsString(err));
			internalErrorMessage = LoggingHelper.getStackTraceAsString(err);
		} catch (Exception e) {
			logger.error(LoggingHelper.getStackTraceAsString(e));
			internalErrorMessage = e.getMessage();
			this.exception = e;
		} finally {
			// Request resources are released after success and failure alike.
			reportRequest.removeResources();
			reportRequest.cleanUp();
		}
	}

	public void scheduleReport(ScheduleDto response, String language, String nodeType, String view, String nodeFirstId,
			String nodeSecondId, String measure, String unit, String patternsTab, boolean compare, boolean isStepped,
			boolean isOthersDisabled, String graphType, String trafficType, String name, String period,
			String reportDay, String emailSubject, String emailBody, String recipients, String attachmentName) {
		// saved starts true and is cleared when the name already exists or saving fails; the
		// response always receives both flags at the end.
		boolean saved = true;
		boolean alreadyExists = false;
		NetflowReport netflowReport = new NetflowReport();
		netflowReport.setNodeType(nodeType);
		netflowReport.setView(view);
		netflowReport.setNodeFirstId(nodeFirstId);
		netflowReport.setNodeSecondId(nodeSecondId);
		netflowReport.setCompare(compare);
		// The valueOf calls for graphType and period run outside any try, so an unknown value
		// throws IllegalArgumentException to the caller before anything is saved.
		netflowReport.setChartRenderer(ChartRenderer.valueOf(graphType.toUpperCase()));
		netflowReport.setPatternsTab(patternsTab);
		netflowReport.setSteppedGraph(isStepped);
		netflowReport.setShowOthers(!isOthersDisabled);
		netflowReport.setTrafficType(trafficType);
		netflowReport.setReportDay(reportDay);
		
		FieldSelectors fieldSelector = new FieldSelectors();
		Content content = null;
		// The bits unit maps to BYTES content, the packets unit to PACKETS, and any other unit to
		// FLOWS.
		if (unit.equals(MeasurementUnits.BITS.getUnit())) {
			content = Content.BYTES;
		} else if (unit.equals(MeasurementUnits.PACKETS.getUnit())) {
			content = Content.PACKETS;
		} else {
			content = Content.FLOWS;
		}
		fieldSelector.setContent(content);
		netflowReport.setFieldSelector(fieldSelector.getEncodedFieldSelectors());
		
		netflowReport.setLanguage(language);
		// Any measure other than "throughput" is stored as a volume chart.
		netflowReport.setChartType(measure.equals("throughput") ? ChartType.THROUGHPUT : ChartType.VOLUME);
		netflowReport.setName(name);
		netflowReport.setPeriod(ReportPeriod.valueOf(period));
		netflowReport.setEmailSubject(emailSubject);
		netflowReport.setEmailBody(emailBody);
		netflowReport.setRecipients(recipients);
		netflowReport.setAttachmentName(attachmentName);
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		// For interface reports, the first node id is a device id and the second a subdevice id.
		// The index of the matching subdevice is stored; if none matches, the index stays unset.
		// Both ids must parse as longs.
		if (nodeType.equals(NodeType.INTERFACES.getNodeType())) {
			DeviceManager deviceManager = new DeviceManagerImpl();
			deviceManager.setEm(em);
			Device device = new Device();
			device.setId(Long.valueOf(nodeFirstId));
			List<Subdevice> subdevices = (List<Subdevice>) deviceManager.findSubdevicesForDevice(device);
			
			for (Subdevice subdevice : subdevices) {
				if (subdevice.getId().equals(Long.valueOf(nodeSecondId))) {
					netflowReport.setIndex(Integer.valueOf(subdevice.getIndex()));
					break;
				}
			}
		}
		em.close();
		
		// A separate entity manager is used for saving, since the first one has already been
		// closed.
		em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		NetflowReportManager nrm = new NetflowReportManagerImpl();
		nrm.setEm(em);
		try {
			// Names are kept unique among netflow reports, which the scheduler needs because it
			// keys Quartz jobs by report name. An existing name is reported as alreadyExists, not
			// as an error.
			NetflowReport report = nrm.getReportByName(name);
			if (report == null) {
				em.getTransaction().begin();
				nrm.saveOrUpdateReport(netflowReport);
				em.getTransaction().commit();
				// Scheduling happens only after the commit, so a failed save never leaves a job
				// for a report that was not stored.
				NetflowReportScheduler.get().scheduleReport(netflowReport);
			} else {
				saved = false;
				alreadyExists = true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			response.setErrorMessage(e.getMessage());
			saved = false;
		} finally {
			em.close();
		}
		response.setAlreadyExists(alreadyExists);
		response.setSaved(saved);
	}
	
	/**
	 * Netflow names come first, then dashboard names; a name used by both kinds appears twice.
	 */
	public List<String> getReportNames() {
		EntityManager entityManager = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		NetflowReportManager netflowReportManager = new NetflowReportManagerImpl();
		netflowReportManager.setEm(entityManager);
		List<String> reportNames = new LinkedList<>();
		try {
			List<NetflowReport> netflowReports = entityManager.createNamedQuery("NetflowReport.getAllReports", NetflowReport.class).getResultList();
			for (NetflowReport report : netflowReports) {
				reportNames.add(report.getName());
			}
			List<DashboardReport> dashboardReports = entityManager.createNamedQuery("DashboardReport.findAll", DashboardReport.class).getResultList();
			for (DashboardReport report : dashboardReports) {
				reportNames.add(report.getName());
			}
		} finally {
			if(entityManager.isOpen()) {
				entityManager.close();
			}
		}
		return reportNames;
	}
	
	public boolean isReportCreated() {
		// Needs a prior exportReport, since reportRequest is set there. It is true only if the
		// request finished and no error was caught while building the report.
		return reportRequest.isSuccessfullyFinished() && internalErrorMessage == null;
	}

	public Exception getException() {
		return exception;
	}

	public boolean hasException() {
		return exception != null;
	}

	public String getErrorMessage() {
		String errorMessage = null;
		
		// The request's own message wins over one caught while building the report; null means
		// neither side reported an error.
		if (reportRequest.getErrorMessage() != null) {
			errorMessage = reportRequest.getErrorMessage();
		} else if (internalErrorMessage != null) {
			errorMessage = internalErrorMessage;
		}
		return errorMessage;
	}
	
	public String getReportTitle() {
		// No builder exists when the export failed before ReportCreator ran, so an empty title is
		// returned.
		if (reportBuilder == null) {
			return "";
		}
		return reportBuilder.getTitle();
	}
}
