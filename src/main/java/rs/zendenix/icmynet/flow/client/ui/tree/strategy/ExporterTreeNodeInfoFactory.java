/*
 * Wraps exporter nodes as tree node infos for the tag-grouped tree. Each exporter becomes a
 * unique-key node with the exporter icon, its description as tooltip, and a context menu built by
 * ContextMenuFactory from the current user's privileges. The list form maps items in order, and a
 * null list yields an immutable empty list.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.strategy;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.resources.client.ImageResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.ContextMenuFactory;
import rs.zendenix.icmynet.flow.client.ui.tree.ExporterTreeKeyProvider;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.view.commons.tree.UniqueKeyTreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;

public class ExporterTreeNodeInfoFactory {
	// TODO rename to less generic
	public TreeNodeInfo from (ExporterNode exporterNode, EventBus eventBus) {
		return createDeviceNode(exporterNode, eventBus);
	}

	private TreeNodeInfo createDeviceNode(ExporterNode exporterNode, EventBus eventBus) {
		ExporterTreeKeyProvider keyProvider = new ExporterTreeKeyProvider();
		ImageResource exporterImg = NetFlowTreeImageBundle.instance.exporter();
		// The flag is false whatever children the exporter holds, unlike the flat strategy.
		// Interfaces are fetched later by the tag strategy's exporter branch, and a new key
		// provider is made for every node.
		TreeNodeInfo deviceTreeNodeInfo = new UniqueKeyTreeNodeInfo(exporterNode, false, exporterImg, keyProvider);
		deviceTreeNodeInfo.setTooltip(exporterNode.getExporterDescription());
		ContextMenuFactory.forExporterNode(exporterNode, eventBus, deviceTreeNodeInfo, Framework.getUserPrivileges());
		return deviceTreeNodeInfo;
	}

	
	public List<TreeNodeInfo> from (List<ExporterNode> list, EventBus eventBus) {
		List<TreeNodeInfo> topLevelInfos = new ArrayList<TreeNodeInfo>();

		// The result list is allocated before this check. A null input returns
		// Collections.emptyList, which is immutable, so callers must not add to it.
		if (null == list) {
			return Collections.emptyList();
		}

		for (final ExporterNode deviceNode : list) {
			topLevelInfos.add(from(deviceNode, eventBus));
		}

		return topLevelInfos;
	}
}
