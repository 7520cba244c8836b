/*
 * Creates a chart collector for a given CompareKind. ControllerImplementation calls it once per
 * kind to get its two collectors.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.factory;

import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.ChartOverviewDataCollector;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors.CompareKind;

public interface CollectorFactory {
  ChartOverviewDataCollector of(CompareKind kind);
}
