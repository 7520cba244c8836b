package rs.zendenix.icmynet.view.commons.panel.search;

import java.util.Map;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.panel.search.controller.ItemSelectionController;
import rs.zendenix.icmynet.view.commons.panel.search.controller.SearchKeyboardController;
import rs.zendenix.icmynet.view.commons.tree.SearchFriendlyTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.grouping.TreeGroupingWidget;

/**
 * Stand-in for the host platform's tree with a search box above it: while a search has results
 * they are shown in place of the tree. The content is the tree or a grouping widget around it.
 */
public class TreeSearchPanel extends ResizeComposite {

	private final SearchFriendlyTree tree;
	private final SearchWidget searchWidget;
	private final DeckLayoutPanel deck = new DeckLayoutPanel();
	private boolean treeSyncEnabled = true;

	public TreeSearchPanel(Widget content, SearchKeyboardController keyboardController,
			final ItemSelectionController itemSelectionController) {
		tree = content instanceof TreeGroupingWidget ? ((TreeGroupingWidget) content).getTree() : (SearchFriendlyTree) content;
		tree.setPanel(this);
		searchWidget = new SearchWidget(new SearchWidget.SearchDataProviderSource() {
			@Override
			public SearchDataProvider<TreeNodeInfo, String> getSearchProvider() {
				return tree.getSearchProvider();
			}
		}, keyboardController, itemSelectionController, new SearchWidget.SearchListener() {
			@Override
			public void onResults(Map<String, TreeNodeInfo> results) {
				deck.showWidget(results == null ? 0 : 1);
			}

			@Override
			public void onResultClicked(ResultInfo resultInfo) {
				if (treeSyncEnabled) {
					tree.setSelected(resultInfo.getNode());
				}
			}
		});
		deck.add(content);
		deck.add(new ScrollPanel(searchWidget.getResults()));
		deck.showWidget(0);
		DockLayoutPanel panel = new DockLayoutPanel(Unit.PX);
		panel.addNorth(searchWidget, 28);
		panel.add(deck);
		initWidget(panel);
	}

	public SearchFriendlyTree getMyTree() {
		return tree;
	}

	public SearchWidget getSearchWidget() {
		return searchWidget;
	}

	public void setTreeSyncEnabled(boolean treeSyncEnabled) {
		this.treeSyncEnabled = treeSyncEnabled;
	}

	/** Shows the tree again in place of search results. */
	public void showDefaultWidget() {
		searchWidget.clear();
		deck.showWidget(0);
	}
}
