/*
 * Factory that produces PlusCollector instances whose key generator is prefixed with the requested
 * CompareKind.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.factory;

import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.ChartOverviewDataCollector;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.CompareKind;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.DatasetKeyGenerator;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.PlusCollector;

public class PlusCollectorFactory implements CollectorFactory {

  /**
   * Returns a fresh factory on every call; no shared instance is kept.
   */
  public static PlusCollectorFactory instance() {
    return new PlusCollectorFactory();
  }

  @Override
  public ChartOverviewDataCollector of(CompareKind kind) {
    // Builds a new collector and key generator on each call, so the ACTUAL and COMPARE collectors
    // hold separate results.
    return new PlusCollector(new DatasetKeyGenerator(kind));
  }

}
