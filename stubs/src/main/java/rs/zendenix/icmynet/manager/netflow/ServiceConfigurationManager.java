package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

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
 * Stand-in for the host platform's store of the collector's rules: Top-N counter rules, their
 * defaults and exporters' sampling ratios.
 */
public interface ServiceConfigurationManager {

	void setEm(EntityManager em);

	List<DefaultConfiguration> getDefaultCounterConfiguratons();

	DefaultConfiguration getDefaultCounterConfiguration(ConfigurationType type);

	void persistDefaultConfiguration(DefaultConfiguration configuration);

	/** Stores a new rule or the changes of a stored one. */
	void persistCounterConfiguration(CounterConfiguration configuration);

	void removeCounterConfiguration(CounterConfiguration configuration);

	List<CounterConfiguration> getCounterConfigurations();

	List<ExporterSampleRatio> getAllSampleRatios();

	/** The exporter's sampling ratios, or null when it has none. */
	ExporterSampleRatio getSampleRatioForExporter(Long exporterId);

	/** Stores new ratios or the changes of stored ones; returns the stored ratios. */
	ExporterSampleRatio persistSampleRatio(ExporterSampleRatio ratio);

	void removeSampleRatio(Long id);

	ExporterCounterConfiguration getExporterCounterConfiguration(Long exporterId);

	/** The rules of all the exporter's interfaces. */
	List<InterfaceCounterConfiguration> getInterfaceCounterConfigurationAll(Long exporterId);

	/** Deletes a stored rule, in the caller's transaction. */
	void deleteEntity(CounterConfiguration configuration);

	/** Deletes the device's sample ratios, in the caller's transaction; answers how many. */
	int removeSampleRatioForDevice(Device device);

	InterfaceCounterConfiguration getInterfaceCounterConfiguration(Long exporterId, Integer index);

	PatternCounterConfiguration getPatternCounterConfiguration(Long patternId);

	SubnetCounterConfiguration getSubnetCounterConfiguration(Long subnetId);

	SubnetSetCounterConfiguration getSubnetSetCounterConfiguration(Long subnetSetId);

	EndUserCounterConfiguration getEndUserCounterConfiguration(Long userId);

	AllEndUsersCounterConfiguration getAllEndUsersCounterConfiguration();

	DomainCounterConfiguration getDomainCounterConfiguration(String domain);
}
