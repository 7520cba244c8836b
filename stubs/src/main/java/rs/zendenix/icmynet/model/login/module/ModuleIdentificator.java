package rs.zendenix.icmynet.model.login.module;

/**
 * Stand-in for the host platform's identity of a module, by the tag its sessions and events carry.
 */
public enum ModuleIdentificator {
	NETFLOW("netflow");

	private final String tag;

	ModuleIdentificator(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
