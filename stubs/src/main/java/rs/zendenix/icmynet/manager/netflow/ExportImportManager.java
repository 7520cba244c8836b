package rs.zendenix.icmynet.manager.netflow;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.xml.bind.JAXBException;

import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.xml.AlarmNode;
import rs.zendenix.icmynet.model.xml.ConfigurationNode;
import rs.zendenix.icmynet.model.xml.CounterConfigNode;
import rs.zendenix.icmynet.model.xml.DefaultConfigNode;
import rs.zendenix.icmynet.model.xml.ExporterSampleRatioNode;
import rs.zendenix.icmynet.model.xml.FilterSetNode;
import rs.zendenix.icmynet.model.xml.FlowRootNode;
import rs.zendenix.icmynet.model.xml.PatternNode;
import rs.zendenix.icmynet.model.xml.SubnetNode;
import rs.zendenix.icmynet.model.xml.SubnetSetNode;
import rs.zendenix.icmynet.model.xml.UserNode;

/**
 * Stand-in for the host platform's configuration export and import: the module's configuration
 * as XML, and each part of an imported file stored (the populate methods, in the caller's
 * transaction; each returns how many objects it stored, or the stored objects by their ids in the
 * file).
 */
public interface ExportImportManager {

	void setEm(EntityManager em);

	StringWriter exportToXml(FlowRootNode root) throws JAXBException;

	/** The file's configuration, or null when the file is not a configuration file. */
	FlowRootNode importFromXml(String path);

	Map<Long, Pattern> populatePatterns(List<PatternNode> nodes);

	Map<Long, Subnet> populateSubnets(List<SubnetNode> nodes);

	Map<Long, SubnetSet> populateSubnetSets(List<SubnetSetNode> nodes, Map<Long, Subnet> subnets);

	int populateDefaultConfigs(List<DefaultConfigNode> nodes);

	int populateCounterConfigs(List<CounterConfigNode> nodes, Map<Long, Pattern> patterns, Map<Long, Subnet> subnets,
			Map<Long, SubnetSet> subnetSets);

	void populateAlarms(List<AlarmNode> nodes, Map<Long, Pattern> patterns, Map<Long, Subnet> subnets, Map<Long, SubnetSet> subnetSets);

	int populateFilters(FilterSetNode node);

	int populateExporterSampleRatios(List<ExporterSampleRatioNode> nodes);

	int populateConfigs(List<ConfigurationNode> nodes);

	void populateUsers(List<UserNode> nodes);
}
