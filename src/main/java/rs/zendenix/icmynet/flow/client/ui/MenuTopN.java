package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.layout.client.Layout.Layer;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.StackLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.react.ReactGwtCommunicationAdapter;
import rs.zendenix.icmynet.flow.client.ui.commands.DiscoverCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.DiscoverResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.FavoriteCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FavoriteResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserDetailsCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserDetailsResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.RenameInterfaceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.RenameInterfaceResponse;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.AlarmModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.event.AlarmModuleSwitchForwardEvent;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardModuleSwitchForwardEvent;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.event.DiscoverEvent;
import rs.zendenix.icmynet.flow.client.ui.event.FavoriteAction;
import rs.zendenix.icmynet.flow.client.ui.event.MenuLoadingCompletedEvent;
import rs.zendenix.icmynet.flow.client.ui.event.RenameInterfaceEvent;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.TabClickEvent;
import rs.zendenix.icmynet.flow.client.ui.event.TabRefreshEvent;
import rs.zendenix.icmynet.flow.client.ui.event.TableWrapperSelectEvent;
import rs.zendenix.icmynet.flow.client.ui.event.TagChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.search.EndUserSearchProvider;
import rs.zendenix.icmynet.flow.client.ui.search.ExporterSearchProvider;
import rs.zendenix.icmynet.flow.client.ui.search.TagSearchProvider;
import rs.zendenix.icmynet.flow.client.ui.tree.ExporterTreeModel;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeGrouping;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeModel;
import rs.zendenix.icmynet.flow.client.ui.tree.UserMappingTreeModel;
import rs.zendenix.icmynet.flow.client.ui.tree.UserMappingTreeModel.LoadCompleteCallback;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllPatternsNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllSetsNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.FavoritesNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SystemNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.flow.client.ui.tree.selector.TagTreeLookupStrategy;
import rs.zendenix.icmynet.flow.client.ui.tree.strategy.ExporterTreeModelStrategy;
import rs.zendenix.icmynet.flow.client.ui.wrappers.component.RenameInterfaceWidget;
import rs.zendenix.icmynet.flow.shared.DetailsHelper;
import rs.zendenix.icmynet.flow.shared.PatternsTabResolver;
import rs.zendenix.icmynet.model.login.module.UserType;
import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.WidgetDialog;
import rs.zendenix.icmynet.view.commons.dialog.button.DialogButton;
import rs.zendenix.icmynet.view.commons.locale.CommonsMessages;
import rs.zendenix.icmynet.view.commons.menu.item.ContextMenuItem;
import rs.zendenix.icmynet.view.commons.panel.CustomDeckPanel;
import rs.zendenix.icmynet.view.commons.panel.search.ResultInfo;
import rs.zendenix.icmynet.view.commons.panel.search.SearchWidget;
import rs.zendenix.icmynet.view.commons.panel.search.TreeSearchPanel;
import rs.zendenix.icmynet.view.commons.panel.search.controller.EnterSensitiveController;
import rs.zendenix.icmynet.view.commons.panel.search.controller.ItemSelectionController;
import rs.zendenix.icmynet.view.commons.panel.search.controller.KeySensitiveController;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.SearchFriendlyTree;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.event.FavoritesEvent;
import rs.zendenix.icmynet.view.commons.tree.event.FavoritesHandler;
import rs.zendenix.icmynet.view.commons.tree.event.RemoveExporterEvent;
import rs.zendenix.icmynet.view.commons.tree.grouping.TreeGrouping;
import rs.zendenix.icmynet.view.commons.tree.grouping.TreeGroupingWidget;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector.NodeSelectionCompleteHandler;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.ReactGwtBridge;

/**
 * The panel itself only holds two children, the stack menu and the details strip; their vertical
 * split is set in the constructor and changed by showDetails and hideDetails.
 */
public class MenuTopN extends LayoutPanel {

    /**
     * Package-visible text shown while an exporter is being removed; it is read from the message
     * bundle once, when the class is initialized.
     */
    static final String REMOVING_EXPORTER_LOADING_MESSAGE = FlowMessages.instance.mainPanelRemovingExporterPleaseWait();
    /**
     * The two deck tab titles are used both to register the tabs in makeTrafficPatternDeckPanel
     * and to switch tabs by title in getWidgetToShow, so both places must use these same
     * constants.
     */
    private static final String SUBNET_SETS_TAB_LABEL = FlowMessages.instance.menuPanelSubnetSets();
    private static final String SUBNETS_TAB_LABEL = FlowMessages.instance.menuPanelSubnets();
    /**
     * Upper bound on addresses shown for an end user; setUserMappingDetails passes it to
     * DetailsHelper.limitItems.
     */
    private static final int MAX_IPS_PER_USER = 4;
    /**
     * Stack entries are added in a fixed order: exporters at index 0, traffic patterns at index 1,
     * then end users, favorites and system only when the privileges allow them, so indexes from 2
     * up do not always point to the same widget.
     */
    StackLayoutPanel menu;
    /**
     * Built in the constructor and never replaced; its model is the model field, whose grouping
     * strategy changes when the user picks another grouping.
     */
    final SearchFriendlyTree exporterTree;
    ExporterTreeModel model;
    /**
     * Set only through provideFlowModule; nothing in this class reads it.
     */
    FlowModule module;
    /**
     * The pattern and subnet-set trees are always created and share one stack entry through
     * trafficPatternDeckPanel.
     */
    CustomTree patternTree;
    CustomTree subnetSetTree;
    /**
     * Stays null unless the user is not a guest or is in showcase mode; every use is guarded by
     * that same privilege test.
     */
    private CustomTree favoritesTree;
    /**
     * Stays null unless the user is an admin or in showcase mode; its uses are guarded by that
     * test.
     */
    private CustomTree systemTree;
    /**
     * Stays null unless FlowModule.shouldSeeEndUsers returns true when the constructor runs.
     */
    SearchFriendlyTree endUsersTree;
    private DetailsPanel details;
    private ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
    /**
     * Duration in milliseconds passed to animate for the details strip and after a stack entry
     * switch.
     */
    private int ANIMATION_DURATION = 300;
    /**
     * Wraps the exporter tree; its selected grouping decides throughout the class whether nodes
     * are found by walking the flat tree (NONE) or through the asynchronous tag-tree selector.
     */
    TreeGroupingWidget treeGroupingWidget;
    /**
     * One selector instance is reused by every tag-tree lookup; each lookup sets device id, lookup
     * strategy, completion handler and tag name again before calling attemptNodeSelection, so two
     * lookups running at once share this configuration.
     */
    private final TreeNodeSelector treeNodeSelector;
    // used for passing alarm information from alarm scope to netflow module
    AlarmModuleSwitchEvent alarmModuleSwitchEventExporter;
    /**
     * Pending alarm jumps for the pattern, subnet-set and end-user trees; each is read in that
     * tree's onLoadComplete, and the exporter, pattern and subnet-set ones are cleared by
     * fireSwitchForwardEvent while the end-user one is cleared in its own handler.
     */
    AlarmModuleSwitchEvent alarmModuleSwitchEventPattern;
    AlarmModuleSwitchEvent alarmModuleSwitchEventSubnetSet;
    AlarmModuleSwitchEvent alarmModuleSwitchEventEndUser;
    /**
     * Pending dashboard jumps, stored by the DashboardModuleSwitchEvent handler when the target
     * tree is still loading, then used and set to null in the matching tree's onLoadComplete.
     */
    private DashboardModuleSwitchEvent dashboardModuleSwitchEventPattern;
    private DashboardModuleSwitchEvent dashboardModuleSwitchEventInterface;
    private DashboardModuleSwitchEvent dashboardModuleSwitchEventEndUser;
    private DashboardModuleSwitchEvent dashboardModuleSwitchEventSubnetSet;
    private DashboardModuleSwitchEvent dashboardModuleSwitchEventExporter;
    // whether a view selection should notify view parameter listeners
    boolean fireEvent = true;
    /**
     * While true, the exporter tree's onRefreshComplete does not select the first root child,
     * leaving the selection to a pending one-time refresh handler; it is set before such a refresh
     * and cleared in that handler's completion callback.
     */
    private boolean shouldSelectRootAfterRefresh = false;
    private TreeSearchPanel endUserTreeSearchPanel;
    private TreeSearchPanel exporterTreeSearchPanel;
    /**
     * Makes the first StructureChangeEvent skip the favorites refresh; later structure changes do
     * refresh favorites.
     */
    private boolean firstStructureChange = true;
    /**
     * Optional listener told about a node being selected by a jump;
     * invokeJumpObjectSelectionCallback checks it for null.
     */
    private JumpObjectSelectionCallback jumpObjectSelectionCallback;
    /**
     * Two-tab container for patternTree and subnetSetTree; it is the single stack widget for
     * traffic patterns.
     */
    private CustomDeckPanel trafficPatternDeckPanel;

    /**
     * Creates every tree the privileges allow, adds them to the stack in fixed order, lays out the
     * details strip below, then binds the event handlers and starts opening the details;
     * selection-change handlers are not bound here but in setTreesOpened.
     */
    public MenuTopN() {
        details = new DetailsPanel();
        // Starts closed; showDetails at the end sets it opened only when its animation completes.
        details.setOpened(false);

        // initialize the exporters tree
        TreeNodeInfo exporterRoot = makeExportersTreeRootNodeInfo();
        // Root context menu entry: it reloads the exporter tree and writes the exporter overview
        // for the root's user object into ViewParameters with notification on, independent of
        // fireEvent.
        exporterRoot.addContextMenuCommand(new ContextMenuItem(FlowMessages.instance.mainPanelButtonRefresh(), new Command() {

            public void execute() {
                exporterTree.refresh();
                ViewParameters.getInstance().setParameters(ViewInfo.EXPORTER_OVERVIEW,
                        (CommonDisplayItem) getRootNode().getUserObject(), true);
            }
        }));
        // The model starts with the flat NONE strategy; the grouping change handler below replaces
        // it when another grouping is chosen.
        model = new ExporterTreeModel(exporterRoot);
        model.setStrategy(ExporterTreeModelStrategy.instatiate(NetFlowTreeGrouping.NONE, model.getEventBus()));
        exporterTree = new SearchFriendlyTree(model);
        // The flat search provider fits the NONE strategy; the grouping change handler swaps it
        // for a tag search provider and back.
        exporterTree.setSearchProvider(new ExporterSearchProvider(exporterTree));
        treeGroupingWidget = new TreeGroupingWidget(exporterTree, NetFlowTreeGrouping.class);

        // initialize the patterns & sets tree
        patternTree = new CustomTree(new NetFlowTreeModel(makePatternTreeRootNodeInfo()));
        // Both trees get their own NetFlowTreeModel with a separate root node, so they load and
        // refresh independently.
        subnetSetTree = new CustomTree(new NetFlowTreeModel(makeSetTreeRootNodeInfo()));

        // initialize the favorites tree
        if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
            // Guests outside showcase mode get no favorites tree, and all favorites handling later
            // in the class is skipped for them.
            favoritesTree = new CustomTree(new NetFlowTreeModel(makeFavoritesTreeRootNodeInfo()));
        }
        
        // initialize the system tree
        if (Framework.getUserPrivileges().isAdmin() || Framework.getUserPrivileges().isShowCase()) {
            // Unlike the other trees, the system tree is a fixed list of three leaf entries built
            // here, each bound to SYSTEM_OVERVIEW with its own TabInfo; the order of adding
            // matters because the TabClickEvent handler selects a root child of this tree by
            // index.
            ArrayList<TreeNodeInfo> systemNodes = new ArrayList<TreeNodeInfo>();
            TreeNodeInfo node;
                
            node = new TreeNodeInfo(new SystemNode(FlowMessages.instance.tabPanelPackets(), 
                    ViewInfo.SYSTEM_OVERVIEW, TabInfo.PACKETS), true, NetFlowTreeImageBundle.instance.packageIcon());
            node.setTooltip(FlowMessages.instance.menuPanelPacketsTooltip());
            systemNodes.add(node);

            node = new TreeNodeInfo(new SystemNode(FlowMessages.instance.tabPanelFlows(), 
                    ViewInfo.SYSTEM_OVERVIEW, TabInfo.FLOWS), true, NetFlowTreeImageBundle.instance.pattern());
            node.setTooltip(FlowMessages.instance.menuPanelFlowsTooltip());
            systemNodes.add(node);

            node = new TreeNodeInfo(new SystemNode(FlowMessages.instance.tabPanelPerformance(), 
                    ViewInfo.SYSTEM_OVERVIEW, TabInfo.PERFORMANCE), true, NetFlowTreeImageBundle.instance.chartAreaIcon());
            node.setTooltip(FlowMessages.instance.menuPanelPerformanceTooltip());
            systemNodes.add(node);
            
            systemTree = new CustomTree(systemNodes);
        }


        // initialize the end users tree
        if (FlowModule.shouldSeeEndUsers()) {
            // The end-user root gets its own refresh entry, which only reloads the tree and,
            // unlike the exporter root entry, does not reset the view.
            TreeNodeInfo userMappingRootNode = makeEndUsersTreeRootNodeInfo();
            userMappingRootNode.addContextMenuCommand(new ContextMenuItem(FlowMessages.instance.mainPanelButtonRefresh(), new Command() {

                public void execute() {
                    endUsersTree.refresh();
                }
            }));
            endUsersTree = new SearchFriendlyTree(new UserMappingTreeModel(userMappingRootNode));
            endUsersTree.setSearchProvider(new EndUserSearchProvider(endUsersTree));
        }


        // Header sizes given to menu.add below are in pixels because of this unit.
        menu = new StackLayoutPanel(Style.Unit.PX);
		// Result handling for the flat exporter search: a click selects the found node and sends a
		// null SNMP index to the bridge, as the exporter selection handler also does for any
		// non-interface node.
		ItemSelectionController exporterItemSelectionController = new ItemSelectionController() {
			@Override
			public void onClick(ResultInfo resultInfo) {
                exporterTree.setSelected(resultInfo.getNode());
                ReactGwtBridge.sendInterfaceSNMP(null);
			}

			@Override
			public void onDoubleClick(ResultInfo resultInfo) {
                // A double click first switches the search panel back to its default widget so the
                // tree is visible, then selects and scrolls the tree to the node.
                exporterTreeSearchPanel.showDefaultWidget();
                onClick(resultInfo);
                bringToView(exporterTree.getSelected());
			}
		};
        // The selector works on the exporter tree, so every tag-tree lookup in this class searches
        // that tree.
        treeNodeSelector = new TreeNodeSelector(exporterTree);
		// Result handling for the tag-grouped search: only exporter results are acted on, and
		// since the exporter has to be found under its tag nodes, the lookup is asynchronous and
		// scrolling happens in the completion handler; other result types do nothing.
		ItemSelectionController exporterTagItemSelectionController = new ItemSelectionController() {
			@Override
			public void onClick(ResultInfo resultInfo) {
				Object userObject = resultInfo.getNode().getUserObject();
                if (userObject instanceof ExporterNode) {
                    Long idDevice = ((ExporterNode) userObject).getId();
                    ReactGwtBridge.sendInterfaceSNMP(null);
                    findExporterInTagTree(idDevice, new NodeSelectionCompleteHandler() {
                        @Override
                        public void onSelection(TreeNodeInfo selectedNode) {
                            bringToView(selectedNode);
                        }
                    }, getRootNode());
                }
			}

			@Override
			public void onDoubleClick(ResultInfo resultInfo) {
                exporterTreeSearchPanel.showDefaultWidget();
				// Shows the tree again before the lookup starts; unlike the flat controller,
				// scrolling is left to the lookup's completion handler.
				onClick(resultInfo);
			}
		};
		// End-user search results are selected on click; a double click does nothing.
		ItemSelectionController endUsersItemSelectionController = new ItemSelectionController() {
			@Override
			public void onClick(ResultInfo resultInfo) {
                endUsersTree.setSelected(resultInfo.getNode());
                ReactGwtBridge.sendInterfaceSNMP(null);
			}

			@Override
			public void onDoubleClick(ResultInfo resultInfo) {
			}
		};

		// The exporter search panel wraps the grouping widget, which in turn holds the exporter
		// tree; it starts with per-keystroke searching for the flat grouping.
		exporterTreeSearchPanel = new TreeSearchPanel(treeGroupingWidget, new KeySensitiveController(),
		        exporterItemSelectionController);
		exporterTreeSearchPanel.setTreeSyncEnabled(false);
		// On a grouping change the model strategy is replaced first, then the search is rewired:
		// NONE clears the loaded children and uses flat search on every key, any other grouping
		// uses tag search run on Enter with the tag result controller.
		treeGroupingWidget.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                // The cast relies on the grouping widget having been built from
                // NetFlowTreeGrouping.class, so it only offers those values.
                NetFlowTreeGrouping grouping = (NetFlowTreeGrouping)getSelectedGroupingType();
                model.setStrategy(groupBy(grouping));
                SearchWidget searchWidget = exporterTreeSearchPanel.getSearchWidget();
                if (grouping == NetFlowTreeGrouping.NONE) {
                    model.clearChildren();
                    exporterTree.setSearchProvider(new ExporterSearchProvider(exporterTree));
                    searchWidget.setSearchKeyboardController(new KeySensitiveController());
                    searchWidget.setItemSelectionController(exporterItemSelectionController);
                } else {
                    exporterTree.setSearchProvider(new TagSearchProvider(exporterTree));
                    searchWidget.setSearchKeyboardController(new EnterSensitiveController());
                    searchWidget.setItemSelectionController(exporterTagItemSelectionController);
                }
                // Selection is moved to the model's root info before reloading, so no node from
                // the previous grouping stays selected.
                exporterTree.setSelected(model.getRootInfo());
                exporterTree.refresh();
                ReactGwtBridge.sendInterfaceSNMP(null);
            }
        });

        // Each stack header is 30 pixels high; the exporter entry is always index 0, which
        // refreshView relies on.
        menu.add(exporterTreeSearchPanel, FlowMessages.instance.menuPanelExporters(), 30);
        
        CustomDeckPanel customDeckPanel = makeTrafficPatternDeckPanel();
        // The traffic-pattern deck is always index 1, which refreshView and the
        // TableWrapperSelectEvent handler rely on.
        menu.add(customDeckPanel, FlowMessages.instance.menuPanelTrafficPatterns(), 30);
        
        
        // The same condition guards creation of endUsersTree, so endUserTreeSearchPanel is
        // non-null exactly when endUsersTree is.
        if (FlowModule.shouldSeeEndUsers()) {
        	endUserTreeSearchPanel = new TreeSearchPanel(endUsersTree, new KeySensitiveController(),
		            endUsersItemSelectionController);
            menu.add(endUserTreeSearchPanel, FlowMessages.instance.menuPanelEndUsers(), 30);
        }

        if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
            // Favorites and system entries are added with the same privilege tests used when
            // creating their trees, so a null tree is never added.
            menu.add(favoritesTree, FlowMessages.instance.menuPanelFavorites(), 30);
        }
        
        if (Framework.getUserPrivileges().isAdmin() || Framework.getUserPrivileges().isShowCase()) {
            menu.add(systemTree, FlowMessages.instance.menuPanelSystem(), 30);
        }
        
        menu.setStylePrimaryName("menuPanel");
        add(menu);
        add(details);

        // Initial layout: the menu stops 21 pixels above the bottom and the details strip fills
        // those 21 pixels; showDetails immediately grows it to 150.
        setWidgetTopBottom(menu, 0, Unit.PX, 21, Unit.PX);
        setWidgetBottomHeight(details, 0, Unit.PX, 21, Unit.PX);

        // Handlers are bound only after all trees exist, since bindHandlers attaches to each of
        // them.
        bindHandlers();
        showDetails();
    }

    /**
     * Builds the deck with the Subnets tab first and the Subnet sets tab second, shows the default
     * tab, and keeps the deck in trafficPatternDeckPanel for later tab switching.
     */
    private CustomDeckPanel makeTrafficPatternDeckPanel() {
        trafficPatternDeckPanel = new CustomDeckPanel();
        trafficPatternDeckPanel.addWidget(patternTree, SUBNETS_TAB_LABEL);
        trafficPatternDeckPanel.addWidget(subnetSetTree, SUBNET_SETS_TAB_LABEL);
        trafficPatternDeckPanel.showDefaultWidget();
        return trafficPatternDeckPanel;
    }

    /**
     * The four root factories create title nodes with the false flag and the shared root icon; the
     * system entries, by contrast, pass true.
     */
    private TreeNodeInfo makeEndUsersTreeRootNodeInfo() {
        return new TreeNodeInfo(new AllUsersNode(FlowMessages.instance.menuPanelAllUsers()), false,
                NetFlowTreeImageBundle.instance.root());
    }

    private TreeNodeInfo makeFavoritesTreeRootNodeInfo() {
        return new TreeNodeInfo(new FavoritesNode(FlowMessages.instance.menuPanelFavorites()), false,
                NetFlowTreeImageBundle.instance.root());
    }

    private TreeNodeInfo makeExportersTreeRootNodeInfo() {
        return new TreeNodeInfo(new AllExportersNode(FlowMessages.instance.menuPanelAllExporters()), false,
                NetFlowTreeImageBundle.instance.root());
    }

    /**
     * The subnet-set root uses the same label text as the pattern root, but a different node type.
     */
    private TreeNodeInfo makeSetTreeRootNodeInfo() {
        return new TreeNodeInfo(new AllSetsNode(FlowMessages.instance.menuPanelAllPatterns()), false,
                NetFlowTreeImageBundle.instance.root());
    }

    private TreeNodeInfo makePatternTreeRootNodeInfo() {
        return new TreeNodeInfo(new AllPatternsNode(FlowMessages.instance.menuPanelAllPatterns()), false,
                NetFlowTreeImageBundle.instance.root());
    }

    /**
     * Registers every handler except selection-change ones; each call adds handlers again, so it
     * is meant to run once, from the constructor.
     */
    private void bindHandlers() {
        if (Framework.getUserPrivileges().isAdmin() || Framework.getUserPrivileges().isShowCase()) {
            // A tab click selects the system tree entry at the same index, so tab order and system
            // entry order must match.
            Framework.addEventHandler(TabClickEvent.TYPE, new TabClickEvent.Handler() {

                @Override
                public void onClick(int index) {
                    // No bounds check: the index must be smaller than the number of system
                    // entries.
                    systemTree.setSelected(systemTree.getTreeModel().getRootInfo().getChildren().get(index));
                }
            });
        }
        
        // selection tree handlers
        if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
            // A FavoritesEvent coming from the favorites tree means remove; the same event from
            // any other tree means add.
            favoritesTree.addTreeHandler(FavoritesEvent.getType(), new FavoritesHandler() {

                @Override
                public void onSelection(FavoritesEvent event) {
                    manageFavorite(event.getObject(), FavoriteAction.REMOVE);

                }
            });

            patternTree.addTreeHandler(FavoritesEvent.getType(), new FavoritesHandler() {

                @Override
                public void onSelection(FavoritesEvent event) {
                    manageFavorite(event.getObject(), FavoriteAction.ADD);
                }
            });

            subnetSetTree.addTreeHandler(FavoritesEvent.getType(), new FavoritesHandler() {

                @Override
                public void onSelection(FavoritesEvent event) {
                    manageFavorite(event.getObject(), FavoriteAction.ADD);
                }
            });

            exporterTree.addTreeHandler(FavoritesEvent.getType(), new FavoritesHandler() {

                @Override
                public void onSelection(FavoritesEvent event) {
                    manageFavorite(event.getObject(), FavoriteAction.ADD);
                }
            });

            if (FlowModule.shouldSeeEndUsers()) {
                // endUsersTree exists only when shouldSeeEndUsers is true, hence the extra check
                // inside the favorites block.
                endUsersTree.addTreeHandler(FavoritesEvent.getType(), new FavoritesHandler() {
                    @Override
                    public void onSelection(FavoritesEvent event) {
                        manageFavorite(event.getObject(), FavoriteAction.ADD);
                    }
                });
            }
        }
        
       // exporter tree handlers
        if (Framework.getUserPrivileges().isAdmin()) {
            // Exporter removal and interface renaming are offered only to admins, not to showcase
            // users.
            exporterTree.addTreeHandler(RemoveExporterEvent.TYPE, new MenuTopNRemoveExporterHandler(this));

            // Rename flow: the dialog opens at once, the current name, description and SNMP flag
            // are fetched and filled in when the response arrives, the discover button can
            // overwrite name and description from SNMP, and OK sends the rename.
            exporterTree.addTreeHandler(RenameInterfaceEvent.TYPE, new RenameInterfaceEvent.Handler() {

				@Override
				public void onRename(RenameInterfaceEvent event) {
		            final TreeNodeInfo toDiscover = event.getNode();
		            // Rename events for nodes that are not interfaces are ignored.
		            if (toDiscover.getUserObject() instanceof InterfaceNode) {
                        final InterfaceNode interfaceNode = (InterfaceNode) toDiscover.getUserObject();
                        final RenameInterfaceWidget renameInterfaceWidget = new RenameInterfaceWidget();
                        Framework.execute(new FindInterfaceCommand(Framework.getSession("netflow"),
                                interfaceNode), new ServiceResponse<FindInterfaceResponse>() {
                            @Override
                            public void onResponse(FindInterfaceResponse result) {
                                // On failure the fields are left as the widget created them; no
                                // message is shown.
                                if (result.isSuccess()) {
                                    renameInterfaceWidget.setName(result.getName());
                                    renameInterfaceWidget.setDescription(result.getDescription());
                                    renameInterfaceWidget.setUseSNMPcheckBox(result.isUseSNMP());
                                }
                            }
                        });
                        renameInterfaceWidget.getDiscoverButton().addClickHandler(new ClickHandler() {

							@Override
							public void onClick(ClickEvent event) {       
							    // The button stays disabled until the discovery response arrives,
							    // whether it succeeded or failed, which blocks repeated requests
							    // for the same interface.
							    renameInterfaceWidget.getDiscoverButton().setEnabled(false);
								Framework.execute(
										new DiscoverCommand(Framework.getSession("netflow"),
												null, interfaceNode),
										new ServiceResponse<DiscoverResponse>() {

											@Override
											public void onResponse(DiscoverResponse result) {
												renameInterfaceWidget.getDiscoverButton().setEnabled(true);
												if (result.isSuccess()) {
								                    // Discovery results are keyed by the interface SNMP
								                    // index as a string; for SNMP index 12 the lookup
								                    // key is "12".
								                    String name = result.getDiscoveredSubdeviceName(interfaceNode
								                            .getSnmpIndex().toString());
								                    String description = result
								                            .getDiscoveredSubdeviceDescription(interfaceNode.getSnmpIndex()
								                                    .toString());

                                                    renameInterfaceWidget.setName(name);
                                                    renameInterfaceWidget.setDescription(description);

                                                    Framework.fireEvent(new MessageEvent(MessageType.INFO,
                                                            FlowMessages.instance
                                                                    .notificationDiscoveryCompletedOnInterface(
                                                                            interfaceNode.getInterfaceName())));
                                                } else {
                                                    Framework.fireEvent(new MessageEvent(MessageType.CRITICAL,
                                                            result.getProblem()));
                                                }
                                            }
                                        });
                            }
                        });
                        // The dialog is created with no buttons; OK and Cancel are added below
                        // with their handlers.
                        final WidgetDialog dialog = new WidgetDialog(FlowMessages.instance.menuPanelRenameInteface(),
                                renameInterfaceWidget, new DialogButton[0]);
                        dialog.getWidget().setWidth("333px");
                        dialog.getWidget().setHeight("160px");
                        dialog.addButton(FlowMessages.instance.buttonOk(), images.ok(), images.okDisabled(),
                                new DialogButton.ButtonClickHandler() {
                                    @Override
                                    public void onClick(ButtonBase button, final WidgetDialog popup) {
                                        // The rename request carries the SNMP checkbox value, the
                                        // new name and the new description; the dialog is
                                        // confirmed right after sending, without waiting for the
                                        // response.
                                        Framework.execute(
                                                new RenameInterfaceCommand(Framework.getSession("netflow"),
                                                        interfaceNode, renameInterfaceWidget.getSNPMcheckBoxValue(),
                                                        renameInterfaceWidget.getName(), renameInterfaceWidget
                                                                .getDescription()),
                                                new ServiceResponse<RenameInterfaceResponse>() {
                                                    @Override
                                                    public void onResponse(RenameInterfaceResponse result) {
                                                        if (result.isSuccess()) {
                                                            // This is the same object as interfaceNode, not a
                                                            // copy, so the tree node's user object is changed in
                                                            // place.
                                                            InterfaceNode newInterfaceNode = interfaceNode;
                                                            newInterfaceNode.setInterfaceName(renameInterfaceWidget
                                                                    .getName());
                                                            newInterfaceNode.setInterfaceDescription(renameInterfaceWidget
                                                                    .getDescription());
                                                            Framework.fireEvent(new MessageEvent(MessageType.INFO,
                                                                    FlowMessages.instance
                                                                            .notificationInterfaceSuccessfullyRenamed()));
                                                            // After a successful rename the shared view
                                                            // parameters, the details strip, the bridge and the
                                                            // open tabs are updated before the tree reload.
                                                            ViewParameters.getInstance().refreshUserObject(
                                                                    newInterfaceNode);
                                                            setDetails(newInterfaceNode);
                                                            ReactGwtBridge.interfaceDataChangedHandler(
                                                                    newInterfaceNode.getInterfaceName(),
                                                                    newInterfaceNode.getInterfaceDescription());
                                                            Framework.fireEvent(new TabRefreshEvent());
                                                            // The reselection handler is registered before the
                                                            // reload starts, so it is in place when the refresh
                                                            // completes.
                                                            selectNodeInTreeAfterRefresh(toDiscover);
                                                            exporterTree.refresh();
                                                        } else {
                                                            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL,
                                                                    FlowMessages.instance
                                                                            .notificationInterfaceUnsuccessfullyRenamed()));
                                                        }
                                                    }
                                                });

                                        dialog.confirm();

                                    }
                                });
                        dialog.addButton(FlowMessages.instance.buttonCancel(), images.cancel(),
                                images.cancelDisabled(), new DialogButton.ButtonClickHandler() {

					// Cancel only closes the dialog; nothing is sent.
					public void onClick(ButtonBase button,
							final WidgetDialog popup) {

						dialog.cancel();
					}

				});

                        // Centered and shown synchronously, so it is open before the
                        // FindInterfaceCommand response can fill it.
                        dialog.center();
                        dialog.show();
		            }
        		}
        	});
        }

        // Discovery is offered to every user, unlike removal and renaming; the node is treated as
        // an exporter when its user object is an ExporterNode and as an interface otherwise.
        exporterTree.addTreeHandler(DiscoverEvent.TYPE, new DiscoverEvent.Handler() {
            @Override
            public void onDiscover(DiscoverEvent event) {                                
                final TreeNodeInfo toDiscover = event.getNode();                
                // Exactly one of exp and intfc is set, and the command receives the other as null.
                ExporterNode exp = null;
                InterfaceNode intfc = null;
                String message = null;
                if (toDiscover.getUserObject() instanceof ExporterNode) {
                    exp = (ExporterNode) toDiscover.getUserObject();
                    message = FlowMessages.instance.notificationStartingDiscoveryOnDevice(exp.getExporterName());
                } else {
                    // Any non-exporter user object is cast to InterfaceNode, so this event must
                    // only come from exporter or interface nodes.
                    intfc = (InterfaceNode) toDiscover.getUserObject();
                    message = FlowMessages.instance.notificationStartingDiscoveryOnInterface(intfc.getInterfaceName());
                }
                Framework.execute(new DiscoverCommand(Framework.getSession("netflow"), exp, intfc),
                        new ServiceResponse<DiscoverResponse>() {
                            @Override
                            public void onResponse(DiscoverResponse result) {
                                // A failed discovery only shows a warning; tree, details and view
                                // stay unchanged.
                                if  (result.isSuccess() == false){
                                    Framework.fireEvent(new MessageEvent(MessageType.WARNING, result.getProblem()));
                                } 
                                else {
                                    if (toDiscover.getUserObject() instanceof ExporterNode) {
                                        ExporterNode exporter = (ExporterNode) toDiscover.getUserObject();
                                        final String text = FlowMessages.instance.notificationDiscoveryCompletedOnDevice(exporter.getExporterName());
                                        Framework.fireEvent(new MessageEvent(text));
                                    } else {
                                        InterfaceNode intfc = (InterfaceNode) toDiscover.getUserObject();
                                        // Name and description are replaced with discovered values
                                        // only when the response reports SNMP use; otherwise the
                                        // completion message uses the old interface name.
                                        if (result.isUseSNMP()) {
                                            intfc.setInterfaceName(result.getDiscoveredSubdeviceName(intfc.getSnmpIndex()
                                                    .toString()));
                                            intfc.setInterfaceDescription(result.getDiscoveredSubdeviceDescription(intfc.getSnmpIndex().toString()));
                                            toDiscover.setUserObject(intfc);
                                            // The bridge receives the interface SNMP index as a
                                            // string, for example "12" for index 12.
                                            ReactGwtBridge.sendInterfaceSNMP(String.valueOf(intfc.getSnmpIndex()));
                                        }
										Framework.fireEvent(new MessageEvent(FlowMessages.instance
										        .notificationDiscoveryCompletedOnInterface(intfc.getInterfaceName())));
                                    }
                                    // Same refresh sequence as after a rename: view parameters,
                                    // details, tab refresh, then a reselection handler registered
                                    // before the exporter tree reload.
                                    ViewParameters.getInstance().refreshUserObject((CommonDisplayItem) toDiscover.getUserObject());
                                    setDetails((CommonDisplayItem) toDiscover.getUserObject());
                                    Framework.fireEvent(new TabRefreshEvent());
                                    selectNodeInTreeAfterRefresh(toDiscover);
                                    exporterTree.refresh();
                                }
                            }
                        });
                       // The start message is fired right after the request is sent, so it appears
                       // before the completion or warning message.
                       Framework.fireEvent(new MessageEvent(message));
            }
        });

        // event handlers
        Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {

            @Override
            public void onStructureChanged(StructureChangeEvent event) {
            	
                // A SET change reloads only the subnet-set tree; PATTERN or SUBNET changes reload
                // both pattern-based trees; EXPORTER changes, fired after each exporter tree
                // refresh, reload neither.
                if (StructureChangeEvent.StructureType.SET.equals(event.getStructureType())) {
                	
                    subnetSetTree.refresh();
                } else if (StructureChangeEvent.StructureType.PATTERN.equals(event.getStructureType()) || 
                        StructureChangeEvent.StructureType.SUBNET.equals(event.getStructureType())) {
                    patternTree.refresh();
                    subnetSetTree.refresh();
                }

                // Favorites reload on every structure change except the first one received;
                // because the exporter tree fires an EXPORTER change after each refresh, favorites
                // also reload after each exporter reload.
                if (favoritesTree != null && !firstStructureChange) {
                    favoritesTree.refresh();
                }
                
                firstStructureChange = false;                
            }
        });
        
        // The exporter tree uses addTreeCompleteHandler, while the pattern, subnet-set and
        // favorites trees replace their handler with setTreeCompleteHandler.
        exporterTree.addTreeCompleteHandler(new CustomTree.TreeCompleteHandler() {
            
        	@Override
            public void onRefreshComplete() {
                // After a refresh with nothing selected, the first root child is selected, unless
                // a pending reselection has set shouldSelectRootAfterRefresh.
                if (exporterTree.getSelected() == null && !shouldSelectRootAfterRefresh) {
                    exporterTree.setSelected(exporterTree.getTreeModel().getRootInfo().getChildren().get(0));
                }
                // Every exporter tree refresh is broadcast, which also reaches this class's own
                // StructureChangeEvent handler.
                Framework.fireEvent(new StructureChangeEvent(StructureChangeEvent.StructureType.EXPORTER));
            }

            @Override
            public void onLoadComplete() {
                // manage switching from alarm
                AlarmModuleSwitchEvent event = alarmModuleSwitchEventExporter;
                // A pending alarm jump is handled only under NONE grouping; under other groupings
                // it stays stored until a later load completes with NONE grouping.
                if (event != null && getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                    TreeNodeInfo wanted = null;
                    // Only EXPORTER and INTERFACE scopes are searched; for any other scope wanted
                    // stays null and fireSwitchForwardEvent just shows the exporter entry and
                    // clears the pending event.
                    if (NetflowAlarmScopeType.EXPORTER.equals(event.getScopeType())) {
                        wanted = findExporterInNoneTree(event.getScopeExporterId());
                    } else if (NetflowAlarmScopeType.INTERFACE.equals(event.getScopeType())) {
                        wanted = findInterfaceInNoneTree(event.getScopeExporterId(), event.getScopeInterfaceIndex());
                    }
                    fireSwitchForwardEvent(wanted, event, exporterTree);
                }
                
                // manage switching from dashboard
                if (dashboardModuleSwitchEventExporter != null) {
                	// The pending dashboard exporter jump is searched in the flat layout without
                	// checking the grouping, and it is cleared even when no node is found.
                	TreeNodeInfo wanted = findExporterInNoneTree(dashboardModuleSwitchEventExporter.getExporterId());
                	if (wanted != null) {
                		DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
            			forwardEvent.setScopeType(dashboardModuleSwitchEventExporter.getScopeType());
            			forwardEvent.setContentType(dashboardModuleSwitchEventExporter.getContentType());
            			performSelectionAndFireForwardEvent(exporterTree, wanted, forwardEvent);
                	}
                	dashboardModuleSwitchEventExporter = null;
                }
                
                // The pending interface jump needs NONE grouping; otherwise it stays stored.
                DashboardModuleSwitchEvent dashboardEvent = dashboardModuleSwitchEventInterface;
                if (dashboardEvent != null && getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                    TreeNodeInfo wanted = findInterfaceInNoneTree(dashboardEvent.getExporterId(), dashboardEvent.getIntefaceIndex());

                    if (wanted != null) { 
                		DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
            			forwardEvent.setScopeType(dashboardEvent.getScopeType());
	                    performSelectionAndFireForwardEvent(exporterTree, wanted, forwardEvent);
                	}
                	
                	dashboardModuleSwitchEventInterface = null;
                }
            }
        });
        
        // Pattern tree load handling: refresh selects the first root child when nothing is
        // selected, and load completion resolves a pending alarm jump and then a pending dashboard
        // jump.
        patternTree.setTreeCompleteHandler(new CustomTree.TreeCompleteHandler() {

            @Override
            public void onRefreshComplete() {
                if (patternTree.getSelected() == null) {
                    // Assumes the root already has at least one child when a refresh completes.
                    patternTree.setSelected(patternTree.getTreeModel().getRootInfo().getChildren().get(0));
                }
            }

            @Override
            public void onLoadComplete() {
                // manage switching from alarm
                AlarmModuleSwitchEvent event = alarmModuleSwitchEventPattern;
                if (event != null) {
                    TreeNodeInfo wanted = null;
                    // With a subnet-set id the target is a subnet or set below the pattern, chosen
                    // by the alarm scope type; without one the pattern itself is the target.
                    if (event.getScopeSubnetSetId() != null) {
                        wanted = findSubnetOrSet(patternTree, event.getScopeType(), event.getScopePatternId(),
                        		event.getScopeSubnetSetId());
                    } else {
                        wanted = findPattern(patternTree, event.getScopePatternId());
                    }
                    fireSwitchForwardEvent(wanted, event, patternTree);
                }

                // manage switching from dashboard
                DashboardModuleSwitchEvent dashboardEvent = dashboardModuleSwitchEventPattern;
                if (dashboardEvent != null) {
                    // Dashboard jumps to the pattern tree always target a pattern; unlike the
                    // other trees, the forward event also carries the table row key.
                    TreeNodeInfo wanted = findPattern(patternTree, dashboardEvent.getAllTrafficPatternId());
                	if (wanted != null) {
                		DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
            			forwardEvent.setContentType(dashboardEvent.getContentType());
                		forwardEvent.setScopeType(dashboardEvent.getScopeType());
                		forwardEvent.setTableRowKey(dashboardEvent.getTableRowKey());
	                    performSelectionAndFireForwardEvent(patternTree, wanted, forwardEvent);
                	}
                	
                	dashboardModuleSwitchEventPattern = null;
                }
            }
        });
        
        // Subnet-set tree load handling, matching the pattern tree's, except that alarm targets
        // are always searched as a subnet or set.
        subnetSetTree.setTreeCompleteHandler(new CustomTree.TreeCompleteHandler() { 

            @Override
            public void onRefreshComplete() {
                if (subnetSetTree.getSelected() == null) {
                	subnetSetTree.setSelected(subnetSetTree.getTreeModel().getRootInfo().getChildren().get(0));
                }
            }

            @Override
            public void onLoadComplete() {
                // manage switching from alarm
                AlarmModuleSwitchEvent event = alarmModuleSwitchEventSubnetSet;
                if (event != null) {
                    TreeNodeInfo wanted = null;
                    // The alarm scope type decides whether a SubnetNode or a SubnetSetNode id is
                    // matched.
                    wanted = findSubnetOrSet(subnetSetTree, event.getScopeType(), event.getScopePatternId(),
                    		event.getScopeSubnetSetId());
                    fireSwitchForwardEvent(wanted, event, subnetSetTree);
                }
                
                
                // manage switching from dashboard
                TreeNodeInfo wanted = null;
                // wanted stays null when no dashboard jump is pending, so the forwarding below is
                // skipped; dashboardEvent is only read when wanted is non-null.
                DashboardModuleSwitchEvent dashboardEvent = null;
                if (dashboardModuleSwitchEventSubnetSet != null) {
                	dashboardEvent = dashboardModuleSwitchEventSubnetSet;
                	// Dashboard jumps are always matched as sets, using the event's all-traffic
                	// pattern id to find the parent pattern.
                	wanted = findSubnetOrSet(subnetSetTree, NetflowAlarmScopeType.SET, dashboardEvent.getAllTrafficPatternId(),
                			dashboardEvent.getSubnetSetId());
                }
                
                
            	if (wanted != null) {
            		DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
        			forwardEvent.setScopeType(dashboardEvent.getScopeType());
                    performSelectionAndFireForwardEvent(subnetSetTree, wanted, forwardEvent);
            	}
            	
            	// Cleared even when no dashboard jump was pending or nothing was found.
            	dashboardModuleSwitchEventSubnetSet = null;
            }
        });       
        if (FlowModule.shouldSeeEndUsers()) {
            // End-user tree load handling; the end-user search runs on its own model callback
            // chain, so these calls only start it.
            endUsersTree.addTreeCompleteHandler(new CustomTree.TreeCompleteHandler() {

                @Override
                public void onRefreshComplete() {
                    if (endUsersTree.getSelected() == null) {
                        endUsersTree.setSelected(endUsersTree.getTreeModel().getRootInfo().getChildren().get(0));
                    }
                }

                @Override
                public void onLoadComplete() {
                    // manage switching from alarm
                    findEndUserNode(alarmModuleSwitchEventEndUser);
                    alarmModuleSwitchEventEndUser = null;
                    
                    // manage switching from dashboard
                    if (dashboardModuleSwitchEventEndUser != null) {
                        // Same search started for a pending dashboard jump, which is then cleared.
                        findEndUserNode(dashboardModuleSwitchEventEndUser);
                        dashboardModuleSwitchEventEndUser = null;
                    }            
                }
            });
        }
        if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
            // Favorites only need the first-child selection after refresh; they have no pending
            // jumps.
            favoritesTree.setTreeCompleteHandler(new CustomTree.TreeCompleteHandler() {

                @Override
                public void onRefreshComplete() {
                    if (favoritesTree.getSelected() == null) {
                        favoritesTree.setSelected(favoritesTree.getTreeModel().getRootInfo().getChildren()
                                .get(0));
                    }
                }

                @Override
                public void onLoadComplete() {
                }
            });
        }

        // Switching stack entries re-applies the view from the node already selected in the newly
        // shown tree.
        menu.addSelectionHandler(new SelectionHandler<Integer>() {

            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                // getWidget maps the selected index back to the entry widget, which
                // handleStackMenuSelection turns into a tree.
                handleStackMenuSelection(menu.getWidget(event.getSelectedItem()));
            }
        });
        
        // Switching deck tabs is handled like a stack switch on the deck, so the view follows the
        // tree now shown.
        trafficPatternDeckPanel.setDeckSwitchEventHandler(new CustomDeckPanel.DeckSwitchEventHandler() {
            @Override
            public void onSwitch() {
                handleStackMenuSelection(trafficPatternDeckPanel);
            }
        });
        
        // The details strip toggles between opened (150 pixels) and closed (21 pixels) on each
        // click.
        details.addJezicakClickHandler(new ClickHandler() {    
            @Override
            public void onClick(ClickEvent event) {
                if(details.isOpened()) {
                    hideDetails();
                } else {
                    showDetails();
                }
            }
        });
        
        
        Framework.addEventHandler(TableWrapperSelectEvent.TYPE, new TableWrapperSelectEvent.Handler() {
            @Override
            public void onSelect(TableWrapperSelectEvent event) {
                Long exporterId = null;
                Integer snmpIndex = null;
                TreeNodeInfo wanted = null;
                CustomTree tree = null;
                ViewInfo viewInfo = ViewParameters.getInstance().getViewInfo();
                String rowKey = event.getKey();
                
                if (viewInfo == ViewInfo.PATTERN_VIEW) {
                    // In pattern view the visible stack widget is the deck, so the tree is
                    // whichever tab it shows.
                    tree = getVisibleTreeInPatternViewStackPanel();
                    TreeNodeInfo current = tree.getSelected();
                    
                    // Only direct children of the current selection are searched; for a subnet
                    // with id 7 the row key must be "sub(7)", for a set with id 3 it must be
                    // "set(3)".
                    for (TreeNodeInfo child : current.getChildren()) {
                        Object obj = child.getUserObject();
                        if (obj instanceof SubnetNode 
                                && rowKey.equals("sub(" + ((SubnetNode)obj).getId() + ")")) {
                            wanted = child;
                            // A subnet under a set node lives in the subnet-set tree, any other
                            // subnet in the pattern tree.
                            if (current.getUserObject() instanceof SubnetSetNode) {
                                subnetSetTree.setSelected(wanted);
                                subnetSetTree.expandToNode(wanted);
                                subnetSetTree.scrollIntoView(wanted);
                            } else {
                                patternTree.setSelected(wanted);
                                patternTree.expandToNode(wanted);
                                patternTree.scrollIntoView(wanted);
                            }
                            break;
                        } else if (obj instanceof SubnetSetNode 
                                && rowKey.equals("set(" + ((SubnetSetNode)obj).getId() + ")")) {
                            wanted = child;
                            subnetSetTree.setSelected(wanted);
                            subnetSetTree.expandToNode(wanted);
                            subnetSetTree.scrollIntoView(wanted);
                            break;
                        }
                    }
                } else if (viewInfo == ViewInfo.ALL_USERS_OVERVIEW) {
                    String[] parts = event.getExtraInfo().split("\\\\");
                    if (parts.length >= 2) {
                        final String domain = parts[0]; 
                        final String username = parts[1];
                        final TreeNodeInfo node = findDomainNode(domain);
                        if (node != null) {
                            // A domain with no children is taken as not loaded yet: expanding it
                            // starts the load, and a one-shot handler selects the user when
                            // loading completes and then removes itself.
                            if (node.getChildren().isEmpty()) {                       
                                endUsersTree.expandToNode(node);
                                endUsersTree.addTreeCompleteHandler(new CustomTree.TreeCompleteHandler() {

                                    @Override
                                    public void onRefreshComplete() {
                                    }

                                    @Override
                                    public void onLoadComplete() {
                                        bringIntoView(username, node);
                                        endUsersTree.removeTreeCompleteHandler(this);
                                    }
                                });
                            } else {
                                bringIntoView(username, node);
                            }
                        }
                    }
                } else if (viewInfo == ViewInfo.USER_DOMAIN_OVERVIEW) {
                    // In a domain overview the selected end-user node is the domain, and the extra
                    // info holds just the user name.
                    String username = event.getExtraInfo();
                    final TreeNodeInfo node = endUsersTree.getSelected();
                    
                    if (node != null) {
                        bringIntoView(username, node);
                    }
                } else {
                    tree = exporterTree;
                    String key = rowKey;
                    // Example: key "15-3" gives exporter 15 and SNMP index 3, while "15" gives
                    // exporter 15 only; a non-numeric part throws NumberFormatException.
                    if (key.contains("-")) { 
                        exporterId = Long.parseLong(key.substring(0, key.indexOf('-')));
                        snmpIndex = Integer.parseInt(key.substring(key.indexOf('-') +1));
                    } else {
                        exporterId = Long.parseLong(key);
                    }
                    
                    // Under NONE grouping the node is found synchronously; under other groupings
                    // the tag selector finds it asynchronously and its handler selects and
                    // scrolls.
                    if (getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                        if (snmpIndex != null) {
                            wanted = findInterfaceInNoneTree(exporterId, snmpIndex);
                        } else {
                            wanted = findExporterInNoneTree(exporterId);
                        }
                    } else {
                        NodeSelectionCompleteHandler nodeSelectionCompleteHandler = new NodeSelectionCompleteHandler() {
                            @Override
                            public void onSelection(TreeNodeInfo selectedNode) {
                                exporterTree.setSelected(selectedNode);
                                bringToView(selectedNode);
                            }
                        };
                        if (snmpIndex != null) {
                            // The interface search starts at the root only when the root node is
                            // currently selected; otherwise it starts from the current selection.
                            boolean startSelectionFromRoot = exporterTree.getSelected().equals(getRootNode());
                            findInterfaceInTagTree(exporterId, snmpIndex, nodeSelectionCompleteHandler, startSelectionFromRoot);
                        } else {
                            findExporterInTagTree(exporterId, nodeSelectionCompleteHandler, exporterTree.getSelected());
                        }
                    }
                    
                    // Only the synchronous NONE path sets wanted; the tag path has already handed
                    // selection to its completion handler.
                    if (wanted != null) {
                        exporterTree.setSelected(wanted);
                        bringToView(wanted);
                    } 
                }
            }
        });
        
        // when dashboard content is clicked
        Framework.addEventHandler(DashboardModuleSwitchEvent.TYPE,
                new DashboardModuleSwitchEvent.Handler() {
                    @Override
                    public void onSwitch(DashboardModuleSwitchEvent event) {
                        // Dashboard jump: each scope picks a tree and a target, and the selection
                        // is deferred through a pending field when that tree is still loading.
                        TreeNodeInfo wanted = null;

                        DashboardScopeType dashboardScope = event.getScopeType();
                        // Copied to a final local so the asynchronous tag-tree handlers below can
                        // read it.
                        final DashboardModuleSwitchEvent eventForAsyncSelection = event;
                        
                        // Search panels are returned to their tree view first, so the selected
                        // node will be visible.
                        showDefaultTreeSearchPanels();
                        
                        // Scopes not listed below do nothing.
                        switch (dashboardScope) {
                        
	                        case ALL_TRAFFIC:
	                        case TOP_SERVICES_OVERVIEW:
	                        case TOP_CONVERSATIONS:
	                        case TOP_SERVICES:
	                        case TOP_CONVERSATIONS_OVERVIEW:
	                        	// All pattern-wide scopes target a pattern by the all-traffic
	                        	// pattern id; while the pattern tree loads, the event waits for
	                        	// its onLoadComplete.
	                        	if (patternTree.getTreeModel().isLoading()) {
                                    dashboardModuleSwitchEventPattern = event;
                                    return;
                                }

	                        	wanted = findPattern(patternTree, event.getAllTrafficPatternId());
	                        	if (wanted != null) {
                                    DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
                                    forwardEvent.setContentType(event.getContentType());
                                    forwardEvent.setScopeType(event.getScopeType());
                                    forwardEvent.setTableRowKey(event.getTableRowKey());
                                    performSelectionAndFireForwardEvent(patternTree, wanted, forwardEvent);
	                        	}
	                            break;
	                            
                            // Interfaces are found directly under NONE grouping (waiting if the
                            // tree is loading) or through the tag selector starting at the root
                            // otherwise.
                            case TOP_INTERFACES:
                                if (getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                                	if (exporterTree.getTreeModel().isLoading()) {
                                        dashboardModuleSwitchEventInterface = event;
                                        return;
                                    }
                                	
                                	wanted = findInterfaceInNoneTree(event.getExporterId(), event.getIntefaceIndex());
                                	if (wanted != null) {
                                        DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
                                        forwardEvent.setScopeType(event.getScopeType());
		                                performSelectionAndFireForwardEvent(exporterTree, wanted, forwardEvent);
                                	}
	                                break;
	                            } else {
		                            findInterfaceInTagTree(event.getExporterId(), event.getIntefaceIndex(),
		                                new NodeSelectionCompleteHandler() {
		                                    @Override
		                                    public void onSelection(TreeNodeInfo selectedNode) {
		                                        DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
		                                        forwardEvent.setScopeType(eventForAsyncSelection.getScopeType());
		                                        performSelectionAndFireForwardEvent(exporterTree, selectedNode, forwardEvent);
		                                    }
		                            }, true);
	                            }
                                break;

                            // The overview targets the first root child of the exporter tree,
                            // without waiting for loading.
                            case TOP_INTERFACES_OVERVIEW: {
                                // the All exporters node
                            	TreeNodeInfo allExportersNode = exporterTree.getTreeModel().getRootInfo().getChildren().get(0);

                            	if (allExportersNode != null) {
                                    DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
                                    forwardEvent.setScopeType(event.getScopeType());
                                    performSelectionAndFireForwardEvent(exporterTree, allExportersNode, forwardEvent);
		                        }
                                break;
                            }

	                        case TOP_END_USERS:
                                // End-user jumps wait for loading, then start the domain-by-domain
                                // search in findEndUserNode.
                                if (endUsersTree.getTreeModel().isLoading()) {
                                    dashboardModuleSwitchEventEndUser = event;
                                    return;
                                }

	                            findEndUserNode(event);
	                            break;
	                            
                        	case TOP_END_USERS_OVERVIEW: {
                        		// the All users node
                        		TreeNodeInfo allEndUsersNode = endUsersTree.getTreeModel().getRootInfo().getChildren().get(0);
                        		
                        		if (allEndUsersNode != null) {
			                        DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
			                        forwardEvent.setScopeType(event.getScopeType());
			                        performSelectionAndFireForwardEvent(endUsersTree, allEndUsersNode, forwardEvent);
                        		}
                        		break;
                        	}

	                        case TOP_SUBNET_SETS:
                                // Set jumps wait for loading, then match a SubnetSetNode below the
                                // all-traffic pattern.
                                if (subnetSetTree.getTreeModel().isLoading()) {
                                    dashboardModuleSwitchEventSubnetSet = event;
                                    return;
                                }

	                            wanted = findSubnetOrSet(subnetSetTree, NetflowAlarmScopeType.SET, event.getAllTrafficPatternId(),
	                                    event.getSubnetSetId());
	                            if (wanted != null) {
                                    DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
                                    forwardEvent.setScopeType(event.getScopeType());
                                    performSelectionAndFireForwardEvent(subnetSetTree, wanted, forwardEvent);
	                            }
	                            break;
	
	                        case SERVICE:
	                            // Service jumps target an exporter; under tag grouping the search
	                            // starts at getRootNode and the forward event is built in the
	                            // completion handler from the saved event.
	                            if (getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
	                                if (exporterTree.getTreeModel().isLoading()) {
                                        dashboardModuleSwitchEventExporter = event;
                                        return;
                                    }
	                                
	                                wanted = findExporterInNoneTree(event.getExporterId());
	                                if (wanted != null) {
                                        DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
                                        forwardEvent.setScopeType(event.getScopeType());
                                        forwardEvent.setContentType(event.getContentType());
		                                performSelectionAndFireForwardEvent(exporterTree, wanted, forwardEvent);
	                                }
	                                break;
		                    } else {
		                        findExporterInTagTree(event.getExporterId(), new NodeSelectionCompleteHandler() {
		                            @Override
		                            public void onSelection(TreeNodeInfo selectedNode) {
		                                DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
		                                forwardEvent.setScopeType(eventForAsyncSelection.getScopeType());
		                                forwardEvent.setContentType(eventForAsyncSelection.getContentType());
		                                performSelectionAndFireForwardEvent(exporterTree, selectedNode, forwardEvent);
		                            }
		                        }, getRootNode());
		                    }
		                    break; 
                        }
                    }
                });
        // DashboardV2 and alarm jumps are handled by separate handler classes that receive this
        // panel.
        Framework.addEventHandler(DashboardV2ModuleSwitchEvent.TYPE, new MenuTopNDashboardV2SwitchHandler(this));
        Framework.addEventHandler(AlarmModuleSwitchEvent.TYPE, new MenuTopNAlarmSwitchHandler(this));
        
        // A tag change on a device: with nothing selected the device is located in the tag tree;
        // under TAG grouping the tree is reloaded and the device is located and scrolled to after
        // the refresh.
        Framework.addEventHandler(TagChangeEvent.TYPE, new TagChangeEvent.Handler() {
            @Override
            public void onTagChange(TagChangeEvent event) {
                final Long deviceId = event.getDeviceId();
                NetFlowTreeGrouping grouping = (NetFlowTreeGrouping) getSelectedGroupingType();
                if (exporterTree.getSelected() == null) {
                    findExporterInTagTree(deviceId, new NodeSelectionCompleteHandler() {
                        @Override
                        public void onSelection(TreeNodeInfo selectedNode) {
                            exporterTree.setSelected(selectedNode);
                        }
                    }, getRootNode());
                }
                if (grouping == NetFlowTreeGrouping.TAG) {
                    // The handler object is only constructed here with the exporter tree; its
                    // doOnRefresh finds the device again from the root, scrolls to it and clears
                    // shouldSelectRootAfterRefresh.
                    @SuppressWarnings("unused")
					OneTimeTreeCompleteHandler tagChangeRefresh = new OneTimeTreeCompleteHandler(exporterTree){

                        @Override
                        public void doOnRefresh() {
                            findExporterInTagTree(deviceId, new NodeSelectionCompleteHandler() {
                                @Override
                                public void onSelection(TreeNodeInfo selectedNode) {
                                    bringToView(selectedNode);
                                    shouldSelectRootAfterRefresh  = false;
                                }
                            }, getRootNode());
                        }
                        
                    };
                    // Set before the reload so onRefreshComplete does not select the first root
                    // child while the device lookup is pending.
                    shouldSelectRootAfterRefresh  = true;
                    exporterTree.refresh();
                }
            }
        });
    }

    /**
     * Maps a tree to the widget that is its stack entry: a search-friendly tree's panel, the deck
     * for the pattern or subnet-set tree (switching the deck to that tree's tab as a side effect),
     * or the tree itself.
     */
    final Widget getWidgetToShow(CustomTree tree) {
        Widget widgetToShow = null;
        if (tree instanceof SearchFriendlyTree) {
            widgetToShow = ((SearchFriendlyTree) tree).getPanel();
        } else if (tree == patternTree) {
            trafficPatternDeckPanel.showWidgetByTitle(SUBNETS_TAB_LABEL, true);
            widgetToShow = trafficPatternDeckPanel;
        } else if (tree == subnetSetTree) {
            trafficPatternDeckPanel.showWidgetByTitle(SUBNET_SETS_TAB_LABEL, true);
            widgetToShow = trafficPatternDeckPanel;
        } else {
            widgetToShow = tree;
        }
        return widgetToShow;
    }
    
    /**
     * Jump order: the listener is told first, the forward event is fired before the tree is shown,
     * and the node is selected last, so the selection-change handler runs after the forward event.
     */
    private void performSelectionAndFireForwardEvent(CustomTree tree, TreeNodeInfo wanted,
            DashboardModuleSwitchForwardEvent forwardEvent) {
        invokeJumpObjectSelectionCallback();
        Framework.fireEvent(forwardEvent);
        menu.showWidget(getWidgetToShow(tree));
        openNode(tree, wanted);
    }
    
    /**
     * Either panel may be null: the end-user panel exists only for users who see end users, and
     * the exporter panel is null only while the constructor runs.
     */
    final void showDefaultTreeSearchPanels() {
        if (endUserTreeSearchPanel != null) {
            endUserTreeSearchPanel.showDefaultWidget();
        }
        if (exporterTreeSearchPanel != null) {
            exporterTreeSearchPanel.showDefaultWidget();
        }
    }
    
    /**
     * Selects the node, opens its ancestors and scrolls it into view in the given tree.
     */
    final void openNode(CustomTree tree, TreeNodeInfo wanted) {
        tree.setSelected(wanted);
        tree.expandToNode(wanted);
        tree.scrollIntoView(wanted);
    }
    
    /**
     * Builds, without showing it, a warning dialog with OK and Cancel for removing the named
     * exporter: one header line and two paragraphs separated by the dialog's paragraph marker, 330
     * pixels wide.
     */
    protected AdvancedInfoDialog getAdvancedInfoDialogForPasswordCheck(String exporterName) {

        String[] message = new String[] { FlowMessages.instance.popupRemoveExporterHeader(exporterName) };

        String[] details = new String[] { FlowMessages.instance.popupRemoveExporterParagraph1(),
                AdvancedInfoDialog.NewParagraph, FlowMessages.instance.popupRemoveExporterParagraph2() };

        AdvancedInfoDialog advancedInfoDialog = new AdvancedInfoDialog(message, details, AdvancedInfoDialog.Level.WARN,
                AdvancedInfoDialog.AdvancedDialogType.OKCANCEL);

        advancedInfoDialog.setText(FlowMessages.instance.popupRemoveExporterTitle());
        advancedInfoDialog.setWidth("330px");

        return advancedInfoDialog;
    }
    
    /**
     * Shows the tree's stack entry, fires the alarm forward event and selects the found node, then
     * clears the pending alarm field for that tree whether or not a node was found.
     */
    private void fireSwitchForwardEvent(TreeNodeInfo wanted, AlarmModuleSwitchEvent event, CustomTree tree) {
        // Cleared so the view update triggered by this jump does not notify listeners; the forward
        // event below carries the flag.
        fireEvent = false;
        menu.showWidget(getWidgetToShow(tree));
        // If showing the entry fires the stack selection handler, viewSelection sets the flag back
        // to true, so it is cleared again here; when no node is found it stays false until the
        // next viewSelection call.
        fireEvent = false;
        if (wanted != null) {
            invokeJumpObjectSelectionCallback();

            // The key is the object address as a string when present, else the object id, else the
            // fixed "#TO#" placeholder.
            String key = event.getObjectAddress() != null ? event.getObjectAddress().toString()
                    : (event.getObjectId() != null ? event.getObjectId() : "#TO#");

            Framework.fireEvent(new AlarmModuleSwitchForwardEvent(event.getContentType(), event.getScopeType(),
                    event.getObjectType(), fireEvent, key, (CommonDisplayItem) wanted.getUserObject()));

            // Restored before selecting, so the selection the user sees notifies listeners as
            // usual.
            fireEvent = true;

            tree.setSelected(wanted);
            tree.expandToNode(wanted);
            tree.scrollIntoView(wanted);
        }
        // Only the exporter, pattern and subnet-set alarm fields are cleared here; the end-user
        // field is cleared in its own load handler.
        if (tree == exporterTree) {
            alarmModuleSwitchEventExporter = null;
        } else if (tree == patternTree) {
            alarmModuleSwitchEventPattern = null;
        } else if (tree == subnetSetTree) {
            alarmModuleSwitchEventSubnetSet = null;
        }
        event = null;
    }

    /**
     * Calls the jump listener when one is set; every jump path in this class calls it before
     * selecting.
     */
    final void invokeJumpObjectSelectionCallback() {
        if (jumpObjectSelectionCallback != null) {
        	jumpObjectSelectionCallback.onObjectSelected();
        }
    }

    /**
     * Finds an end user across lazily loaded domains: loaded domains are searched at once, and the
     * first unloaded domain is expanded so its load callback can search the new children and
     * expand the next unloaded domain, repeating until the user is found or no unloaded domain is
     * left.
     */
    protected void findEndUserNode(final GwtEvent<?> ev) {
        if (ev == null) {
            return;
        }

        // The first root child is the All users node whose children are the domains.
        final TreeNodeInfo root = endUsersTree.getTreeModel().getRootInfo().getChildren().get(0);
        final UserMappingTreeModel userMappingTreeModel = (UserMappingTreeModel) endUsersTree.getTreeModel(); 
        // The callback is set before any expansion below, so the load started by expandToNode
        // reports back to it.
        userMappingTreeModel.setCallback(new LoadCompleteCallback() {
            
            @Override
            public void onLoadComplete(TreeNodeInfo parent, List<TreeNodeInfo> children) {
                // The callback keeps itself installed while the user is not found, so each later
                // domain load continues the search.
                if (!findAndShowUserNode(ev, children)) {
                    // expand first not loaded node
                    for (TreeNodeInfo domainNode : root.getChildren()) {
                        if (domainNode.getChildren().isEmpty()) {
                            endUsersTree.expandToNode(domainNode);
                            break;
                        }
                    }
                } else {
                    // if found clear callback
                    userMappingTreeModel.setCallback(null);
                }
            }
        });
        // The loop stops at the first unloaded domain; expanding it hands the search to the
        // callback.
        for (TreeNodeInfo domainNode : root.getChildren()) {
            if (domainNode.getChildren().isEmpty()) {
                endUsersTree.expandToNode(domainNode);
                break;
            } else {
                if (findAndShowUserNode(ev, domainNode.getChildren())) {
                    userMappingTreeModel.setCallback(null);
                    break;
                }
            }
        }
    }
    
    /**
     * Looks through one domain's user nodes for the end-user id of a dashboard or alarm event, and
     * on a match fires the matching forward event, shows the end-user entry and selects the node;
     * returns whether a match was found.
     */
    private boolean findAndShowUserNode(GwtEvent<?> ev, List<TreeNodeInfo> children) {
        for (TreeNodeInfo child : children) {
            UserNameNode userNode = (UserNameNode) child.getUserObject();
            // Stays -1 for any other event type; with a Long user id, equals against the boxed
            // value then matches only a user id of -1.
            long endUserId = -1;
            if (ev instanceof DashboardModuleSwitchEvent) {
                endUserId = ((DashboardModuleSwitchEvent) ev).getEndUserId();
            } else if (ev instanceof AlarmModuleSwitchEvent) {
                endUserId = ((AlarmModuleSwitchEvent) ev).getEndUserId();
            }
            // Example: a dashboard event with end-user id 42 matches the node whose getUserId is
            // 42.
            if (userNode.getUserId().equals(endUserId)) {
                // Cleared so the alarm forward event carries false, and set back to true before
                // the tree selection below.
                fireEvent = false;
                final TreeNodeInfo wanted = child; 
                invokeJumpObjectSelectionCallback();
                if (ev instanceof AlarmModuleSwitchEvent) {
                    AlarmModuleSwitchEvent evnt = (AlarmModuleSwitchEvent) ev;
                    // Same key rule as fireSwitchForwardEvent: address, then object id, then the
                    // fixed placeholder.
                    String key = "#TO#";
                    if (evnt.getObjectAddress() != null) {
                        key = evnt.getObjectAddress().toString();
                    } else if (evnt.getObjectId() != null) {
                        key = evnt.getObjectId();
                    }
                    Framework.fireEvent(new AlarmModuleSwitchForwardEvent(
                            evnt.getContentType(),
                            evnt.getScopeType(),
                            evnt.getObjectType(),
                            fireEvent, key, (CommonDisplayItem) wanted.getUserObject()));
                } else if (ev instanceof DashboardModuleSwitchEvent) {
                	DashboardModuleSwitchForwardEvent forwardEvent = new DashboardModuleSwitchForwardEvent();
                    // Dashboard jumps to an end user always forward with the TOP_END_USERS scope,
                    // whatever the incoming scope.
                    forwardEvent.setScopeType(DashboardScopeType.TOP_END_USERS);
                	Framework.fireEvent(forwardEvent);
                }
                
                menu.showWidget(endUserTreeSearchPanel);
                endUserTreeSearchPanel.showDefaultWidget();
                
                fireEvent = true;
                // Reselecting the current node is replaced by a ViewParameters flush, so the view
                // is pushed again even though the selection does not change.
                if (wanted.equals(endUsersTree.getSelected())) {
                    ViewParameters.getInstance().flush();
                } else {
                    endUsersTree.setSelected(wanted);
                    
                }
                endUsersTree.expandToNode(wanted);
                endUsersTree.scrollIntoView(wanted);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a domain by exact display text among the children of the All users node; returns
     * null when the tree has no root children or no domain matches.
     */
    final TreeNodeInfo findDomainNode(String domain) {
        List<TreeNodeInfo> firstLevelChildren = endUsersTree.getTreeModel().getRootInfo().getChildren();
        if (firstLevelChildren != null && !firstLevelChildren.isEmpty()) { 
            TreeNodeInfo allDomains = firstLevelChildren.get(0);
            for (TreeNodeInfo node : allDomains.getChildren()) {
                UserDomainNode userDomainNode = (UserDomainNode) node.getUserObject();
                if (userDomainNode.getDisplayText().equals(domain)) {
                    return node;
                }
            }
        }
        return null;
    }
    
    /**
     * Matches a user by exact user name among a domain node's children; returns null when none
     * matches.
     */
    private TreeNodeInfo findUserNode(TreeNodeInfo node, String username) {
        for (TreeNodeInfo nodeInfo : node.getChildren()) {
            UserNameNode userNameNode = (UserNameNode) nodeInfo.getUserObject(); 
            if (userNameNode.getUsername().equals(username)) {
                return nodeInfo;
            }
        }
        return null;
    }

        /**
         * Selects, expands to and scrolls to the named user in the end-user tree; does nothing
         * when the domain has no such user.
         */
        private void bringIntoView(String username, final TreeNodeInfo node) {
            TreeNodeInfo userNode = findUserNode(node, username);
            if (userNode != null) {
                endUsersTree.setSelected(userNode);
                endUsersTree.expandToNode(userNode);
                endUsersTree.scrollIntoView(userNode);
            }
        }

    /**
     * Maps the selected item's type to a ViewInfo and writes both into ViewParameters with the
     * current fireEvent, also notifying the bridge for exporter-overview and tag cases; then sets
     * fireEvent back to true.
     */
    public void viewSelection(CommonDisplayItem cdi) {
        // Title nodes: the All users title gets the users overview, a title whose text equals the
        // All exporters label gets the exporter overview, and any other title, such as a pattern
        // or set root, gets the pattern overview.
        if (cdi instanceof CommonDisplayTitle) {
        	if (cdi instanceof AllUsersNode) {
                ViewParameters.getInstance().setParameters(ViewInfo.ALL_USERS_OVERVIEW, cdi, fireEvent);
            } else if (cdi.getDisplayText().equals(FlowMessages.instance.menuPanelAllExporters())) {
            	// Returning to the all-exporters title sends an empty tag name to the bridge
            	// before the view is set.
            	ReactGwtBridge.tagNameChangedHandler("");
                ViewParameters.getInstance().setParameters(ViewInfo.EXPORTER_OVERVIEW, cdi, fireEvent);
            } else {
                ViewParameters.getInstance().setParameters(ViewInfo.PATTERN_OVERVIEW, cdi, fireEvent);
            }
        } else if (cdi instanceof PatternNode || cdi instanceof SubnetNode || cdi instanceof SubnetSetNode) {
            ViewParameters.getInstance().setParameters(ViewInfo.PATTERN_VIEW, cdi, fireEvent);
        } else if (cdi instanceof ExporterNode || cdi instanceof InterfaceNode) {
            // Read before setParameters overwrites the view info, so it tells whether the user
            // came from the tag view.
            boolean wasOnTagView = (ViewParameters.getInstance().getViewInfo() == ViewInfo.EXPORTER_TAG_VIEW);
            ViewParameters.getInstance().setParameters(ViewInfo.EXPORTER_VIEW, cdi, fireEvent);
            if (cdi instanceof ExporterNode) {
                ExporterNode exporterNode = (ExporterNode) cdi;
                if (wasOnTagView) {
                    // Only after leaving the tag view is the bridge told about the exporter
                    // explicitly; for exporter "edge1" the label is "edge1::none".
                    ReactGwtBridge.userObjectChangedHandler(NodeType.EXPORTERS.getNodeType(), "" + exporterNode.getId(),
                            null, "overview", exporterNode.getExporterName() + "::" + "none");
                }
            } else { // InterfaceNode
                InterfaceNode interfaceNode = (InterfaceNode) cdi;
                if (wasOnTagView) {
                    // For interface "Gi0/1" on exporter "edge1" the bridge gets the owner id, the
                    // interface id and the label "edge1::Gi0/1".
                    ReactGwtBridge.userObjectChangedHandler(NodeType.INTERFACES.getNodeType(), ""
                            + interfaceNode.getOwner().getId(), "" + interfaceNode.getId(), "overview",
                            interfaceNode.getOwner().getExporterName() + "::" + interfaceNode.getInterfaceName());
                }
            }
        } else if (cdi instanceof SystemNode) {
            ViewParameters.getInstance().setParameters(ViewInfo.SYSTEM_OVERVIEW, cdi, fireEvent);
        } else if (cdi instanceof UserNameNode) {
            ViewParameters.getInstance().setParameters(ViewInfo.USER_MAPPING_VIEW, cdi, fireEvent);
        } else if (cdi instanceof UserDomainNode) {
            ViewParameters.getInstance().setParameters(ViewInfo.USER_DOMAIN_OVERVIEW, cdi, fireEvent);
        } else if (cdi instanceof TagNode || cdi instanceof UntaggedNode) {
            // Tag nodes pass their name to the bridge; untagged nodes pass "untagged", the
            // lower-case form of "Untagged"; both then get the exporter overview.
            String groupByTag;
            if (cdi instanceof TagNode) {
                groupByTag = (((TagNode) cdi).getName());
                ((TagNode) cdi).getName();
            } else {
                groupByTag = "Untagged".toLowerCase();
                CommonsMessages.instance.menuPanelUntagged();
            }
            ReactGwtBridge.tagNameChangedHandler(groupByTag);
            ViewParameters.getInstance().setParameters(ViewInfo.EXPORTER_OVERVIEW, cdi, fireEvent);
        }
        // Reset on every path, including types that matched no branch.
        fireEvent = true;
    }

    /**
     * Adds or removes a favorite: adding first rejects an item already among the favorites (by
     * equals on the user object); showcase users edit the favorites tree locally, everyone else
     * goes through the server and reloads the tree.
     */
    private void manageFavorite(CommonDisplayItem cdi, final FavoriteAction action) {
        // The first root child is the Favorites node whose children are the saved items.
        TreeNodeInfo rootFavorite = favoritesTree.getTreeModel().getRootInfo().getChildren().get(0);
        if (action == FavoriteAction.ADD) {
            List<TreeNodeInfo> favorites = rootFavorite.getChildren();
            for (TreeNodeInfo tni : favorites) {
                if (tni.getUserObject().equals(cdi)) {
                    Framework.fireEvent(new MessageEvent(FlowMessages.instance.notificationNodeAlreadyFavorite()));
                    return;
                }
            }
        }

        // Showcase mode never contacts the server; the tree is edited in memory and only its view
        // is refreshed.
        if (Framework.getUserPrivileges().isShowCase()) {
            if (action == FavoriteAction.ADD) {
                // Items of any other type are added with a null icon.
                ImageResource img = null;
                if (cdi instanceof PatternNode) {
                    img = NetFlowTreeImageBundle.instance.pattern();
                } else if (cdi instanceof SubnetNode) {
                    img = NetFlowTreeImageBundle.instance.subnet();
                } else if (cdi instanceof SubnetSetNode) {
                    img = NetFlowTreeImageBundle.instance.subnetSet();
                } else if (cdi instanceof ExporterNode) {
                    img = NetFlowTreeImageBundle.instance.exporter();
                } else if (cdi instanceof InterfaceNode) {
                    img = NetFlowTreeImageBundle.instance.interfaceIcon();
                } else if (cdi instanceof UserNameNode) {
                    img = NetFlowTreeImageBundle.instance.userIcon();
                }
                TreeNodeInfo tni = new TreeNodeInfo(cdi, true, img);
                // Each added item gets a context entry that removes it through this same method.
                ContextMenuItem favorites = new ContextMenuItem(FlowMessages.instance.menuPanelRemoveFromFavorites(), new Command() {

                    @Override
                    public void execute() {
                        manageFavorite(cdi, FavoriteAction.REMOVE);
                    }
                });
                tni.addContextMenuCommand(favorites);
                rootFavorite.addChild(tni);
                favoritesTree.refreshView();
            } else {
                for (TreeNodeInfo child : rootFavorite.getChildren()) {
                    if (child.getUserObject().equals(cdi)) {
                        // Returns right after removing, so the loop never continues over the
                        // changed list; only the first matching child is removed.
                        rootFavorite.getChildren().remove(child);
                        favoritesTree.refreshView();
                        return;
                    }
                }
            }
        } else {
            // The tree is reloaded on every response; a null result message counts as success and
            // gives an added or removed notice, any other message is shown as critical.
            FavoriteCommand cmd = new FavoriteCommand(Framework.getSession("netflow"), cdi, action);
	        Framework.execute(cmd, new ServiceResponse<FavoriteResponse>() {
	            @Override
	            public void onResponse(FavoriteResponse result) {
	                favoritesTree.refresh();
	                if (result.getMessage() == null) {
	                    String text;
	                    if (action == FavoriteAction.ADD) {
	                        text = FlowMessages.instance.notificationNewFavoriteSaved(cdi.getDisplayText());
	                        Framework.fireEvent(new MessageEvent(text));
	                    } else if (action == FavoriteAction.REMOVE) {
	                        text = FlowMessages.instance.notificationRemovedFromFavorites(cdi.getDisplayText());
	                        Framework.fireEvent(new MessageEvent(text));
	                    }
	                } else {
	                    Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, result.getMessage()));
	                }
	            }
	        });
        }
    }

    /**
     * Selects and opens the first root child of every tree that exists, then binds the
     * selection-change handlers; it must run after construction, and calling it again binds those
     * handlers a second time.
     */
    public void setTreesOpened() {
        exporterTree.setSelected(exporterTree.getTreeModel().getRootInfo().getChildren().get(0));
        exporterTree.getRootTreeNode().setChildOpen(0, true);
        patternTree.setSelected(patternTree.getTreeModel().getRootInfo().getChildren().get(0));
        patternTree.getRootTreeNode().setChildOpen(0, true);
        subnetSetTree.setSelected(subnetSetTree.getTreeModel().getRootInfo().getChildren().get(0));
        subnetSetTree.getRootTreeNode().setChildOpen(0, true);
        
        if (FlowModule.shouldSeeEndUsers()) {
            endUsersTree.setSelected(endUsersTree.getTreeModel().getRootInfo().getChildren().get(0));
            endUsersTree.getRootTreeNode().setChildOpen(0, true);
        }
        if (Framework.getUserPrivileges().isAdmin() || Framework.getUserPrivileges().isShowCase()) {
            systemTree.setSelected(systemTree.getTreeModel().getRootInfo().getChildren().get(0));
            systemTree.getRootTreeNode().setChildOpen(0, true);
        }
        if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
            favoritesTree.setSelected(favoritesTree.getTreeModel().getRootInfo().getChildren().get(0));
            favoritesTree.getRootTreeNode().setChildOpen(0, true);
        }
        
        bindSelectionHandlers();
    }
    
    /**
     * Binds one selection-change handler per tree: each turns the selected node into a view update
     * through viewSelection and, except for the system tree, updates the details strip, and most
     * then fire MenuLoadingCompletedEvent after a timer.
     */
    private void bindSelectionHandlers() {
        // selection handlers
        if (!Framework.getUserPrivileges().isGuest() || Framework.getUserPrivileges().isShowCase()) {
            favoritesTree.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
                @Override
                public void onSelectionChange(SelectionChangeEvent event) {
                    // A null selection, as when the selection is cleared, changes nothing.
                    if (favoritesTree.getSelected() == null) {
                        return;
                    }
                    Object obj = favoritesTree.getSelected().getUserObject();
                    
                    // A favorite subnet set is swapped for the object held by the subnet-set tree
                    // when that tree has it, found by its pattern id and set id.
                    if (obj instanceof SubnetSetNode) {
                        long patternId = ((SubnetSetNode)obj).getPatternId();
                        long subnetSetId = ((SubnetSetNode)obj).getId();
                        TreeNodeInfo tni = findSubnetOrSet(subnetSetTree, NetflowAlarmScopeType.SET, patternId, subnetSetId);
                        if (tni != null) {
                            obj = tni.getUserObject();
                        }
                    }
                    
                    if (obj instanceof CommonDisplayItem) {
                        CommonDisplayItem cdi = (CommonDisplayItem) obj;
                        viewSelection(cdi);
                        setDetails(cdi);
                    }
                }
            });
        }
        patternTree.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (patternTree.getSelected() == null) {
                    return;
                }
                Object obj = patternTree.getSelected().getUserObject();
                if (obj instanceof CommonDisplayItem) {
                    CommonDisplayItem cdi = (CommonDisplayItem) obj;
                    viewSelection(cdi);
                    setDetails(cdi);
                    // MenuLoadingCompletedEvent is fired after a 100 ms timer for pattern and
                    // subnet-set selections.
                    Timer t = new Timer() {
                        
                        @Override
                        public void run() {
                          Framework.fireEvent(new MenuLoadingCompletedEvent());  
                        }
                    };
                    t.schedule(100);
                }
            }
        });
        
        subnetSetTree.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (subnetSetTree.getSelected() == null) {
                    return;
                }
                Object obj = subnetSetTree.getSelected().getUserObject();
                if (obj instanceof CommonDisplayItem) {
                    CommonDisplayItem cdi = (CommonDisplayItem) obj;
                    viewSelection(cdi);
                    setDetails(cdi);
                    Timer t = new Timer() {
                        
                        @Override
                        public void run() {
                          Framework.fireEvent(new MenuLoadingCompletedEvent());  
                        }
                    };
                    t.schedule(100);
                }
            }
        });

        exporterTree.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (exporterTree.getSelected() == null) {
                    return;
                }
                Object obj = exporterTree.getSelected().getUserObject();
                if (obj instanceof CommonDisplayItem) {
                    CommonDisplayItem cdi = (CommonDisplayItem) obj;
                    viewSelection(cdi);
                    setDetails(cdi);
                    Timer t = new Timer() {
                        
                        @Override
                        public void run() {
                          Framework.fireEvent(new MenuLoadingCompletedEvent());  
                        }
                    };
                    // Exporter selections wait 600 ms before MenuLoadingCompletedEvent.
                    t.schedule(600);
                    // Selecting anything other than an interface sends a null SNMP index to the
                    // bridge.
                    if (!(obj instanceof InterfaceNode)) {
                        ReactGwtBridge.sendInterfaceSNMP(null);
                    }
                }
            }
        });

        if (FlowModule.shouldSeeEndUsers()) {
            endUsersTree.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
                @Override
                public void onSelectionChange(SelectionChangeEvent event) {
                    if (endUsersTree.getSelected() == null) {
                        return;
                    }
                    Object obj = endUsersTree.getSelected().getUserObject();
                    if (obj instanceof CommonDisplayItem) {
                        CommonDisplayItem cdi = (CommonDisplayItem) obj;
                        viewSelection(cdi);
                        
                        // For a user node the details come from the server for that user and
                        // domain, using the start and end of the current timeframe; the domain is
                        // the display text of the selected node's parent.
                        if (cdi instanceof UserNameNode) {
                            final String username = ((UserNameNode) cdi).getUsername();
                            String domain = ((CommonDisplayItem) endUsersTree.getSelected().getParent().getUserObject())
                                    .getDisplayText();
                            LoadUserDetailsCommand cmd = new LoadUserDetailsCommand(Framework.getSession("netflow"),
                                    username, domain);
                            cmd.setStartTime(Framework.getState().getTimeframe().getStart());
                            cmd.setEndTime(Framework.getState().getTimeframe().getEnd());
                            System.out.println("details" + cmd.getUsername() + " " + cmd.getDomain() + " " + cmd.getStartTime()
                                    + " " + cmd.getEndTime());
                            Framework.execute(cmd, new ServiceResponse<LoadUserDetailsResponse>() {

                                @Override
                                public void onResponse(LoadUserDetailsResponse result) {
                                    // On failure the details strip keeps whatever it showed
                                    // before.
                                    if (result.isSuccess()) {
                                        setUserMappingDetails(username, result.getAllAddresses());
                                    }
                                }
                            });
                        } else {
                            // Non-user nodes, such as domains and the All users title, leave the
                            // details strip empty.
                            details.clear();
                        }
                    } else {
                        details.clear();
                    }
                    
                    // The event timer is started from a deferred command and then waits another
                    // 200 ms.
                    Scheduler.get().scheduleDeferred(new ScheduledCommand() {
                        @Override
                        public void execute() {
                            Timer t = new Timer() {
                                
                                @Override
                                public void run() {
                                  Framework.fireEvent(new MenuLoadingCompletedEvent());  
                                }
                            };
                            t.schedule(200);
                        }
                    });
                }
            });
        }
        // System entries only change the view; the details strip is left as it was.
        if (Framework.getUserPrivileges().isAdmin() || Framework.getUserPrivileges().isShowCase()) {
            systemTree.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
                @Override
                public void onSelectionChange(SelectionChangeEvent event) {
                    if (systemTree.getSelected() == null) {
                        return;
                    }
                    Object obj = systemTree.getSelected().getUserObject();
                    if (obj instanceof CommonDisplayItem) {
                        CommonDisplayItem cdi = (CommonDisplayItem) obj;
                        viewSelection(cdi);
                    }
                }
            });
        }
    }

    /**
     * Re-activates the tree or trees of the visible stack entry; indexes 0 and 1 are fixed, while
     * 2 to 4 depend on privileges, so the visible widget is compared instead of the index.
     */
    public void refreshView() {
        switch (menu.getVisibleIndex()) {
            case 0: // exporter tree
            	exporterTree.activate();
                break;
            // Both trees of the deck are activated, whichever tab is shown.
            case 1: // patternTree - trafficPatternDeckPanel
                patternTree.activate();
                subnetSetTree.activate();
                break;
            case 2: // endUsers Tree
            case 3: // favoritesTree
            case 4: // systemTree
                Widget visibleWidget = menu.getVisibleWidget();
                if (visibleWidget == endUserTreeSearchPanel) {
                    endUsersTree.activate();
                } else if (visibleWidget == favoritesTree) {
                    favoritesTree.activate();
                } else if (visibleWidget == systemTree) {
                    systemTree.activate();
                }
                break;
        }
    }

    /**
     * Returns the selected node of the tree in the visible stack entry: a search panel's tree, the
     * deck's shown tree, or the entry itself as a tree.
     */
    public TreeNodeInfo getSelectedObject() {
        Widget treeWidget = menu.getWidget(menu.getVisibleIndex());
        if (treeWidget instanceof TreeSearchPanel) {
        	return ((TreeSearchPanel)treeWidget).getMyTree().getSelected();
        } else if (treeWidget instanceof CustomDeckPanel)  {
            Widget displayedWidget = ((CustomDeckPanel)treeWidget).getDisplayedWidget();
            return ((CustomTree)displayedWidget).getSelected();
        }
    	return ((CustomTree)treeWidget).getSelected();
    }

    /**
     * Clears the details strip and adds rows for exporters, interfaces, patterns, subnet sets and
     * subnets; title nodes and all other types leave it empty.
     */
    private void setDetails(CommonDisplayItem cdi) {
        details.clear();
        String name = "";
        String address = "";
        if (!(cdi instanceof CommonDisplayTitle)) {
            if (cdi instanceof ExporterNode) {
                ExporterNode en = (ExporterNode) cdi;
                name = en.getExporterName();
                details.addDetail(FlowMessages.instance.menuPanelName(), name);
                address = en.getDisplayAddress().toString();
                details.addDetail(FlowMessages.instance.menuPanelCurrentAddress(), address);
                // The full address list is added only when there is more than one address; a
                // single address already appears as the current address.
                if (en.getAddresses().size() > 1) {
                    details.addDetail(FlowMessages.instance.menuPanelAllAddresses(), en.getAddresses().toString());
                }
                // Description rows are skipped when the description equals the empty string.
                if (!"".equals(en.getExporterDescription())) {
                    details.addDetail(FlowMessages.instance.menuPanelDescription(), en.getExporterDescription());
                }
            } else if (cdi instanceof InterfaceNode) {
                InterfaceNode in = (InterfaceNode) cdi;
                name = in.getInterfaceName();
                details.addDetail(FlowMessages.instance.menuPanelName(), name);
                String snmpIndex = in.getSnmpIndex().toString();
                details.addDetail(FlowMessages.instance.menuPanelSNMPIndex(), snmpIndex);
                // The interface address row appears only for a non-null, non-empty address.
                if (!(in.getIpAddress() == null || in.getIpAddress().isEmpty())) {
                    address = in.getIpAddress();
                    details.addDetail(FlowMessages.instance.menuPanelAddress(), address);
                }
                if (!"".equals(in.getInterfaceDescription())) {
                    details.addDetail(FlowMessages.instance.menuPanelDescription(), in.getInterfaceDescription());
                }
            } else if (cdi instanceof PatternNode) {
                PatternNode pn = (PatternNode) cdi;
                name = pn.getPatternName();
                details.addDetail(FlowMessages.instance.menuPanelName(), name);
                if (!"".equals(pn.getPatternDescription())) {
                    details.addDetail(FlowMessages.instance.menuPanelDescription(), pn.getPatternDescription());
                }
            } else if (cdi instanceof SubnetSetNode) {
                SubnetSetNode ssn = (SubnetSetNode) cdi;
                name = ssn.getSubnetSetName();
                details.addDetail(FlowMessages.instance.menuPanelName(), name);
                if (!"".equals(ssn.getSubnetSetDescription())) {
                    details.addDetail(FlowMessages.instance.menuPanelDescription(), ssn.getSubnetSetDescription());
                }
            } else if (cdi instanceof SubnetNode) {
                SubnetNode sn = (SubnetNode) cdi;
                name = sn.getSubnetName();
                details.addDetail(FlowMessages.instance.menuPanelName(), name);
                address = sn.getSubnetAddress().toString();
                details.addDetail(FlowMessages.instance.menuPanelAddress(), address);
                if (!"".equals(sn.getSubnetDescription())) {
                    details.addDetail(FlowMessages.instance.menuPanelDescription(), sn.getSubnetDescription());
                }
            }
        }
    }
    
    /**
     * Replaces the details with the user name and the address list cut by DetailsHelper.limitItems
     * to at most MAX_IPS_PER_USER entries.
     */
    private void setUserMappingDetails(String username, List<String> ipAddresses) {
        details.clear();
        details.addDetail(FlowMessages.instance.menuPanelName(), username);
        
        details.addDetail(FlowMessages.instance.menuPanelAddress(),
                          DetailsHelper.limitItems(ipAddresses, MAX_IPS_PER_USER));
    }

    /**
     * Grows the details strip to 150 pixels and shrinks the menu to match; when the animation
     * completes, the strip is marked opened and the visible trees are activated again for the new
     * size.
     */
    protected void showDetails() {
        setWidgetTopBottom(menu, 0, Unit.PX, 150, Unit.PX);
        setWidgetBottomHeight(details, 0, Unit.PX, 150, Unit.PX);
        animate(ANIMATION_DURATION, new Layout.AnimationCallback() {
            @Override
            public void onLayout(Layer layer, double progress) {
                // nothing to animate
            }

            @Override
            public void onAnimationComplete() {
                details.setOpened(true);
                refreshView();
            }
        });
    }

    /**
     * Shrinks the details strip back to 21 pixels and grows the menu to match; when the animation
     * completes, the strip is marked closed and the visible trees are activated again.
     */
    protected void hideDetails() {
        setWidgetTopBottom(menu, 0, Unit.PX, 21, Unit.PX);
        setWidgetBottomHeight(details, 0, Unit.PX, 21, Unit.PX);
        animate(ANIMATION_DURATION, new Layout.AnimationCallback() {
            @Override
            public void onLayout(Layer layer, double progress) {
                // nothing to animate
            }

            @Override
            public void onAnimationComplete() {
                details.setOpened(false);
                refreshView();
            }
        });
    }

    /**
     * Configures the shared selector for one exporter under the given tag name and starts the
     * asynchronous search at searchStartNode; the handler gets the node when the search completes.
     */
    final void findExporterInTagTree(Long exporterId,String tagName, NodeSelectionCompleteHandler nodeSelectionCompleteHandler,TreeNodeInfo searchStartNode) {
        treeNodeSelector.withDeviceId(exporterId);
        treeNodeSelector.withLookupStrategy(new TagTreeLookupStrategy())
                        .with(nodeSelectionCompleteHandler)
                        .withTagName(tagName)
                        .attemptNodeSelection(searchStartNode);
    }
    
    /**
     * Same search with an empty tag name.
     */
    final void findExporterInTagTree(Long exporterId,NodeSelectionCompleteHandler nodeSelectionCompleteHandler,TreeNodeInfo searchStartNode) {
        this.findExporterInTagTree(exporterId, "", nodeSelectionCompleteHandler, searchStartNode);
    }
    
    /**
     * Relies on the flat NONE layout, root to All exporters to exporter nodes, and casts every
     * child to ExporterNode; returns null when the root has no children or no id matches.
     */
    final TreeNodeInfo findExporterInNoneTree(Long exporterId) {
        if (exporterTree.getTreeModel().getRootInfo().getChildren() != null
                && !exporterTree.getTreeModel().getRootInfo().getChildren().isEmpty()) {
            final TreeNodeInfo allExporters = exporterTree.getTreeModel().getRootInfo().getChildren().get(0);
            for (TreeNodeInfo treeNodeInfoExporter : allExporters.getChildren()) {
                final ExporterNode en = (ExporterNode) treeNodeInfoExporter.getUserObject();
                if (en.getId().equals(exporterId)) {
                    return treeNodeInfoExporter;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Finds the exporter first, then matches its interface children by SNMP index; returns null
     * for an unknown exporter or a null index.
     */
    final TreeNodeInfo findInterfaceInNoneTree(Long exporterId, Integer snmpIndex) {
        final TreeNodeInfo exporter = findExporterInNoneTree(exporterId);
        if (exporter != null && snmpIndex != null) {
            for (TreeNodeInfo treeNodeInfoInterface : exporter.getChildren()) {
                InterfaceNode in = (InterfaceNode) treeNodeInfoInterface.getUserObject();
                if (in.getSnmpIndex().equals(snmpIndex)) {
                    return treeNodeInfoInterface;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Same as the SNMP index search, but matches interfaces by their id.
     */
    final TreeNodeInfo findInterfaceInNoneTreeById(Long exporterId, Long interfaceId) {
        final TreeNodeInfo exporter = findExporterInNoneTree(exporterId);
        if (exporter != null && interfaceId != null) {
            for (TreeNodeInfo treeNodeInfoInterface : exporter.getChildren()) {
                InterfaceNode in = (InterfaceNode) treeNodeInfoInterface.getUserObject();
                if (in.getId().equals(interfaceId)) {
                    return treeNodeInfoInterface;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Searching from the root passes the exporter id with subdevice 0; searching from the current
     * selection first narrows a selected tag or untagged node to that tag's node for the exporter
     * and passes device id 0; the SNMP index is given to the lookup strategy.
     */
    final void findInterfaceInTagTree(Long exporterId, String tagName, Integer snmpIndex, 
    		NodeSelectionCompleteHandler nodeSelectionCompleteHandler,boolean startSearchFromRoot) {
        TreeNodeInfo startSearchNode;
        if (startSearchFromRoot) {
            startSearchNode = getRootNode();
            treeNodeSelector.withDeviceSubdeviceId(exporterId, 0L);
        } else {
            TreeNodeInfo selectedNode = exporterTree.getSelected();
            Object selectedNodeUserObject = selectedNode.getUserObject();
            if (selectedNodeUserObject instanceof TagNode 
                    || selectedNodeUserObject instanceof UntaggedNode) {
                // Every child of a tag or untagged node is cast to ExporterNode; when none
                // matches, the search starts at the tag node itself.
                for (TreeNodeInfo tagsExporter : selectedNode.getChildren()) {
                    if (((ExporterNode)tagsExporter.getUserObject()).getId().equals(exporterId)) {
                        selectedNode = tagsExporter;
                        break;
                    }
                }
            }
            startSearchNode = selectedNode;
            treeNodeSelector.withDeviceId(0L);
        }
        treeNodeSelector.withLookupStrategy(new TagTreeLookupStrategy(snmpIndex))
                        .with(nodeSelectionCompleteHandler)
                        .withTagName(tagName)
                        .attemptNodeSelection(startSearchNode);
    }

    /**
     * Same search with an empty tag name.
     */
    final void findInterfaceInTagTree(Long exporterId, Integer snmpIndex, NodeSelectionCompleteHandler nodeSelectionCompleteHandler,boolean startSearchFromRoot) {
       this.findInterfaceInTagTree(exporterId, "", snmpIndex, nodeSelectionCompleteHandler,startSearchFromRoot);
    }
    
    /**
     * Matches patterns by id among the children of the tree's first root child only; returns null
     * when the tree has no root children or no id matches.
     */
    public TreeNodeInfo findPattern(CustomTree tree, Long patternId) {
        if (tree.getTreeModel().getRootInfo().getChildren() != null
                && !tree.getTreeModel().getRootInfo().getChildren().isEmpty()) {
            final TreeNodeInfo allPatterns = tree.getTreeModel().getRootInfo().getChildren().get(0);
            for (TreeNodeInfo treeNodeInfoPattern : allPatterns.getChildren()) {
                final PatternNode pn = (PatternNode) treeNodeInfoPattern.getUserObject();
                if (pn.getId().equals(patternId)) {
                    return treeNodeInfoPattern;
                }
            }
        }
        return null;
    }
    
    /**
     * Finds the pattern first and then searches below it for a subnet or set, as chosen by the
     * scope type; returns null when the pattern is missing.
     */
    public TreeNodeInfo findSubnetOrSet(CustomTree tree, NetflowAlarmScopeType netflowAlarmScopeType, Long patternId, Long subnetOrSetId) {
        TreeNodeInfo pattern = findPattern(tree, patternId);
        
        if (pattern == null) {
            return null;
        }
        return findSubnetTreeNodeInfoById(pattern, netflowAlarmScopeType, subnetOrSetId);
    }

    /**
     * Depth-first search: each child is checked against the scope (SUBNET matches SubnetNode ids,
     * SET matches SubnetSetNode ids, other scopes match nothing) before its own children are
     * searched, so the first match in tree order wins.
     */
    private TreeNodeInfo findSubnetTreeNodeInfoById(TreeNodeInfo treeNodeInfo, NetflowAlarmScopeType netflowAlarmScopeType, Long subnetOrSetId) {
        for (TreeNodeInfo treeNodeInfoSubnet : treeNodeInfo.getChildren()) {
            if (netflowAlarmScopeType == NetflowAlarmScopeType.SUBNET && treeNodeInfoSubnet.getUserObject() instanceof SubnetNode) {
                if (((SubnetNode) treeNodeInfoSubnet.getUserObject()).getId().equals(subnetOrSetId)) {
                    return treeNodeInfoSubnet;
                }
            }
            
            if (netflowAlarmScopeType == NetflowAlarmScopeType.SET && treeNodeInfoSubnet.getUserObject() instanceof SubnetSetNode) {
                if (((SubnetSetNode) treeNodeInfoSubnet.getUserObject()).getId().equals(subnetOrSetId)) {
                    return treeNodeInfoSubnet;
                }
            }

            if (treeNodeInfoSubnet.getChildren() != null && !treeNodeInfoSubnet.getChildren().isEmpty()) {
                TreeNodeInfo tni = findSubnetTreeNodeInfoById(treeNodeInfoSubnet, netflowAlarmScopeType,
                        subnetOrSetId);
                if (tni != null) {
                    return tni;
                }
            }
        }
        return null;
    }

    
    /**
     * Replaces any earlier listener; null turns notification off.
     */
    public void setJumpObjectSelectionCallback(JumpObjectSelectionCallback  jumpObjectSelectionCallback) {
        this.jumpObjectSelectionCallback = jumpObjectSelectionCallback;
    }
    
    
    /**
     * Assumes the visible stack entry is the traffic-pattern deck; it is used only when the view
     * is PATTERN_VIEW.
     */
    private CustomTree getVisibleTreeInPatternViewStackPanel() {
        CustomDeckPanel panel = (CustomDeckPanel) menu.getVisibleWidget();
        return (CustomTree) panel.getDisplayedWidget();
    }

    /**
     * Builds a new strategy for the grouping on the model's existing event bus.
     */
    private ExporterTreeModelStrategy groupBy(NetFlowTreeGrouping groupBy) {
        return ExporterTreeModelStrategy.instatiate(groupBy, model.getEventBus());
    }
    final TreeGrouping getSelectedGroupingType() {
        return treeGroupingWidget.getSelectedGrouping();
    }
    
    /**
     * Reads the selected node of the tree behind the clicked widget, updates the view and details
     * from it, reports the pattern deck tab to the bridge when the widget is the deck, then
     * re-activates the visible trees once the animation completes.
     */
    private void handleStackMenuSelection(Widget clickedWidget) {
        Object obj = null;
        if (clickedWidget instanceof CustomTree) {
            // Each branch assumes the tree has a selection; a tree with nothing selected would
            // fail here.
            obj = ((CustomTree) clickedWidget).getSelected().getUserObject();
        }	
        else if (clickedWidget instanceof CustomDeckPanel) {
            CustomDeckPanel deckPanel = (CustomDeckPanel) clickedWidget;
			obj = ((CustomTree) deckPanel.getDisplayedWidget()).getSelected().getUserObject();
        } else if (clickedWidget instanceof TreeSearchPanel) {
        	obj =  ((TreeSearchPanel) clickedWidget).getMyTree().getSelected().getUserObject();
        } else {
        	// Any other widget type is rejected with an exception.
        	throw new IllegalArgumentException("Widget has to be of type CustomTree or TreeSearchPanel");
        }
        if (obj instanceof CommonDisplayItem) {
            CommonDisplayItem cdi = (CommonDisplayItem) obj;
            viewSelection(cdi);
            setDetails(cdi);
        }
        if (clickedWidget instanceof CustomDeckPanel) {
        	String tab = "";
        	Boolean isFinalSet = false;
        	Boolean isTerminalSubnetNode = false;
        	
	        // Tab choice: the pattern root gives "subnetsTab", the set root "subnetSetsTab", a
	        // pattern with no subnet-set children "subnetsTab" and otherwise "subnetSetsTab".
	        if (obj instanceof AllPatternsNode) {
	        	tab = "subnetsTab";
	        }
	        if (obj instanceof AllSetsNode) {
	        	tab = "subnetSetsTab";
	        }
	        if (obj instanceof PatternNode) {
	        	PatternNode pattern = (PatternNode) obj;
	        	if (pattern.getSubnetSetChildren().size() == 0) {
	        		tab = "subnetsTab";
	        	} else {
	        		tab = "subnetSetsTab";
	        	}
	        }
	        // A set always gives "subnetSetsTab", and a set with no subnet-set children is
	        // reported as final.
	        if (obj instanceof SubnetSetNode) {
	        	SubnetSetNode set = (SubnetSetNode) obj;
	        	tab = "subnetSetsTab";
	        	
	        	if (set.getSubnetSetChildren().size() == 0) {
	        		isFinalSet = true;
	        	} else {
	        		isFinalSet = false;
	        	}
	        }
	        // A subnet owned by a set gives "subnetSetsTab", any other subnet "subnetsTab"; a
	        // subnet with no children is reported as terminal.
	        if (obj instanceof SubnetNode) {
	        	SubnetNode subnet = (SubnetNode) obj;
	        	if (subnet.getOwner() instanceof SubnetSetNode) {
	        		tab = "subnetSetsTab";
	        	} else {
	        		tab = "subnetsTab";
	        	}
	        	if (subnet.getChildren().size() == 0) {
	        		isTerminalSubnetNode = true;
	        	}
	        }
	        // The tab is stored and sent only when one of the cases above set it; other node types
	        // leave the previous tab in place.
	        if (tab != "") {
		        PatternsTabResolver.getInstance().setTab(tab);
		        ReactGwtCommunicationAdapter.patternsDeckTabChangedHandler(tab, isFinalSet, isTerminalSubnetNode);
	        }
        }
        animate(ANIMATION_DURATION, new Layout.AnimationCallback() {
            @Override
            public void onLayout(Layer layer, double progress) {
                // nothing to animate
            }

            @Override
            public void onAnimationComplete() {
                refreshView();
            }
        });
    }

    /**
     * Schedules reselecting a node after the next exporter tree refresh, using the tag or flat
     * variant by grouping; any other grouping schedules nothing.
     */
    public void selectNodeInTreeAfterRefresh(TreeNodeInfo nodeToSelect) {
        if (getSelectedGroupingType() == NetFlowTreeGrouping.TAG) {
            selectNodeInTagTreeAfterRefresh(nodeToSelect);
        } else if (getSelectedGroupingType() == NetFlowTreeGrouping.NONE){
            selectNodeInNoneTreeAfterRefresh(nodeToSelect);
        }
    }

    /**
     * Under TAG grouping the node is looked up again by id after the refresh, from the root,
     * instead of reusing the old TreeNodeInfo; interfaces are found through their owning exporter
     * and SNMP index.
     */
    public void selectNodeInTagTreeAfterRefresh(final TreeNodeInfo nodeToSelect) {
        // Stops onRefreshComplete from selecting the first root child while this reselection is
        // pending.
        shouldSelectRootAfterRefresh = true;
        @SuppressWarnings("unused")
		OneTimeTreeCompleteHandler refreshCompleteHandler = new OneTimeTreeCompleteHandler(exporterTree) {
            @Override
            public void doOnRefresh() {
                NodeSelectionCompleteHandler nodeSelectionCompleteHandler = new NodeSelectionCompleteHandler() {
                    @Override
                    public void onSelection(TreeNodeInfo selectedNode) {
                        bringToView(selectedNode);
                        shouldSelectRootAfterRefresh = false;
                    }
                };
                Object nodeUserObject = nodeToSelect.getUserObject();
                if (nodeUserObject instanceof ExporterNode) {
                    findExporterInTagTree(((ExporterNode)nodeUserObject).getId(),
                     nodeSelectionCompleteHandler, getRootNode());
                } else if (nodeUserObject instanceof InterfaceNode) {
                    InterfaceNode interfaceNode = (InterfaceNode) nodeUserObject;
                    ExporterNode parentOfInterfaceNode = interfaceNode.getOwner();
                    findInterfaceInTagTree(parentOfInterfaceNode.getId(),
                            interfaceNode.getSnmpIndex(), nodeSelectionCompleteHandler,true);
                    
                    // The SNMP index is sent to the bridge when the search starts, not when it
                    // completes.
                    ReactGwtBridge.sendInterfaceSNMP(String.valueOf(interfaceNode.getSnmpIndex()));
                }
            }
        };
    }

   /**
    * Under NONE grouping the given node object is scrolled to directly after the refresh, and the
    * pending flag is cleared.
    */
   public void selectNodeInNoneTreeAfterRefresh(final TreeNodeInfo nodeToSelect) {
    	shouldSelectRootAfterRefresh = true;
        @SuppressWarnings("unused")
		OneTimeTreeCompleteHandler refreshCompleteHandler = new OneTimeTreeCompleteHandler(exporterTree) {
            @Override
            public void doOnRefresh() {
            	bringToView(nodeToSelect);
            	shouldSelectRootAfterRefresh = false;
            }
        };
    }

	/**
	 * Scrolls horizontally by default.
	 */
	final void bringToView(TreeNodeInfo treeNodeInfo) {
		bringToView(treeNodeInfo, true);
	}

	/**
	 * Works only on the exporter tree: expands the path to the node and scrolls it into view.
	 */
	final void bringToView(TreeNodeInfo treeNodeInfo, boolean scrollHorizontal) {
		exporterTree.expandToNode(treeNodeInfo);
		exporterTree.scrollIntoView(treeNodeInfo, scrollHorizontal);
	}

	private List<TreeNodeInfo> getRootChildren() {
		return exporterTree.getTreeModel().getRootInfo().getChildren();
	}

	/**
	 * The first child of the exporter tree root, which the flat layout uses as the All exporters
	 * node; throws when the root has no children.
	 */
	final TreeNodeInfo getRootNode() {
		return getRootChildren().get(0);
	}
    
	/**
	 * Parses a decimal long and returns 0 for null or non-numeric text; for example "42" gives 42
	 * and "abc" gives 0.
	 */
	final Long getLongValue(String longString) {
	    try {
			return Long.parseLong(longString);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}
    
	/**
	 * Searches the users of every domain under the All users node that is already loaded; users in
	 * unloaded domains are not found and null is returned.
	 */
	final TreeNodeInfo findUserInTreeById(final Long userId) {
        TreeNodeInfo root = this.endUsersTree.getTreeModel().getRootInfo().getChildren().get(0);
        for(TreeNodeInfo node : root.getChildren()){
            List<TreeNodeInfo> childrens = node.getChildren();
            Object item = node.getUserObject();
            if (item instanceof UserDomainNode) {
                TreeNodeInfo result = this.getUserById(userId, childrens);
                if(result != null){
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first UserNameNode in the list whose user id equals userId, skipping children of
     * other types; null when none matches.
     */
    public TreeNodeInfo getUserById(Long userId, List<TreeNodeInfo> childrens)
    {
        for (TreeNodeInfo child : childrens) {
            if(child.getUserObject() instanceof UserNameNode){
                UserNameNode userNode = (UserNameNode) child.getUserObject();
                if (userNode.getUserId().equals(userId)){
                    return child;
                }
            }
        }
        return null;
    }
    
    public void provideFlowModule(FlowModule module) {
        this.module = module;
    }
    
    /**
     * Listener for jump-driven selections; invokeJumpObjectSelectionCallback calls it before the
     * target node is selected.
     */
    public interface JumpObjectSelectionCallback {
        // called when a node is selected by jumping to it from another module
        void onObjectSelected();
    }


}
