/*
 * Abstract base that keeps one DatasetWrapper of chart datasets indexed by content and series
 * kind. Subclasses decide in prepareDatasets which datasets exist. addSampleToDataset then turns
 * each raw sample into a throughput value and appends it to the matching series. resample replaces
 * every stored dataset with a reduced copy.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors;

import java.util.Date;

import rs.zendenix.icmynet.flow.server.dataloader.DatasetSampler;
import rs.zendenix.icmynet.flow.server.dataloader.MaxDatasetSamplerStrategy;
import rs.zendenix.icmynet.flow.server.sample.ThroughputSampleCalculator;
import rs.zendenix.icmynet.flow.shared.overview.chart.DatasetWrapper;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public abstract class ChartOverviewDataCollector {

  protected ThroughputSampleCalculator throughputCalculator;
  protected DatasetWrapper result;
  protected DatasetKeyGenerator keyGenerator;

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  ChartOverviewDataCollector(DatasetKeyGenerator keyGenerator) {
    this.keyGenerator = keyGenerator;
    this.throughputCalculator = new ThroughputSampleCalculator();
    this.result = new DatasetWrapper();
  }

  public abstract void prepareDatasets();

  public void addSampleToDataset(Date startTime, int duration, long volume, Content content, DataSeriesKind kind) {
    // Volume is passed to the calculator ahead of duration, the reverse of this method's own
    // parameter order. The series it lands in is the one stored for this content and kind by
    // prepareDatasets.
    getSeries(content, kind)
        .addValue(this.throughputCalculator.calculate(startTime, volume, duration, kind, content));
  }

  private XYSeries getSeries(Content content, DataSeriesKind kind) {
    return (XYSeries) result.getDatasetsFor(content, kind)
        .getSeries(kind);
  }

  public DatasetWrapper getResult() {
    return result;
  }

  public void resample(int targetSample) {
    DatasetSampler resampler = new DatasetSampler(new MaxDatasetSamplerStrategy());
    // Each dataset is stored again under its same content and kind as a copy reduced towards
    // targetSample points by MaxDatasetSamplerStrategy.
    result.forEach((dataset, content, kind) -> {
      XYDataset newDataset = resampler.simpleProcess(dataset, targetSample);
      this.result.putDatasets(newDataset, content, kind);
    });
  }
}
