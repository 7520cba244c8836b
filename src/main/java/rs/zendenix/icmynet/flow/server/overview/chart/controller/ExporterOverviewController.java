/*
 * Builds an exporter-device overview chart from per-exporter totals loaded for a date range. It
 * fills an actual collector and a compare collector held by one shared impl. Both fetch methods
 * delegate to a single loop that shifts each total's start time by the given offset. The loop then
 * adds that total's bytes, packets and flows to the collector, all as PLUS series. Resampling and
 * the finished chart come from the same impl afterwards.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller;

import java.time.Duration;
import java.util.Date;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.ControllerImplementation;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.ChartOverviewDataCollector;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.factory.PlusCollectorFactory;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.manager.netflow.dataloader.ExporterDataManager;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotal;
import rs.zendenix.icmynet.model.netflow.params.Content;

/**
 * Controller that creates exporter device overview chart.
 * 
 */
public class ExporterOverviewController {
	/**
	 * The plus-only factory fits this data because exporter totals carry one count per measure,
	 * with no direction split.
	 */
	private ControllerImplementation impl = new ControllerImplementation(PlusCollectorFactory.instance());
	
	public void prepareDatasets() {
		impl.prepareDatasets();
	}

	/**
	 * Fetches actual data.
	 * @param em
	 * @param actualStartDate
	 * @param actualEndDate
	 * @param exporterAddress
	 */
	public void fetchActualData(EntityManager em, Date actualStartDate, Date actualEndDate, IPAddress exporterAddress) {
		// A zero offset is passed for actual data; only the compare path supplies a non-zero
		// shift.
		fetchData(em, impl.getActualDataCollector(), actualStartDate, actualEndDate, Duration.ZERO, exporterAddress);
	}
	
	/**
	 * Fetches history data.
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param offset
	 * @param exporterAddress
	 */
	public void fetchCompareData(EntityManager em, Date startDate, Date endDate, Duration offset, IPAddress exporterAddress) {
		fetchData(em, impl.getCompareDataCollector(), startDate, endDate, offset, exporterAddress);
	}

	private void fetchData(EntityManager em, ChartOverviewDataCollector collector, Date startDate, Date endDate, Duration offset, IPAddress exporterAddress) {
		// A new data manager is bound to the given EntityManager and loads the totals for the
		// range and exporter address.
		ExporterDataManager dataLoadManager = new ExporterDataManager();
		dataLoadManager.setEm(em);
		for(ExporterDeviceTotal totalSample : dataLoadManager.getSamples(startDate, endDate, exporterAddress)) {
			// getDuration() is taken as minutes both here and as the raw duration given to the
			// collector below.
			Date sampleStartTime = impl.shiftTo(totalSample.getStartTime(), Duration.ofMinutes(totalSample.getDuration()), offset);
			// Each total contributes exactly three samples, one for each content type, all under
			// DataSeriesKind.PLUS.
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getBytes(), Content.BYTES, DataSeriesKind.PLUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getPackets(), Content.PACKETS, DataSeriesKind.PLUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getFlows(), Content.FLOWS, DataSeriesKind.PLUS);
		}
	}
	
	/**
	 * Trigger resampling to the given target sample count.
	 * @param targetSample
	 */
	public void resample(int targetSample) {
		// Resamples whatever the earlier fetch calls have accumulated in the shared impl.
		impl.resample(targetSample);
	}

	public OverviewChartData getResult() {
		return impl.getResult();
	}
}
