/*
 * Builds the children of an expanded node in the netflow tree by asking the server for them and
 * turning each returned item into a TreeNodeInfo. Each TreeNodeInfo carries an icon, a tooltip, a
 * leaf flag, nested children and context-menu commands. loadChildInfos sends a NetFlowTreeCommand
 * holding the expanded node's user object and this model's two flags. Its callback hands the
 * createList result to the TreeModelHandler, or cancels when the exporter tree is reported
 * unchanged. createList picks a branch by item type, and two recursive helpers expand subnet-set
 * and subnet subtrees. Menu commands fire favorites, discover and remove-exporter events on the
 * eventBus inherited from TreeModel, and which entries appear depends on the user's privileges.
 */
package rs.zendenix.icmynet.flow.client.ui.tree;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.Command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeResponse;
import rs.zendenix.icmynet.flow.client.ui.event.DiscoverEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.model.common.Favorite;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.menu.item.ContextMenuItem;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModelHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.event.FavoritesEvent;
import rs.zendenix.icmynet.view.commons.tree.event.RemoveExporterEvent;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class NetFlowTreeModel extends TreeModel {

    /**
     * Copied into every NetFlowTreeCommand this model sends; it is set only through the
     * constructors.
     */
    private boolean shallowTree;
    /**
     * Passed to each command through setSkipParentNodesWithoutChildren; it stays false unless the
     * three-argument constructor is used.
     */
    private boolean skipParentNodesWithoutChildren;

    /**
     * Same as passing shallowTree = false, with skipParentNodesWithoutChildren left at false.
     */
    public NetFlowTreeModel(TreeNodeInfo treeNodeInfo) {
        this(treeNodeInfo, false);
    }

    public NetFlowTreeModel(TreeNodeInfo treeNodeInfo, boolean shallowTree) {
        super(treeNodeInfo, false);
        this.shallowTree = shallowTree;
    }

    /**
     * Delegates first so shallowTree is set, then stores the skip flag.
     */
    public NetFlowTreeModel(TreeNodeInfo treeNodeInfo, boolean shallowTree, boolean skipParentNodesWithoutChildren) {
        this(treeNodeInfo, shallowTree);
        this.skipParentNodesWithoutChildren = skipParentNodesWithoutChildren;
    }

    /**
     * oldNodeChildren is read only when the node holds an AllExportersNode, and then every entry's
     * user object must be an ExporterNode or the cast throws ClassCastException.
     */
    public void loadChildInfos(final TreeNodeInfo node, final List<TreeNodeInfo> oldNodeChildren, final TreeModelHandler handler) {

        // While this stays true, any server response replaces the children; only the all-exporters
        // branch turns it off.
        boolean dontCheckIfChanged = true;

        final NetFlowTreeCommand cmd = new NetFlowTreeCommand(Framework.getSession("netflow"),
                this.shallowTree);
        cmd.setSkipParentNodesWithoutChildren(this.skipParentNodesWithoutChildren);

        final ArrayList<TreeNodeInfo> tempChildrenList = new ArrayList<TreeNodeInfo>();

        // The node's user object must be a CommonDisplayItem; it is also kept for the type check
        // inside the callback.
        final CommonDisplayItem userObject = (CommonDisplayItem)node.getUserObject();
        cmd.setUserObject(userObject);

        // Fill exporter map if all exporters is expanded
        if (userObject instanceof AllExportersNode) {

            // Snapshot of the node's current children, re-added in the callback when the server
            // reports no change.
            tempChildrenList.addAll(node.getChildren());

            // Only rebuild the children when the server reports a change in the exporter tree.
            dontCheckIfChanged = false;

            // Keyed by display address, so two old exporters with the same address leave only the
            // later one in the map.
            HashMap<IPAddress, ExporterNode> exporterMap = new HashMap<IPAddress, ExporterNode>();
            for (TreeNodeInfo nodeInfo : oldNodeChildren) {
                ExporterNode exporterNode = (ExporterNode)nodeInfo.getUserObject();
                exporterMap.put(exporterNode.getDisplayAddress(), exporterNode);
            } // for

            // With no old children the map is not attached, and the command keeps whatever
            // exporter map it had by default.
            if (exporterMap.isEmpty() == false) {
                cmd.setExporterMap(exporterMap);
            } // if
            
        } // if

        // For showcase users expanding the node whose label equals the localized favorites title,
        // no request is sent and the existing children are returned at once; the match is by
        // display text, not by type.
        if (Framework.getUserPrivileges().isShowCase() && cmd.getUserObject().toString().equals(FlowMessages.instance.menuPanelFavorites())) {
            handler.onResponse(node, node.getChildren());
            return;
        }

        // dontCheckIfChanged is reassigned above, so this final copy is what the anonymous
        // callback can capture.
        final boolean dontCheckIfChangedFinal = dontCheckIfChanged;

        Framework.execute(cmd, new ServiceResponse<NetFlowTreeResponse>() {
            @Override
            public void onResponse(NetFlowTreeResponse result) {
                // For an ordinary node the flag is true and the list is always rebuilt; for all
                // exporters a rebuild happens only when result.isChanged() is true, otherwise the
                // else branch runs.
                if (dontCheckIfChangedFinal || result.isChanged()) {

                    ArrayList<TreeNodeInfo> children = createList(result.getList());
                    handler.onResponse(node, children);

                } else {
                    // This branch is reached only for the all-exporters node; it puts the snapshot
                    // back before cancelling so the node keeps the children it had.
                    if (userObject instanceof AllExportersNode) {
                        node.addChildren(tempChildrenList);
                    }
                    handler.onCancel();
                } // if
            }

            @Override
            public void onFailure(Throwable caught) {
                // Runs the base failure handling first, then tells the handler so the tree does
                // not keep waiting on this node.
                super.onFailure(caught);
                handler.onFailure(node);
            }
        });
    }

    /**
     * Passes an empty old-children list, so an all-exporters expansion sends no exporter map.
     */
    public void loadChildInfos(final TreeNodeInfo node, final TreeModelHandler handler) {
        loadChildInfos(node, new ArrayList<TreeNodeInfo>(), handler);
    }

    /**
     * Converts server items, in their order, into top-level TreeNodeInfos; a null list yields an
     * empty one.
     */
    private ArrayList<TreeNodeInfo> createList(ArrayList<CommonDisplayItem> list) {

        ArrayList<TreeNodeInfo> topLevelInfos = new ArrayList<TreeNodeInfo>();
        if (list == null) {
            return topLevelInfos;
        } // if

        for (final CommonDisplayItem cdi : list) {
            CommonDisplayItem userObject = cdi;
            // Favorites arrive wrapped: the wrapped object chooses the branch and icon, while cdi
            // is kept so the menu title and fired events refer to the wrapper.
            if (cdi instanceof Favorite) {
                userObject = ((Favorite)cdi).getObject();
            }
            TreeNodeInfo info;
            if (userObject instanceof PatternNode) {
                PatternNode pattern = (PatternNode)userObject;
                // A pattern is a leaf only when it has neither subnet-set nor subnet children.
                info = new TreeNodeInfo(pattern, pattern.getSubnetSetChildren().isEmpty() && pattern.getSubnetChildren().isEmpty(), NetFlowTreeImageBundle.instance.pattern());
                info.setTooltip(pattern.getPatternDescription());

                // Favorites entries go to any non-guest user and to showcase users even if they
                // are guests.
                if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
                    // An item that came wrapped as a Favorite offers removal, any other offers
                    // adding.
                    String favoriteCommandTitle = cdi instanceof Favorite ? FlowMessages.instance.menuPanelRemoveFromFavorites()
                            : FlowMessages.instance.menuPanelAddToFavorites();

                    ContextMenuItem favorites = new ContextMenuItem(favoriteCommandTitle, new Command() {
                        public void execute() {
                            // cdi is captured, not the unwrapped object, so for a favorite the
                            // event carries the Favorite wrapper.
                            eventBus.fireEvent((GwtEvent) new FavoritesEvent(cdi));
                        }
                    });
                    info.addContextMenuCommand(favorites);
                }

                // Subnet sets are added before subnets, each built recursively with its own menus.
                for (SubnetSetNode subnetSetChild : pattern.getSubnetSetChildren()) {
                    info.addChild(getSubnetSetChildInfo(subnetSetChild));
                }

                for (SubnetNode subnetChild : pattern.getSubnetChildren()) {
                    info.addChild(getSubnetChildInfo(subnetChild));
                }
            } else if (userObject instanceof ExporterNode) {
                final ExporterNode exporter = (ExporterNode)userObject;
                // An exporter is a leaf when it has no interface children.
                info = new TreeNodeInfo(exporter, exporter.getChildren().isEmpty(), NetFlowTreeImageBundle.instance.exporter());
                info.setTooltip(exporter.getExporterDescription());

                if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
                    String favoriteCommandTitle = cdi instanceof Favorite ? FlowMessages.instance.menuPanelRemoveFromFavorites()
                            : FlowMessages.instance.menuPanelAddToFavorites();

                    ContextMenuItem favorites = new ContextMenuItem(favoriteCommandTitle, new Command() {
                        public void execute() {
                            eventBus.fireEvent((GwtEvent) new FavoritesEvent(cdi));
                        }
                    });
                    info.addContextMenuCommand(favorites);
                }

                // Unlike favorites, discovery needs a non-guest user, so the showcase exception
                // does not apply.
                if (!Framework.getUserPrivileges().isGuest()) {
                    // Final alias so the command can fire the event with this exact node info.
                    final TreeNodeInfo exporterInfo = info;
                    ContextMenuItem discover = new ContextMenuItem(FlowMessages.instance.menuPanelDiscover(), new Command() {
                        public void execute() {
                            eventBus.fireEvent(new DiscoverEvent(exporterInfo));
                        }
                    });
                    info.addContextMenuCommand(discover);
                }

                // Removal is offered only to admins and only outside the favorites list, since a
                // wrapped exporter skips this entry.
                if (Framework.getUserPrivileges().isAdmin() && !(cdi instanceof Favorite)) {
                    ContextMenuItem removeExporterDevice = new ContextMenuItem(FlowMessages.instance.menuPanelRemove(), new Command() {
                        public void execute() {
                            eventBus.fireEvent((GwtEvent) new RemoveExporterEvent(cdi));
                        }
                    });
                    info.addContextMenuCommand(removeExporterDevice);
                }

                // Interfaces under an exporter are always leaves and are never wrapped, so their
                // favorites title is always the add text.
                for (InterfaceNode sd : exporter.getChildren()) {
                    final InterfaceNode in = sd;
                    // Final so both command closures below capture the same node info.
                    final TreeNodeInfo interfaceInfo = new TreeNodeInfo(in, true, NetFlowTreeImageBundle.instance.interfaceIcon());
                    interfaceInfo.setTooltip(in.getIpAddress());

                    if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
                        ContextMenuItem interfaceFavorites = new ContextMenuItem(FlowMessages.instance.menuPanelAddToFavorites(), new Command() {
                            public void execute() {
                                eventBus.fireEvent((GwtEvent) new FavoritesEvent(in));
                            }
                        });
                        interfaceInfo.addContextMenuCommand(interfaceFavorites);
                    }

                    if (!Framework.getUserPrivileges().isGuest()) {
                        ContextMenuItem interfaceDiscover = new ContextMenuItem(FlowMessages.instance.menuPanelDiscover(), new Command() {
                            public void execute() {
                                eventBus.fireEvent(new DiscoverEvent(interfaceInfo));
                            }
                        });
                        interfaceInfo.addContextMenuCommand(interfaceDiscover);
                    }

                    info.addChild(interfaceInfo);
                }

            } else if (userObject instanceof SubnetSetNode) {
                // A subnet set is a leaf only when both of its child lists are empty; unlike
                // patterns, its children are not expanded here.
                final SubnetSetNode subnetSet = (SubnetSetNode)userObject;
                info = new TreeNodeInfo(subnetSet, subnetSet.getSubnetSetChildren().isEmpty() && subnetSet.getSubnetChildren().isEmpty(), NetFlowTreeImageBundle.instance
                        .subnetSet());
                info.setTooltip(subnetSet.getSubnetSetDescription());

                if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {

                    String favoriteCommandTitle = cdi instanceof Favorite ? FlowMessages.instance.menuPanelRemoveFromFavorites()
                            : FlowMessages.instance.menuPanelAddToFavorites();

                    ContextMenuItem favorites = new ContextMenuItem(favoriteCommandTitle, new Command() {
                        public void execute() {
                            eventBus.fireEvent((GwtEvent) new FavoritesEvent(cdi));
                        }
                    });
                    info.addContextMenuCommand(favorites);
                }
            } else if (userObject instanceof SubnetNode) {
                final SubnetNode subnet = (SubnetNode)userObject;
                // The leaf flag follows the subnet's own child list, but no child nodes are
                // attached in this branch.
                info = new TreeNodeInfo(subnet, subnet.getChildren().isEmpty(), NetFlowTreeImageBundle.instance.subnet());
                info.setTooltip(subnet.getSubnetDescription());

                if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {

                    String favoriteCommandTitle = cdi instanceof Favorite ? FlowMessages.instance.menuPanelRemoveFromFavorites()
                            : FlowMessages.instance.menuPanelAddToFavorites();

                    ContextMenuItem favorites = new ContextMenuItem(favoriteCommandTitle, new Command() {
                        public void execute() {
                            eventBus.fireEvent((GwtEvent) new FavoritesEvent(cdi));
                        }
                    });
                    info.addContextMenuCommand(favorites);
                }
            } else if (userObject instanceof UserNameNode) {
                final UserNameNode userNameNode = (UserNameNode)userObject;
                // User-name nodes are always leaves and get no tooltip.
                info = new TreeNodeInfo(userNameNode, true, NetFlowTreeImageBundle.instance.userIcon());

                if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {

                    String favoriteCommandTitle = cdi instanceof Favorite ? FlowMessages.instance.menuPanelRemoveFromFavorites()
                            : FlowMessages.instance.menuPanelAddToFavorites();

                    ContextMenuItem favorites = new ContextMenuItem(favoriteCommandTitle, new Command() {
                        public void execute() {
                            eventBus.fireEvent((GwtEvent) new FavoritesEvent(cdi));
                        }
                    });
                    info.addContextMenuCommand(favorites);
                }
            } else {
                // Any item not matched above is cast to InterfaceNode; any other type throws
                // ClassCastException and aborts the whole list.
                final InterfaceNode in = (InterfaceNode)userObject;
                info = new TreeNodeInfo(in, true, NetFlowTreeImageBundle.instance.interfaceIcon());
                info.setTooltip(in.getIpAddress());

                if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {

                    String favoriteCommandTitle = cdi instanceof Favorite ? FlowMessages.instance.menuPanelRemoveFromFavorites()
                            : FlowMessages.instance.menuPanelAddToFavorites();

                    ContextMenuItem favorites = new ContextMenuItem(favoriteCommandTitle, new Command() {
                        public void execute() {
                            eventBus.fireEvent((GwtEvent) new FavoritesEvent(cdi));
                        }
                    });
                    info.addContextMenuCommand(favorites);
                }
            }
            topLevelInfos.add(info);
        } // for

        return topLevelInfos;
    }

    /**
     * Builds a subnet node and, by recursion, its whole subnet subtree; each level gets an
     * add-to-favorites entry that fires the SubnetNode itself.
     */
    private TreeNodeInfo getSubnetChildInfo(final SubnetNode subnet) {

        TreeNodeInfo subnetInfo = new TreeNodeInfo(subnet, subnet.getChildren().isEmpty(), NetFlowTreeImageBundle.instance.subnet());
        StringBuffer sb = new StringBuffer();
        // In the set view the tooltip is the bracketed address plus the description: a description
        // "Lab" gives "[" + address text + "] Lab", and a null description leaves only the
        // bracketed address; other views show just the subnet name.
        if (subnet.getType() == ViewInfo.SET_VIEW) {
            sb.append("[").append(subnet.getSubnetAddress().toString()).append("]");
            if (subnet.getSubnetDescription() != null) {
                sb.append(" ").append(subnet.getSubnetDescription());
            }
        } else {
            sb.append(subnet.getSubnetName());
        }

        subnetInfo.setTooltip(sb.toString());

        if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {

            ContextMenuItem favorites = new ContextMenuItem(FlowMessages.instance.menuPanelAddToFavorites(), new Command() {
                public void execute() {
                    eventBus.fireEvent((GwtEvent) new FavoritesEvent(subnet));
                }
            });
            subnetInfo.addContextMenuCommand(favorites);
        }

        // Recursion ends at subnets whose child list is empty, which are also the ones marked as
        // leaves.
        for (SubnetNode subnetChild : subnet.getChildren()) {
            subnetInfo.addChild(getSubnetChildInfo(subnetChild));
        }
        return subnetInfo;
    }

    /**
     * Builds a subnet set with all nested subnet sets first, then its subnets, both recursively;
     * each node gets an add-to-favorites entry firing the set itself.
     */
    private TreeNodeInfo getSubnetSetChildInfo(final SubnetSetNode subnetSet) {

        // Leaf only when it has neither nested subnet sets nor subnets, matching what the loops
        // below add.
        TreeNodeInfo subnetSetInfo = new TreeNodeInfo(subnetSet, subnetSet.getSubnetSetChildren().isEmpty() && subnetSet.getSubnetChildren().isEmpty(), NetFlowTreeImageBundle.instance
                .subnetSet());
        subnetSetInfo.setTooltip(subnetSet.getSubnetSetDescription());

        if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {

            ContextMenuItem favorites = new ContextMenuItem(FlowMessages.instance.menuPanelAddToFavorites(), new Command() {
                public void execute() {
                    eventBus.fireEvent((GwtEvent) new FavoritesEvent(subnetSet));
                }
            });
            subnetSetInfo.addContextMenuCommand(favorites);
        }

        for (SubnetSetNode subnetSetChild : subnetSet.getSubnetSetChildren()) {
            subnetSetInfo.addChild(getSubnetSetChildInfo(subnetSetChild));
        }

        for (SubnetNode subnetChild : subnetSet.getSubnetChildren()) {
            subnetSetInfo.addChild(getSubnetChildInfo(subnetChild));
        }

        return subnetSetInfo;
    }
}
