/*
 * Fills the all-exporters node with one tag node per tag fetched from the server through
 * GetTagsCommand, sorted by the tags' natural order. loadChildInfos acts only on a node whose user
 * object is an AllExportersNode; any other node gets no request and no handler call.
 */
package rs.zendenix.icmynet.flow.client.ui.tree;

import com.google.gwt.event.shared.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetTagsResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UniqueKeyTreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModelHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Class that creates <code>TagNodes</code> under the all exporters node.
 */
public class TagTreeModel extends TreeModel {

	public TagTreeModel(TreeNodeInfo tni) {
		super(tni, false);
	}

	@Override
	public void loadChildInfos(final TreeNodeInfo node,
			final TreeModelHandler handler) {
		if (node.getUserObject() instanceof AllExportersNode) {

			GetTagsCommand cmd = new GetTagsCommand(
					Framework.getSession("netflow"));
			Framework.execute(cmd, new ServiceResponse<GetTagsResponse>() {

				@Override
				public void onResponse(GetTagsResponse result) {

					List<TagNode> list = result.getTags();
					// no tags returned, nothing to show
					if (list == null) {
						return;
					}
					// Sorts the returned list in place with TagNode's own ordering before the
					// nodes are built.
					Collections.sort(list);
					List<TreeNodeInfo> tagTreeNodeInfoList = createTagsTni(
							list, eventBus, node);

					handler.onResponse(node, tagTreeNodeInfoList);
				}

				@Override
				public void onFailure(Throwable caught) {
					// Runs the framework's default failure handling before the tree is told the
					// load failed.
					super.onFailure(caught);
					handler.onFailure(node);
				}
			});
		}

	}

	/**
	 * Each tag becomes a leaf UniqueKeyTreeNodeInfo with its own new ExporterTreeKeyProvider and
	 * the tag name as tooltip.
	 */
	private List<TreeNodeInfo> createTagsTni(List<TagNode> tags,
			EventBus eventBus, final TreeNodeInfo node) {
		List<TreeNodeInfo> topLevelInfos = new ArrayList<TreeNodeInfo>();
		for (TagNode tagNode : tags) {
			TreeNodeInfo info = new UniqueKeyTreeNodeInfo(tagNode, true,
					NetFlowTreeImageBundle.instance.groupIcon(), new ExporterTreeKeyProvider());
			info.setTooltip(tagNode.getName());
			topLevelInfos.add(info);
		}
		return topLevelInfos;
	}
}
