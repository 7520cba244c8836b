/*
 * Holds one subnet in the tree: name, address, description, the pattern it belongs to, nested
 * child subnets, an owner display item and a view type. The view type decides how the display text
 * is laid out. Together with the id and pattern id, it also decides identity. findSubnetNodeById
 * walks the nested children depth-first, the same search PatternNode runs from its own subnet
 * list.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 *         Model class for subnet nodes in a tree.
 */
public class SubnetNode implements CommonDisplayItem, Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String subnetName;
    private Long patternId;
    private String patternName;
    private String patternDesc;
    private IPAddress subnetAddress;
    private String subnetDescription;
    /**
     * Nested subnets. The full constructor creates this list empty; the default constructor leaves
     * it null.
     */
    private ArrayList<SubnetNode> children;
    /**
     * Jackson skips this field, so the owner is not written to JSON and comes back null from it.
     */
    @JsonIgnore
    private CommonDisplayItem owner;
    /**
     * Must be set before getDisplayText, toString or hashCode is used; both constructors leave it
     * null.
     */
    private ViewInfo type;

    /**
     * Default constructor
     */
    public SubnetNode() { }

    /**
     * Constructor
     * @param id
     * @param subnetName
     * @param subnetAddress
     * @param patternId
     * @param patternName
     * @param patternDesc
     */
    public SubnetNode(Long id, String subnetName, IPAddress subnetAddress, Long patternId, String patternName, String patternDesc) {
        // The description, owner and type are not set here.
        this.id = id;
        this.patternId = patternId;
        this.patternName = patternName;
        this.patternDesc = patternDesc;
        this.subnetName = subnetName;
        this.subnetAddress = subnetAddress;
        this.children = new ArrayList<SubnetNode>();
    }
    /**
     * @return subnetName
     */
    public String getSubnetName() {
        return subnetName;
    }
    /**
     * @param subnetName
     */
    public void setSubnetName(String subnetName) {
        this.subnetName = subnetName;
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
	 * @return subnetDescription
	 */
	public String getSubnetDescription() {
		return subnetDescription;
	}
	/**
	 * @param subnetDescription
	 */
	public void setSubnetDescription(String subnetDescription) {
		this.subnetDescription = subnetDescription;
	}
    /**
     * @return patternId
     */
    public Long getPatternId() {
        return patternId;
    }
    /**
     * @param patternId
     */
    public void setPatternId(Long patternId) {
        this.patternId = patternId;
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
        return patternDesc;
    }
    /**
     * @param patternDescription
     */
    public void setPatternDescription(String patternDescription) {
        this.patternDesc = patternDescription;
    }
    /**
     * @return subnetAddress
     */
    public IPAddress getSubnetAddress() {
    	return subnetAddress;
    }
	/**
	 * @param subnetAddress
	 */
    public void setSubnetAddress(IPAddress subnetAddress) {
        this.subnetAddress = subnetAddress;
    }
    /**
     * @return children
     */
    public ArrayList<SubnetNode> getChildren() {
        return children;
    }
    /**
     * @param children
     */
    public void setChildren(ArrayList<SubnetNode> children) {
        this.children = children;
    }
    /**
     * @return owner
     */
    public CommonDisplayItem getOwner() {
        return owner;
    }
    /**
     * @param owner
     */
    public void setOwner(CommonDisplayItem owner) {
        this.owner = owner;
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
    	 // Switching on a null type throws, so the type must be set first.
    	 switch (this.type) {
         case SET_VIEW:
             // Set view puts the name first. For example, name Office with address shown as A
             // gives Office [A].
             return this.subnetName + " [" + this.subnetAddress.toString() + "]";
         case PATTERN_VIEW:
             // Pattern view reverses the order, giving A [Office] for the same node.
             return this.subnetAddress.toString() + " [" + this.subnetName + "]";
         default:
             // Any other view is rejected, with its name in the message.
             throw new IllegalArgumentException(type.name() + " is not supported for SubnetNode!");
     }
    }

    public String getDisplayIconSafeUri() {
        return null;
    }

    @Override
    public int hashCode() {
        // Leaves out patternId, which still meets the equals contract because equal nodes always
        // share id and type. For example, id 3 gives 39 plus the type's hash.
        return id.hashCode() * 13 + type.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SubnetNode) {
            SubnetNode sn = ((SubnetNode) obj);

            // Nodes match when the ids are equal, the pattern ids are both null or equal, and the
            // view types are the same constant. This node's id must be non-null.
            return this.id.equals(sn.getId()) && ((this.patternId == null && sn.getPatternId() == null) || (this.patternId != null && this.patternId.equals(sn.getPatternId()))) && this.type == sn.getType();
        }

        return false;
    }

    @Override
    public String toString() {
        return getDisplayText();
    }

    /**
     * Searches only below this node, never this node itself, in depth-first pre-order. Returns
     * null when no descendant has the id, and needs this node's own child list to be non-null.
     */
    public SubnetNode findSubnetNodeById(Long subnetId) {
    	SubnetNode res = null;
    	for (SubnetNode subnetNode : getChildren()) {
    		if (subnetNode.getId().equals(subnetId))
    			return subnetNode;
			// Skipping leaves also keeps a null child list out of the recursive loop.
			if (subnetNode.getChildren() == null || subnetNode.getChildren().isEmpty())
				continue;
			res = subnetNode.findSubnetNodeById(subnetId);
			// A null from one branch lets the search go on to the next sibling.
			if (res != null)
				return res;
		}
		return res;
    }

}
