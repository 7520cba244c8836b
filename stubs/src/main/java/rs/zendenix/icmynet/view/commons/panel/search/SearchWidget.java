package rs.zendenix.icmynet.view.commons.panel.search;

import java.util.Map;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.TextBox;

import rs.zendenix.icmynet.view.commons.panel.search.controller.ItemSelectionController;
import rs.zendenix.icmynet.view.commons.panel.search.controller.SearchKeyboardController;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * Stand-in for the host platform's search box with its result list: the keyboard controller says
 * when to search, the provider finds the results, the selection controller handles clicks on them.
 */
public class SearchWidget extends Composite {

	public interface SearchListener {
		/** Called with null when the search box was emptied. */
		void onResults(Map<String, TreeNodeInfo> results);

		void onResultClicked(ResultInfo resultInfo);
	}

	private final TextBox box = new TextBox();
	private final FlowPanel results = new FlowPanel();
	private SearchKeyboardController keyboardController;
	private ItemSelectionController itemSelectionController;
	private final SearchListener listener;

	public SearchWidget(final SearchDataProviderSource source, SearchKeyboardController keyboardController,
			ItemSelectionController itemSelectionController, final SearchListener listener) {
		this.keyboardController = keyboardController;
		this.itemSelectionController = itemSelectionController;
		this.listener = listener;
		box.setStyleName("searchBox");
		results.setStyleName("searchResults");
		box.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				final SearchDataProvider<TreeNodeInfo, String> provider = source.getSearchProvider();
				box.getElement().setAttribute("placeholder", provider.getPlaceholder());
				if (box.getValue().trim().isEmpty()) {
					listener.onResults(null);
				} else if (SearchWidget.this.keyboardController.startsSearch(event)) {
					provider.doSearch(box.getValue().trim(), new SearchDataProvider.SearchCompleteHandler<TreeNodeInfo, String>() {
						@Override
						public void onComplete(Map<String, TreeNodeInfo> found) {
							showResults(found, provider.getResultImageSafeUri());
							listener.onResults(found);
						}
					});
				}
			}
		});
		initWidget(box);
	}

	public FlowPanel getResults() {
		return results;
	}

	public void clear() {
		box.setValue("");
		results.clear();
	}

	public void setSearchKeyboardController(SearchKeyboardController keyboardController) {
		this.keyboardController = keyboardController;
	}

	public void setItemSelectionController(ItemSelectionController itemSelectionController) {
		this.itemSelectionController = itemSelectionController;
	}

	private void showResults(Map<String, TreeNodeInfo> found, String imageUri) {
		results.clear();
		for (Map.Entry<String, TreeNodeInfo> entry : found.entrySet()) {
			final ResultInfo info = new ResultInfo(entry.getKey(), entry.getValue());
			FlowPanel row = new FlowPanel();
			row.setStyleName("searchResult");
			row.add(new Image(imageUri));
			row.add(new InlineLabel(entry.getKey()));
			row.addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					listener.onResultClicked(info);
					itemSelectionController.onClick(info);
				}
			}, ClickEvent.getType());
			row.addDomHandler(new DoubleClickHandler() {
				@Override
				public void onDoubleClick(DoubleClickEvent event) {
					itemSelectionController.onDoubleClick(info);
				}
			}, DoubleClickEvent.getType());
			results.add(row);
		}
	}

	/** Where the search widget takes the current provider from. */
	public interface SearchDataProviderSource {
		SearchDataProvider<TreeNodeInfo, String> getSearchProvider();
	}
}
