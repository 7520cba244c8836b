package rs.zendenix.icmynet.view.commons.tree.selector;

import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * Stand-in for the host platform's search of a tree node by ids: from a start node it asks the
 * lookup strategy for the next node down until there is none, loading children when the strategy
 * asks for it, then selects the node reached and tells the handler.
 */
public class TreeNodeSelector {

	public interface NodeSelectionCompleteHandler {
		void onSelection(TreeNodeInfo selectedNode);
	}

	private final CustomTree tree;
	private Long deviceId;
	private LookupStrategy strategy;
	private NodeSelectionCompleteHandler handler;
	private TreeNodeInfo current;
	private boolean waitToLoad;

	public TreeNodeSelector(CustomTree tree) {
		this.tree = tree;
	}

	public TreeNodeSelector withDeviceId(Long deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	/** The subdevice itself is found by the lookup strategy (for example by its SNMP index). */
	public TreeNodeSelector withDeviceSubdeviceId(Long deviceId, Long subdeviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public TreeNodeSelector withLookupStrategy(LookupStrategy strategy) {
		this.strategy = strategy;
		strategy.setSelector(this);
		return this;
	}

	public TreeNodeSelector with(NodeSelectionCompleteHandler handler) {
		this.handler = handler;
		return this;
	}

	public TreeNodeSelector withTagName(String tagName) {
		strategy.setTagName(tagName);
		return this;
	}

	public void setWaitToLoad(boolean waitToLoad) {
		this.waitToLoad = waitToLoad;
	}

	public void attemptNodeSelection(TreeNodeInfo start) {
		current = start;
		performSelection();
	}

	/** Walks down from the node reached so far. */
	public void performSelection() {
		final LookupStrategy walking = strategy;
		final NodeSelectionCompleteHandler notify = handler;
		while (true) {
			final boolean[] loading = new boolean[1];
			waitToLoad = false;
			TreeNodeInfo next = walking.lookup(current, deviceId, new AsyncLoaderCallback() {
				@Override
				public void onModelLoading(final TreeNodeInfo node) {
					loading[0] = true;
					tree.addTreeCompleteHandler(new CustomTree.TreeCompleteHandler() {
						@Override
						public void onLoadComplete() {
							if (!tree.getTreeModel().isLoading()) {
								tree.removeTreeCompleteHandler(this);
								strategy = walking;
								handler = notify;
								performSelection();
							}
						}

						@Override
						public void onRefreshComplete() {
						}
					});
					tree.expandToNode(node);
				}
			});
			if (next != null) {
				current = next;
			} else if (loading[0] || waitToLoad) {
				return;
			} else {
				tree.setSelected(current);
				if (notify != null) {
					notify.onSelection(current);
				}
				return;
			}
		}
	}
}
