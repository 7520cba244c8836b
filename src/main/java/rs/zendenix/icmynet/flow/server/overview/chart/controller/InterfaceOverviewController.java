/*
 * Builds an overview chart for a single exporter interface, identified by the exporter address and
 * the interface index. Totals for a date range are loaded and fed into either the actual or the
 * compare collector of one shared impl, with the compare path shifting start times by a
 * caller-supplied offset. For each total, inbound bytes, packets and flows become MINUS series and
 * outbound ones become PLUS series. Resampling and the result are taken from the same impl once
 * fetching is done.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller;

import java.time.Duration;
import java.util.Date;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.ControllerImplementation;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.ChartOverviewDataCollector;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.factory.PlusMinusCollectorFactory;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.manager.netflow.dataloader.InterfaceDataManager;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotal;
import rs.zendenix.icmynet.model.netflow.params.Content;

/**
 * Controller that creates exporter interface Overview Chart.
 * 
 */
public class InterfaceOverviewController {
	/**
	 * The plus-minus factory matches the two directions, in and out, that every measure below is
	 * split into.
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
	 * @param exporterAddress
	 * @param interfaceIndex
	 */

	public void fetchActualData(EntityManager em, Date startDate, Date endDate, IPAddress exporterAddress, int interfaceIndex) {
		// Actual data uses Duration.ZERO, so only compare data is moved in time by an offset.
		fetchData(em, impl.getActualDataCollector(), startDate, endDate, Duration.ZERO, exporterAddress, interfaceIndex);
	}
	
	/**
	 * Fetches history data.
	 * @param em
	 * @param startDate
	 * @param endDate
	 * @param offset
	 * @param exporterAddress
	 * @param interfaceIndex
	 */
	public void fetchCompareData(EntityManager em, Date startDate, Date endDate, Duration offset, IPAddress exporterAddress, int interfaceIndex) {
		// Goes into the compare collector, which stays separate from the actual one inside the
		// shared impl.
		fetchData(em, impl.getCompareDataCollector(), startDate, endDate, offset, exporterAddress, interfaceIndex);
	}

	private void fetchData(EntityManager em, ChartOverviewDataCollector collector, Date startDate, Date endDate, Duration offset, IPAddress exporterAddress, int interfaceIndex) {
		InterfaceDataManager dataLoadManager = new InterfaceDataManager();
		dataLoadManager.setEm(em);
		// The address and index are combined into one descriptor because the data manager looks up
		// samples by that pair.
		InterfaceDataManager.InterfaceDescriptor interfaceDescriptor = new InterfaceDataManager.InterfaceDescriptor(exporterAddress, interfaceIndex);
		for(ExporterInterfaceTotal totalSample : dataLoadManager.getSamples(startDate, endDate, interfaceDescriptor)) {
			// The duration is converted as minutes; for example, a duration of 15 becomes
			// Duration.ofMinutes(15) for the shift.
			Date sampleStartTime = impl.shiftTo(totalSample.getStartTime(), Duration.ofMinutes(totalSample.getDuration()), offset);
			// Inbound counts always go to MINUS and outbound counts to PLUS, for all three content
			// types.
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
		// Acts on the samples collected by the earlier fetch calls on this controller.
		impl.resample(targetSample);
	}

	/**
	 * Returns the chart built by the shared impl from the collected and resampled datasets.
	 */
	public OverviewChartData getResult() {
		return impl.getResult();
	}
}
