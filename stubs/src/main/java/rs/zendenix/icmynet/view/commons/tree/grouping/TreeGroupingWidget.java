package rs.zendenix.icmynet.view.commons.tree.grouping;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.ListBox;

import rs.zendenix.icmynet.view.commons.tree.SearchFriendlyTree;

/**
 * Stand-in for the host platform's tree with a list of groupings above it (the constants of the
 * grouping enum, the first one selected).
 */
public class TreeGroupingWidget extends Composite {

	private final ListBox list = new ListBox();
	private final TreeGrouping[] groupings;
	private final SearchFriendlyTree tree;

	public TreeGroupingWidget(SearchFriendlyTree tree, Class<? extends TreeGrouping> groupingType) {
		this.tree = tree;
		this.groupings = groupingType.getEnumConstants();
		for (TreeGrouping grouping : groupings) {
			list.addItem(grouping.getDisplayName());
		}
		list.setStyleName("treeGrouping");
		DockLayoutPanel panel = new DockLayoutPanel(Unit.PX);
		panel.addNorth(list, 26);
		panel.add(tree);
		initWidget(panel);
	}

	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return list.addChangeHandler(handler);
	}

	public TreeGrouping getSelectedGrouping() {
		return groupings[Math.max(0, list.getSelectedIndex())];
	}

	public SearchFriendlyTree getTree() {
		return tree;
	}
}
