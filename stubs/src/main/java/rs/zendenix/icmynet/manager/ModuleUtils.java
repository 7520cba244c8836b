package rs.zendenix.icmynet.manager;

import java.util.Map;

import rs.zendenix.icmynet.model.login.module.ModuleIdentificator;

/**
 * Stand-in for the host platform's module register: each module's identity by its tag.
 */
public final class ModuleUtils {

	public static final Map<String, ModuleIdentificator> moduleMap = Map.of(ModuleIdentificator.NETFLOW.getTag(), ModuleIdentificator.NETFLOW);

	private ModuleUtils() {
	}
}
