package rs.zendenix.icmynet.manager.common;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.common.SystemProperty;

/**
 * Stand-in for the host platform's store of module settings.
 */
public interface SystemPropertiesManager {

	void setEm(EntityManager em);

	/** The stored value, or null when the setting was never stored. */
	Boolean getBooleanProperty(String module, String name);

	String getTextProperty(String module, String name);

	Integer getIntegerProperty(String module, String name);

	Double getDoubleProperty(String module, String name);

	/** Stores the value's text, replacing the setting's earlier value. */
	void setSystemProperty(String module, String name, Object value);

	List<SystemProperty> getPropertiesForModule(String module);
}
