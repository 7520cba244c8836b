/*
 * Finds an exporter, and then one of its interfaces, in a tree grouped by tag, going down one
 * level per lookup call: from the all-exporters root to a tag or untagged node, from there to the
 * exporter with the given id, then to the interface with the stored SNMP index. Whenever a level's
 * children are not loaded yet, it asks the async callback to load them and returns null. The
 * exporter's tag list is fetched from the server once per instance; until it arrives, lookup
 * returns null, and the response makes the selector perform selection again.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.selector;

import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadExporterTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadExporterTagsResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.AsyncLoaderCallback;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class TagTreeLookupStrategy extends NetFlowTreeLookupStrategy {
    private List<String> tags;
    private boolean areTagsFetched = false;
    /**
     * Only the one-argument constructor sets this; after the default constructor it stays null, so
     * no interface matches and lookups below an exporter return null.
     */
    Integer snmpIndex;

    public TagTreeLookupStrategy() {
    }

    public TagTreeLookupStrategy(Integer snmpIndex) {
        this.snmpIndex = snmpIndex;
    }

    @Override
    public TreeNodeInfo lookup(TreeNodeInfo parent, Long id, AsyncLoaderCallback async) {
        Object userObject = parent.getUserObject();

        if (userObject instanceof AllExportersNode) {//ROOT
            // The first root call marks the selector as waiting and starts the tag fetch; later
            // calls reuse the cached tags, because nothing resets the flag.
            if (areTagsFetched == false) {
                getSelector().setWaitToLoad(true);
                fetchTags(id, async);
                return null;
            }
            else {
                List<TreeNodeInfo> children = parent.getChildren();
                if (children == null || children.isEmpty()) {
                    async.onModelLoading(parent);
                    return null;
                } else {
                    return findTagAndDeviceNode(parent, tags, id, async);
                }
            }
        } else if (userObject instanceof TagNode || userObject instanceof UntaggedNode) {
            // findExporterNode iterates children without a null check, so an empty or unloaded tag
            // node goes to the loader first.
            if (parent.getChildren() == null || parent.getChildren().isEmpty()) {
                async.onModelLoading(parent);
                return null;
            }
            return findExporterNode(parent, id, async);
        } else if (userObject instanceof ExporterNode) {
            return findInterfaceNode(parent, snmpIndex, async);
        } else {//InterfaceNodeInfo
            return null;
        }
    }

    private void fetchTags(final Long id, final AsyncLoaderCallback async) {
        LoadExporterTagsCommand cmd = new LoadExporterTagsCommand(Framework.getSession("netflow"));
        cmd.setExporterId(id);
        
        Framework.execute(cmd, new ServiceResponse<LoadExporterTagsResponse>() {
            @Override
            public void onResponse(LoadExporterTagsResponse result) {
                // A null tag list is kept as it is and later steers the search to the untagged
                // node; on failure the flag stays false, so a later root lookup fetches again.
                tags = result.getTags();
                areTagsFetched = true;
                getSelector().performSelection();
            }
            
            @Override
            public void onFailure(Throwable caught) {
                super.onFailure(caught);
            }
        });
    }

    /**
     * Picks the first child in tree order that fits. If the inherited tagName is set, only the tag
     * node with that name fits. Otherwise any tag node named in the exporter's tags fits: with
     * tags [core, edge] and children edge then core, edge is chosen. With null or empty tags, the
     * untagged node fits. Tag nodes are skipped whenever tags is null.
     */
    private TreeNodeInfo findTagAndDeviceNode(TreeNodeInfo parent, List<String> tags, Long idDevice, AsyncLoaderCallback async) {
        for (TreeNodeInfo tagNode : parent.getChildren()) {
            Object userObject = tagNode.getUserObject();

            if (userObject instanceof TagNode && tags != null) {
                if (tagName != null && !tagName.equals("")) {
                    if (((TagNode) userObject).getName().equals(tagName)) {
                        if (tagNode.getChildren() == null || tagNode.getChildren().isEmpty()) {
                            async.onModelLoading(tagNode);
                            return null;
                        } else {
                            return findExporterNode(tagNode, idDevice, async);
                        }
                    }
                } else {
                    if (tags.contains(((TagNode) userObject).getName())) {
                        if (tagNode.getChildren() == null || tagNode.getChildren().isEmpty()) {
                            async.onModelLoading(tagNode);
                            return null;
                        } else {
                            return findExporterNode(tagNode, idDevice, async);
                        }
                    }
                }
            } else if (userObject instanceof UntaggedNode && (tags == null || tags.isEmpty())) {
                if (tagNode.getChildren() == null || tagNode.getChildren().isEmpty()) {
                    async.onModelLoading(tagNode);
                    return null;
                } else {
                    return findExporterNode(tagNode, idDevice, async);
                }
            }
        }
        return null;
    }

    private TreeNodeInfo findExporterNode(TreeNodeInfo tag, Long idDevice, AsyncLoaderCallback async) {
        for (TreeNodeInfo exporter : tag.getChildren()) {
            // Each child of a tag node is cast to ExporterNode, and ids are compared with
            // Long.equals, so a null idDevice never matches.
            if (((ExporterNode) exporter.getUserObject()).getId().equals(idDevice)) {
                return exporter;
            }
        }
        return null;
    }

    protected TreeNodeInfo findInterfaceNode(TreeNodeInfo exporterNodeInfo, Integer snmpIndex, AsyncLoaderCallback async) {
        List<TreeNodeInfo> allExporterInterfaces = exporterNodeInfo.getChildren();
        if (allExporterInterfaces == null || allExporterInterfaces.isEmpty()) {
            async.onModelLoading(exporterNodeInfo);
            return null;
        } else {
            for (TreeNodeInfo exporterInterface : allExporterInterfaces) {
                 // Interface indexes are compared with Integer.equals, so a null snmpIndex matches
                 // nothing and the method falls through to null.
                 if( ((InterfaceNode)exporterInterface.getUserObject()).getSnmpIndex().equals(snmpIndex)) {
                    return exporterInterface;
                }
            }
        }
        return null;
    }
}
