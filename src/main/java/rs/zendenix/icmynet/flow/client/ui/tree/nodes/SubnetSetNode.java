/*
 * A serializable tree node for a subnet set: it holds the set's id, name and description, its
 * pattern's id, name and description, child subnet sets and child subnets, and a back reference to
 * an owning display item. Trees show it through getDisplayText, which returns the set name, and
 * its equality rests on the id plus the pattern id.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

public class SubnetSetNode implements CommonDisplayItem, Serializable {
	private static final long serialVersionUID = 1L;
	
	private Long id;
	private String subnetSetName;
	private Long patternId;
	private String patternName;
	private String patternDesc;
	private String subnetSetDescription;
	/**
	 * Only the five-argument constructor creates both child lists empty; the no-argument
	 * constructor leaves them null until the setters run, so code iterating them after default
	 * construction has to check for null.
	 */
	private ArrayList<SubnetSetNode> subnetSetChildren;
	private ArrayList<SubnetNode> subnetChildren;
	
	/**
	 * Jackson skips this back reference when it serializes the node, so a node read back from JSON
	 * has no owner until setOwner is called.
	 */
	@JsonIgnore
	private CommonDisplayItem owner;
	
	public SubnetSetNode() { }
	
	public SubnetSetNode(Long id, String subnetSetName, Long patternId, String patternName, String patternDesc){
		this.id = id;
		this.patternId = patternId;
		this.patternName = patternName;
		this.patternDesc = patternDesc;
		this.subnetSetName = subnetSetName;
		this.subnetSetChildren = new ArrayList<SubnetSetNode>();
		this.subnetChildren = new ArrayList<SubnetNode>();
	}

	public String getSubnetSetName() {
		return subnetSetName;
	}

	public void setSubnetSetName(String subnetSetName) {
		this.subnetSetName = subnetSetName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSubnetSetDescription() {
		return subnetSetDescription;
	}

	public void setSubnetSetDescription(String subnetSetDescription) {
		this.subnetSetDescription = subnetSetDescription;
	}

	public Long getPatternId() {
		return patternId;
	}

	public void setPatternId(Long patternId) {
		this.patternId = patternId;
	}

	public String getPatternName() {
		return patternName;
	}

	public void setPatternName(String patternName) {
		this.patternName = patternName;
	}

	public String getPatternDescription() {
		return patternDesc;
	}

	public void setPatternDescription(String patternDesc) {
		this.patternDesc = patternDesc;
	}

	public CommonDisplayItem getOwner() {
		return owner;
	}

	public void setOwner(CommonDisplayItem owner) {
		this.owner = owner;
	}

	@Override
	public String getDisplayText() {
		return subnetSetName;
	}

	public ArrayList<SubnetSetNode> getSubnetSetChildren() {
		return subnetSetChildren;
	}

	public void setSubnetSetChildren(ArrayList<SubnetSetNode> subnetSetChildren) {
		this.subnetSetChildren = subnetSetChildren;
	}

	public ArrayList<SubnetNode> getSubnetChildren() {
		return subnetChildren;
	}

	public void setSubnetChildren(ArrayList<SubnetNode> subnetChildren) {
		this.subnetChildren = subnetChildren;
	}

	public String getDisplayIconSafeUri() {
		return null;
	}

	/**
	 * Hashes only the id, which stays consistent with equals because equal nodes always share an
	 * id; id must be non-null before the node is hashed or compared.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (obj instanceof SubnetSetNode) {
			SubnetSetNode sn = (SubnetSetNode) obj;
			// Equal means the same id and the same pattern id, with two null pattern ids counting
			// as a match: id 5 with pattern null equals id 5 with pattern null, but not id 5 with
			// pattern 3.
			return this.id.equals(sn.getId()) && ((this.patternId == null && sn.getPatternId() == null) || (this.patternId != null && this.patternId.equals(sn.getPatternId())));
		}
		return false;
	}

	@Override
	public String toString() {
		return getDisplayText();
	}
	
}
