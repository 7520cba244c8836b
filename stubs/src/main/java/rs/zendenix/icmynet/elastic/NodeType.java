package rs.zendenix.icmynet.elastic;

/**
 * Stand-in for the host platform's kinds of device node, by the name the React views use.
 */
public enum NodeType {
	EXPORTERS("exporters"), INTERFACES("interfaces");

	private final String nodeType;

	NodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getNodeType() {
		return nodeType;
	}
}
