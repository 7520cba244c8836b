/*
 * Loads the children of a NetFlow navigation tree node from the settings service and turns the
 * returned items into tree node infos. loadChildInfos builds a NetFlowTreeSettingsCommand for the
 * node, runs it through Framework.execute, and in the callback either rebuilds the children with
 * createList or, for the exporter list, keeps the existing children when the server reports no
 * change. createList picks icon, tooltip and leaf flag by item type and builds nested subnet and
 * subnet-set branches through the recursive helpers getSubnetChildInfo and getSubnetSetChildInfo.
 * The shouldFetchTags and shallowTree flags are fixed at construction and copied into every
 * command.
 */
package rs.zendenix.icmynet.flow.client.ui.tree;

import com.google.gwt.view.client.ProvidesKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeSettingsCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeSettingsResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModelHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Specializacija modela koji koristi <code>settings</code> servis.
 * 
 */
public class NetFlowTreeModelSettings extends TreeModel {

	// passed on to the settings command
	private boolean shouldFetchTags;

	/**
	 * Passed to the settings command constructor on every load; stays false unless a constructor
	 * sets it.
	 */
	private boolean shallowTree;

	/**
	 * Leaves both shallowTree and shouldFetchTags at false.
	 */
	public NetFlowTreeModelSettings(TreeNodeInfo treeNodeInfo) {
		this(treeNodeInfo, false);
	}

	public NetFlowTreeModelSettings(TreeNodeInfo treeNodeInfo,
			boolean shallowTree) {
		super(treeNodeInfo, false);
		this.shallowTree = shallowTree;
	}

	public NetFlowTreeModelSettings(TreeNodeInfo treeNodeInfo,
			boolean multiselect, ProvidesKey<TreeNodeInfo> keyProvider,
			boolean shouldFetchTags, boolean shallowTree) {
		super(treeNodeInfo, multiselect, keyProvider);
		this.shouldFetchTags = shouldFetchTags;
		this.shallowTree = shallowTree;
	}

	/**
	 * Requests the children of node asynchronously and answers through handler once per reply:
	 * onResponse with a rebuilt list, onCancel when the exporter list is unchanged, or onFailure
	 * on a service error.
	 */
	public void loadChildInfos(final TreeNodeInfo node,
			final List<TreeNodeInfo> oldNodeChildren, final TreeModelHandler handler) {
		// True means the reply always replaces the children; only the All Exporters branch sets it
		// to false, so that the server's changed flag is consulted.
		boolean dontCheckIfChanged = true;
		NetFlowTreeSettingsCommand cmd = new NetFlowTreeSettingsCommand(
				Framework.getSession("netflow"),
				this.shallowTree);
		cmd.setShouldFetchTags(shouldFetchTags);
		final ArrayList<TreeNodeInfo> tempChildrenList = new ArrayList<>();
		// Section headers carry a localized title, matched against the current locale's messages
		// and replaced in the command by a fixed English title that is the same in every locale; a
		// title matching none of the four leaves the command's user object unset.
		if (node.getUserObject() instanceof CommonDisplayTitle) {
			String title = ((CommonDisplayTitle) node.getUserObject())
					.getDisplayText();
			if (title.equals(FlowMessages.instance.menuPanelAllPatterns())) {
				cmd.setUserObject(new CommonDisplayTitle("All Patterns"));

			} else if (title
					.equals(FlowMessages.instance.menuPanelAllExporters())) {
				cmd.setUserObject(new CommonDisplayTitle("All Exporters"));

				// keep the current children so they can be restored if
				// nothing has changed
				tempChildrenList.addAll(node.getChildren());
				dontCheckIfChanged = false;
				// send the known exporters so the server can tell whether
				// they changed
				HashMap<IPAddress, ExporterNode> exporterMap = new HashMap<>();
				// Every child here must hold an ExporterNode or the cast throws
				// ClassCastException; two exporters with the same display address collapse to the
				// last one in the map.
				for (TreeNodeInfo nodeInfo : node.getChildren()) {
					ExporterNode exporterNode = (ExporterNode) nodeInfo
							.getUserObject();
					exporterMap.put(exporterNode.getDisplayAddress(),
							exporterNode);
				}
				// An empty map is not sent, so a first load with no known exporters leaves the
				// command's exporter map unset.
				if (!exporterMap.isEmpty()) {
					cmd.setExporterMap(exporterMap);
				}
			} else if (title
					.equals(FlowMessages.instance.menuPanelAllSubnets())) {
				cmd.setUserObject(new CommonDisplayTitle("All Subnets"));
			} else if (title.equals(FlowMessages.instance.menuPanelAllSets())) {
				cmd.setUserObject(new CommonDisplayTitle("All Sets"));
			}
		} else {
			// Any non-title node must carry a CommonDisplayItem, otherwise the cast throws.
			cmd.setUserObject((CommonDisplayItem) node.getUserObject());
		}
		// Copied into a final local so the anonymous callback can read it.
		final boolean dontCheckIfChangedFinal = dontCheckIfChanged;
		Framework.execute(cmd, new ServiceResponse<NetFlowTreeSettingsResponse>() {

			@Override
			public void onResponse(NetFlowTreeSettingsResponse result) {
				if (dontCheckIfChangedFinal) {
					// A null list in the reply yields an empty child list through createList.
					clearChildren();
					ArrayList<TreeNodeInfo> children = createList(result
							.getList());
					handler.onResponse(node, children);
				} else if (!result.isChanged()) {
					// nothing has changed, keep the existing children
					if (node.getUserObject() instanceof CommonDisplayTitle
							&& ((CommonDisplayTitle) node.getUserObject())
									.getDisplayText().equals(
											FlowMessages.instance
													.menuPanelAllExporters())) {
						// Restores the saved children before cancelling instead of reporting a new
						// list.
						node.addChildren(tempChildrenList);
					}
					handler.onCancel();
				} else {
					clearChildren();
					ArrayList<TreeNodeInfo> children = createList(result
							.getList());
					handler.onResponse(node, children);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				// Runs the framework's default failure handling before the tree is told the load
				// failed.
				super.onFailure(caught);
				handler.onFailure(node);
			}
		});

	}

	/**
	 * Overload that passes an empty old-children list.
	 */
	public void loadChildInfos(TreeNodeInfo node, TreeModelHandler handler) {
		loadChildInfos(node, new ArrayList<TreeNodeInfo>(), handler);
	}

	/**
	 * Converts server items into tree node infos in the same order; each node is a leaf exactly
	 * when its item has no children, and nested children are attached up front. Items matching
	 * none of the listed types are cast to InterfaceNode, and a null list returns an empty list.
	 */
	private ArrayList<TreeNodeInfo> createList(ArrayList<CommonDisplayItem> list) {
		ArrayList<TreeNodeInfo> topLevelInfos = new ArrayList<TreeNodeInfo>();
		if (list != null) {
			for (CommonDisplayItem userObject : list) {
				TreeNodeInfo info = null;
				if (userObject instanceof PatternNode) {
					PatternNode pattern = (PatternNode) userObject;
					// A pattern is a leaf only when it has neither subnet-set nor subnet children.
					info = new TreeNodeInfo(pattern, pattern.getSubnetSetChildren().isEmpty()
							&& pattern.getSubnetChildren().isEmpty(), NetFlowTreeImageBundle.instance.pattern());
					info.setTooltip(pattern.getPatternDescription());

					for (SubnetSetNode subnetSetChild : pattern.getSubnetSetChildren()) {
						info.addChild(getSubnetSetChildInfo(subnetSetChild));
					}
					for (SubnetNode subnetChild : pattern.getSubnetChildren()) {
						info.addChild(getSubnetChildInfo(subnetChild));
					}
				} else if (userObject instanceof ExporterNode) {
					ExporterNode exporter = (ExporterNode) userObject;
					info = new TreeNodeInfo(exporter, exporter.getChildren()
							.isEmpty(), NetFlowTreeImageBundle.instance.exporter());
					info.setTooltip(exporter.getExporterDescription());

					// Interfaces are always leaves, with their IP address as tooltip.
					for (InterfaceNode sd : exporter.getChildren()) {
						TreeNodeInfo interfaceInfo = new TreeNodeInfo(sd,
								true, NetFlowTreeImageBundle.instance.interfaceIcon());
						interfaceInfo.setTooltip(sd.getIpAddress());
						info.addChild(interfaceInfo);
					}
				} else if (userObject instanceof TagNode) {
					TagNode tag = (TagNode) userObject;
					info = new TreeNodeInfo(tag, tag.getChildren().isEmpty(),
							NetFlowTreeImageBundle.instance.tagIcon());
					info.setTooltip(tag.getName());
					// Children of a tag must be ExporterNode instances because of the tooltip
					// cast; they are added as leaves, so exporters under a tag are not expanded
					// here.
					for (CommonDisplayItem ex : tag.getChildren()) {
						TreeNodeInfo exporterInfo = new TreeNodeInfo(ex,
								true, NetFlowTreeImageBundle.instance.exporter());
						exporterInfo.setTooltip(((ExporterNode) ex)
								.getExporterDescription());
						info.addChild(exporterInfo);
					}
				} else if (userObject instanceof UntaggedNode) {
					UntaggedNode tag = (UntaggedNode) userObject;
					info = new TreeNodeInfo(tag, tag.getChildren().isEmpty(),
							NetFlowTreeImageBundle.instance.tagIcon());
					info.setTooltip("Untagged");
					for (CommonDisplayItem ex : tag.getChildren()) {
						TreeNodeInfo exporterInfo = new TreeNodeInfo(ex,
								true, NetFlowTreeImageBundle.instance.exporter());
						exporterInfo.setTooltip(((ExporterNode) ex)
								.getExporterDescription());
						info.addChild(exporterInfo);
					}
				} else if (userObject instanceof SubnetSetNode) {
					SubnetSetNode subnetSet = (SubnetSetNode) userObject;
					// A subnet set is a leaf only when it has neither nested sets nor subnets.
					info = new TreeNodeInfo(subnetSet,
							subnetSet.getSubnetSetChildren().isEmpty()
									&& subnetSet.getSubnetChildren().isEmpty(),
							NetFlowTreeImageBundle.instance.subnetSet());
					info.setTooltip(subnetSet.getSubnetSetDescription());

					for (SubnetSetNode subnetSetChild : subnetSet
							.getSubnetSetChildren()) {
						info.addChild(getSubnetSetChildInfo(subnetSetChild));
					}
					for (SubnetNode subnetChild : subnetSet.getSubnetChildren()) {
						info.addChild(getSubnetChildInfo(subnetChild));
					}
				} else if (userObject instanceof SubnetNode) {
					SubnetNode subnet = (SubnetNode) userObject;
					info = new TreeNodeInfo(subnet, subnet.getChildren()
							.isEmpty(), NetFlowTreeImageBundle.instance.subnet());
					// In set view the tooltip is the bracketed subnet address plus the description
					// when present, e.g. address A with description Office gives "[A] Office"; in
					// any other view it is just the subnet name.
					StringBuffer sb = new StringBuffer();
					if (subnet.getType() == ViewInfo.SET_VIEW) {
						sb.append("[");
						sb.append(subnet.getSubnetAddress().toString());
						sb.append("]");
						if (subnet.getSubnetDescription() != null) {
							sb.append(" ").append(
									subnet.getSubnetDescription());
						}
					} else {
						sb.append(subnet.getSubnetName());
					}
					info.setTooltip(sb.toString());

					// keep adding nodes
					for (SubnetNode subnetChild : subnet.getChildren()) {
						info.addChild(getSubnetChildInfo(subnetChild));
					}

				} else {
					// Fallback: anything not matched above is treated as an interface leaf.
					InterfaceNode in = (InterfaceNode) userObject;
					info = new TreeNodeInfo(in, true, NetFlowTreeImageBundle.instance.interfaceIcon());
					info.setTooltip(in.getInterfaceDescription());
				}
				topLevelInfos.add(info);
			}
		}
		return topLevelInfos;
	}

	/**
	 * Builds a subnet node and recurses into its child subnets, so the whole subtree is built at
	 * once; the tooltip follows the same set-view rule as the top-level SubnetNode case.
	 */
	private TreeNodeInfo getSubnetChildInfo(SubnetNode subnet) {
		TreeNodeInfo subnetInfo = new TreeNodeInfo(subnet, subnet.getChildren()
				.isEmpty(), NetFlowTreeImageBundle.instance.subnet());
		StringBuffer sb = new StringBuffer();
		if (subnet.getType() == ViewInfo.SET_VIEW) {
			sb.append("[");
			sb.append(subnet.getSubnetAddress().toString());
			sb.append("]");
			if (subnet.getSubnetDescription() != null) {
				sb.append(" ").append(subnet.getSubnetDescription());
			}
		} else {
			sb.append(subnet.getSubnetName());
		}
		subnetInfo.setTooltip(sb.toString());

		for (SubnetNode subnetChild : subnet.getChildren()) {
			subnetInfo.addChild(getSubnetChildInfo(subnetChild));
		}
		return subnetInfo;
	}

	/**
	 * Recurses through nested subnet sets and then subnets, so under each set the child sets
	 * always come before plain subnets.
	 */
	private TreeNodeInfo getSubnetSetChildInfo(SubnetSetNode subnetSet) {
		TreeNodeInfo subnetSetInfo = new TreeNodeInfo(subnetSet,
				subnetSet.getSubnetSetChildren().isEmpty()
						&& subnetSet.getSubnetChildren().isEmpty(), NetFlowTreeImageBundle.instance.subnetSet());
		subnetSetInfo.setTooltip(subnetSet.getSubnetSetDescription());

		for (SubnetSetNode subnetSetChild : subnetSet.getSubnetSetChildren()) {
			subnetSetInfo.addChild(getSubnetSetChildInfo(subnetSetChild));
		}

		for (SubnetNode subnetChild : subnetSet.getSubnetChildren()) {
			subnetSetInfo.addChild(getSubnetChildInfo(subnetChild));
		}

		return subnetSetInfo;
	}
}
