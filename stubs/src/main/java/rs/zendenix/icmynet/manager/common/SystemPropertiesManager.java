package rs.zendenix.icmynet.manager.common;

import javax.persistence.EntityManager;

/**
 * Stand-in for the host platform's store of module settings.
 */
public interface SystemPropertiesManager {

	void setEm(EntityManager em);

	/** The stored value, or null when the setting was never stored. */
	Boolean getBooleanProperty(String module, String name);

	String getTextProperty(String module, String name);
}
