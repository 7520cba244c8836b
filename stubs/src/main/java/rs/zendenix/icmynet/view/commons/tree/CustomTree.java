package rs.zendenix.icmynet.view.commons.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;

import rs.zendenix.icmynet.view.commons.menu.item.ContextMenuItem;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModelHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.event.TreeNodeClickEvent;

/**
 * Stand-in for the host platform's tree widget over a TreeModel. A node's children are loaded when
 * it is opened for the first time; refresh loads the top nodes again, keeping the open nodes and
 * the selection by their keys. Loads and refreshes are reported to the tree complete handlers, a
 * load once the model has handled its answer.
 * Clicking a node selects it; right-clicking shows its context menu.
 */
public class CustomTree extends Composite implements RequiresActivate {

	public interface TreeCompleteHandler {
		void onRefreshComplete();

		void onLoadComplete();
	}

	/** The invisible root's view in the tree: opens and closes the top nodes. */
	public class RootTreeNode {
		public void setChildOpen(int index, boolean open) {
			tree.getItem(index).setState(open, true);
		}
	}

	private final Tree tree = new Tree();
	private final TreeModel model;
	private EventBus eventBus;
	private final Map<TreeNodeInfo, TreeItem> items = new HashMap<TreeNodeInfo, TreeItem>();
	private final Set<TreeNodeInfo> loaded = new HashSet<TreeNodeInfo>();
	private final List<TreeCompleteHandler> completeHandlers = new ArrayList<TreeCompleteHandler>();
	private TreeCompleteHandler mainCompleteHandler;
	private int refreshing;
	private Object selectedKey;
	private Set<Object> openKeys = new HashSet<Object>();

	/** An empty tree of fixed nodes, filled with refresh(TreeNodeInfo). */
	public CustomTree() {
		this(new ArrayList<TreeNodeInfo>());
	}

	/** A tree of fixed top nodes whose children are given. */
	public CustomTree(List<TreeNodeInfo> topNodes) {
		this(new FixedTreeModel(topNodes));
	}

	public CustomTree(TreeModel model) {
		this.model = model;
		this.eventBus = model.getEventBus();
		ScrollPanel scroll = new ScrollPanel(tree);
		initWidget(scroll);
		setStyleName("customTree");
		tree.addOpenHandler(new OpenHandler<TreeItem>() {
			@Override
			public void onOpen(OpenEvent<TreeItem> event) {
				TreeNodeInfo node = (TreeNodeInfo) event.getTarget().getUserObject();
				if (!node.isLeaf() && !loaded.contains(node)) {
					load(node, node.getParent() == CustomTree.this.model.getRootInfo());
				}
			}
		});
		tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			@Override
			public void onSelection(SelectionEvent<TreeItem> event) {
				TreeNodeInfo node = (TreeNodeInfo) event.getSelectedItem().getUserObject();
				if (node != null) {
					setSelected(node);
					eventBus.fireEvent(new TreeNodeClickEvent(node));
				}
			}
		});
		model.addRefreshCommand(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				refresh();
			}
		});
		render();
	}

	public TreeModel getTreeModel() {
		return model;
	}

	public RootTreeNode getRootTreeNode() {
		return new RootTreeNode();
	}

	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public <H extends EventHandler> HandlerRegistration addTreeHandler(GwtEvent.Type<H> type, H handler) {
		return model.getEventBus().addHandler(type, handler);
	}

	public void addTreeCompleteHandler(TreeCompleteHandler handler) {
		completeHandlers.add(handler);
	}

	public void setTreeCompleteHandler(TreeCompleteHandler handler) {
		mainCompleteHandler = handler;
	}

	public void removeTreeCompleteHandler(TreeCompleteHandler handler) {
		completeHandlers.remove(handler);
	}

	public TreeNodeInfo getSelected() {
		if (model.getSelectionModel() instanceof SingleSelectionModel) {
			return ((SingleSelectionModel<TreeNodeInfo>) model.getSelectionModel()).getSelectedObject();
		}
		Set<TreeNodeInfo> selected = model.getSelectionModel().getSelectedSet();
		return selected.isEmpty() ? null : selected.iterator().next();
	}

	public void setSelected(TreeNodeInfo node) {
		if (node == null) {
			model.getSelectionModel().clear();
			tree.setSelectedItem(null, false);
			return;
		}
		model.getSelectionModel().setSelected(node, true);
		TreeItem item = items.get(node);
		if (item != null) {
			tree.setSelectedItem(item, false);
		}
	}

	/** Closes every open node. */
	public void collapseTree() {
		for (TreeItem item : items.values()) {
			item.setState(false, false);
		}
	}

	/** Tells the selection listeners again about the selected node. */
	public void fireDashboardEvent() {
		SelectionChangeEvent.fire(model.getSelectionModel());
	}

	/** Opens the node and every node above it, loading what is not loaded yet. */
	public void expandToNode(TreeNodeInfo node) {
		List<TreeNodeInfo> path = new ArrayList<TreeNodeInfo>();
		for (TreeNodeInfo n = node; n != null && n != model.getRootInfo(); n = n.getParent()) {
			path.add(0, n);
		}
		for (TreeNodeInfo n : path) {
			TreeItem item = items.get(n);
			if (item != null && !n.isLeaf()) {
				if (!item.getState()) {
					item.setState(true, true);
				} else if (!loaded.contains(n)) {
					load(n, false);
				}
			}
		}
	}

	public void scrollIntoView(TreeNodeInfo node) {
		scrollIntoView(node, true);
	}

	public void scrollIntoView(TreeNodeInfo node, boolean horizontal) {
		TreeItem item = node == null ? null : items.get(node);
		if (item != null) {
			item.getElement().scrollIntoView();
		}
	}

	/** Loads the tree the first time it is shown. */
	@Override
	public void activate() {
		if (loaded.isEmpty() && !model.isLoading()) {
			refresh();
		}
	}

	/** Loads the children of every top node again. */
	public void refresh() {
		rememberState();
		List<TreeNodeInfo> tops = new ArrayList<TreeNodeInfo>();
		for (TreeNodeInfo top : model.getRootInfo().getChildren()) {
			if (!top.isLeaf()) {
				tops.add(top);
			}
		}
		refreshing += tops.size();
		for (TreeNodeInfo top : tops) {
			load(top, true);
		}
		if (tops.isEmpty()) {
			refreshDone();
		}
	}

	/** Shows the given node, with its children, as the only top node. */
	public void refresh(TreeNodeInfo top) {
		rememberState();
		model.getRootInfo().setChildren(new ArrayList<TreeNodeInfo>());
		model.getRootInfo().addChild(top);
		loaded.clear();
		render();
		refreshDone();
	}

	/** Draws the nodes again from what the model holds, without loading. */
	public void refreshView() {
		rememberState();
		render();
		restoreState();
	}

	private void rememberState() {
		TreeNodeInfo selected = getSelected();
		selectedKey = selected == null ? null : selected.getKey();
		openKeys = new HashSet<Object>();
		for (Map.Entry<TreeNodeInfo, TreeItem> entry : items.entrySet()) {
			if (entry.getValue().getState()) {
				openKeys.add(entry.getKey().getKey());
			}
		}
	}

	private void restoreState() {
		for (TreeNodeInfo node : new ArrayList<TreeNodeInfo>(items.keySet())) {
			if (openKeys.contains(node.getKey()) && !node.isLeaf()) {
				items.get(node).setState(true, !loaded.contains(node));
			}
		}
		TreeNodeInfo selected = getSelected();
		if (selected != null && !items.containsKey(selected)) {
			TreeNodeInfo same = find(model.getRootInfo(), selectedKey);
			setSelected(same);
		} else if (selected != null) {
			tree.setSelectedItem(items.get(selected), false);
		}
	}

	private TreeNodeInfo find(TreeNodeInfo parent, Object key) {
		if (key == null) {
			return null;
		}
		for (TreeNodeInfo child : parent.getChildren()) {
			if (key.equals(child.getKey())) {
				return child;
			}
			TreeNodeInfo found = find(child, key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void load(final TreeNodeInfo node, final boolean asRefresh) {
		if (asRefresh && refreshing == 0) {
			rememberState();
			refreshing++;
		}
		List<TreeNodeInfo> old = asRefresh ? new ArrayList<TreeNodeInfo>(node.getChildren()) : null;
		model.load(node, old, new TreeModelHandler() {
			@Override
			public void onResponse(TreeNodeInfo parent, List<TreeNodeInfo> children) {
				parent.setChildren(new ArrayList<TreeNodeInfo>(children));
				loaded.add(parent);
				renderChildren(parent);
				if (parent == node) {
					// the complete handlers are told once the model has handled its own response
					Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
						@Override
						public void execute() {
							loadDone(asRefresh);
						}
					});
				}
			}

			@Override
			public void onCancel() {
				loaded.add(node);
				renderChildren(node);
				loadDone(asRefresh);
			}

			@Override
			public void onFailure(TreeNodeInfo failed) {
				loadDone(asRefresh);
			}
		});
	}

	private void loadDone(boolean asRefresh) {
		for (TreeCompleteHandler handler : handlers()) {
			handler.onLoadComplete();
		}
		if (asRefresh && --refreshing == 0) {
			restoreState();
			refreshDone();
		}
	}

	private void refreshDone() {
		for (TreeCompleteHandler handler : handlers()) {
			handler.onRefreshComplete();
		}
	}

	private List<TreeCompleteHandler> handlers() {
		List<TreeCompleteHandler> all = new ArrayList<TreeCompleteHandler>();
		if (mainCompleteHandler != null) {
			all.add(mainCompleteHandler);
		}
		all.addAll(completeHandlers);
		return all;
	}

	private void render() {
		tree.clear();
		items.clear();
		for (TreeNodeInfo top : model.getRootInfo().getChildren()) {
			tree.addItem(createItem(top));
		}
	}

	private void renderChildren(TreeNodeInfo node) {
		TreeItem item = items.get(node);
		if (item == null) {
			return;
		}
		boolean open = item.getState();
		item.setWidget(createLabel(node));
		item.removeItems();
		addChildItems(node, item);
		item.setState(open, false);
	}

	private TreeItem createItem(TreeNodeInfo node) {
		TreeItem item = new TreeItem(createLabel(node));
		item.setUserObject(node);
		items.put(node, item);
		addChildItems(node, item);
		return item;
	}

	/** The node's children; a leaf's only when it was given some. */
	private void addChildItems(TreeNodeInfo node, TreeItem item) {
		if (node.isLeaf() && node.getChildren().isEmpty()) {
			return;
		}
		if (!node.getChildren().isEmpty()) {
			loaded.add(node);
			for (TreeNodeInfo child : node.getChildren()) {
				item.addItem(createItem(child));
			}
		} else if (!loaded.contains(node)) {
			// shows the open control until the children are loaded
			TreeItem pending = new TreeItem();
			pending.setText("...");
			item.addItem(pending);
		}
	}

	private FlowPanel createLabel(final TreeNodeInfo node) {
		FlowPanel label = new FlowPanel();
		label.setStyleName("treeNode");
		if (node.getImage() != null) {
			label.add(new Image(node.getImage()));
		}
		InlineLabel text = new InlineLabel(node.getText());
		text.setStyleName("treeNodeText");
		label.add(text);
		if (node.getTooltip() != null) {
			label.setTitle(node.getTooltip());
		}
		label.addDomHandler(new ContextMenuHandler() {
			@Override
			public void onContextMenu(ContextMenuEvent event) {
				event.preventDefault();
				event.stopPropagation();
				showContextMenu(node, event.getNativeEvent().getClientX(), event.getNativeEvent().getClientY());
			}
		}, ContextMenuEvent.getType());
		return label;
	}

	private void showContextMenu(TreeNodeInfo node, int x, int y) {
		if (node.getContextMenuCommands().isEmpty()) {
			return;
		}
		final PopupPanel popup = new PopupPanel(true);
		MenuBar menu = new MenuBar(true);
		menu.setStyleName("contextMenu");
		for (final ContextMenuItem item : node.getContextMenuCommands()) {
			menu.addItem(item.getTitle(), new com.google.gwt.user.client.Command() {
				@Override
				public void execute() {
					popup.hide();
					item.getCommand().execute();
				}
			});
		}
		popup.setWidget(menu);
		popup.setPopupPosition(x, y);
		popup.show();
	}

	/** A model of fixed nodes: a node's children are the ones it was given. */
	private static class FixedTreeModel extends TreeModel {

		FixedTreeModel(List<TreeNodeInfo> topNodes) {
			super(null);
			for (TreeNodeInfo top : topNodes) {
				getRootInfo().addChild(top);
			}
		}

		@Override
		public void loadChildInfos(TreeNodeInfo node, TreeModelHandler handler) {
			handler.onResponse(node, new ArrayList<TreeNodeInfo>(node.getChildren()));
		}
	}
}
