/*
 * Prepares one PLUS-only dataset for every content value, so samples of other kinds have no series
 * to land in.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller;

import rs.zendenix.icmynet.flow.server.sample.ThroughputSampleCalculator;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class PlusCollector extends ChartOverviewDataCollector {

  @Override
  public void prepareDatasets() {
    // Both the calculator and the result are replaced, so calling this again drops every sample
    // gathered before.
    this.throughputCalculator = new ThroughputSampleCalculator();
    this.result = new OverviewChartData();
    for (Content content: Content.values()) {
      XYDataset dataset = new XYDataset(createDataSetKey(content, DataSeriesKind.PLUS));
      XYSeries series = new XYSeries(DataSeriesKind.PLUS);
      dataset.addSeries(series);
      result.putMainDatasets(dataset, content, DataSeriesKind.PLUS);
    }
  }

}
