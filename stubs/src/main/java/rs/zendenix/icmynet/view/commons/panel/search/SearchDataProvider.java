package rs.zendenix.icmynet.view.commons.panel.search;

import java.util.Map;

import rs.zendenix.icmynet.view.commons.tree.SearchFriendlyTree;

/**
 * Stand-in for the host platform's search over a tree: finds the results for a search term and
 * hands them, by their shown text, to a callback.
 */
public abstract class SearchDataProvider<T, S> {

	public interface SearchCompleteHandler<T, S> {
		void onComplete(Map<String, T> results);
	}

	protected final SearchFriendlyTree searchFriendlyTree;

	protected SearchDataProvider(SearchFriendlyTree searchFriendlyTree) {
		this.searchFriendlyTree = searchFriendlyTree;
	}

	public abstract void doSearch(S searchFor, SearchCompleteHandler<T, S> callback);

	/** The hint shown in the empty search box. */
	public abstract String getPlaceholder();

	/** The icon shown next to each result. */
	public abstract String getResultImageSafeUri();
}
