/*
 * Tags a collector's datasets as the actual or the comparison series.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors;

public enum CompareKind {
  ACTUAL,
  COMPARE
}
