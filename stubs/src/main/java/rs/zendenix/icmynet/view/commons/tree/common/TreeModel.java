package rs.zendenix.icmynet.view.commons.tree.common;

import java.util.List;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SetSelectionModel;
import com.google.gwt.view.client.SingleSelectionModel;

/**
 * Stand-in for the host platform's data behind a tree: an invisible root whose children are the
 * tree's top nodes, the loading of a node's children (loadChildInfos, by the subclass), the
 * selection, and a bus for the events that the nodes' context menus fire.
 */
public abstract class TreeModel {

	private final TreeNodeInfo rootInfo = new TreeNodeInfo(null, false, null);
	private final SetSelectionModel<TreeNodeInfo> selectionModel;
	protected final EventBus eventBus = new SimpleEventBus();
	private int loading;

	public TreeModel(TreeNodeInfo topNode) {
		this(topNode, false);
	}

	/** A multi-select model keeps a set of selected nodes, the other one node. */
	public TreeModel(TreeNodeInfo topNode, boolean multiSelect) {
		if (topNode != null) {
			rootInfo.addChild(topNode);
		}
		selectionModel = multiSelect ? new MultiSelectionModel<TreeNodeInfo>() : new SingleSelectionModel<TreeNodeInfo>();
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
