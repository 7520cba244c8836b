package rs.zendenix.icmynet.model.dashboard;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Stand-in for the host platform's dashboard chart: a chart of one node of the module's trees,
 * named by the node's type (NodeType's name) and first id.
 */
@Entity
public class Chart implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String nodeType;
	private String nodeFirstId;

	public Long getId() {
		return id;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getNodeFirstId() {
		return nodeFirstId;
	}

	public void setNodeFirstId(String nodeFirstId) {
		this.nodeFirstId = nodeFirstId;
	}
}
