/*
 * Collector whose prepareDatasets registers one dataset for every Content value, each holding a
 * single PLUS series and keyed through the key generator. Samples of any other DataSeriesKind have
 * no dataset prepared by this collector.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors;

import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class PlusCollector extends ChartOverviewDataCollector {

  public PlusCollector(DatasetKeyGenerator keyGenerator) {
    super(keyGenerator);
  }

  @Override
  public void prepareDatasets() {
    for (Content content : Content.values()) {
      XYDataset dataset = new XYDataset(this.keyGenerator.createDataSetKey(content, DataSeriesKind.PLUS));
      dataset.addSeries(new XYSeries(DataSeriesKind.PLUS));
      result.putDatasets(dataset, content, DataSeriesKind.PLUS);
    }
  }

}
