package rs.zendenix.icmynet.flow.client.ui.search;

import java.util.LinkedHashMap;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.view.commons.panel.search.SearchDataProvider;
import rs.zendenix.icmynet.view.commons.tree.SearchFriendlyTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * EndUserSearchProvider provides {@link UserNameNode} on search results by given search term.
 */
public class EndUserSearchProvider extends SearchDataProvider<TreeNodeInfo, String> {

    private NetFlowTreeImageBundle bundle = NetFlowTreeImageBundle.instance;

    public EndUserSearchProvider(SearchFriendlyTree searchFriendlyTree) {
        super(searchFriendlyTree);
    }

    @Override
    public void doSearch(String searchFor, SearchCompleteHandler<TreeNodeInfo, String> callback) {
        Map<String, TreeNodeInfo> result = new LinkedHashMap<>();
        searchFor = searchFor.toLowerCase();
        TreeNodeInfo root = searchFriendlyTree.getTreeModel().getRootInfo();
        // Only the first child of the root is searched. A root with no children throws
        // IndexOutOfBoundsException here.
        root = root.getChildren().get(0); // GROUP["All Devices"]
        for (TreeNodeInfo node : root.getChildren()) {
            // A domain with no loaded children is expanded. The loop reads its children right
            // after this call, so those users are found only if expandToNode loads them before it
            // returns.
            if (node.getChildren().isEmpty()) {
                searchFriendlyTree.expandToNode(node);
            }
            Object item = node.getUserObject();
            if (item instanceof UserDomainNode) {
                UserDomainNode domainNode = (UserDomainNode) item;
                for (TreeNodeInfo child : node.getChildren()) {
                    if (child.getUserObject() instanceof UserNameNode) {
                        UserNameNode userNode = (UserNameNode) child.getUserObject();
                        // An empty term matches nothing, so clearing the box yields an empty map
                        // instead of every user.
                        if (!searchFor.isEmpty() && userNode.getUsername().toLowerCase().contains(searchFor)) {
                            // The literal "\\" is a single backslash, giving keys such as
                            // "CORP\jdoe".
                            result.put(domainNode.getDisplayText() + "\\" + userNode.getUsername(), child);
                        }
                    }
                }
            }
        }

        callback.onComplete(result);
    }

    public String getPlaceholder() {
        return FlowMessages.instance.menuPanelSearchUsers();
    }

    public String getResultImageSafeUri() {
        return bundle.userIcon().getSafeUri().asString();
    }
}
