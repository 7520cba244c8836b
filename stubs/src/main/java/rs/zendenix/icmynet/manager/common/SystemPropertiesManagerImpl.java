package rs.zendenix.icmynet.manager.common;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Stand-in for the host platform's store of module settings, one SystemProperty row a setting.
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
}
