package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.netflow.conf.AllEndUsersCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DomainCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.EndUserCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ExporterCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.model.netflow.conf.InterfaceCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.PatternCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.SubnetCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.SubnetSetCounterConfiguration;

/**
 * Stand-in for the host platform's store of the collector's rules, over the counter
 * configuration, default configuration and sample ratio entities.
 */
public class ServiceConfigurationManagerImpl implements ServiceConfigurationManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	private static <T> T first(TypedQuery<T> query) {
		List<T> found = query.setMaxResults(1).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public List<DefaultConfiguration> getDefaultCounterConfiguratons() {
		return em.createQuery("SELECT d FROM DefaultConfiguration d ORDER BY d.id", DefaultConfiguration.class).getResultList();
	}

	@Override
	public DefaultConfiguration getDefaultCounterConfiguration(ConfigurationType type) {
		return first(em.createQuery("SELECT d FROM DefaultConfiguration d WHERE d.type = :type", DefaultConfiguration.class)
				.setParameter("type", type));
	}

	@Override
	public void persistDefaultConfiguration(DefaultConfiguration configuration) {
		if (configuration.getId() == null) {
			em.persist(configuration);
		} else {
			em.merge(configuration);
		}
	}

	@Override
	public void persistCounterConfiguration(CounterConfiguration configuration) {
		if (configuration.getId() == null) {
			em.persist(configuration);
		} else {
			em.merge(configuration);
		}
	}

	@Override
	public void removeCounterConfiguration(CounterConfiguration configuration) {
		CounterConfiguration stored = em.find(CounterConfiguration.class, configuration.getId());
		if (stored != null) {
			em.remove(stored);
		}
	}

	@Override
	public List<CounterConfiguration> getCounterConfigurations() {
		return em.createQuery("SELECT c FROM CounterConfiguration c ORDER BY c.id", CounterConfiguration.class).getResultList();
	}

	@Override
	public List<ExporterSampleRatio> getAllSampleRatios() {
		return em.createQuery("SELECT r FROM ExporterSampleRatio r ORDER BY r.id", ExporterSampleRatio.class).getResultList();
	}

	@Override
	public ExporterSampleRatio getSampleRatioForExporter(Long exporterId) {
		return first(em.createQuery("SELECT r FROM ExporterSampleRatio r WHERE r.device.id = :id", ExporterSampleRatio.class)
				.setParameter("id", exporterId));
	}

	@Override
	public ExporterSampleRatio persistSampleRatio(ExporterSampleRatio ratio) {
		if (ratio.getId() == null) {
			em.persist(ratio);
			return ratio;
		}
		return em.merge(ratio);
	}

	@Override
	public void removeSampleRatio(Long id) {
		ExporterSampleRatio ratio = em.find(ExporterSampleRatio.class, id);
		if (ratio != null) {
			em.remove(ratio);
		}
	}

	@Override
	public ExporterCounterConfiguration getExporterCounterConfiguration(Long exporterId) {
		return first(em.createQuery("SELECT c FROM ExporterCounterConfiguration c WHERE c.exporter.id = :id", ExporterCounterConfiguration.class)
				.setParameter("id", exporterId));
	}

	@Override
	public List<InterfaceCounterConfiguration> getInterfaceCounterConfigurationAll(Long exporterId) {
		return em.createQuery("SELECT c FROM InterfaceCounterConfiguration c WHERE c.exporter.id = :id ORDER BY c.id",
				InterfaceCounterConfiguration.class).setParameter("id", exporterId).getResultList();
	}

	@Override
	public void deleteEntity(CounterConfiguration configuration) {
		em.remove(em.contains(configuration) ? configuration : em.find(CounterConfiguration.class, configuration.getId()));
	}

	@Override
	public int removeSampleRatioForDevice(Device device) {
		return em.createQuery("DELETE FROM ExporterSampleRatio r WHERE r.device.id = :id").setParameter("id", device.getId()).executeUpdate();
	}

	@Override
	public InterfaceCounterConfiguration getInterfaceCounterConfiguration(Long exporterId, Integer index) {
		return first(em.createQuery("SELECT c FROM InterfaceCounterConfiguration c WHERE c.exporter.id = :id AND c.interfaceIndex = :index",
				InterfaceCounterConfiguration.class).setParameter("id", exporterId).setParameter("index", index));
	}

	@Override
	public PatternCounterConfiguration getPatternCounterConfiguration(Long patternId) {
		return first(em.createQuery("SELECT c FROM PatternCounterConfiguration c WHERE c.pattern.id = :id", PatternCounterConfiguration.class)
				.setParameter("id", patternId));
	}

	@Override
	public SubnetCounterConfiguration getSubnetCounterConfiguration(Long subnetId) {
		return first(em.createQuery("SELECT c FROM SubnetCounterConfiguration c WHERE c.subnet.id = :id", SubnetCounterConfiguration.class)
				.setParameter("id", subnetId));
	}

	@Override
	public SubnetSetCounterConfiguration getSubnetSetCounterConfiguration(Long subnetSetId) {
		return first(em.createQuery("SELECT c FROM SubnetSetCounterConfiguration c WHERE c.subnetSet.id = :id",
				SubnetSetCounterConfiguration.class).setParameter("id", subnetSetId));
	}

	@Override
	public EndUserCounterConfiguration getEndUserCounterConfiguration(Long userId) {
		return first(em.createQuery("SELECT c FROM EndUserCounterConfiguration c WHERE c.userId = :id", EndUserCounterConfiguration.class)
				.setParameter("id", userId));
	}

	@Override
	public AllEndUsersCounterConfiguration getAllEndUsersCounterConfiguration() {
		return first(em.createQuery("SELECT c FROM AllEndUsersCounterConfiguration c", AllEndUsersCounterConfiguration.class));
	}

	@Override
	public DomainCounterConfiguration getDomainCounterConfiguration(String domain) {
		return first(em.createQuery("SELECT c FROM DomainCounterConfiguration c WHERE c.domain = :domain", DomainCounterConfiguration.class)
				.setParameter("domain", domain));
	}
}
