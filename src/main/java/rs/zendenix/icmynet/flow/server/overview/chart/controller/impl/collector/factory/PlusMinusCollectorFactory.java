/*
 * Factory that produces PlusMinusCollector instances, one per CompareKind, each with its own key
 * generator carrying that kind as its key prefix.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.factory;

import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.ChartOverviewDataCollector;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.CompareKind;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.DatasetKeyGenerator;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.PlusMinusCollector;

public class PlusMinusCollectorFactory implements CollectorFactory {

  /**
   * Creates a new factory each time. The class holds no state, so any instance works the same.
   */
  public static PlusMinusCollectorFactory instance() {
    return new PlusMinusCollectorFactory();
  }

  @Override
  public ChartOverviewDataCollector of(CompareKind kind) {
    // Returns a new collector on each call, so two calls never share a result wrapper.
    return new PlusMinusCollector(new DatasetKeyGenerator(kind));
  }
}
