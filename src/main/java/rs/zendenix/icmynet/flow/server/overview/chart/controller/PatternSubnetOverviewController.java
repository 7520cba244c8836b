package rs.zendenix.icmynet.flow.server.overview.chart.controller;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.ControllerImplementation;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.ChartOverviewDataCollector;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.factory.PlusMinusCollectorFactory;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.manager.netflow.dataloader.PatternSubnetDataManager;
import rs.zendenix.icmynet.manager.netflow.dataloader.PatternSubnetDataManager.PatternSubnetRequest;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.patterns.PatternSubnetTotal;

/**
 * Controller that prepares overview data to be used to 
 * show overview chart compared to the historical data.
 * 
 */
public class PatternSubnetOverviewController {
	/**
	 * One implementation holds both the actual and the compare collector, so a pattern fetch and a
	 * subnet fetch on the same instance add into the same datasets.
	 */
	private ControllerImplementation impl = new ControllerImplementation(PlusMinusCollectorFactory.instance());
	
	/**
	 * Called before any fetch so that both collectors have datasets to add into.
	 */
	public void prepareDatasets() {
		impl.prepareDatasets();
	}

	/**
	 * Fetches actual data for pattern
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param patternId
	 */
	public void fetchActualPatternData(EntityManager em, Date startDate, Date endDate, Long patternId) {
		// The pattern, subnet and subnet set variants differ only in the request built here; all
		// of them go through the same fetch and collect path.
		fetchData(em, impl.getActualDataCollector(), startDate, endDate, Duration.ZERO, PatternSubnetRequest.fetchPattern(patternId));
	}
	
	/**
	 * Fetches history data for pattern.
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param offset
	 * @param patternId
	 */
	public void fetchComparePatternData(EntityManager em, Date startDate, Date endDate, Duration offset, Long patternId) {
		fetchData(em, impl.getCompareDataCollector(), startDate, endDate, offset, PatternSubnetRequest.fetchPattern(patternId));
	}

	/**
	 * Fetches actual data for subnet.
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param patternId
	 * @param subnetId
	 */
	public void fetchActualSubnetData(EntityManager em, Date startDate, Date endDate, Long patternId, Long subnetId) {
		// A subnet request still carries the pattern id, so the subnet is looked up within that
		// pattern.
		fetchData(em, impl.getActualDataCollector(), startDate, endDate, Duration.ZERO, PatternSubnetRequest.fetchSubnet(patternId, subnetId));
	}
	
	/**
	 * Fetches history data for subnet.
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param offset
	 * @param patternId
	 * @param subnetId
	 */
	public void fetchCompareSubnetData(EntityManager em, Date startDate, Date endDate, Duration offset, Long patternId, Long subnetId) {
		fetchData(em, impl.getCompareDataCollector(), startDate, endDate, offset, PatternSubnetRequest.fetchSubnet(patternId, subnetId));
	}

	/**
	 * Fetches actual data for subnet set.
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param patternId
	 * @param subnetSetId
	 */
	public void fetchActualSubnetSetData(EntityManager em, Date startDate, Date endDate, Long patternId, Long subnetSetId) {
		// A subnet set request also carries the pattern id along with the subnet set id.
		fetchData(em, impl.getActualDataCollector(), startDate, endDate, Duration.ZERO, PatternSubnetRequest.fetchSubnetSet(patternId, subnetSetId));
	}

	/**
	 * Fetches history data for subnet set.
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param offset
	 * @param patternId
	 * @param subnetSetId
	 */
	public void fetchCompareSubnetSetData(EntityManager em, Date startDate, Date endDate, Duration offset, Long patternId, Long subnetSetId) {
		fetchData(em, impl.getCompareDataCollector(), startDate, endDate, offset, PatternSubnetRequest.fetchSubnetSet(patternId, subnetSetId));
	}

	/**
	 * Loading the samples is kept apart from collecting them, so collecting works on a plain list
	 * of totals.
	 */
	private void fetchData(EntityManager em, ChartOverviewDataCollector collector, Date startDate, Date endDate, Duration offset, PatternSubnetRequest request) {
		PatternSubnetDataManager dataLoadManager = new PatternSubnetDataManager();
		dataLoadManager.setEm(em);
		List<PatternSubnetTotal> samples = dataLoadManager.getSamples(startDate, endDate, request);
		collectSamples(collector, startDate, endDate, offset, samples);
	}

	/**
	 * The start and end dates are passed in but not used here; each sample's position comes only
	 * from its own start time, shifted by the offset.
	 */
	private void collectSamples(ChartOverviewDataCollector collector, Date startDate, Date endDate, Duration offset, List<PatternSubnetTotal> samples) {
		for(PatternSubnetTotal totalSample : samples) {
			// The sample start is shifted by the offset, and the sample length is passed too, so
			// compare samples line up with the actual period; the actual path passes
			// Duration.ZERO.
			Date sampleStartTime = impl.shiftTo(totalSample.getStartTime(), Duration.ofMinutes(totalSample.getDuration()), offset);
			// Inbound counts go to the MINUS series and outbound counts to the PLUS series, for
			// bytes, packets and flows, giving six adds per sample.
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getBytesIn(), Content.BYTES, DataSeriesKind.MINUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getBytesOut(), Content.BYTES, DataSeriesKind.PLUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getPacketsIn(), Content.PACKETS, DataSeriesKind.MINUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getPacketsOut(), Content.PACKETS, DataSeriesKind.PLUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getFlowsIn(), Content.FLOWS, DataSeriesKind.MINUS);
			collector.addSampleToDataset(sampleStartTime, totalSample.getDuration(), totalSample.getFlowsOut(), Content.FLOWS, DataSeriesKind.PLUS);
		}
	}
	
	/**
	 * Trigger resampling to the given target sample count.
	 * @param targetSample
	 */
	public void resample(int targetSample) {
		impl.resample(targetSample);
	}

	public OverviewChartData getResult() {
		return impl.getResult();
	}
}
