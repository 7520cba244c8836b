/*
 * Collects throughput chart data keyed by content and series kind. A subclass's prepareDatasets
 * fills result with one dataset holding one series for each pair it covers. Each
 * addSampleToDataset call then converts a volume over a duration into a throughput value and
 * appends it to that pair's series, so the matching dataset must already have been prepared.
 * resample swaps each dataset for a reduced copy, and getResult hands back the shared result.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller;

import java.util.Date;

import rs.zendenix.icmynet.flow.server.dataloader.DatasetSampler;
import rs.zendenix.icmynet.flow.server.dataloader.MaxDatasetSamplerStrategy;
import rs.zendenix.icmynet.flow.server.sample.ThroughputSampleCalculator;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public abstract class ChartOverviewDataCollector {

  protected ThroughputSampleCalculator throughputCalculator;
  protected OverviewChartData result;

  ChartOverviewDataCollector() {
    throughputCalculator = new ThroughputSampleCalculator();
    result = new OverviewChartData();
  }

  public abstract void prepareDatasets();

  public void addSampleToDataset(Date startTime, int duration, long volume, Content content, DataSeriesKind kind) {
    XYSeries series = getSeries(content, kind);
    series.addValue(throughputCalculator.calculate(startTime, volume, duration, kind, content));
  }

  private XYSeries getSeries(Content content, DataSeriesKind kind) {
    XYDataset dataset = result.getMainDatasetsFor(content, kind);
    // The series inside each dataset is keyed by its kind, matching how the subclasses build them.
    return (XYSeries) dataset.getSeries(kind);
  }

  public OverviewChartData getResult() {
    return result;
  }

  protected static Comparable<String> createDataSetKey(Content content, DataSeriesKind kind) {
    // A content named A with kind PLUS gives the key "A#PLUS".
    return String.join("#", content.name(), kind.name());
  }

  public void resample(int targetSample) {
    DatasetSampler resampler = new DatasetSampler(new MaxDatasetSamplerStrategy());
    // Each dataset is reduced toward targetSample points by the max strategy and stored back under
    // the same content and kind.
    result.forEach((dataset, content, kind) -> {
      XYDataset newDataset = resampler.simpleProcess(dataset, targetSample);
      result.putMainDatasets(newDataset, content, kind);
    });
  }
}
