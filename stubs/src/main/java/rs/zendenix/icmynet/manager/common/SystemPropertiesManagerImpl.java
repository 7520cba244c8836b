/*
 * Keeps each setting as one text row per module and name, found by a JPA query and parsed into the
 * type asked for; setEm must run first, since every method uses that EntityManager.
 */
package rs.zendenix.icmynet.manager.common;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.common.SystemProperty;

/**
 * Stand-in for the host platform's store of module settings, one SystemProperty row a setting,
 * kept as text and read back as the type asked for.
 */
public class SystemPropertiesManagerImpl implements SystemPropertiesManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	private String getProperty(String module, String name) {
		List<String> values = em.createQuery("SELECT p.propertyValue FROM SystemProperty p WHERE p.module = :module AND p.name = :name",
				String.class).setParameter("module", module).setParameter("name", name).getResultList();
		return values.isEmpty() ? null : values.get(0);
	}

	@Override
	public Boolean getBooleanProperty(String module, String name) {
		String value = getProperty(module, name);
		return value == null ? null : Boolean.valueOf(value);
	}

	@Override
	public String getTextProperty(String module, String name) {
		return getProperty(module, name);
	}

	@Override
	public Integer getIntegerProperty(String module, String name) {
		String value = getProperty(module, name);
		return value == null ? null : Integer.valueOf(value);
	}

	@Override
	public Double getDoubleProperty(String module, String name) {
		String value = getProperty(module, name);
		return value == null ? null : Double.valueOf(value);
	}

	@Override
	public void setSystemProperty(String module, String name, Object value) {
		List<SystemProperty> stored = em.createQuery("SELECT p FROM SystemProperty p WHERE p.module = :module AND p.name = :name",
				SystemProperty.class).setParameter("module", module).setParameter("name", name).getResultList();
		String text = value == null ? null : value.toString();
		if (stored.isEmpty()) {
			em.persist(new SystemProperty(module, name, text));
		} else {
			stored.get(0).setPropertyValue(text);
		}
	}

	@Override
	public List<SystemProperty> getPropertiesForModule(String module) {
		return em.createQuery("SELECT p FROM SystemProperty p WHERE p.module = :module ORDER BY p.name", SystemProperty.class)
				.setParameter("module", module).getResultList();
	}
}
