package rs.zendenix.icmynet.view.commons.tree;

import java.util.Set;

import com.google.gwt.user.client.ui.Composite;

import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.event.TreeNodeClickEvent;
import rs.zendenix.icmynet.view.commons.tree.event.TreeNodeClickHandler;

/**
 * Stand-in for the host platform's tree whose clicks add nodes to a selection of several (its
 * model selects several); select is what a click does.
 */
public class MultiselectCustomTree extends Composite implements RequiresActivate {

	/** What is told when the tree has loaded or reloaded its nodes. */
	public interface MultiselectTreeCompleteHandler extends CustomTree.TreeCompleteHandler {
	}

	private final CustomTree tree;

	@Deprecated
	public MultiselectCustomTree(TreeModel model) {
		tree = new CustomTree(model);
		initWidget(tree);
		tree.addTreeHandler(TreeNodeClickEvent.TYPE, new TreeNodeClickHandler() {
			@Override
			public void onClick(TreeNodeClickEvent event) {
				select(event.getNode());
			}
		});
	}

	public void select(TreeNodeInfo node) {
		tree.getTreeModel().setSelected(node, true, false);
	}

	public Set<TreeNodeInfo> getSelected() {
		return tree.getTreeModel().getSelectionModel().getSelectedSet();
	}

	public void setSelected(TreeNodeInfo node) {
		tree.setSelected(node);
	}

	public TreeModel getTreeModel() {
		return tree.getTreeModel();
	}

	public CustomTree.RootTreeNode getRootTreeNode() {
		return tree.getRootTreeNode();
	}

	public void setTreeCompleteHandler(MultiselectTreeCompleteHandler handler) {
		tree.setTreeCompleteHandler(handler);
	}

	public void refresh() {
		tree.refresh();
	}

	@Override
	public void activate() {
		tree.activate();
	}
}
