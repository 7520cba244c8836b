/*
 * Base for the loaders of the exporter tree, picked by grouping type. Subclasses must implement
 * the two-argument load. The four-argument form by default drops the old children and the model
 * and forwards to it. The factory maps NONE to the flat strategy and TAG to the tag-grouped one,
 * and throws IllegalArgumentException for any other grouping.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.strategy;

import com.google.gwt.event.shared.EventBus;

import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeGrouping;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModelHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

public abstract class ExporterTreeModelStrategy {
	public abstract void loadChildInfos(final TreeNodeInfo node, final TreeModelHandler handler);

	public void loadChildInfos(final TreeNodeInfo node, List<TreeNodeInfo> oldNodeChildren, final TreeModelHandler handler, TreeModel model) {
		loadChildInfos(node, handler);
	}

	public static ExporterTreeModelStrategy instatiate(NetFlowTreeGrouping groupingType, EventBus eventBus) {
		switch (groupingType) {
			case NONE:
				return new ExporterTreeModelDefaultStrategy(eventBus);
			case TAG:
				return new ExporterTreeModelTagStrategy(eventBus);
			default:
				throw new IllegalArgumentException("Unsupported grouping type: " + groupingType.name());
		}
	}
}
