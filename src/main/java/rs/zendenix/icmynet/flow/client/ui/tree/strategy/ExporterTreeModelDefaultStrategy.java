/*
 * Loads the children of a NetFlow tree node in the flat, ungrouped layout. It sends one tree
 * command on the "netflow" session and turns the returned exporters and interfaces into tree node
 * infos. The four-argument entry ignores the model, and the two-argument entry passes an empty
 * old-children list; both delegate to the three-argument form. For the all-exporters node, the
 * known exporters are keyed by display address and sent along, and an unchanged reply puts the
 * saved children back and cancels. Results reach the caller only through the handler's onResponse,
 * onCancel or onFailure.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.strategy;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.Command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.ContextMenuFactory;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.menu.item.ContextMenuItem;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModelHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.event.FavoritesEvent;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class ExporterTreeModelDefaultStrategy extends ExporterTreeModelStrategy {
	/**
	 * Shared bus handed to every context menu built here, so menu and favorites actions fire
	 * events on it.
	 */
	private final EventBus eventBus;

	public ExporterTreeModelDefaultStrategy(EventBus eventBus) {
		this.eventBus = eventBus;
	}
	
	@Override
	public void loadChildInfos(final TreeNodeInfo node, List<TreeNodeInfo> oldNodeChildren, final TreeModelHandler handler, TreeModel model) {
		loadChildInfos(node, oldNodeChildren, handler);
	}

	public void loadChildInfos(final TreeNodeInfo node, List<TreeNodeInfo> oldNodeChildren, final TreeModelHandler handler) {
		// Stays true for every node except the all-exporters node, so only that node can take the
		// unchanged-and-cancel path in the callback.
		boolean dontCheckIfChanged = true;

		NetFlowTreeCommand cmd = new NetFlowTreeCommand(Framework.getSession("netflow"), false);
		cmd.setSkipParentNodesWithoutChildren(false);
		// current children, restored if the server reports no change
		final ArrayList<TreeNodeInfo> tempChildrenList = new ArrayList<TreeNodeInfo>();
		
		// The node's user object must be a CommonDisplayItem, or this cast throws
		// ClassCastException before any request is sent.
		final CommonDisplayItem userObject = (CommonDisplayItem) node.getUserObject();

		cmd.setUserObject(userObject);

		if (userObject instanceof AllExportersNode) {
			
			// Snapshot taken before the asynchronous call; the unchanged branch appends this same
			// list back onto the node.
			tempChildrenList.addAll(node.getChildren()); 
			
			dontCheckIfChanged = false;

			// for ALL NODES
			HashMap<IPAddress, ExporterNode> exporterMap = new HashMap<IPAddress, ExporterNode>();
			// Every old child must hold an ExporterNode. If two exporters share a display address,
			// the later one overwrites the earlier in the map.
			for (TreeNodeInfo nodeInfo : oldNodeChildren) {
				ExporterNode exporterNode = (ExporterNode) nodeInfo.getUserObject();

				exporterMap.put(exporterNode.getDisplayAddress(), exporterNode);
			}
			// An empty map is never set on the command, so a first load with no old children sends
			// no exporter map at all.
			if (!exporterMap.isEmpty()) {
				cmd.setExporterMap(exporterMap);
			}
		}
		
		// In showcase mode, a node whose user object prints as the localized favorites label is
		// answered with its current children, and no server call is made.
		if (Framework.getUserPrivileges().isShowCase()) {
			if (cmd.getUserObject().toString().equals(FlowMessages.instance.menuPanelFavorites())) {
				handler.onResponse(node, node.getChildren());
				return;
			}
		}

		// Copied into a final local so the anonymous callback below can capture it.
		final boolean dontCheckIfChangedFinal = dontCheckIfChanged;

		Framework.execute(cmd, new ServiceResponse<NetFlowTreeResponse>() {
			public void onResponse(NetFlowTreeResponse result) {
				// Example: for the all-exporters node, with the server reporting no change, the
				// saved children are restored and onCancel is called. Any other node, or a changed
				// reply, rebuilds the children from the response list.
				if (!dontCheckIfChangedFinal && !result.isChanged()) {
					// Always true when reached, because the flag is false only for the
					// all-exporters node.
					if (userObject instanceof AllExportersNode) {
						node.addChildren(tempChildrenList);
					}
					handler.onCancel();
				}
				else {
                    ArrayList<TreeNodeInfo> children = createList(result.getList());
					handler.onResponse(node, children);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				// The base failure handling runs first, then the handler is told that this node
				// failed to load.
				super.onFailure(caught);
				handler.onFailure(node);
			}
		});
	}

	@Override
	public void loadChildInfos(final TreeNodeInfo node, final TreeModelHandler handler) {
		loadChildInfos(node, new ArrayList<TreeNodeInfo>(), handler);
	}

	/**
	 * Build list of nodes, populate it  with context menu commands
	 */
	private ArrayList<TreeNodeInfo> createList(ArrayList<CommonDisplayItem> list) {
		// A null list yields an empty result. Exporter items get their interfaces attached as
		// nested children. Any other item is cast to InterfaceNode and throws ClassCastException
		// if it is not one.
		ArrayList<TreeNodeInfo> topLevelInfos = new ArrayList<TreeNodeInfo>();

		if (list != null) {
			for (final CommonDisplayItem userObject : list) {
				TreeNodeInfo info;

				if (userObject instanceof ExporterNode) {
					ExporterNode exporterNode = (ExporterNode) userObject;
					// The second argument is true only when the exporter has no interfaces, which
					// is the same value interface nodes always get here.
					info = new TreeNodeInfo(exporterNode, exporterNode.getChildren().isEmpty(), NetFlowTreeImageBundle.instance.exporter());
					info.setTooltip(exporterNode.getExporterDescription());
					ContextMenuFactory.forExporterNode(exporterNode, eventBus, info, Framework.getUserPrivileges());

					for (InterfaceNode sd : exporterNode.getChildren()) {
						TreeNodeInfo interfaceInfo = new TreeNodeInfo(sd, true, NetFlowTreeImageBundle.instance.interfaceIcon());
						interfaceInfo.setTooltip(sd.getIpAddress());
						ContextMenuFactory.forInterfaceNode(sd, eventBus, interfaceInfo, Framework.getUserPrivileges());

						info.addChild(interfaceInfo);
					}
				}
				else {
					// InterfaceNode
					InterfaceNode in = (InterfaceNode) userObject;

					info = new TreeNodeInfo(in, true, NetFlowTreeImageBundle.instance.interfaceIcon());
					info.setTooltip(in.getIpAddress());

					// The favorites item is offered to non-guests, and also to guests in showcase
					// mode. Unlike nested interfaces, top-level interfaces get only this item and
					// no ContextMenuFactory menu.
					if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
						String favoriteCommandTitle = FlowMessages.instance.menuPanelAddToFavorites();
						ContextMenuItem favorites = new ContextMenuItem(favoriteCommandTitle, new Command() {
							public void execute() {
								// Captures the interface item of this loop pass, so each menu
								// entry adds its own interface to favorites.
								eventBus.fireEvent(new FavoritesEvent(userObject));
							}
						});
						info.addContextMenuCommand(favorites);
					}
				}

				topLevelInfos.add(info);
			}
		}

		return topLevelInfos;
	}

}
