package rs.zendenix.icmynet.model.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the host platform's XML form of the module's configuration: a subnet set, its parent set and its subnets (by their ids in the file).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SubnetSetNode {

	private Long id;
	private String name;
	private String description;
	private Long parentId;
	@XmlElement(name = "subnetId")
	private List<Long> subnetIds;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public List<Long> getSubnetIds() {
		return subnetIds;
	}

	public void setSubnetIds(List<Long> subnetIds) {
		this.subnetIds = subnetIds;
	}
}
