package rs.zendenix.icmynet.view.commons.tree.util;

import rs.zendenix.icmynet.view.commons.tree.CustomTree;

/**
 * Stand-in for the host platform's tree complete handler that registers itself on the tree and
 * acts once: doOnLoad runs after each load of the tree, doOnRefresh after the tree's next refresh,
 * after which it removes itself.
 */
public class OneTimeTreeCompleteHandler implements CustomTree.TreeCompleteHandler {

	private final CustomTree tree;

	public OneTimeTreeCompleteHandler(CustomTree tree) {
		this.tree = tree;
		tree.addTreeCompleteHandler(this);
	}

	@Override
	public void onLoadComplete() {
		doOnLoad();
	}

	@Override
	public void onRefreshComplete() {
		tree.removeTreeCompleteHandler(this);
		doOnRefresh();
	}

	public void doOnLoad() {
	}

	public void doOnRefresh() {
	}
}
