/*
 * Holds one pattern in the tree, with two child lists (subnets and subnet sets) and a view type. A
 * node is identified by its id together with its view type, so the same pattern id under two views
 * counts as two nodes. findSubnetNodeById searches the subnet subtree for a given id.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import java.io.Serializable;
import java.util.ArrayList;

import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 *         Model class for pattern nodes in a tree.
 */
public class PatternNode implements CommonDisplayItem, Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String patternName;
	private String patternDescription;
	/**
	 * The full constructor creates both child lists empty; the default constructor leaves them
	 * null until set.
	 */
	private ArrayList<SubnetNode> subnetChildren;
	private ArrayList<SubnetSetNode> subnetSetChildren;

	private ViewInfo type;

	/**
	 * Default constructor
	 */
	public PatternNode() { }

	/**
	 * Constructor
	 * @param id
	 * @param patternName
	 */
	public PatternNode(Long id, String patternName) {
		this.id = id;
		this.patternName = patternName;
		this.subnetChildren = new ArrayList<SubnetNode>();
		this.subnetSetChildren = new ArrayList<SubnetSetNode>();
	}
	/**
	 * @return id
	 */
	public Long getId() {
		return id;
	}
	/**
	 * @param id
	 */
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * @return patternName
	 */
	public String getPatternName() {
		return patternName;
	}
	/**
	 * @param patternName
	 */
	public void setPatternName(String patternName) {
		this.patternName = patternName;
	}
	/**
	 * @return patternDescription
	 */
	public String getPatternDescription() {
		return patternDescription;
	}
	/**
	 * @param patternDescription
	 */
	public void setPatternDescription(String patternDescription) {
		this.patternDescription = patternDescription;
	}
	/**
	 * @return subnetchildren
	 */
	public ArrayList<SubnetNode> getSubnetChildren() {
		return subnetChildren;
	}
	/**
	 * @param children
	 */
	public void setSubnetChildren(ArrayList<SubnetNode> children) {
		this.subnetChildren = children;
	}
	/**
	 * @return subnetSetchildren
	 */
	public ArrayList<SubnetSetNode> getSubnetSetChildren() {
		return subnetSetChildren;
	}
	/**
	 * @param children
	 */
	public void setSubnetSetChildren(ArrayList<SubnetSetNode> children) {
		this.subnetSetChildren = children;
	}

	/**
	 * @return type
	 */
	public ViewInfo getType() {
		return type;
	}
	/**
	 * @param type
	 */
	public void setType(ViewInfo type) {
		this.type = type;
	}

	@Override
	public String getDisplayText() {
		return patternName;
	}

	public String getDisplayIconSafeUri() {
		return null;
	}

	@Override
	public int hashCode() {
		// Combines the same id and type that equals checks, so both must be non-null before
		// hashing. For example, id 2 gives 26 plus the type's hash.
		return this.id.hashCode() * 13 + type.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PatternNode) {
        	PatternNode pn = ((PatternNode) obj);
            // The type is compared by identity, which for enum constants gives the same result as
            // equals.
            return this.id.equals(pn.getId()) && this.type == pn.type;
        }

        return false;
	}

	@Override
	public String toString() {
		return getDisplayText();
	}

	/**
	 * Depth-first pre-order search over subnetChildren and their nested children. Returns the
	 * first node whose id equals subnetId, or null when none does. subnetSetChildren are not
	 * searched.
	 */
	public SubnetNode findSubnetNodeById(Long subnetId) {
    	SubnetNode res = null;
    	for (SubnetNode subnetNode : getSubnetChildren()) {
    		if (subnetNode.getId().equals(subnetId))
    			return subnetNode;
			// Leaves with a null or empty child list are skipped rather than searched, so the
			// recursive call never iterates a null list.
			if (subnetNode.getChildren() == null || subnetNode.getChildren().isEmpty())
				continue;
			res = subnetNode.findSubnetNodeById(subnetId);
			// A null from one branch lets the loop move on to the next sibling.
			if (res != null)
				return res;
		}
		return res;
    }
}
