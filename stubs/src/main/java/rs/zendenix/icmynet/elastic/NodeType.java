package rs.zendenix.icmynet.elastic;

/**
 * Stand-in for the host platform's kinds of tree node, by the name the React views, the
 * dashboard charts and the reports use.
 */
public enum NodeType {
	EXPORTERS("exporters"), INTERFACES("interfaces"), PATTERNS("patterns"), SUBNETS("subnets"), SUBNETSETS("subnetsets"),
	USERMAPPINGS("usermappings"), DOMAIN("domain"), ALL_USERS("allUsers"), ALL_EXPORTERS_AND_INTERFACES("allExportersAndInterfaces");

	private final String nodeType;

	NodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getNodeType() {
		return nodeType;
	}
}
