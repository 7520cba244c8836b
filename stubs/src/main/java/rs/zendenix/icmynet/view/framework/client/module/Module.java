package rs.zendenix.icmynet.view.framework.client.module;

import java.util.Map;

/**
 * Stand-in for the host platform's module contract: a module has a tag, is told when it is shown
 * or hidden, and when another module jumps into it with parameters.
 */
public interface Module {

	String getTag();

	void setActive();

	void setInactive();

	void onModuleSwitch(String moduleFrom, Map<String, String> parameters);
}
