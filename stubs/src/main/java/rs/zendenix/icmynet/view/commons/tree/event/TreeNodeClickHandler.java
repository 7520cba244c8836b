package rs.zendenix.icmynet.view.commons.tree.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Stand-in for the host platform's handler of a click on a tree node.
 */
public interface TreeNodeClickHandler extends EventHandler {

	void onClick(TreeNodeClickEvent event);
}
