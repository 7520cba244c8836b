package rs.zendenix.icmynet.view.commons.tree.common;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.ProvidesKey;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SetSelectionModel;
import com.google.gwt.view.client.SingleSelectionModel;

/**
 * Stand-in for the host platform's data behind a tree: an invisible root whose children are the
 * tree's top nodes, the loading of a node's children (loadChildInfos, by the subclass), the
 * selection, and a bus for the events that the nodes' context menus fire.
 */
public abstract class TreeModel {

	private final TreeNodeInfo rootInfo = new TreeNodeInfo((Object) null, false, null);
	private final SetSelectionModel<TreeNodeInfo> selectionModel;
	protected final EventBus eventBus = new SimpleEventBus();
	private int loading;
	private final List<Scheduler.ScheduledCommand> refreshCommands = new ArrayList<Scheduler.ScheduledCommand>();

	public TreeModel(TreeNodeInfo topNode) {
		this(topNode, false);
	}

	/** A multi-select model keeps a set of selected nodes, the other one node. */
	public TreeModel(TreeNodeInfo topNode, boolean multiSelect) {
		this(topNode, multiSelect, null);
	}

	/** Nodes whose keys are equal count as the same node in the selection. */
	public TreeModel(TreeNodeInfo topNode, boolean multiSelect, ProvidesKey<TreeNodeInfo> keyProvider) {
		if (topNode != null) {
			rootInfo.addChild(topNode);
		}
		selectionModel = multiSelect ? new MultiSelectionModel<TreeNodeInfo>(keyProvider) : new SingleSelectionModel<TreeNodeInfo>(keyProvider);
	}

	/** Loads the children of node and hands them to handler. */
	public abstract void loadChildInfos(TreeNodeInfo node, TreeModelHandler handler);

	/** Loads the children again when the tree refreshes; oldNodeChildren are the shown ones. */
	public void loadChildInfos(TreeNodeInfo node, List<TreeNodeInfo> oldNodeChildren, TreeModelHandler handler) {
		loadChildInfos(node, handler);
	}

	public TreeNodeInfo getRootInfo() {
		return rootInfo;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public boolean isLoading() {
		return loading > 0;
	}

	void loadStarted() {
		loading++;
	}

	void loadEnded() {
		loading--;
	}

	/** Forgets the loaded children of the top nodes. */
	public void clearChildren() {
		for (TreeNodeInfo top : rootInfo.getChildren()) {
			top.getChildren().clear();
		}
	}

	public SetSelectionModel<TreeNodeInfo> getSelectionModel() {
		return selectionModel;
	}

	/** What the trees showing the model do when it is refreshed. */
	public void addRefreshCommand(Scheduler.ScheduledCommand command) {
		refreshCommands.add(command);
	}

	/** Has the trees showing the model load its nodes again. */
	public void refresh() {
		for (Scheduler.ScheduledCommand command : refreshCommands) {
			command.execute();
		}
	}

	public void clearSelectedSet() {
		selectionModel.clear();
	}

	/** Selects the node alone, or nothing for null. */
	public void setSelected(TreeNodeInfo node) {
		selectionModel.clear();
		if (node != null) {
			selectionModel.setSelected(node, true);
		}
	}

	/** Selects the node or takes it out of the selection, with its loaded children when asked. */
	public void setSelected(TreeNodeInfo node, boolean selected, boolean withChildren) {
		selectionModel.setSelected(node, selected);
		if (withChildren) {
			for (TreeNodeInfo child : node.getChildren()) {
				selectionModel.setSelected(child, selected);
			}
		}
	}

	public HandlerRegistration addSelectionChangeHandler(SelectionChangeEvent.Handler handler) {
		return selectionModel.addSelectionChangeHandler(handler);
	}

	/**
	 * Runs loadChildInfos for the tree and counts it as loading until the handler hears of the
	 * node's children (or of nothing changed, or of a failure).
	 */
	public void load(final TreeNodeInfo node, List<TreeNodeInfo> oldNodeChildren, final TreeModelHandler handler) {
		loadStarted();
		TreeModelHandler counting = new TreeModelHandler() {
			private boolean done;

			private void finish() {
				if (!done) {
					done = true;
					loadEnded();
				}
			}

			@Override
			public void onResponse(TreeNodeInfo loaded, List<TreeNodeInfo> children) {
				if (loaded == node) {
					finish();
				}
				handler.onResponse(loaded, children);
			}

			@Override
			public void onCancel() {
				finish();
				handler.onCancel();
			}

			@Override
			public void onFailure(TreeNodeInfo failed) {
				finish();
				handler.onFailure(failed);
			}
		};
		if (oldNodeChildren == null) {
			loadChildInfos(node, counting);
		} else {
			loadChildInfos(node, oldNodeChildren, counting);
		}
	}
}
