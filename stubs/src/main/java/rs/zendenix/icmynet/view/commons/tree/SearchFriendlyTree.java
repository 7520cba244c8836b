package rs.zendenix.icmynet.view.commons.tree;

import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.panel.search.SearchDataProvider;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * Stand-in for the host platform's tree that a search panel shows: it holds the provider that
 * searches it, and knows the panel that wraps it.
 */
public class SearchFriendlyTree extends CustomTree {

	private SearchDataProvider<TreeNodeInfo, String> searchProvider;
	private Widget panel;

	public SearchFriendlyTree(TreeModel model) {
		super(model);
	}

	public SearchDataProvider<TreeNodeInfo, String> getSearchProvider() {
		return searchProvider;
	}

	public void setSearchProvider(SearchDataProvider<TreeNodeInfo, String> searchProvider) {
		this.searchProvider = searchProvider;
	}

	/** The search panel that shows this tree (the tree itself while it has none). */
	public Widget getPanel() {
		return panel != null ? panel : this;
	}

	public void setPanel(Widget panel) {
		this.panel = panel;
	}
}
