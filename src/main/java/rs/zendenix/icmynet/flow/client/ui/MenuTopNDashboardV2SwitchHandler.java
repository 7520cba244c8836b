/*
 * Responds to a dashboard request to jump to an object by finding its node in one of MenuTopN's
 * trees (exporters, patterns, subnet sets, end users), showing that tree and opening the node.
 * When the target tree is still loading, onSwitch creates a load handler that repeats the search
 * once the tree is ready. Grouped exporter trees are searched through a tag-tree selector with a
 * completion callback, and interfaces in grouped trees are first looked up on the server. A
 * completed switch runs invokeModuleSwitchEvents and then bringToView, often delayed 350 ms by a
 * timer. Nested handlers reach menuTopN through chains of outer fields.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.user.client.Timer;
import java.util.Iterator;
import java.util.List;
import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceResponse;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchForwardEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeGrouping;
import rs.zendenix.icmynet.flow.client.ui.tree.UserMappingTreeModel;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.shared.PatternsTabResolver;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.ReactGwtBridge;

/**
 * Handler for switching to selected object of given type
 */
class MenuTopNDashboardV2SwitchHandler implements DashboardV2ModuleSwitchEvent.Handler {
    /**
     * Holds the trees, finder methods and widget switcher that every path here uses; nested
     * handlers reach it through their outer field.
     */
    final MenuTopN menuTopN;

    MenuTopNDashboardV2SwitchHandler(MenuTopN menuTopN) {
        super();
        this.menuTopN = menuTopN;
    }

    @Override
    public void onSwitch(final DashboardV2ModuleSwitchEvent event) {
        // For a scope type with no case below, tree stays null, so invokeModuleSwitchEvents does
        // nothing and only bringToView(null) runs.
        TreeNodeInfo selected = null;
        CustomTree tree = null;
        // Runs before the scope is examined, so the default search panels are shown even on paths
        // that return early.
        menuTopN.showDefaultTreeSearchPanels();
        String view = event.getView();
        switch (event.getScopeType()) {
            case ALL_EXPORTERS_AND_INTERFACES:
                tree = menuTopN.exporterTree;
                // The first child of the root info is the exporter tree's top node; it is both the
                // selection and the node handed to the load handler.
                TreeNodeInfo root = menuTopN.exporterTree.getTreeModel().getRootInfo().getChildren().get(0);
                selected = root;
                if (tree.getTreeModel().isLoading()) { // Async call is required
                    // The new handler is given the tree and is not kept here; its callbacks finish
                    // the switch later, so return skips the common tail.
                    new AllExportersLoadHandler(this, tree, event, root);
                    return;
                } else {
                    // Only the synchronous path marks root as selected before the common tail
                    // opens it.
                    menuTopN.exporterTree.setSelected(root);
                }
                break;
            case EXPORTERS:
                // Find exporter node
                tree = menuTopN.exporterTree;
                // The event carries ids as strings; getLongValue turns the first one into the
                // exporter id.
                Long exporterId = menuTopN.getLongValue(event.getFirstID());
                String tagName = event.getTagName();
                // clear the selected interface
                ReactGwtBridge.sendInterfaceSNMP(null);
                if (tree.getTreeModel().isLoading()) { // Async call is required
                    new ExporterLoadHandler(this, tree, exporterId, event, tagName);

                } else if (menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                    // A null result is still passed on; invokeModuleSwitchEvents then opens the
                    // tree's top node instead.
                    selected = menuTopN.findExporterInNoneTree(exporterId);
                    invokeModuleSwitchEvents(event, selected, menuTopN.exporterTree);
                    final TreeNodeInfo wanted = selected;
                    // Scrolling is deferred 350 ms through BringToViewTimer after the node has
                    // been opened, instead of running at once as in the common tail.
                    Timer t = new BringToViewTimer(this, wanted);
                    t.schedule(350);

                } else { // Find exporter in non-None tree
                    // For any grouping other than NONE, the lookup uses the event's tag name and
                    // starts at getRootNode(); ExporterSelectionHandler completes the switch from
                    // the selector's callback.
                    menuTopN.findExporterInTagTree(exporterId, tagName,
                            new ExporterSelectionHandler(this, event), menuTopN.getRootNode());
                }
                // Every EXPORTERS branch ends here, so the common tail never runs for exporters;
                // each branch or handler fires the events itself.
                return;
            case INTERFACES:
                // Find exporter and interface node
                tree = menuTopN.exporterTree;
                // The first id names the exporter and the second the interface within it.
                Long exporterInterfaceId = menuTopN.getLongValue(event.getFirstID());
                Long interfaceId = menuTopN.getLongValue(event.getSecondId());
                tagName = event.getTagName();
                if (menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) { // None grouping, search for interface as whole tree
                    if (tree.getTreeModel().isLoading()) { // Async call is required
                        // The loading check applies only to the ungrouped tree; with grouping the
                        // server is asked at once, and FindInterfaceResponseHandler checks for
                        // loading when the reply comes.
                        new InterfaceLoadHandler(this, tree, exporterInterfaceId, interfaceId, event);

                    } else {
                        selected = menuTopN.findInterfaceInNoneTreeById(exporterInterfaceId, interfaceId);
                        invokeModuleSwitchEvents(event, selected, menuTopN.exporterTree);
                        final TreeNodeInfo wantedTNI = selected;
                        // Unlike the exporter case, the interface is scrolled into view
                        // immediately, with flag false.
                        menuTopN.bringToView(wantedTNI, false);

                        // Sent only when a node was found; its user object must be an InterfaceNode.
                        if (selected != null) {
                            InterfaceNode cdi = (InterfaceNode) selected.getUserObject();
                            ReactGwtBridge.sendInterfaceSNMP(String.valueOf(cdi.getSnmpIndex()));
                        }
                    }
                } else { // Exporter and interface search to be performed on server, due to grouping
                    // The command goes out on the "netflow" session with both ids; the reply
                    // supplies the SNMP index needed to search the tag tree.
                    FindInterfaceCommand cmd = new FindInterfaceCommand(Framework.getSession("netflow"),
                            exporterInterfaceId,
                            interfaceId);
                    Framework.execute(cmd,
                            new FindInterfaceResponseHandler(this, tree, exporterInterfaceId, tagName, event));
                }
                // Like EXPORTERS, every INTERFACES branch returns here and fires its own events.
                return;
            case PATTERNS:
                // A pattern switch from the subnet view uses the subnet set tree only while the
                // patterns tab resolver reports "subnetSetsTab"; every other case uses the pattern
                // tree.
                if (view.equals(DashboardV2ObjectType.SUBNET.getValue()) && PatternsTabResolver.getInstance().getTab().equals(
                        "subnetSetsTab")) {
                    tree = menuTopN.subnetSetTree;
                } else {
                    tree = menuTopN.patternTree;
                }
                Long patternId = menuTopN.getLongValue(event.getFirstID());
                if (tree.getTreeModel().isLoading()) {
                    new PatternLoadHandler(this, tree, patternId, event);
                    return;
                } else { //Synced call
                    // A pattern that is not found leaves selected null, and the common tail then
                    // opens the tree's top node.
                    selected = menuTopN.findPattern(tree, patternId);
                }
                break;
            case SUBNETS:
                // Find subnet node
                if (PatternsTabResolver.getInstance().getTab().equals("subnetSetsTab")) {
                    tree = menuTopN.subnetSetTree;// 1. get the tree widget
                } else {
                    tree = menuTopN.patternTree;// 1. get the tree widget
                }
                Long patternSubnetId = menuTopN.getLongValue(event.getFirstID());
                Long subnetId = menuTopN.getLongValue(event.getSecondId());
                if (tree.getTreeModel().isLoading()) { // Async call is required
                    // The same tree is passed both as the tree whose refresh is watched and as the
                    // tree that is searched.
                    new SubnetLoadHandler(this, tree, tree, patternSubnetId, subnetId, event);
                    return;
                } else {
                    selected = menuTopN.findSubnetOrSet(tree, NetflowAlarmScopeType.SUBNET, patternSubnetId, subnetId);
                }
                break;
            case SUBNETSETS:
                // Find subnet and set node
                tree = menuTopN.subnetSetTree;// 1. get the tree widget
                Long patternSetId = menuTopN.getLongValue(event.getFirstID());
                Long setId = menuTopN.getLongValue(event.getSecondId());
                if (tree.getTreeModel().isLoading()) {
                    new SubnetSetLoadHandler(this, tree, patternSetId, setId, event);
                    return;
                } else { //Synced call
                    // The subnet set tree is searched with SET scope, the pattern id and the set
                    // id; SUBNETS searches with SUBNET scope.
                    selected = menuTopN.findSubnetOrSet(tree, NetflowAlarmScopeType.SET, patternSetId, setId);
                }
                break;
            // Both scopes share one lookup: a DOMAIN object type is looked up by the raw first id
            // as a domain name, and anything else is looked up by numeric user id.
            case ALL_USERS:
            case USERMAPPINGS:
                // Find domain or user node
                tree = menuTopN.endUsersTree;
                Long userId = menuTopN.getLongValue(event.getFirstID());
                if (tree.getTreeModel().isLoading()) {
                    // The end users tree is passed twice, once as the watched tree and once as the
                    // tree to expand if the user is missing.
                    new UserLoadHandler(this, tree, event, userId, tree);
                    return;
                } else if (event.getObjectType() == DashboardV2ObjectType.DOMAIN) {
                    selected = menuTopN.findDomainNode(event.getFirstID());
                } else {
                    selected = menuTopN.findUserInTreeById(userId);
                    if (selected == null) { // Expand all nodes till the particular user
                        // Expansion continues asynchronously; meanwhile the common tail runs with
                        // selected null, so the tree's top node is opened, and UserLoadCallback
                        // later fires the switch again for the user.
                        expandAllAndSelectUser(event, userId, tree);
                    }
                }
                break;
            case DOMAIN:
                // Find domain node
                tree = menuTopN.endUsersTree;
                // Domains are identified by the string id itself, without conversion.
                String domain = event.getFirstID();
                if (tree.getTreeModel().isLoading()) {
                    new DomainLoadHandler(this, tree, domain, event);
                    return;
                } else {
                    selected = menuTopN.findDomainNode(domain);
                }
                break;
        }
        // Common tail for scopes that reach the break. bringToView gets selected as found,
        // possibly null, because the top-node substitution in invokeModuleSwitchEvents is local to
        // that method.
        invokeModuleSwitchEvents(event, selected, tree);
        // The one-argument bringToView is used here, whereas the timer and selector paths pass
        // false.
        menuTopN.bringToView(selected);
    }

    /**
     * Loads user nodes one domain at a time: the callback set on the model runs after each load
     * and either selects the user or expands the next domain that has no children yet. If every
     * domain already has children, nothing is expanded here.
     */
    final void expandAllAndSelectUser(DashboardV2ModuleSwitchEvent event, Long userId, CustomTree tree) {
        TreeNodeInfo rootNode = tree.getTreeModel().getRootInfo().getChildren().get(0); // Domain root

        // The cast requires the tree's model to be a UserMappingTreeModel; callers pass the end
        // users tree.
        UserMappingTreeModel m = (UserMappingTreeModel) tree.getTreeModel();

        // Call after tree loading completes
        m.setCallback(new UserLoadCallback(this, userId, rootNode, event, tree, m));

        for (TreeNodeInfo domainNode : rootNode.getChildren()) {
            if (domainNode.getChildren().isEmpty()) {
                // Expansion uses menuTopN.endUsersTree and not the tree parameter; both callers
                // pass that same tree.
                menuTopN.endUsersTree.expandToNode(domainNode); // load children
                // Only one domain is expanded per call; UserLoadCallback expands the next one
                // after this load.
                break;
            }
        }
    }

    /**
     * With a null tree nothing happens at all. Otherwise the order is: jump callback, forwarded
     * event, the tree's widget shown, then the node opened. A null node is replaced by the tree's
     * top node only inside this method, so callers keep their own value.
     */
    final void invokeModuleSwitchEvents(DashboardV2ModuleSwitchEvent event, TreeNodeInfo selected, CustomTree tree) {
        if (tree != null) { //In some cases we do not send selected node
            if (selected == null) { //.. but we do send tree, so we select root ...
                selected = tree.getTreeModel().getRootInfo().getChildren().get(0);
            }
            menuTopN.invokeJumpObjectSelectionCallback();

            // Forward the switch event
            Framework.fireEvent(DashboardV2ModuleSwitchForwardEvent.from(event));

            // getWidgetToShow maps the tree to the menu widget that holds it, and that widget is
            // shown before the node is opened.
            menuTopN.menu.showWidget(menuTopN.getWidgetToShow(tree));

            // Open the node in the tree
            menuTopN.openNode(tree, selected);
        }
    }

    /**
     * Fires the switch events for root on the exporter tree after both a load and a refresh. Once
     * either has completed, it scrolls root into view.
     */
    static class AllExportersLoadHandler extends OneTimeTreeCompleteHandler {
        final DashboardV2ModuleSwitchEvent event;
        /**
         * The exporter tree's top node, read in onSwitch while the tree was still loading; all
         * four callbacks reuse it as it is.
         */
        final TreeNodeInfo root;
        final MenuTopNDashboardV2SwitchHandler outer;

        AllExportersLoadHandler(MenuTopNDashboardV2SwitchHandler outer, CustomTree tree, DashboardV2ModuleSwitchEvent event, TreeNodeInfo root) {
            super(tree);
            this.outer = outer;
            this.event = event;
            this.root = root;
        }

        public void doOnLoad() {
            this.outer.invokeModuleSwitchEvents(this.event, this.root, this.outer.menuTopN.exporterTree);
        }

        /**
         * Scrolling waits for completion so that root is already shown in the tree.
         */
        public void onLoadComplete() {
            this.outer.menuTopN.bringToView(this.root, false);
        }

        /**
         * Identical to doOnLoad, so root is opened on the exporter tree whichever of the two
         * callbacks the tree fires.
         */
        public void doOnRefresh() {
            this.outer.invokeModuleSwitchEvents(this.event, this.root, this.outer.menuTopN.exporterTree);
        }

        public void onRefreshComplete() {
            this.outer.menuTopN.bringToView(this.root, false);
        }
    }

    /**
     * Completes an EXPORTERS switch after the exporter tree refreshes by repeating onSwitch's two
     * branches: a direct lookup in the ungrouped tree, or a tag-tree search with a selection
     * callback. Both scroll after 350 ms, and the grouping type is read at refresh time, not when
     * the handler was created.
     */
    static class ExporterLoadHandler extends OneTimeTreeCompleteHandler {
        final Long exporterId;
        final DashboardV2ModuleSwitchEvent event;
        final String tagName;
        final MenuTopNDashboardV2SwitchHandler outer;

        ExporterLoadHandler(MenuTopNDashboardV2SwitchHandler outer, CustomTree tree, Long exporterId, DashboardV2ModuleSwitchEvent event, String tagName) {
            super(tree);
            this.outer = outer;
            this.exporterId = exporterId;
            this.event = event;
            this.tagName = tagName;
        }

        public void doOnRefresh() {
            if (this.outer.menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                // wanted is final so the anonymous timer can scroll to it; it may be null when the
                // exporter is not in the tree.
                final TreeNodeInfo wanted = this.outer.menuTopN.findExporterInNoneTree(this.exporterId);
                this.outer.invokeModuleSwitchEvents(this.event, wanted, this.outer.menuTopN.exporterTree);
                Timer timer = new Timer() {
                    public void run() {
                        ExporterLoadHandler.this.outer.menuTopN.bringToView(wanted, false);
                    }
                };
                timer.schedule(350);
            } else {
                // The anonymous callback does the same work as ExporterSelectionHandler: it fires
                // the events, then scrolls after 350 ms.
                this.outer.menuTopN.findExporterInTagTree(this.exporterId, this.tagName,new TreeNodeSelector.NodeSelectionCompleteHandler() {
                    public void onSelection(final TreeNodeInfo selectedNode) {
                        ExporterLoadHandler.this.outer.invokeModuleSwitchEvents(ExporterLoadHandler.this.event, selectedNode, ExporterLoadHandler.this.outer.menuTopN.exporterTree);
                        Timer timer = new Timer() {
                            public void run() {
                                ExporterLoadHandler.this.outer.menuTopN.bringToView(selectedNode, false);
                            }
                        };
                        timer.schedule(350);
                    }
                }, this.outer.menuTopN.getRootNode());
            }

        }
    }

    /**
     * Scrolls wantedTNI into view, with flag false, when the timer fires.
     */
    static class BringToViewTimer extends Timer {
        /**
         * May be null when the exporter was not found; it is passed to bringToView as it is.
         */
        final TreeNodeInfo wantedTNI;
        final MenuTopNDashboardV2SwitchHandler outer;

        BringToViewTimer(MenuTopNDashboardV2SwitchHandler outer, TreeNodeInfo wantedTNI) {
            this.outer = outer;
            this.wantedTNI = wantedTNI;
        }

        public void run() {
            this.outer.menuTopN.bringToView(this.wantedTNI, false);
        }
    }

    /**
     * Completes a grouped EXPORTERS switch once the tag-tree selector has found the node: the
     * events fire first, then a timer scrolls to the node after 350 ms.
     */
    static class ExporterSelectionHandler implements TreeNodeSelector.NodeSelectionCompleteHandler {
        final DashboardV2ModuleSwitchEvent event;
        final MenuTopNDashboardV2SwitchHandler outer;

        ExporterSelectionHandler(MenuTopNDashboardV2SwitchHandler outer, DashboardV2ModuleSwitchEvent event) {
            this.outer = outer;
            this.event = event;
        }

        public void onSelection(final TreeNodeInfo selectedNode) {
            this.outer.invokeModuleSwitchEvents(this.event, selectedNode, this.outer.menuTopN.exporterTree);
            Timer timer = new Timer() {
                public void run() {
                    ExporterSelectionHandler.this.outer.menuTopN.bringToView(selectedNode, false);
                }
            };
            timer.schedule(350);
        }
    }

    /**
     * Finishes an ungrouped INTERFACES switch after the exporter tree loads. doOnRefresh reads the
     * grouping again and does nothing if it is no longer NONE, while both completion callbacks
     * repeat the ungrouped lookup and scroll whatever the grouping. doOnRefresh and
     * onRefreshComplete each send the SNMP index when the node is found.
     */
    static class InterfaceLoadHandler extends OneTimeTreeCompleteHandler {
        final Long exporterInterfaceId;
        final Long interfaceId;
        final DashboardV2ModuleSwitchEvent event;
        final MenuTopNDashboardV2SwitchHandler outer;

        InterfaceLoadHandler(MenuTopNDashboardV2SwitchHandler outer, CustomTree tree, Long exporterInterfaceId, Long interfaceId, DashboardV2ModuleSwitchEvent event) {
            super(tree);
            this.outer = outer;
            this.exporterInterfaceId = exporterInterfaceId;
            this.interfaceId = interfaceId;
            this.event = event;
        }

        public void doOnRefresh() {
            if (this.outer.menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                // A null result still fires the events, which then open the top node, but no SNMP
                // index is sent.
                TreeNodeInfo wanted = this.outer.menuTopN.findInterfaceInNoneTreeById(this.exporterInterfaceId, this.interfaceId);
                this.outer.invokeModuleSwitchEvents(this.event, wanted, this.outer.menuTopN.exporterTree);
                // The SNMP index is passed to the React side as a string, for a node that was found.
                if (wanted != null) {
                    InterfaceNode cdi = (InterfaceNode)wanted.getUserObject();
                    ReactGwtBridge.sendInterfaceSNMP(String.valueOf(cdi.getSnmpIndex()));
                }
            }

        }

        public void onLoadComplete() {
            // The base class handling runs before the lookup.
            super.onLoadComplete();
            // The lookup is repeated rather than reused from doOnRefresh, because no node is
            // stored between callbacks.
            TreeNodeInfo wanted = this.outer.menuTopN.findInterfaceInNoneTreeById(this.exporterInterfaceId, this.interfaceId);
            this.outer.menuTopN.bringToView(wanted, false);
            if (wanted != null) {
                InterfaceNode cdi = (InterfaceNode)wanted.getUserObject();
                ReactGwtBridge.sendInterfaceSNMP(String.valueOf(cdi.getSnmpIndex()));
            }
        }

        public void onRefreshComplete() {
            // Same steps as onLoadComplete, after the base class's refresh handling.
            super.onRefreshComplete();
            TreeNodeInfo wanted = this.outer.menuTopN.findInterfaceInNoneTreeById(this.exporterInterfaceId, this.interfaceId);
            this.outer.menuTopN.bringToView(wanted, false);
            if (wanted != null) {
                InterfaceNode cdi = (InterfaceNode)wanted.getUserObject();
                ReactGwtBridge.sendInterfaceSNMP(String.valueOf(cdi.getSnmpIndex()));
            }
        }
    }

    /**
     * {@code FindInterfaceCommand} response handler. Publishes the found SNMP index and searches the interface in the
     * tag tree.
     * <p/>
     * If the tree is still loading, the search is deferred until loading completes.
     */
    static class FindInterfaceResponseHandler extends ServiceResponse<FindInterfaceResponse> {
        final MenuTopNDashboardV2SwitchHandler outer;
        final CustomTree tree;
        final Long exporterInterfaceId;
        final String tagName;
        final DashboardV2ModuleSwitchEvent event;

        FindInterfaceResponseHandler(MenuTopNDashboardV2SwitchHandler outer, CustomTree tree, Long exporterInterfaceId, String tagName,
                DashboardV2ModuleSwitchEvent event) {
            super();
            this.outer = outer;
            this.tree = tree;
            this.exporterInterfaceId = exporterInterfaceId;
            this.tagName = tagName;
            this.event = event;
        }

        @Override
        public void onResponse(FindInterfaceResponse result) {
            // The index is sent before the tree search, so the React side receives it whether or
            // not the node is found in the tag tree afterwards.
            Integer snmpIndex = result.getSnmpIndex();
            ReactGwtBridge.sendInterfaceSNMP(String.valueOf(snmpIndex));
            // While the tree loads, the search waits for a refresh in TagInterfaceLoadHandler;
            // otherwise it runs now and TagInterfaceSelectionHandler completes it. Both paths pass
            // true as the last argument.
            if (tree.getTreeModel().isLoading()) {
                new TagInterfaceLoadHandler(this, tree, snmpIndex);
            } else {
                outer.menuTopN.findInterfaceInTagTree(exporterInterfaceId, tagName, snmpIndex,
                        new TagInterfaceSelectionHandler(this), true);
            }
        }
    }

    /**
     * On refresh, the tag tree is searched for the interface. The search uses outer's exporter
     * interface id and tag name together with snmpIndex.
     */
    static class TagInterfaceLoadHandler extends OneTimeTreeCompleteHandler {
        final Integer snmpIndex;
        /**
         * outer is the response handler and outer.outer is the switch handler, so the event, ids
         * and menuTopN are reached in two steps.
         */
        final FindInterfaceResponseHandler outer;

        TagInterfaceLoadHandler(FindInterfaceResponseHandler outer, CustomTree tree, Integer snmpIndex) {
            super(tree);
            this.outer = outer;
            this.snmpIndex = snmpIndex;
        }

        public void doOnRefresh() {
            this.outer.outer.menuTopN.findInterfaceInTagTree(this.outer.exporterInterfaceId, this.outer.tagName, this.snmpIndex,new TreeNodeSelector.NodeSelectionCompleteHandler() {
                public void onSelection(final TreeNodeInfo interfaceNode) {
                    // Same work as TagInterfaceSelectionHandler: it fires the events on the
                    // exporter tree, then scrolls after 350 ms.
                    TagInterfaceLoadHandler.this.outer.outer.invokeModuleSwitchEvents(TagInterfaceLoadHandler.this.outer.event, interfaceNode, TagInterfaceLoadHandler.this.outer.outer.menuTopN.exporterTree);
                    Timer timer = new Timer() {
                        public void run() {
                            TagInterfaceLoadHandler.this.outer.outer.menuTopN.bringToView(interfaceNode, false);
                        }
                    };
                    timer.schedule(350);
                }
            }, true);
        }
    }

    /**
     * Handles the completion of selecting an interface node in the tag tree.
     * <p/>
     * Fires the module switch events for the selected node, then schedules further handling of the node on a timer.
     */
    static class TagInterfaceSelectionHandler implements TreeNodeSelector.NodeSelectionCompleteHandler {
        final FindInterfaceResponseHandler outer;

        TagInterfaceSelectionHandler(FindInterfaceResponseHandler outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void onSelection(TreeNodeInfo interfaceNode) {

            // Fire event from exporter tree
            outer.outer.invokeModuleSwitchEvents(outer.event, interfaceNode, outer.outer.menuTopN.exporterTree);

            // Schedule follow-up handling of the selected interface on a timer
            Timer t = new TagInterfaceBringToViewTimer(this, interfaceNode);
            // The follow-up is TagInterfaceBringToViewTimer, which scrolls the node into view when
            // it fires 350 ms later.
            t.schedule(350);
        }
    }

    /**
     * Scrolls interfaceNode into view, with flag false, only when the timer fires.
     */
    static class TagInterfaceBringToViewTimer extends Timer {
        final TreeNodeInfo interfaceNode;
        final TagInterfaceSelectionHandler outer;

        TagInterfaceBringToViewTimer(TagInterfaceSelectionHandler outer, TreeNodeInfo interfaceNode) {
            this.outer = outer;
            this.interfaceNode = interfaceNode;
        }

        public void run() {
            // Three hops reach menuTopN: the selection handler, then the response handler, then
            // the switch handler.
            this.outer.outer.outer.menuTopN.bringToView(this.interfaceNode, false);
        }
    }

    /**
     * Pattern search handler on {@code OneTimeTreeCompleteHandler.doOnRefresh()} callback
     */
    static class PatternLoadHandler extends OneTimeTreeCompleteHandler {
        final MenuTopNDashboardV2SwitchHandler outer;
        final Long patternId;
        final CustomTree tree;
        final DashboardV2ModuleSwitchEvent event;

        PatternLoadHandler(MenuTopNDashboardV2SwitchHandler outer, CustomTree tree, Long patternId, DashboardV2ModuleSwitchEvent event) {
            super(tree);
            this.outer = outer;
            this.patternId = patternId;
            this.tree = tree;
            this.event = event;
        }

        @Override
        public void doOnRefresh() {
            // tree is the one onSwitch chose, either the pattern tree or the subnet set tree, kept
            // so the search after refresh uses that same tree.
            TreeNodeInfo p = outer.menuTopN.findPattern(tree, patternId);

            outer.invokeModuleSwitchEvents(event, p, tree);
            // As in the synchronous path, a missing pattern opens the top node while bringToView
            // receives null.
            outer.menuTopN.bringToView(p);
        }
    }

    /**
     * Subnet search on {@code OneTimeTreeCompleteHandler.doOnRefresh()} callback
     */
    static class SubnetLoadHandler extends OneTimeTreeCompleteHandler {
        final MenuTopNDashboardV2SwitchHandler outer;
        final CustomTree tree;
        final Long patternSubnetId;
        final Long subnetId;
        final DashboardV2ModuleSwitchEvent event;

        /**
         * watchedTree is the tree whose refresh triggers the search; tree is the one searched and
         * opened. MenuTopNDashboardV2SwitchHandler passes the same tree for both.
         */
        SubnetLoadHandler(MenuTopNDashboardV2SwitchHandler outer, CustomTree watchedTree, CustomTree tree, Long patternSubnetId, Long subnetId,
                DashboardV2ModuleSwitchEvent event) {
            super(watchedTree);
            this.outer = outer;
            this.tree = tree;
            this.patternSubnetId = patternSubnetId;
            this.subnetId = subnetId;
            this.event = event;
        }

        @Override
        public void doOnRefresh() {
            // The search uses SUBNET scope on the stored tree, with the pattern id and the subnet
            // id.
            TreeNodeInfo s = outer.menuTopN.findSubnetOrSet(tree, NetflowAlarmScopeType.SUBNET, patternSubnetId, subnetId);

            outer.invokeModuleSwitchEvents(event, s, tree);
            outer.menuTopN.bringToView(s);
        }
    }

    /**
     * Subnet/Set search on {@code OneTimeTreeCompleteHandler.doOnRefresh()} callback
     */
    static class SubnetSetLoadHandler extends OneTimeTreeCompleteHandler {
        final MenuTopNDashboardV2SwitchHandler outer;
        final Long patternSetId;
        final Long setId;
        final DashboardV2ModuleSwitchEvent event;

        SubnetSetLoadHandler(MenuTopNDashboardV2SwitchHandler outer, CustomTree tree, Long patternSetId, Long setId,
                DashboardV2ModuleSwitchEvent event) {
            super(tree);
            this.outer = outer;
            this.patternSetId = patternSetId;
            this.setId = setId;
            this.event = event;
        }

        @Override
        public void doOnRefresh() {
            // Searches menuTopN.subnetSetTree directly instead of a stored tree; for SUBNETSETS,
            // onSwitch watches that same tree.
            TreeNodeInfo s = outer.menuTopN.findSubnetOrSet(outer.menuTopN.subnetSetTree,
                    NetflowAlarmScopeType.SET,
                    patternSetId, setId);

            outer.invokeModuleSwitchEvents(event, s, outer.menuTopN.subnetSetTree);
            outer.menuTopN.bringToView(s);
        }
    }

    /**
     * Repeats the ALL_USERS and USERMAPPINGS lookup after the end users tree refreshes, including
     * the fallback to domain-by-domain expansion when the user is still missing.
     */
    static class UserLoadHandler extends OneTimeTreeCompleteHandler {
        final DashboardV2ModuleSwitchEvent event;
        final Long userId;
        final CustomTree tree;
        final MenuTopNDashboardV2SwitchHandler outer;

        UserLoadHandler(MenuTopNDashboardV2SwitchHandler outer, CustomTree handledTree, DashboardV2ModuleSwitchEvent event, Long userId, CustomTree tree) {
            super(handledTree);
            this.outer = outer;
            this.event = event;
            this.userId = userId;
            this.tree = tree;
        }

        public void doOnRefresh() {
            TreeNodeInfo wanted;
            if (this.event.getObjectType() == DashboardV2ObjectType.DOMAIN) {
                wanted = this.outer.menuTopN.findDomainNode(this.event.getFirstID());
            } else {
                wanted = this.outer.menuTopN.findUserInTreeById(this.userId);
                if (wanted == null) {
                    // Expansion starts here while the events below still fire with null, opening
                    // the top node; UserLoadCallback fires them again once the user is loaded.
                    this.outer.expandAllAndSelectUser(this.event, this.userId, this.tree);
                }
            }

            // The events always go to menuTopN.endUsersTree; onSwitch passes that same tree as the
            // watched and the stored tree.
            this.outer.invokeModuleSwitchEvents(this.event, wanted, this.outer.menuTopN.endUsersTree);
            this.outer.menuTopN.bringToView(wanted);
        }
    }

    /**
     * Unlike the other load handlers, it overrides the completion callbacks rather than
     * doOnRefresh, and runs the same domain lookup after a load and after a refresh.
     */
    static class DomainLoadHandler extends OneTimeTreeCompleteHandler {
        final String domain;
        final DashboardV2ModuleSwitchEvent event;
        final MenuTopNDashboardV2SwitchHandler outer;

        DomainLoadHandler(MenuTopNDashboardV2SwitchHandler outer, CustomTree tree, String domain, DashboardV2ModuleSwitchEvent event) {
            super(tree);
            this.outer = outer;
            this.domain = domain;
            this.event = event;
        }

        public void onLoadComplete() {
            TreeNodeInfo wanted = this.outer.menuTopN.findDomainNode(this.domain);
            this.outer.invokeModuleSwitchEvents(this.event, wanted, this.outer.menuTopN.endUsersTree);
            this.outer.menuTopN.bringToView(wanted);
        }

        public void onRefreshComplete() {
            TreeNodeInfo wanted = this.outer.menuTopN.findDomainNode(this.domain);
            this.outer.invokeModuleSwitchEvents(this.event, wanted, this.outer.menuTopN.endUsersTree);
            this.outer.menuTopN.bringToView(wanted);
        }
    }

    /**
     * Called as parts of the user mapping tree load. Domains are expanded until the user with
     * userId appears among the children just loaded.
     */
    static class UserLoadCallback implements UserMappingTreeModel.LoadCompleteCallback {
        final Long userId;
        final TreeNodeInfo root;
        final DashboardV2ModuleSwitchEvent event;
        final CustomTree tree;
        final UserMappingTreeModel userMappingTreeModel;
        final MenuTopNDashboardV2SwitchHandler outer;

        UserLoadCallback(MenuTopNDashboardV2SwitchHandler outer, Long userId, TreeNodeInfo root, DashboardV2ModuleSwitchEvent event, CustomTree tree, UserMappingTreeModel userMappingTreeModel) {
            this.outer = outer;
            this.userId = userId;
            this.root = root;
            this.event = event;
            this.tree = tree;
            this.userMappingTreeModel = userMappingTreeModel;
        }

        public void onLoadComplete(TreeNodeInfo parent, List<TreeNodeInfo> children) {
            // Only the children loaded just now are searched, not the whole tree; a user under an
            // earlier domain is not found here.
            TreeNodeInfo user = this.outer.menuTopN.getUserById(this.userId, children);
            if (user == null) {
                // Expand the first domain whose users are not loaded yet
                Iterator domainIterator = this.root.getChildren().iterator();

                while(domainIterator.hasNext()) {
                    TreeNodeInfo domainNode = (TreeNodeInfo)domainIterator.next();
                    if (domainNode.getChildren().isEmpty()) {
                        this.outer.menuTopN.endUsersTree.expandToNode(domainNode);
                        // One expansion per callback; its load calls back here again. If no domain
                        // is left without children, the loop ends without expanding and the
                        // callback stays set on the model.
                        return;
                    }
                }
            } else {
                this.outer.invokeModuleSwitchEvents(this.event, user, this.tree);
                // The callback is removed once the user is found, so later loads of the tree do
                // not fire this switch again.
                this.userMappingTreeModel.setCallback(null);
                this.outer.menuTopN.bringToView(user);
            }

        }
    }
}
