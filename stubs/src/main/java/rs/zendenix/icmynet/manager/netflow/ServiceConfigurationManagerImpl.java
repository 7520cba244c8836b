package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;

/**
 * Stand-in for the host platform's store of the module's Top-N rules, over the entities
 * CounterConfiguration and DefaultConfiguration.
 */
public class ServiceConfigurationManagerImpl implements ServiceConfigurationManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public CounterConfiguration getExporterCounterConfiguration(Long exporterId) {
		return byObject(ConfigurationType.EXPORTER, exporterId);
	}

	@Override
	public CounterConfiguration getInterfaceCounterConfiguration(Long exporterId, Integer interfaceIndex) {
		return first(em.createQuery("SELECT c FROM CounterConfiguration c WHERE c.type = :type AND c.objectId = :id"
				+ " AND c.interfaceIndex = :index", CounterConfiguration.class).setParameter("type", ConfigurationType.INTERFACE)
				.setParameter("id", exporterId).setParameter("index", interfaceIndex));
	}

	@Override
	public CounterConfiguration getPatternCounterConfiguration(Long patternId) {
		return byObject(ConfigurationType.PATTERN, patternId);
	}

	@Override
	public CounterConfiguration getSubnetCounterConfiguration(Long subnetId) {
		return byObject(ConfigurationType.SUBNET, subnetId);
	}

	@Override
	public CounterConfiguration getSubnetSetCounterConfiguration(Long subnetSetId) {
		return byObject(ConfigurationType.SUBNET_SET, subnetSetId);
	}

	@Override
	public CounterConfiguration getEndUserCounterConfiguration(Long userId) {
		return byObject(ConfigurationType.END_USER, userId);
	}

	@Override
	public CounterConfiguration getAllEndUsersCounterConfiguration() {
		return first(em.createQuery("SELECT c FROM CounterConfiguration c WHERE c.type = :type", CounterConfiguration.class)
				.setParameter("type", ConfigurationType.ALL_USERS));
	}

	@Override
	public CounterConfiguration getDomainCounterConfiguration(String domain) {
		return first(em.createQuery("SELECT c FROM CounterConfiguration c WHERE c.type = :type AND c.domain = :domain",
				CounterConfiguration.class).setParameter("type", ConfigurationType.DOMAIN).setParameter("domain", domain));
	}

	@Override
	public List<DefaultConfiguration> getDefaultCounterConfiguratons() {
		return em.createQuery("SELECT d FROM DefaultConfiguration d", DefaultConfiguration.class).getResultList();
	}

	private CounterConfiguration byObject(ConfigurationType type, Long id) {
		return first(em.createQuery("SELECT c FROM CounterConfiguration c WHERE c.type = :type AND c.objectId = :id",
				CounterConfiguration.class).setParameter("type", type).setParameter("id", id));
	}

	private static CounterConfiguration first(TypedQuery<CounterConfiguration> query) {
		List<CounterConfiguration> found = query.setMaxResults(1).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}
}
