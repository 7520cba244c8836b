/*
 * Pairs an ACTUAL and a COMPARE chart data collector taken from one CollectorFactory and forwards
 * each lifecycle step to both, actual first: prepareDatasets, then samples added to the collectors
 * reached through the getters, then resample, then getResult, which bundles the two result
 * wrappers. shiftTo is a separate date helper.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller.impl;

import java.time.Duration;
import java.util.Date;

import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.ChartOverviewDataCollector;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.CompareKind;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.factory.CollectorFactory;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.utility.server.adjuster.NextOrSamePeriod;

public class ControllerImplementation {

  private ChartOverviewDataCollector actualDataCollector;
  private ChartOverviewDataCollector compareDataCollector;

  public ControllerImplementation(CollectorFactory collectorFactory) {
    // If the factory handed back one instance for both kinds, actual and compare samples would
    // land in the same result wrapper.
    this.actualDataCollector = collectorFactory.of(CompareKind.ACTUAL);
    this.compareDataCollector = collectorFactory.of(CompareKind.COMPARE);
  }

  public void prepareDatasets() {
    this.actualDataCollector.prepareDatasets();
    this.compareDataCollector.prepareDatasets();
  }

  public void resample(int targetSample) {
    this.actualDataCollector.resample(targetSample);
    this.compareDataCollector.resample(targetSample);
  }

  public OverviewChartData getResult() {
    // A new holder is built on each call, but it carries the collectors' own wrappers, so later
    // changes to a collector show through in a holder returned earlier.
    OverviewChartData toRet = new OverviewChartData();
    toRet.setActualDataset(this.actualDataCollector.getResult());
    toRet.setCompareDataset(this.compareDataCollector.getResult());
    return toRet;
  }

  public ChartOverviewDataCollector getActualDataCollector() {
    return actualDataCollector;
  }

  public ChartOverviewDataCollector getCompareDataCollector() {
    return compareDataCollector;
  }

  public Date shiftTo(Date date, Duration period, Duration offset) {
    // The offset is added before the NextOrSamePeriod adjuster runs, so the adjuster sees the
    // shifted instant; the period reaches it as whole milliseconds.
    return Date.from(date.toInstant().plus(offset).with(new NextOrSamePeriod(period.toMillis())));
  }
}
