package rs.zendenix.icmynet.model.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the host platform's XML form of the module's configuration: a traffic pattern and its criteria.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PatternNode {

	private Long id;
	private String name;
	private String description;
	@XmlElement(name = "criteria")
	private List<CriteriaNode> criteria;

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

	public List<CriteriaNode> getCriteria() {
		return criteria;
	}

	public void setCriteria(List<CriteriaNode> criteria) {
		this.criteria = criteria;
	}
}
