/*
 * Builds an end-user traffic overview chart from per-user totals loaded for a date range. It fills
 * two collectors from one shared impl: one for the actual period and one for a comparison period.
 * Both fetch methods run the same private loading loop and differ only in which collector receives
 * the samples and in the offset applied to their start times. Each loaded total is split into
 * bytes, packets and flows, with destination counts filed as MINUS series and source counts as
 * PLUS series. Resampling and the final result are read back from that same impl.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller;

import java.time.Duration;
import java.util.Date;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.ControllerImplementation;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.ChartOverviewDataCollector;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.factory.PlusMinusCollectorFactory;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.manager.netflow.dataloader.EndUserDataManager;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingTotal;

/**
 * Controller that creates end user overview chart.
 * 
 */
public class EndUserOverviewController {
	/**
	 * The plus-minus factory is used because every measure here is recorded in both a PLUS and a
	 * MINUS series.
	 */
	private ControllerImplementation impl = new ControllerImplementation(PlusMinusCollectorFactory.instance());
	
	public void prepareDatasets() {
		impl.prepareDatasets();
	}

	/**
	 * Fetches actual data.
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param userId
	 */
	public void fetchActualData(EntityManager em, Date startDate, Date endDate, Long userId) {
		// Actual data always passes Duration.ZERO as the offset, while compare data passes the
		// caller's offset.
		fetchData(em, impl.getActualDataCollector(), startDate, endDate, Duration.ZERO, userId);
	}
	
	/**
	 * Fetches history data.
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param offset
	 * @param userId
	 */
	public void fetchCompareData(EntityManager em, Date startDate, Date endDate, Duration offset, Long userId) {
		fetchData(em, impl.getCompareDataCollector(), startDate, endDate, offset, userId);
	}

	private void fetchData(EntityManager em, ChartOverviewDataCollector collector, Date startDate, Date endDate, Duration offset, Long userId) {
		EndUserDataManager dataLoadManager = new EndUserDataManager();
		dataLoadManager.setEm(em);
		// A new data manager is created for each fetch and bound to the given EntityManager; it
		// supplies the totals for the range and user.
		for(UserMappingTotal totalSample : dataLoadManager.getSamples(startDate, endDate, userId)) {
			// The stored duration is read as minutes, so a total with duration 5 is passed as a
			// five-minute Duration together with the offset.
			Date sampleStartTime = impl.shiftTo(totalSample.getStartTime(), Duration.ofMinutes(totalSample.getDuration()), offset);
			// All six samples from one total share the same shifted start and the same raw
			// duration value.
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getBytesDst(), Content.BYTES, DataSeriesKind.MINUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getBytesSrc(), Content.BYTES, DataSeriesKind.PLUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getPacketsDst(), Content.PACKETS, DataSeriesKind.MINUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getPacketsSrc(), Content.PACKETS, DataSeriesKind.PLUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getFlowsDst(), Content.FLOWS, DataSeriesKind.MINUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getFlowsSrc(), Content.FLOWS, DataSeriesKind.PLUS);
		}
	}
	
	/**
	 * Trigger resampling to the given target sample count.
	 * @param targetSample
	 */
	public void resample(int targetSample) {
		// This acts on the datasets that earlier fetch calls filled through the same impl.
		impl.resample(targetSample);
	}

	public OverviewChartData getResult() {
		return impl.getResult();
	}
}
