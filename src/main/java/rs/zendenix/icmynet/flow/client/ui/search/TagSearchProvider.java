/*
 * Asks the server for exporters matching a term, sent lowercased under the "netflow" session. Each
 * returned exporter becomes a newly built tree node from ExporterTreeNodeInfoFactory; nodes
 * already in the tree are not searched. Results reach the callback asynchronously from the service
 * response's onComplete. They are sorted in the exporters' natural order and keyed by display
 * text.
 */
package rs.zendenix.icmynet.flow.client.ui.search;

import com.google.gwt.event.shared.EventBus;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetSearchResultsCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetSearchResultsResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.flow.client.ui.tree.strategy.ExporterTreeNodeInfoFactory;
import rs.zendenix.icmynet.view.commons.panel.search.SearchDataProvider;
import rs.zendenix.icmynet.view.commons.tree.SearchFriendlyTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * TagSearchProvider provides {@link ExporterNode} on search results by given search term.
 */
public class TagSearchProvider extends SearchDataProvider<TreeNodeInfo, String> {

    private NetFlowTreeImageBundle bundle = NetFlowTreeImageBundle.instance;

    public TagSearchProvider(SearchFriendlyTree searchFriendlyTree) {
        super(searchFriendlyTree);
    }

    @Override
    public void doSearch(String searchFor, SearchCompleteHandler<TreeNodeInfo, String> callback) {
        final Map<String, TreeNodeInfo> searchResultNodes = new LinkedHashMap<>();

        // A null or empty term skips the server call and completes at once with an empty map, so
        // the callback runs in both branches.
        if (searchFor != null && !searchFor.isEmpty()) {
            searchFor = searchFor.toLowerCase();

            GetSearchResultsCommand cmd = new GetSearchResultsCommand(Framework.getSession("netflow"));
            cmd.setSearchFor(searchFor);
            // The map is filled in onResponse but handed over only in onComplete, so the callback
            // sees it only when the framework calls onComplete.
            Framework.execute(cmd, new ServiceResponse<GetSearchResultsResponse>() {
                @Override
                public void onResponse(GetSearchResultsResponse result) {
                    ExporterTreeNodeInfoFactory exporterFactory = new ExporterTreeNodeInfoFactory();
                    List<ExporterNode> exporterNodes = result.getExporters();
                    // A null exporter list leaves the map empty instead of failing.
                    if (exporterNodes != null) {
                        // Sorting reorders the list returned by getExporters in place. The
                        // LinkedHashMap then keeps that sorted order for display.
                        Collections.sort(exporterNodes); // sort natural order
                        for (ExporterNode exporterNode : exporterNodes) {
                            EventBus eventBus = searchFriendlyTree.getTreeModel().getEventBus();
                            // Each node is built with the tree model's event bus, which wires it
                            // to the same bus as the tree.
                            TreeNodeInfo tni = exporterFactory.from(exporterNode, eventBus);
                            String name = exporterNode.getDisplayText();
                            searchResultNodes.put(name, tni);
                        }
                    }
                }

                public void onComplete() {
                    callback.onComplete(searchResultNodes);
                }
            });
        } else {
            callback.onComplete(searchResultNodes);
        }
    }

    public String getPlaceholder() {
        return FlowMessages.instance.menuPanelSearchExporters();
    }

    public String getResultImageSafeUri() {
        return bundle.exporter().getSafeUri().asString();
    }
}
