/*
 * Collector whose prepareDatasets registers one single-series dataset for every pair of Content
 * and DataSeriesKind. The dataset count is therefore the product of the two enums' sizes, and each
 * series is tagged with its own kind.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors;

import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class PlusMinusCollector extends ChartOverviewDataCollector {

  public PlusMinusCollector(DatasetKeyGenerator keyGenerator) {
    super(keyGenerator);
  }

  @Override
  public void prepareDatasets() {
    for (Content content : Content.values()) {
      for (DataSeriesKind kind : DataSeriesKind.values()) {
        XYDataset dataset = new XYDataset(this.keyGenerator.createDataSetKey(content, kind));
        dataset.addSeries(new XYSeries(kind));
        result.putDatasets(dataset, content, kind);
      }
    }
  }
}
