/*
 * Builds the context-menu entries for exporter and interface tree nodes and attaches them to the
 * given TreeNodeInfo. Each create method checks the current user's privileges through Framework
 * and returns null when the entry is not allowed. addCommandToList drops the nulls, and
 * populateCommands attaches the remaining items in insertion order. A chosen entry only fires an
 * event on the supplied EventBus; whatever listens on that bus carries out the action.
 */
package rs.zendenix.icmynet.flow.client.ui.tree;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.Command;

import java.util.LinkedList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.event.DiscoverEvent;
import rs.zendenix.icmynet.flow.client.ui.event.RenameInterfaceEvent;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.menu.item.ContextMenuItem;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.event.FavoritesEvent;
import rs.zendenix.icmynet.view.commons.tree.event.RemoveExporterEvent;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.UserPrivileges;

/**
 * Factory for dynamically creating {@link rs.zendenix.icmynet.view.commons.menu.item.ContextMenuItem} for specific {@link TreeNodeInfo}
 * <p/>
 */
public class ContextMenuFactory {

    private ContextMenuFactory() {
    }

    /**
     * The privileges parameter is not read; each entry queries Framework.getUserPrivileges()
     * itself. An admin that is not a guest gets favorites, discover and remove, in that order. A
     * guest that is neither showcase nor admin gets no entries.
     */
    public static void forExporterNode(final CommonDisplayItem exporterNode, final EventBus eventBus, TreeNodeInfo node, UserPrivileges privileges) {
        List<ContextMenuItem> menuItems = new LinkedList<>();

        // Order of added Commands to menuItems define order CommandItems
        // populateCommands adds to Tree
        addCommandToList(createAddToFavoritesCommand(exporterNode, eventBus), menuItems);
        addCommandToList(createDiscoveryCommand(eventBus, node), menuItems);
        addCommandToList(createRemoveExporterCommand(exporterNode, eventBus), menuItems);

        populateCommands(node, menuItems);
    }

    public static void forInterfaceNode(final CommonDisplayItem interfaceNode, final EventBus eventBus, TreeNodeInfo node, UserPrivileges privileges) {
        List<ContextMenuItem> menuItems = new LinkedList<>();

        addCommandToList(createAddToFavoritesCommand(interfaceNode, eventBus), menuItems);
        addCommandToList(createDiscoveryCommand(eventBus, node), menuItems);
        // Rename receives the TreeNodeInfo, while favorites and remove receive the
        // CommonDisplayItem.
        addCommandToList(createRenameInterfaceCommand(node, eventBus), menuItems);

        populateCommands(node, menuItems);
    }

    /**
     * populateCommands method adds all {@link rs.zendenix.icmynet.view.commons.menu.item.ContextMenuItem} from list to {@link TreeNodeInfo}
     *
     * @param nodeInfo  given TreeNodeInfo to work on
     * @param menuItems list of context menu items to add to given tree node
     */
    private static void populateCommands(TreeNodeInfo nodeInfo, List<ContextMenuItem> menuItems) {
        for (ContextMenuItem menuItem : menuItems) {
            nodeInfo.addContextMenuCommand(menuItem);
        }
    }

    /**
     * Only admins get this entry. Its event carries the display item, not the tree node.
     */
    private static ContextMenuItem createRemoveExporterCommand(final CommonDisplayItem exporterNode, final EventBus eventBus) {
        if (Framework.getUserPrivileges().isAdmin()) {
            ContextMenuItem command = new ContextMenuItem(FlowMessages.instance.menuPanelRemove(), new Command() {
                public void execute() {
                    eventBus.fireEvent(new RemoveExporterEvent(exporterNode));
                }
            });
            return command;
        }
        return null;
    }

    private static ContextMenuItem createDiscoveryCommand(final EventBus eventBus, final TreeNodeInfo node) {
        // Every non-guest user gets Discover, whether or not they are an admin.
        if (!Framework.getUserPrivileges().isGuest()) {
            ContextMenuItem command = new ContextMenuItem(FlowMessages.instance.menuPanelDiscover(), new Command() {
                public void execute() {
                    eventBus.fireEvent(new DiscoverEvent(node));
                }
            });
            return command;
        }
        return null;
    }

    private static ContextMenuItem createRenameInterfaceCommand(final TreeNodeInfo interfaceNode, final EventBus eventBus) {
        if (Framework.getUserPrivileges().isAdmin()) {
            return new ContextMenuItem(FlowMessages.instance.menuPanelRename(), new Command() {
                public void execute() {
                    eventBus.fireEvent(new RenameInterfaceEvent(interfaceNode));
                }
            });
        }
        return null;
    }

    /**
     * The null check lets a create method signal "not permitted" by returning null, so callers
     * don't each test for it.
     */
    private static void addCommandToList(ContextMenuItem command, List<ContextMenuItem> menuItems) {
        if (command != null) {
            menuItems.add(command);
        }
    }

    private static ContextMenuItem createAddToFavoritesCommand(final CommonDisplayItem node, final EventBus eventBus) {
        // A guest in showcase mode gets this entry, a guest without showcase gets null, and any
        // non-guest gets the entry.
        if (Framework.getUserPrivileges().isGuest() && !Framework.getUserPrivileges().isShowCase()) {
            return null;
        }
        ContextMenuItem command = new ContextMenuItem(FlowMessages.instance.menuPanelAddToFavorites(),
                new Command() {
            public void execute() {
                // Pressing "Add to favorites..." will fire FavoritesEvent
                eventBus.fireEvent(new FavoritesEvent(node));
            }
        });
        return command;
    }
}
