package rs.zendenix.icmynet.view.commons.tree.grouping;

/**
 * Stand-in for the host platform's way of grouping a tree's nodes, named in the grouping list.
 */
public interface TreeGrouping {

	String getDisplayName();
}
