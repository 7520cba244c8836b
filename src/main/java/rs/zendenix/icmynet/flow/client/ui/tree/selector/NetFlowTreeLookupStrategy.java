/*
 * An abstract lookup strategy for the NetFlow trees; subclasses must resolve the next child node
 * from a parent tree node and an id.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.selector;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.AsyncLoaderCallback;
import rs.zendenix.icmynet.view.commons.tree.selector.LookupStrategy;

public abstract class NetFlowTreeLookupStrategy extends LookupStrategy {

    public abstract TreeNodeInfo lookup(TreeNodeInfo node, Long id, AsyncLoaderCallback async);

}
