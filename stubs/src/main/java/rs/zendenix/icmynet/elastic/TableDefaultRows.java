package rs.zendenix.icmynet.elastic;

/**
 * Stand-in for the host platform's rows that every traffic table ends with.
 */
public enum TableDefaultRows {
	OTHERS("Others"),
	TOTAL("Total");

	private final String name;

	TableDefaultRows(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
