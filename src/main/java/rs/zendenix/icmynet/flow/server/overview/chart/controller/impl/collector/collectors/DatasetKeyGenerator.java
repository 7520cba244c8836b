/*
 * Builds dataset keys of the form ACTUAL#<content>#<kind> by joining the prefix, content and kind
 * names with '#'. Enum names cannot contain '#', so actual and compare keys for the same content
 * and kind never collide.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.controller.impl.collector.collectors;

import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;

public class DatasetKeyGenerator {

  private CompareKind keyPrefix;

  public DatasetKeyGenerator(CompareKind keyPrefix) {
    this.keyPrefix = keyPrefix;
  }

  public Comparable<String> createDataSetKey(Content content, DataSeriesKind kind) {
    return String.join("#", this.keyPrefix.name(), content.name(), kind.name());
  }
}
