package rs.zendenix.icmynet.view.commons.tree.common;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.resources.client.ImageResource;

import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.menu.item.ContextMenuItem;

/**
 * Stand-in for the host platform's tree node: the object it shows (its text is the object's
 * display text), whether it is a leaf, its icon, tooltip, context menu, parent and children.
 */
public class TreeNodeInfo {

	private Object userObject;
	private String title;
	private final boolean leaf;
	private final ImageResource image;
	private String tooltip;
	private TreeNodeInfo parent;
	private final List<TreeNodeInfo> children = new ArrayList<TreeNodeInfo>();
	private final List<ContextMenuItem> contextMenuCommands = new ArrayList<ContextMenuItem>();

	/** A node of a title: its object is a CommonDisplayTitle of it until another is set. */
	public TreeNodeInfo(String title, boolean leaf, ImageResource image) {
		this(new CommonDisplayTitle(title), leaf, image);
		this.title = title;
	}

	public TreeNodeInfo(Object userObject, boolean leaf, ImageResource image) {
		this.userObject = userObject;
		this.leaf = leaf;
		this.image = image;
	}

	@SuppressWarnings("unchecked")
	public <T> T getUserObject() {
		return (T) userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * The text shown for the node: its title, else the display text of a display item, else the
	 * object's text.
	 */
	public String getText() {
		if (title != null) {
			return title;
		}
		if (userObject instanceof CommonDisplayItem) {
			return ((CommonDisplayItem) userObject).getDisplayText();
		}
		return String.valueOf(userObject);
	}

	/** What identifies the node across reloads of the tree: by default its object. */
	public Object getKey() {
		return userObject;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public ImageResource getImage() {
		return image;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public TreeNodeInfo getParent() {
		return parent;
	}

	public List<TreeNodeInfo> getChildren() {
		return children;
	}

	public void addChild(TreeNodeInfo child) {
		child.parent = this;
		children.add(child);
	}

	/** Adds the children that are not children of this node already. */
	public void addChildren(List<TreeNodeInfo> newChildren) {
		for (TreeNodeInfo child : newChildren) {
			if (!children.contains(child)) {
				addChild(child);
			}
		}
	}

	/** Replaces the children. */
	public void setChildren(List<TreeNodeInfo> newChildren) {
		children.clear();
		for (TreeNodeInfo child : newChildren) {
			addChild(child);
		}
	}

	public void addContextMenuCommand(ContextMenuItem item) {
		contextMenuCommands.add(item);
	}

	public List<ContextMenuItem> getContextMenuCommands() {
		return contextMenuCommands;
	}
}
