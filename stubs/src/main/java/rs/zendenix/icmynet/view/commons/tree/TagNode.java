package rs.zendenix.icmynet.view.commons.tree;

import java.io.Serializable;
import java.util.ArrayList;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's tree node of a device tag, holding the tagged devices' nodes.
 */
public class TagNode implements CommonDisplayItem, Serializable, Comparable<TagNode> {

	private static final long serialVersionUID = 1L;

	private Long idTag;
	private String name;
	private ArrayList<CommonDisplayItem> children = new ArrayList<CommonDisplayItem>();

	public TagNode() {
	}

	public TagNode(Long idTag, String name) {
		this.idTag = idTag;
		this.name = name;
	}

	public Long getIdTag() {
		return idTag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<CommonDisplayItem> getChildren() {
		return children;
	}

	@Override
	public String getDisplayText() {
		return name;
	}

	/** Tags sort by name. */
	@Override
	public int compareTo(TagNode other) {
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
	}
}
