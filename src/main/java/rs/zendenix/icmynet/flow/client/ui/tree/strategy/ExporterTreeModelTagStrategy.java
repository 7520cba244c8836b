/*
 * Loads the exporter tree grouped by tags, one level per request, choosing the request by the type
 * of the node's user object. The all-exporters node gets its tags sorted, followed by an untagged
 * node when the server reports untagged devices. A tag node or the untagged node gets its sorted
 * exporters. An exporter node gets its sorted interfaces. Every request uses the "netflow" session
 * and answers through the handler; a failure runs the base failure handling and then calls
 * handler.onFailure. A user object of any other type sends no request and calls no handler method.
 * Only this two-argument load is overridden, so the inherited four-argument form ends up here too.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.strategy;

import com.google.gwt.event.shared.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.ExporterTreeKeyProvider;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetExportersForTagCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetExportersForTagResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetInterfacesForExporterCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetInterfacesForExporterResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetTagsResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetUntaggedExportersCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetUntaggedExportersResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UniqueKeyTreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModelHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class ExporterTreeModelTagStrategy extends ExporterTreeModelStrategy {
	private final EventBus eventBus;

	public ExporterTreeModelTagStrategy(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public void loadChildInfos(final TreeNodeInfo node, final TreeModelHandler handler) {
		final Object userObject = node.getUserObject();

		if (userObject instanceof AllExportersNode) {
			GetTagsCommand cmd = new GetTagsCommand(Framework.getSession("netflow"));

			Framework.execute(cmd, new ServiceResponse<GetTagsResponse>() {
				public void onResponse(GetTagsResponse result) {
					List<TagNode> list = result.getTags();
					// A null tag list returns without calling any handler method.
					if (list == null) {
						return;
					}

					// Sorts the response's own list in place, by TagNode's natural order.
					Collections.sort(list);
					List<TreeNodeInfo> tagTreeNodeInfoList = createTagsTNI(list);

					if (result.isUntaggedDevicesExists()) {
						// Not flagged like a leaf, so expanding it comes back here through the
						// untagged branch to load exporters without tags.
						TreeNodeInfo untaggedTreeNodeInfo = new UniqueKeyTreeNodeInfo(new UntaggedNode(), false, NetFlowTreeImageBundle.instance.untaggedIcon(), new ExporterTreeKeyProvider());
						// Inserting at size() appends, so the untagged node always follows the
						// sorted tags. Example: tags B and A become A, B, Untagged.
						tagTreeNodeInfoList.add(tagTreeNodeInfoList.size(), untaggedTreeNodeInfo);
					}

					handler.onResponse(node, tagTreeNodeInfoList);
				}

				@Override
				public void onFailure(Throwable caught) {
					super.onFailure(caught);
					handler.onFailure(node);
				}
			});
		}
		else if (userObject instanceof TagNode) {
			final GetExportersForTagCommand cmd = new GetExportersForTagCommand(Framework.getSession("netflow"));

			// The tag's id selects which exporters the server returns.
			cmd.setTagId(((TagNode) userObject).getIdTag());

			Framework.execute(cmd, new ServiceResponse<GetExportersForTagResponse>() {
				public void onResponse(GetExportersForTagResponse result) {
					List<TreeNodeInfo> exporterTreeNodeInfos = createExportersTNI(result.getExporters());
					handler.onResponse(node, exporterTreeNodeInfos);
				}

				@Override
				public void onFailure(Throwable caught) {
					super.onFailure(caught);
					handler.onFailure(node);
				}
			});
		}
		else if (userObject instanceof ExporterNode) {
			final GetInterfacesForExporterCommand cmd = new GetInterfacesForExporterCommand(Framework.getSession("netflow"));

			// The exporter's id selects which interfaces the server returns.
			cmd.setExporterId(((ExporterNode) userObject).getId());

			Framework.execute(cmd, new ServiceResponse<GetInterfacesForExporterResponse>() {
				public void onResponse(GetInterfacesForExporterResponse result) {
					List<InterfaceNode> interfaceNodes = result.getInterfaces();

					// A null interface list calls no handler method, just as the tag branch does.
					// A non-null list is sorted in place before being wrapped.
					if (interfaceNodes != null) {
						Collections.sort(interfaceNodes);

						InterfaceTreeNodeInfoFactory treeNodeInfoFactory = new InterfaceTreeNodeInfoFactory();
						List<TreeNodeInfo> interfaceTreeNodeInfos = treeNodeInfoFactory.from(interfaceNodes, eventBus, true);
					
						handler.onResponse(node, interfaceTreeNodeInfos);
					}
				}

				@Override
				public void onFailure(Throwable caught) {
					super.onFailure(caught);
					handler.onFailure(node);
				}
			});
		}
		else if (userObject instanceof UntaggedNode) {
			final GetUntaggedExportersCommand cmd = new GetUntaggedExportersCommand(Framework.getSession("netflow"));
			
			Framework.execute(cmd, new ServiceResponse<GetUntaggedExportersResponse>() {
				public void onResponse(GetUntaggedExportersResponse result) {
					List<TreeNodeInfo> exporterTreeNodeInfos = createExportersTNI(result.getExporters());
					handler.onResponse(node, exporterTreeNodeInfos);
				}
	
				@Override
				public void onFailure(Throwable caught) {
				super.onFailure(caught);
				handler.onFailure(node);
				}
			});
		}
	}

	/**
	 * Each tag becomes an expandable unique-key node with the tag icon and its name as tooltip.
	 * Tags get no context menu.
	 */
	private List<TreeNodeInfo> createTagsTNI(List<TagNode> tags) {
		List<TreeNodeInfo> topLevelInfos = new ArrayList<TreeNodeInfo>();

		for (final TagNode tagNode : tags) {
			TreeNodeInfo info = new UniqueKeyTreeNodeInfo(tagNode, false, NetFlowTreeImageBundle.instance.tagIcon(), new ExporterTreeKeyProvider());
			info.setTooltip(tagNode.getName());

			topLevelInfos.add(info);
		}

		return topLevelInfos;
	}

	/**
	 * Sorts the given list in place before wrapping it. A null list yields an immutable empty
	 * list, so the handler still receives a response.
	 */
	private List<TreeNodeInfo> createExportersTNI(List<ExporterNode> exporterNodes) {
		if (exporterNodes != null) {
			Collections.sort(exporterNodes);

			ExporterTreeNodeInfoFactory treeNodeInfoFactory = new ExporterTreeNodeInfoFactory();
			return treeNodeInfoFactory.from(exporterNodes, eventBus);
		}
		
		return Collections.emptyList();
	}

}
