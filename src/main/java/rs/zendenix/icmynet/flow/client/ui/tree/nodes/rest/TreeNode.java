package rs.zendenix.icmynet.flow.client.ui.tree.nodes.rest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

/**
 * A node of the object trees that the module hands to the traffic views: an object (exporter,
 * interface, pattern, subnet, subnet set, domain, end user) by its id, with its name,
 * description, the id of the object that owns it and its child nodes.
 */
public class TreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	/** The name of the object's ConfigurationType. */
	private String type;
	private String ownerId;
	/**
	 * Starts empty and is never null; children are added through the list that getChildrens
	 * returns.
	 */
	private List<TreeNode> childrens = new ArrayList<TreeNode>();

	public TreeNode(String id, String name, String description, ConfigurationType type) {
		this.id = id;
		this.name = name;
		this.description = description;
		// The type must not be null, since its name is taken here.
		this.type = type.name();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public List<TreeNode> getChildrens() {
		// Returns the list itself, not a copy.
		return childrens;
	}
}
