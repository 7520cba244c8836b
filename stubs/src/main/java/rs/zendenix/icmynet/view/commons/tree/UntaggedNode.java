package rs.zendenix.icmynet.view.commons.tree;

import java.io.Serializable;
import java.util.ArrayList;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's tree node holding the devices that carry no tag.
 */
public class UntaggedNode implements CommonDisplayItem, Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<CommonDisplayItem> children = new ArrayList<CommonDisplayItem>();

	public ArrayList<CommonDisplayItem> getChildren() {
		return children;
	}

	@Override
	public String getDisplayText() {
		return "Untagged";
	}
}
