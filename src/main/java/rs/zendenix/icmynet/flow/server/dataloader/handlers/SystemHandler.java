/*
 * Builds the system-health view for one time window: it loads the Performance records between the
 * command's start and end, turns each record into chart samples in five datasets (packets, flows,
 * node and counter counts, task timings, heap) and tracks a min, max and scaled sum per metric for
 * the summary rows. Each dataset is resampled to the requested sample count, then padded with
 * extra samples at the window edges, before both maps go into the response. A new entity manager
 * is opened for each call and closed in finally, and any exception becomes an unsuccessful
 * response instead of propagating.
 */
package rs.zendenix.icmynet.flow.server.dataloader.handlers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.commands.SystemCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.SystemResponse;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SystemElement;
import rs.zendenix.icmynet.flow.server.dataloader.DatasetSampler;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.netflow.Performance;
import rs.zendenix.icmynet.model.netflow.configuration.AggregationIntervalConfigurationProvider;
import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class SystemHandler implements CommandHandler<SystemCommand, SystemResponse> {

	/**
	 * Reports the command type this handler accepts, so a SystemCommand can be routed to handle.
	 */
	public Class<SystemCommand> getCommandClass() {
		return SystemCommand.class;
	}

	@Override
	public SystemResponse handle(SystemCommand cmd) {
		// Starts out failed; only the last step of the try block sets success, so every early
		// return reports failure.
		SystemResponse response = new SystemResponse();
		response.setSuccess(false);

		// A new EntityManager is made for each request; the finally block closes it on every exit,
		// including the empty-result return and the catch return.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {

			DeviceManager core = new DeviceManagerImpl();
			core.setEm(em);

			// The named query takes the command's start and end as parameters; the summary math
			// below assumes at least one record, which the emptiness check guarantees.
			List<Performance> performanceList = em
					.createNamedQuery("Performance.getPerformanceForTW", Performance.class).setParameter("start", cmd.getStart())
					.setParameter("end", cmd.getEnd()).getResultList();

			// An empty window returns with success still false and with neither map set.
			if (performanceList.isEmpty()) {
				return response; // no data to format and send
			}
			// Both maps are keyed by SystemContent; the chart datasets and the summary rows do not
			// always share a key, so one key may hold a dataset but no row list.
			Map<SystemContent, XYDataset> datasets = new HashMap<SystemContent, XYDataset>();
			Map<SystemContent, List<SystemElement>> systemElementMap = new HashMap<SystemContent, List<SystemElement>>();

			// Record count; it is the divisor for the performance averages, which are means per
			// record rather than rates.
			int size = performanceList.size();
			// Length in milliseconds of one aggregation interval, used as the width of each
			// sample; with an interval of 5 it is 300000.
			double delta = 60000 * AggregationIntervalConfigurationProvider.getInstance().getAggregationInterval();
			// The subtraction and the division by 1000 are done on longs, so only whole seconds
			// remain (3600500 ms gives 3600). When start equals end this is 0, and the rate
			// divisions below give Infinity or NaN.
			double numOfSeconds = (cmd.getEnd().getTime() - cmd.getStart().getTime()) / 1000;

			// Packets
			XYDataset datasetPackets = new XYDataset();
			// Names given to each series here are the labels the chart shows.
			XYSeries seriesPackets = new XYSeries("Received");
			XYSeries seriesPacketsDiscarded = new XYSeries("Discarded");

			// Flows
			XYDataset datasetFlows = new XYDataset();
			// Missed flows are charted as "Unlicensed" in the same dataset as the flows that leave
			// the Aggregator.
			XYSeries seriesFlowsMissed = new XYSeries("Unlicensed"); // collector
			XYSeries seriesFlowsTaken = new XYSeries("Processed");
			XYSeries seriesFlowsDropped = new XYSeries("Dropped");
			XYSeries seriesFlowsFiltered = new XYSeries("Filtered");

			// Nodes and counters share one dataset, so both counts are drawn on the same chart.
			XYDataset datasetPerformanceNodes = new XYDataset();
			XYSeries seriesPerformanceNodes = new XYSeries("Nodes number");
			XYSeries seriesPerformanceCounters = new XYSeries("Counters number");

			// The timing series for writes, aggregation, alarms and email share one dataset; below
			// they are added with outline-only render properties.
			XYDataset datasetPerformanceWrite = new XYDataset();
			XYSeries seriesPerformanceWrite = new XYSeries("DB write time");
			XYSeries seriesPerformanceAggregate = new XYSeries("DB aggregation time");
			XYSeries seriesPerformanceAlarm = new XYSeries("Alarm check time");
			XYSeries seriesPerformanceEmailTime = new XYSeries("Email send time");

			// Heap has a dataset of its own, separate from the timing series.
			XYDataset datasetPerformanceHeap = new XYDataset();
			XYSeries seriesPerformanceHeap = new XYSeries("Heap memory usage");

			// MIN, MAX, SUM, AVG
			Double minPackets = Double.MAX_VALUE, minDiscards = Double.MAX_VALUE, minTotalPackets = Double.MAX_VALUE;
			Double minMissed = Double.MAX_VALUE, minTotalIn = Double.MAX_VALUE;
			Double minTotalOut = Double.MAX_VALUE, minTaken = Double.MAX_VALUE, minDropped = Double.MAX_VALUE,
					minFiltered = Double.MAX_VALUE;
			Double minCounted = Double.MAX_VALUE, minNodes = Double.MAX_VALUE, minWrite = Double.MAX_VALUE,
					minAlarm = Double.MAX_VALUE;
			Double minAggregate = Double.MAX_VALUE, minHeap = Double.MAX_VALUE, minEmailTime = Double.MAX_VALUE;

			// The max trackers start at Double.MIN_VALUE, the smallest positive double, and the
			// min trackers at Double.MAX_VALUE, so the first record replaces both.
			Double maxPackets = Double.MIN_VALUE, maxDiscards = Double.MIN_VALUE, maxTotalPackets = Double.MIN_VALUE;
			Double maxMissed = Double.MIN_VALUE, maxTotalIn = Double.MIN_VALUE;
			Double maxTotalOut = Double.MIN_VALUE, maxTaken = Double.MIN_VALUE, maxDropped = Double.MIN_VALUE,
					maxFiltered = Double.MIN_VALUE;
			Double maxCounted = Double.MIN_VALUE, maxNodes = Double.MIN_VALUE, maxWrite = Double.MIN_VALUE,
					maxAlarm = Double.MIN_VALUE;
			Double maxAggregate = Double.MIN_VALUE, maxHeap = Double.MIN_VALUE, maxEmailTime = Double.MIN_VALUE;

			// sumStored is used only for the total of the "Unlicensed" row and has no min, max or
			// series of its own.
			Double sumPackets = 0.0, sumDiscards = 0.0, sumTotalPackets = 0.0, sumStored = 0.0, sumMissed = 0.0,
					sumTotalIn = 0.0, sumTotalOut = 0.0, sumTaken = 0.0, sumDropped = 0.0, sumFiltered = 0.0,
					sumCounted = 0.0, sumNodes = 0.0;
			Double sumWrite = 0.0, sumAlarm = 0.0, sumAggregate = 0.0, sumHeap = 0.0, sumEmailTime = 0.0;

			// Despite its name, the flag is false only while the first record is handled, so only
			// that record can be scaled.
			boolean firstPass = false;
			for (Performance performance : performanceList) {
				// A record's sample is placed one interval before its timestamp, so the timestamp
				// marks where the interval ends.
				Date startTime = new Date((long) (performance.getTime().getTime() - delta));
				// The weight applied to this record's counts in the sums; 1 unless the record
				// below is the partial first one.
				double scaleFactor = 1;

				// If the first record's interval starts before the window start, only the part
				// inside the window is counted. With delta 300000 and a record 120000 ms after
				// start, the factor is 0.4.
				if (!firstPass && (performance.getTime().getTime() - cmd.getStart().getTime()) < delta) {
					scaleFactor = ((double) (performance.getTime().getTime() - cmd.getStart().getTime()) / delta);
				}

				firstPass = true;

				// System - Flows counters: RECEIVED, TAKEN, DROPPED, FILTERED, STORED,
				// DISCARDED, MISSED
				seriesPackets.addValue(new XYSample(startTime, delta, performance.getPacketsPerSecond()));
				// Min and max come from the per-second rate, while the sum below uses the raw
				// count; the summary rows later turn the sum back into a rate over the window.
				minPackets = minPackets > performance.getPacketsPerSecond() ? performance.getPacketsPerSecond() : minPackets;
				maxPackets = maxPackets < performance.getPacketsPerSecond() ? performance.getPacketsPerSecond() : maxPackets;
				sumPackets = sumPackets + performance.getPackets() * scaleFactor;

				seriesPacketsDiscarded.addValue(new XYSample(startTime, delta, performance.getDiscardsPerSecond()));
				minDiscards = minDiscards > performance.getDiscardsPerSecond() ? performance.getDiscardsPerSecond() : minDiscards;
				maxDiscards = maxDiscards < performance.getDiscardsPerSecond() ? performance.getDiscardsPerSecond() : maxDiscards;
				sumDiscards = sumDiscards + performance.getDiscards() * scaleFactor;

				// Total packets is the received rate plus the discarded rate for the same record,
				// so its min and max are taken over that combined value per record.
				minTotalPackets = minTotalPackets > performance.getPacketsPerSecond() + performance.getDiscardsPerSecond()
						? (performance.getPacketsPerSecond() + performance.getDiscardsPerSecond()) : minTotalPackets;
				maxTotalPackets = maxTotalPackets < performance.getPacketsPerSecond() + performance.getDiscardsPerSecond()
						? (performance.getPacketsPerSecond() + performance.getDiscardsPerSecond()) : maxTotalPackets;
				// The scale factor is applied once to the combined count, so this sum equals
				// sumPackets plus sumDiscards.
				sumTotalPackets = sumTotalPackets + (performance.getPackets() + performance.getDiscards()) * scaleFactor;

				// Counter - FLOWS IN = STORED + MISSED
				sumStored = sumStored + performance.getStored() * scaleFactor;
				// Flows in = stored + missed, but only the missed part gets a chart series; stored
				// takes part only through the sums.
				seriesFlowsMissed.addValue(new XYSample(startTime, delta, performance.getMissedPerSecond()));
				minMissed = minMissed > performance.getMissedPerSecond() ? performance.getMissedPerSecond() : minMissed;
				maxMissed = maxMissed < performance.getMissedPerSecond() ? performance.getMissedPerSecond() : maxMissed;
				sumMissed = sumMissed + performance.getMissed() * scaleFactor;

				// The inbound min and max use stored plus missed per second for each record.
				minTotalIn = minTotalIn > performance.getStoredPerSecond() + performance.getMissedPerSecond()
						? (performance.getStoredPerSecond() + performance.getMissedPerSecond()) : minTotalIn;
				maxTotalIn = maxTotalIn < performance.getStoredPerSecond() + performance.getMissedPerSecond()
						? (performance.getStoredPerSecond() + performance.getMissedPerSecond()) : maxTotalIn;
				// Scaled inbound sum; this is used for the "Unlicensed" row total.
				sumTotalIn = sumTotalIn + (performance.getStored() + performance.getMissed()) * scaleFactor;

				// Counter - FLOWS OUT = TAKEN + DROPPED + FILTERED
				minTotalOut = minTotalOut > performance.getDroppedPerSecond() + performance.getTakenPerSecond() + performance.getFilteredPerSecond()
						? (performance.getDroppedPerSecond() + performance.getTakenPerSecond() + performance.getFilteredPerSecond()) : minTotalOut;
				// Flows out is the sum of the three outbound per-second rates; its min and max
				// feed the "Total stored" row.
				maxTotalOut = maxTotalOut < performance.getDroppedPerSecond() + performance.getTakenPerSecond() + performance.getFilteredPerSecond()
						? (performance.getDroppedPerSecond() + performance.getTakenPerSecond() + performance.getFilteredPerSecond()) : maxTotalOut;
				// Dropped, taken and filtered are added before scaling, as for the totals above.
				sumTotalOut = sumTotalOut + (performance.getDropped() + performance.getTaken() + performance.getFiltered()) * scaleFactor;

				// Each outbound category gets its own series but also counts toward the totals
				// above.
				seriesFlowsTaken.addValue(new XYSample(startTime, delta, performance.getTakenPerSecond()));
				minTaken = minTaken > performance.getTakenPerSecond() ? performance.getTakenPerSecond() : minTaken;
				maxTaken = maxTaken < performance.getTakenPerSecond() ? performance.getTakenPerSecond() : maxTaken;
				sumTaken = sumTaken + performance.getTaken() * scaleFactor;

				seriesFlowsDropped.addValue(new XYSample(startTime, delta, performance.getDroppedPerSecond()));
				minDropped = minDropped > performance.getDroppedPerSecond() ? performance.getDroppedPerSecond() : minDropped;
				maxDropped = maxDropped < performance.getDroppedPerSecond() ? performance.getDroppedPerSecond() : maxDropped;
				sumDropped = sumDropped + performance.getDropped() * scaleFactor;

				seriesFlowsFiltered.addValue(new XYSample(startTime, delta, performance.getFilteredPerSecond()));
				minFiltered = minFiltered > performance.getFilteredPerSecond() ? performance.getFilteredPerSecond() : minFiltered;
				maxFiltered = maxFiltered < performance.getFilteredPerSecond() ? performance.getFilteredPerSecond()
						: maxFiltered;
				sumFiltered = sumFiltered + performance.getFiltered() * scaleFactor;

				// Counters + Nodes + Writes + Heap
				seriesPerformanceCounters.addValue(new XYSample(startTime, delta, performance.getCounted()));
				// For the gauge-like metrics the series value, min, max and sum all use the same
				// field, with no per-second conversion.
				minCounted = minCounted > performance.getCounted() ? performance.getCounted() : minCounted;
				maxCounted = maxCounted < performance.getCounted() ? performance.getCounted() : maxCounted;
				// The scaled sum is later divided by the record count, so a partial first record
				// pulls the mean down in proportion to its factor.
				sumCounted = sumCounted + performance.getCounted() * scaleFactor;

				seriesPerformanceNodes.addValue(new XYSample(startTime, delta, performance.getNodes()));
				minNodes = minNodes > performance.getNodes() ? performance.getNodes() : minNodes;
				maxNodes = maxNodes < performance.getNodes() ? performance.getNodes() : maxNodes;
				sumNodes = sumNodes + performance.getNodes() * scaleFactor;

				// Timings are plotted in seconds as the field names show; each sample spans one
				// aggregation interval like the others.
				seriesPerformanceWrite.addValue(new XYSample(startTime, delta, performance.getWritesInSeconds()));
				minWrite = minWrite > performance.getWritesInSeconds() ? performance.getWritesInSeconds() : minWrite;
				maxWrite = maxWrite < performance.getWritesInSeconds() ? performance.getWritesInSeconds() : maxWrite;
				sumWrite = sumWrite + performance.getWritesInSeconds() * scaleFactor;

				seriesPerformanceAlarm.addValue(new XYSample(startTime, delta, performance.getAlarmInSeconds()));
				minAlarm = minAlarm > performance.getAlarmInSeconds() ? performance.getAlarmInSeconds() : minAlarm;
				maxAlarm = maxAlarm < performance.getAlarmInSeconds() ? performance.getAlarmInSeconds() : maxAlarm;
				sumAlarm = sumAlarm + performance.getAlarmInSeconds() * scaleFactor;

				seriesPerformanceEmailTime.addValue(new XYSample(startTime, delta, performance.getEmailTimeInSeconds()));
				// Same min and max tracking as the other metrics, written with Math.min and
				// Math.max.
				minEmailTime = Math.min(minEmailTime, performance.getEmailTimeInSeconds());
				maxEmailTime = Math.max(maxEmailTime, performance.getEmailTimeInSeconds());
				sumEmailTime = sumEmailTime + performance.getEmailTimeInSeconds() * scaleFactor;

				// Aggregation time is charted here and labelled "DB compacting time" in its
				// summary row below.
				seriesPerformanceAggregate.addValue(new XYSample(startTime, delta, performance.getAggregateInSeconds()));
				minAggregate = minAggregate > performance.getAggregateInSeconds() ? performance.getAggregateInSeconds()
						: minAggregate;
				maxAggregate = maxAggregate < performance.getAggregateInSeconds() ? performance.getAggregateInSeconds()
						: maxAggregate;
				sumAggregate = sumAggregate + performance.getAggregateInSeconds() * scaleFactor;

				// Heap is charted in bytes; its summary row passes an extra 1024 to the
				// SystemElement constructor.
				seriesPerformanceHeap.addValue(new XYSample(startTime, delta, performance.getHeapInBytes()));
				minHeap = minHeap > performance.getHeapInBytes() ? performance.getHeapInBytes() : minHeap;
				maxHeap = maxHeap < performance.getHeapInBytes() ? performance.getHeapInBytes() : maxHeap;
				sumHeap = sumHeap + performance.getHeapInBytes() * scaleFactor;
			}
			// Summary rows for packets: each gets min, max, an average and a total, both as rates
			// over the window in seconds.
			List<SystemElement> systemElementPacketsList = new ArrayList<>();
			// For all three packet rows the fourth value is received plus discarded over
			// numOfSeconds. For 360000 packets and 3600 discards over 3600 s, the "Received"
			// average is 100 and the total 101.
			systemElementPacketsList.add(new SystemElement(SystemContent.PACKETS, "Received", "Received UDP packets", minPackets,
					maxPackets, sumPackets / numOfSeconds, (sumDiscards + sumPackets) / numOfSeconds, Colors.getInstance().getGreen()));
			systemElementPacketsList.add(new SystemElement(SystemContent.PACKETS, "Discarded",
					"Discarded UDP packets due to full buffer", minDiscards, maxDiscards, sumDiscards / numOfSeconds,
					(sumDiscards + sumPackets) / numOfSeconds, Colors.getInstance().getRed()));
			// The "Total" row's average equals the shared total, since sumTotalPackets equals
			// sumPackets plus sumDiscards.
			systemElementPacketsList.add(new SystemElement(SystemContent.PACKETS, "Total", "Total UDP packets (received + discarded)",
					minTotalPackets, maxTotalPackets, sumTotalPackets / numOfSeconds, (sumDiscards + sumPackets) / numOfSeconds,
					Colors.getInstance().getBlack()));
			// The row list is stored under PACKETS, the same key the packets dataset uses below.
			systemElementMap.put(SystemContent.PACKETS, systemElementPacketsList);
			// Discarded is added to the dataset before received; both take their colors from the
			// Colors singleton, matching their summary rows.
			datasetPackets.addSeriesWithProperties(seriesPacketsDiscarded, getSeriesProperties(Colors.getInstance().getRed()));
			datasetPackets.addSeriesWithProperties(seriesPackets, getSeriesProperties(Colors.getInstance().getGreen()));
			// Each dataset is resampled down to the command's sample count before it is stored.
			datasets.put(SystemContent.PACKETS, resampleSeries(datasetPackets, cmd.getSampleCount()));

			// Flow rows all divide by numOfSeconds; the outbound rows use taken + dropped +
			// filtered as their total.
			List<SystemElement> systemElementFlowsList = new ArrayList<>();
			systemElementFlowsList.add(new SystemElement(SystemContent.FLOWS, "Processed", "Flows counted by the Aggregator",
					minTaken, maxTaken, sumTaken / numOfSeconds, (sumTaken + sumDropped + sumFiltered) / numOfSeconds,
					Colors.getInstance().getBlue()));
			// "Unlicensed" is measured against inbound flows, stored + missed, not the outbound
			// total the other rows use.
			systemElementFlowsList.add(new SystemElement(SystemContent.FLOWS, "Unlicensed",
					"Flows rejected by the Collector due to license limitation", minMissed, maxMissed, sumMissed / numOfSeconds,
					(sumStored + sumMissed) / numOfSeconds, Colors.getInstance().getRed()));
			systemElementFlowsList.add(new SystemElement(SystemContent.FLOWS, "Filtered",
					"Flows rejected by the Aggregator due to filtering", minFiltered, maxFiltered, sumFiltered / numOfSeconds,
					(sumTaken + sumDropped + sumFiltered) / numOfSeconds, Colors.getInstance().getPink()));
			systemElementFlowsList.add(new SystemElement(SystemContent.FLOWS, "Dropped",
					"Flows dropped by the Aggregator due to full buffer", minDropped, maxDropped, sumDropped / numOfSeconds,
					(sumTaken + sumDropped + sumFiltered) / numOfSeconds, Colors.getInstance().getOrange()));
			// "Total stored" is outbound flows, so its average equals its total.
			systemElementFlowsList.add(new SystemElement(SystemContent.FLOWS, "Total stored",
					"Total stored flows (processed + filtered + dropped)", minTotalOut, maxTotalOut, sumTotalOut / numOfSeconds,
					(sumTaken + sumDropped + sumFiltered) / numOfSeconds, Colors.getInstance().getBlack()));
			// Flows rows and dataset share the FLOWS key.
			systemElementMap.put(SystemContent.FLOWS, systemElementFlowsList);
			datasetFlows.addSeriesWithProperties(seriesFlowsTaken, getSeriesProperties(Colors.getInstance().getBlue()));
			datasetFlows.addSeriesWithProperties(seriesFlowsMissed, getSeriesProperties(Colors.getInstance().getRed()));
			datasetFlows.addSeriesWithProperties(seriesFlowsFiltered, getSeriesProperties(Colors.getInstance().getPink()));
			datasetFlows.addSeriesWithProperties(seriesFlowsDropped, getSeriesProperties(Colors.getInstance().getOrange()));
			// The resampled flows dataset holds four series, taken, missed, filtered and dropped,
			// in that order.
			datasets.put(SystemContent.FLOWS, resampleSeries(datasetFlows, cmd.getSampleCount()));

			// Performance rows divide by the record count, giving a mean per record, and pass null
			// where the rate rows pass a total.
			List<SystemElement> systemElementPerformanceList = new ArrayList<>();
			// These constructor calls end with a boolean true, a different overload from the rate
			// rows.
			systemElementPerformanceList.add(new SystemElement(SystemContent.COUNTERS, "Counters number",
					"Number of traffic monitoring counters", minCounted, maxCounted, sumCounted / size, null,
					Colors.getInstance().getCountersNumberColor(), true));
			systemElementPerformanceList.add(new SystemElement(SystemContent.NODES, "Nodes number",
					"Number of traffic monitoring nodes: exporters, interfaces, subnets etc.", minNodes, maxNodes, sumNodes / size,
					null, Colors.getInstance().getNodesNumberColor(), true));
			systemElementPerformanceList.add(new SystemElement(SystemContent.WRITES, "DB write time",
					"Time spent writing counters to the database", minWrite, maxWrite, sumWrite / size, null,
					Colors.getInstance().getGreen(), true));
			systemElementPerformanceList.add(new SystemElement(SystemContent.AGGREGATE, "DB compacting time",
					"Time spent compacting data in the database", minAggregate, maxAggregate, sumAggregate / size, null,
					Colors.getInstance().getOrange(), true));
			systemElementPerformanceList.add(new SystemElement(SystemContent.ALARMS, "Alarm check time",
					"Time spent checking and triggering alarms", minAlarm, maxAlarm, sumAlarm / size, null,
					Colors.getInstance().getBlue(), true));
			systemElementPerformanceList.add(new SystemElement(SystemContent.EMAIL, "Email send time",
					"Time spent sending emails on triggered alarms", minEmailTime, maxEmailTime, sumEmailTime / size, null,
					Colors.getInstance().getEmailSendingTimeColor(), true));
			// The heap row passes 1024 and then the color, with no trailing boolean.
			systemElementPerformanceList.add(new SystemElement(SystemContent.HEAP, "Heap memory usage",
					"Heap memory use after traffic is written to the database", minHeap, maxHeap, sumHeap / size, null,
					1024, Colors.getInstance().getHeapMemoryUsageColor()));
			// All seven performance rows, timings and heap included, are stored together under the
			// NODES key, while their datasets go under NODES, WRITES and HEAP.
			systemElementMap.put(SystemContent.NODES, systemElementPerformanceList);

			datasetPerformanceNodes.addSeriesWithProperties(seriesPerformanceNodes,
					getSeriesProperties(Colors.getInstance().getNodesNumberColor()));
			datasetPerformanceNodes.addSeriesWithProperties(seriesPerformanceCounters,
					getSeriesProperties(Colors.getInstance().getCountersNumberColor()));
			// Nodes and counters resampled as one dataset.
			datasets.put(SystemContent.NODES, resampleSeries(datasetPerformanceNodes, cmd.getSampleCount()));

			// The timing series use the overload that sets no fill, so they are drawn as outlines
			// only.
			datasetPerformanceWrite.addSeriesWithProperties(seriesPerformanceWrite,
					getSeriesProperties(Colors.getInstance().getGreen(), true));
			datasetPerformanceWrite.addSeriesWithProperties(seriesPerformanceAggregate,
					getSeriesProperties(Colors.getInstance().getOrange(), true));
			datasetPerformanceWrite.addSeriesWithProperties(seriesPerformanceAlarm,
					getSeriesProperties(Colors.getInstance().getBlue(), true));
			datasetPerformanceWrite.addSeriesWithProperties(seriesPerformanceEmailTime,
					getSeriesProperties(Colors.getInstance().getEmailSendingTimeColor(), true));
			// The timing dataset is stored under WRITES, which has a dataset but no row list of
			// its own.
			datasets.put(SystemContent.WRITES, resampleSeries(datasetPerformanceWrite, cmd.getSampleCount()));

			datasetPerformanceHeap.addSeriesWithProperties(seriesPerformanceHeap,
					getSeriesProperties(Colors.getInstance().getHeapMemoryUsageColor()));
			// Heap dataset under HEAP; like WRITES, it has no row list under its own key.
			datasets.put(SystemContent.HEAP, resampleSeries(datasetPerformanceHeap, cmd.getSampleCount()));

			// Padding runs after resampling, so the extra edge samples are not reduced by the
			// sampler.
			appendVirtualDatapoint(datasets, cmd.getStart(), cmd.getEnd());

			response.setDatasets(datasets);
			response.setSystemElementMap(systemElementMap);

			// Only reached once both maps are set on the response.
			response.setSuccess(true);
		} catch (Exception e) {
			// Any failure while querying or building data ends here; the error is logged and the
			// response goes back as failed.
			response.setSuccess(false);

			Logger logger = LogManager.getLogger(SystemHandler.class);
			logger.error("Error processing systemp sample data", e);

			// finally still runs before this return, so the entity manager is closed.
			return response;
		} finally {
			em.close();

		}
		// Success path; the entity manager has already been closed by finally.
		return response;
	}

	/**
	 * Picks a color by the series key's hash via Colors; when no color comes back, only width and
	 * opacity are set.
	 */
	private RenderProperties getSeriesProperties(XYSeries series) {
		RenderProperties properties = new RenderProperties();
		// Math.abs keeps the index non-negative except for Integer.MIN_VALUE, whose absolute value
		// is still negative.
		String color = Colors.getInstance().get(Math.abs(series.getKey().hashCode()));
		if (color != null) {
			properties.setStrokeColor(color);
			properties.setFillColor(color);
		}
		// Zero stroke width and full opacity match the other two overloads.
		properties.setStrokeWidth(0);
		properties.setOpacity(1.0);
		return properties;
	}

	/**
	 * Uses the given color for both stroke and fill, so the series is drawn filled.
	 */
	private RenderProperties getSeriesProperties(String color) {
		RenderProperties properties = new RenderProperties();
		properties.setStrokeWidth(0);
		properties.setStrokeColor(color);
		properties.setFillColor(color);
		properties.setOpacity(1.0);
		return properties;
	}

	/**
	 * Always clears the fill whatever the flag holds, giving an outline-only series in the given
	 * stroke color.
	 */
	private RenderProperties getSeriesProperties(String color, boolean noFillColor) {
		RenderProperties properties = new RenderProperties();
		properties.setStrokeWidth(0);
		properties.setStrokeColor(color);
		properties.setFillColor(null);
		properties.setOpacity(1.0);
		return properties;
	}

	/**
	 * Pads every series at each edge of the window, using the width and value of its first or last
	 * sample, so lines reach the window edges.
	 */
	private void appendVirtualDatapoint(Map<SystemContent, XYDataset> datasets, Date start, Date end) {
		long timeframeFrom = start.getTime();
		long timeframeTo = end.getTime();

		// Goes through every dataset in the map and every series in each, changing the series in
		// place.
		for (Map.Entry<SystemContent, XYDataset> entry : datasets.entrySet()) {
			XYDataset dataset = entry.getValue();

			for (XYSeries series : dataset.getAllSeries()) {
				// Empty series are skipped; the head and tail are read once, before any sample is
				// added.
				if (series.getValueCount() > 0) {
					XYSample headDataPoint = (XYSample) series.getValue(0);
					XYSample tailDatapoint = (XYSample) series.getValue(series.getValueCount() - 1);

					// True when the first sample lies within two of its own deltas of the window
					// start, since x - d <= from + d means x <= from + 2d. With x = from + 300000
					// and d = 300000, two copies are put in front, at from and at from - 300000.
					if ((headDataPoint.getX() - headDataPoint.getDelta()) <= (timeframeFrom + headDataPoint.getDelta())) {
						// add artificial data point to start of series
						series.insertValue(0, headDataPoint = new XYSample((long) (headDataPoint.getX() - headDataPoint.getDelta()),
								headDataPoint.getDelta(), headDataPoint.getY()));
						// headDataPoint was reassigned in the line above, so this second copy goes
						// one more delta earlier and ends up first in the series.
						series.insertValue(0, new XYSample((long) (headDataPoint.getX() - headDataPoint.getDelta()),
								headDataPoint.getDelta(), headDataPoint.getY()));

					}
					// The tail check mirrors the head check: the sample's end plus one delta
					// reaches within one delta of the window end.
					if ((tailDatapoint.getSampleEnd() + tailDatapoint.getDelta()) >= (timeframeTo - tailDatapoint.getDelta())) {

						// add artificial data point to tail of series
						series.addValue(tailDatapoint = new XYSample(tailDatapoint.getSampleEnd(), tailDatapoint.getDelta(),
								tailDatapoint.getY()));
						// tailDatapoint now refers to the copy just added, so this one starts at
						// that copy's end, two deltas past the old tail's end.
						series.addValue(new XYSample(tailDatapoint.getSampleEnd(), tailDatapoint.getDelta(), tailDatapoint.getY()));

					}
				}

			}
		}
	}

	/**
	 * Hands the dataset to a new DatasetSampler and returns its result, not the dataset it was
	 * given.
	 */
	private XYDataset resampleSeries(XYDataset original, int mainSampleCount) {
		DatasetSampler resampler = new DatasetSampler();
		return resampler.simpleProcess(original, mainSampleCount);

	}

}
