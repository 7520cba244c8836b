/*
 * Runs a browser-driven report request for a chart, then reuses the parent's mapping to get a
 * ReportBuilder. It attaches the request to the builder and either records an error or creates and
 * saves the report. prepareParameters rewrites language and chart fields first, so the same
 * normalized values reach both NetflowReportRequest and the inherited call(). errorOccurred and
 * exception keep failure state for callers, and removeResources frees the request's resources
 * afterwards.
 */
package rs.zendenix.icmynet.flow.server.report;

import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.flow.server.report.selenium.NetflowReportRequest;
import rs.zendenix.icmynet.flow.server.report.selenium.ReportRequest;
import rs.zendenix.icmynet.model.dashboard.Chart;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;

public class SeleniumReportCreator extends ReportCreator implements Callable<ReportBuilder> {
	private static final Logger logger = LogManager.getLogger();
	
	private ReportRequest reportRequest;
	private String url;
	/**
	 * Set when the request throws or no builder could be made; callers read it through
	 * isErrorOccurred.
	 */
	private boolean errorOccurred;
	private Exception exception;

	public SeleniumReportCreator(Chart chart, Long startTimestamp, Long endTimestamp, String language, String url) {
		super(chart, startTimestamp, endTimestamp, language);
		this.url = url;
		errorOccurred = false;
	}

	@Override
	public ReportBuilder call() {
		// This must run before the request is built and before super.call(), since both read the
		// rewritten chart and language.
		prepareParameters();
		reportRequest = new NetflowReportRequest(chart.getId(), startTimestamp, endTimestamp, language,
				chart.getNodeType(), chart.getView(), chart.getNodeFirstId(), chart.getNodeSecondId(),
				chart.getMeasure(), chart.getUnit(), -1, -1, -1,
				false, chart.getGraphType(), chart.getTrafficType(), chart.getPatternsTab(), false, false, false,
				chart.isStepped(), url, "");
		// A failed request does not stop the method; the builder is still made so the stored
		// exception can be attached to it.
		try {
			reportRequest.executeRequest();
		} catch (Exception e) {
			exception = e;
			errorOccurred = true;
			
			logger.warn(e.getMessage());
			
			// Release resources allocated for the failed request.
			reportRequest.cleanUp();
		}

		// Returns null when the mapping fails; that is reported as an error and null is returned.
		ReportBuilder reportBuilder = super.call();		
		if (reportBuilder == null) {
			errorOccurred = true;
			logger.warn("Report builder could not be created for chart " + chart.getId());
			return null;
		}
		reportBuilder.setReportRequest(reportRequest);
		
		// A web-page error outranks a thrown exception, and the report is only created and saved
		// when neither occurred.
		if (reportRequest.isErrorInWebPage()) {
			// In case 'ERROR IN WEB PAGE' occurred, exception for this report is set
			// and returned as the result to be processed.
			reportBuilder.setException(reportRequest.getErrorInWebPageException());
		} else if (errorOccurred) {
			reportBuilder.setException(exception);
		} else {
			reportBuilder.createAndSaveReportWithSelenium();
		}
		
		return reportBuilder;		
	}

	/**
	 * Does nothing if call() has not yet built a request.
	 */
	public void removeResources() {
		if (reportRequest != null) {
			reportRequest.removeResources();
		}
	}

	private void prepareParameters() {
		// The "default" language is replaced by "en" before any use.
		if (language.equals("default")) {
			language = "en";
		}

		// Rewriting "set" to "subnet" makes the parent take its SUBNET branch, so it uses
		// Type.SUBNET rather than the set-view flag.
		if (chart.getView().equals("set")) {
			chart.setView("subnet");
		}
		
		// case that shall use 'multiple exporters' or 'multiple interfaces' tabs
		if ((chart.getNodeType().equals(NodeType.EXPORTERS.getNodeType())
				&& chart.getView().equals(DashboardV2ObjectType.ALL_EXPORTERS.getValue()))
				|| (chart.getNodeType().equals(NodeType.INTERFACES.getNodeType())
						&& chart.getView().equals(DashboardV2ObjectType.ALL_INTERFACES.getValue()))) {
			// With the combined node type, the parent picks INTERFACE or EXPORTER by checking for
			// the ALL_INTERFACES view.
			chart.setNodeType(NodeType.ALL_EXPORTERS_AND_INTERFACES.getNodeType());
		}
		
		// A patternsTab holding the literal text "null" gets the tab that matches the subnet-set
		// or subnet node type.
		if (chart.getNodeType().equals(NodeType.SUBNETSETS.getNodeType()) && chart.getPatternsTab().equals("null")) {
			chart.setPatternsTab("subnetSetsTab");
		} else if (chart.getNodeType().equals(NodeType.SUBNETS.getNodeType()) && chart.getPatternsTab().equals("null")) {
			chart.setPatternsTab("subnetsTab");
		}
	}

	public boolean isErrorOccurred() {
		return errorOccurred;
	}
}
