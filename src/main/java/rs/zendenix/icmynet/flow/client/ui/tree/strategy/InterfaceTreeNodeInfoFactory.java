/*
 * Wraps interface nodes as tree node infos for the tag-grouped tree, where they are the deepest
 * level under an exporter. Each interface becomes a unique-key node flagged true, with the
 * interface icon, its IP address as tooltip, and a context menu from ContextMenuFactory based on
 * the current user's privileges. The list form maps items in order, and a null list yields an
 * immutable empty list.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.strategy;

import com.google.gwt.event.shared.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.ContextMenuFactory;
import rs.zendenix.icmynet.flow.client.ui.tree.ExporterTreeKeyProvider;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.view.commons.tree.UniqueKeyTreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;

public class InterfaceTreeNodeInfoFactory {
	
	// TODO rename to less generic
	public TreeNodeInfo from (InterfaceNode interfaceNode, EventBus eventBus) {
		return createInterfaceNode(interfaceNode, eventBus);
	}

	private TreeNodeInfo createInterfaceNode(InterfaceNode interfaceNode, EventBus eventBus) {
		// Flagged true, as the flat strategy flags its interfaces. The tag strategy has no branch
		// for interface nodes, so expanding one would send no request.
		TreeNodeInfo interfaceTreeNodeInfo = new UniqueKeyTreeNodeInfo(
													interfaceNode, true, 
													NetFlowTreeImageBundle.instance.interfaceIcon(), 
													new ExporterTreeKeyProvider()
											    );
		interfaceTreeNodeInfo.setTooltip(interfaceNode.getIpAddress());
		ContextMenuFactory.forInterfaceNode(interfaceNode, eventBus, interfaceTreeNodeInfo, Framework.getUserPrivileges());
		return interfaceTreeNodeInfo;
	}

	public List<TreeNodeInfo> from (List<InterfaceNode> interfaces, EventBus eventBus, boolean withContext) {
		List<TreeNodeInfo> topLevelInfos = new ArrayList<TreeNodeInfo>();

		// A null input returns the immutable empty list, not the freshly allocated one above, so
		// callers must not add to the result.
		if (null == interfaces) {
			return Collections.emptyList();
		}
		
		for (final InterfaceNode interfaceNode : interfaces) {
			topLevelInfos.add(from(interfaceNode, eventBus));
		}

		return topLevelInfos;
	}
}
