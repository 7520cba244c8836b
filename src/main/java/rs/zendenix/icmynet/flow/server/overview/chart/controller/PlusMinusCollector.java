/*
 * Prepares a dataset for every pairing of content and series kind, so samples of any kind can be
 * recorded.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller;

import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class PlusMinusCollector extends ChartOverviewDataCollector {

  @Override
  public void prepareDatasets() {
    // Only the result is reset here, so the calculator created in the constructor stays in use.
    this.result = new OverviewChartData();

    for (Content content : Content.values()) {
      for (DataSeriesKind kind : DataSeriesKind.values()) {
        XYDataset dataset = new XYDataset(createDataSetKey(content, kind));
        XYSeries series = new XYSeries(kind);
        dataset.addSeries(series);
        result.putMainDatasets(dataset, content, kind);
      }
    }
  }
}
