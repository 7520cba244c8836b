package rs.zendenix.icmynet.model.netflow.configuration;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;

/**
 * Stand-in for the host platform's source of the module's aggregation interval (minutes): the
 * stored setting AGGREGATION_INTERVAL, else its default; read on every call.
 */
public class AggregationIntervalConfigurationProvider {

	private static final AggregationIntervalConfigurationProvider instance = new AggregationIntervalConfigurationProvider();

	public static AggregationIntervalConfigurationProvider getInstance() {
		return instance;
	}

	public int getAggregationInterval() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			SystemPropertiesManager properties = new SystemPropertiesManagerImpl();
			properties.setEm(em);
			Integer interval = properties.getIntegerProperty("netflow", FlowConfigurationDefaults.AGGREGATION_INTERVAL.getName());
			return interval != null ? interval : (Integer) FlowConfigurationDefaults.AGGREGATION_INTERVAL.getDefaultValue();
		} finally {
			em.close();
		}
	}
}
