/*
 * Filters the exporters directly under the first root child of the tree. The term is matched
 * case-insensitively against each exporter's name or its display address. Matches are keyed by
 * display text and passed to the callback in tree order.
 */
package rs.zendenix.icmynet.flow.client.ui.search;

import java.util.LinkedHashMap;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.view.commons.panel.search.SearchDataProvider;
import rs.zendenix.icmynet.view.commons.tree.SearchFriendlyTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * ExporterSearchProvider provides {@link ExporterNode} on search results by given search term.
 */
public class ExporterSearchProvider extends SearchDataProvider<TreeNodeInfo, String> {

    private NetFlowTreeImageBundle bundle = NetFlowTreeImageBundle.instance;

    public ExporterSearchProvider(SearchFriendlyTree searchFriendlyTree) {
        super(searchFriendlyTree);
    }

    @Override
    public void doSearch(String searchFor, SearchCompleteHandler<TreeNodeInfo, String> callback) {
        Map<String, TreeNodeInfo> result = new LinkedHashMap<>();
        searchFor = searchFor.toLowerCase();
        TreeNodeInfo root = searchFriendlyTree.getTreeModel().getRootInfo();
        root = root.getChildren().get(0); // GROUP["All Devices"]
        for (TreeNodeInfo node : root.getChildren()) {
            // Childless exporter nodes are expanded. Matching reads only the node's own user
            // object, so this expansion does not change which exporters match.
            if (node.getChildren().isEmpty()) {
                searchFriendlyTree.expandToNode(node);
            }
            Object item = node.getUserObject();
            if (item instanceof ExporterNode) {
                ExporterNode exporterNode = (ExporterNode) item;
                // An empty term matches nothing. The address is compared through toString, so
                // "10.0.0" matches part of the address text.
                if (!searchFor.isEmpty() && (exporterNode.getExporterName().toLowerCase().contains(searchFor) ||
                        exporterNode.getDisplayAddress().toString().toLowerCase().contains(searchFor))) {
                    // Exporters with the same display text share one entry, and the later node
                    // replaces the earlier one.
                    result.put(exporterNode.getDisplayText(), node);
                }
            }
        }

        callback.onComplete(result);
    }

    public String getPlaceholder() {
        return FlowMessages.instance.menuPanelSearchExporters();
    }

    public String getResultImageSafeUri() {
        return bundle.exporter().getSafeUri().asString();
    }
}
