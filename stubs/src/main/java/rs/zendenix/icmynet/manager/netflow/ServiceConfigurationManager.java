package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;

/**
 * Stand-in for the host platform's store of the module's Top-N rules: the rule of one object
 * (null where it has none) and the default rules.
 */
public interface ServiceConfigurationManager {

	void setEm(EntityManager em);

	CounterConfiguration getExporterCounterConfiguration(Long exporterId);

	CounterConfiguration getInterfaceCounterConfiguration(Long exporterId, Integer interfaceIndex);

	CounterConfiguration getPatternCounterConfiguration(Long patternId);

	CounterConfiguration getSubnetCounterConfiguration(Long subnetId);

	CounterConfiguration getSubnetSetCounterConfiguration(Long subnetSetId);

	CounterConfiguration getEndUserCounterConfiguration(Long userId);

	CounterConfiguration getAllEndUsersCounterConfiguration();

	CounterConfiguration getDomainCounterConfiguration(String domain);

	List<DefaultConfiguration> getDefaultCounterConfiguratons();
}
