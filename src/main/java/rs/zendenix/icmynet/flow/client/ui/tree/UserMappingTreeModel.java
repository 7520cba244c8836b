/*
 * Loads user-mapping tree nodes (domains and user names) from the server with
 * LoadUserMappingCommand and hands them to the tree handler. In shallow or eager mode, a request
 * on the all-users node returns a map from each domain to its members, and both levels are
 * delivered in one pass; in lazy mode each request returns only the direct children of the
 * requested node. After a successful load the optional LoadCompleteCallback is told which nodes
 * were added. In a full tree, user leaves get an add-to-favorites context menu that fires a
 * FavoritesEvent on the event bus.
 */
package rs.zendenix.icmynet.flow.client.ui.tree;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Command;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserMappingCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserMappingResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.menu.item.ContextMenuItem;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModelHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.event.FavoritesEvent;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Class that handles the loading of the user mapping tree nodes.
 * 
 * 
 */
public class UserMappingTreeModel extends TreeModel {

	/**
	 * Called after each successful load with the node and the list that was just handed to the
	 * handler.
	 */
	public interface LoadCompleteCallback {
		public void onLoadComplete(
				final TreeNodeInfo node, List<TreeNodeInfo> children);
	}

	private boolean lazyLoad;
	private boolean shallowTree;
	private LoadCompleteCallback callback;

	/**
	 * Defaults to a full, non-shallow tree with lazy loading on.
	 */
	public UserMappingTreeModel(TreeNodeInfo treeNodeInfo) {
		this(treeNodeInfo, false, true);
	}

	public UserMappingTreeModel(TreeNodeInfo treeNodeInfo, boolean lazyLoad) {
		this(treeNodeInfo, false, lazyLoad);
	}

	public UserMappingTreeModel(TreeNodeInfo treeNodeInfo, boolean shallowTree,
			boolean lazyLoad) {
		super(treeNodeInfo, false);
		this.lazyLoad = lazyLoad;
		this.shallowTree = shallowTree;
	}

	public void setCallback(LoadCompleteCallback callback) {
		this.callback = callback;
	}

	@Override
	public void loadChildInfos(final TreeNodeInfo node,
			final TreeModelHandler handler) {
		LoadUserMappingCommand cmd = new LoadUserMappingCommand(
				Framework.getSession("netflow"));
		// The server is asked to load lazily only for a full tree with lazyLoad set; e.g.
		// shallowTree=true with lazyLoad=true sends false.
		cmd.setLazyLoad(!shallowTree && lazyLoad);
		cmd.setUserObject((CommonDisplayItem) node.getUserObject());
		Framework.execute(cmd, new ServiceResponse<LoadUserMappingResponse>() {

			@Override
			public void onResponse(LoadUserMappingResponse result) {
				// An unsuccessful result calls neither the handler nor the callback.
				if (result.isSuccess()) {
					// Map mode only expands the all-users node; for any other node domains stays
					// empty and nothing goes to the handler, though the callback still receives
					// the empty list.
					if (shallowTree || !lazyLoad) {
						List<TreeNodeInfo> domains = new LinkedList<TreeNodeInfo>();
						if (node.getUserObject() instanceof AllUsersNode) {
							Map<CommonDisplayItem, List<CommonDisplayItem>> map = result
									.getResultMap();
							domains = getDomainsFromResponseMap(map);
							handler.onResponse(node, domains);
							// add the children
							for (TreeNodeInfo domain : domains) {
								// Each domain's members are looked up by the domain's user object,
								// which is the same map key the domain node was built from.
								handler.onResponse(
										domain,
										prepareChildren(map.get(domain
												.getUserObject())));
							}
						}
						if (callback != null) {
							callback.onLoadComplete(node, domains);
						}

					} else {
						List<TreeNodeInfo> children = prepareChildren(result
								.getResultList());
						handler.onResponse(node, children);
						if (callback != null) {
							callback.onLoadComplete(node, children);
						}
					}
				}
			}

			private List<TreeNodeInfo> getDomainsFromResponseMap(
					Map<CommonDisplayItem, List<CommonDisplayItem>> map) {
				List<TreeNodeInfo> domains = new LinkedList<TreeNodeInfo>();
				// Domain order follows the map's key iteration order.
				for (CommonDisplayItem cdi : map.keySet()) {
					domains.add(prepareChild(cdi));
				}
				return domains;
			}
		});
	}

	private List<TreeNodeInfo> prepareChildren(List<CommonDisplayItem> children) {
		List<TreeNodeInfo> nodeList = new LinkedList<TreeNodeInfo>();
		for (CommonDisplayItem cdi : children) {
			nodeList.add(prepareChild(cdi));
		}
		return nodeList;
	}

	private TreeNodeInfo prepareChild(final CommonDisplayItem cdi) {

		// Only UserNameNode items count as users; every other item gets the group icon.
		boolean leafUserNode = cdi instanceof UserNameNode;
		ImageResource nodeIcon;
		if (leafUserNode) {
			nodeIcon = NetFlowTreeImageBundle.instance.userIcon();
		} else {
			nodeIcon = NetFlowTreeImageBundle.instance.groupIcon();
		}

		if (!shallowTree) {
			TreeNodeInfo userNode = new TreeNodeInfo(cdi, leafUserNode,
					nodeIcon);
			if (leafUserNode) {
				createFavoriteContextMenu(cdi, userNode);
			}
			return userNode;
		} else {
			// In a shallow tree domain nodes are leaves, so expansion stops at the domain level.
			return new TreeNodeInfo(cdi, cdi instanceof UserDomainNode,
					nodeIcon);
		}

	}

	private void createFavoriteContextMenu(final CommonDisplayItem cdi,
			TreeNodeInfo myNode) {
		// Prepare the context menu item
		ContextMenuItem favoritesContextMenu = null;
		favoritesContextMenu = new ContextMenuItem(
				FlowMessages.instance.menuPanelAddToFavorites(), new Command() {

					@Override
					public void execute() {
						// Passes the user item from this node to whatever listens for
						// FavoritesEvent on the model's event bus.
						eventBus.fireEvent((GwtEvent) new FavoritesEvent(cdi));
					}
				});
		// add the context menu to the node
		myNode.addContextMenuCommand(favoritesContextMenu);

	}
}
