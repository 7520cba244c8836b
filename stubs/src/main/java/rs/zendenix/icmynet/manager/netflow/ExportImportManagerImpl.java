package rs.zendenix.icmynet.manager.netflow;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.model.common.SystemProperty;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmObjectType;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.alarm.VolumeAlarmPeriod;
import rs.zendenix.icmynet.model.netflow.conf.AllEndUsersCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.CounterType;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DomainCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.EndUserCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ExporterCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.model.netflow.conf.InterfaceCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.PatternCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.SubnetCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.SubnetSetCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.xml.AlarmNode;
import rs.zendenix.icmynet.model.xml.ConfigurationNode;
import rs.zendenix.icmynet.model.xml.CounterConfigNode;
import rs.zendenix.icmynet.model.xml.CriteriaNode;
import rs.zendenix.icmynet.model.xml.CriterionNode;
import rs.zendenix.icmynet.model.xml.DefaultConfigNode;
import rs.zendenix.icmynet.model.xml.ExporterSampleRatioNode;
import rs.zendenix.icmynet.model.xml.FilterActionNode;
import rs.zendenix.icmynet.model.xml.FilterSetNode;
import rs.zendenix.icmynet.model.xml.FlowRootNode;
import rs.zendenix.icmynet.model.xml.PatternNode;
import rs.zendenix.icmynet.model.xml.SubnetNode;
import rs.zendenix.icmynet.model.xml.SubnetSetNode;
import rs.zendenix.icmynet.model.xml.TrackingNode;
import rs.zendenix.icmynet.model.xml.UserNode;

/**
 * Stand-in for the host platform's configuration export and import. Export turns the entities
 * into the XML nodes; import stores each node over the object it names (a pattern or subnet set by
 * name, a subnet by address, a rule or ratio by its object, an alarm by name, a user by user name)
 * or as a new object, and replaces the collector's filter rules.
 */
public class ExportImportManagerImpl implements ExportImportManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public StringWriter exportToXml(FlowRootNode root) throws JAXBException {
		StringWriter xml = new StringWriter();
		Marshaller marshaller = JAXBContext.newInstance(FlowRootNode.class).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.marshal(root, xml);
		return xml;
	}

	@Override
	public FlowRootNode importFromXml(String path) {
		try {
			Object root = JAXBContext.newInstance(FlowRootNode.class).createUnmarshaller().unmarshal(new File(path));
			return root instanceof FlowRootNode ? (FlowRootNode) root : null;
		} catch (JAXBException e) {
			return null;
		}
	}

	// ---- export ----

	public List<PatternNode> getPatternNodes(List<Pattern> patterns) {
		List<PatternNode> nodes = new ArrayList<PatternNode>();
		for (Pattern pattern : patterns) {
			PatternNode node = new PatternNode();
			node.setId(pattern.getId());
			node.setName(pattern.getPatternName());
			node.setDescription(pattern.getPatternDescription());
			node.setCriteria(new ArrayList<CriteriaNode>());
			for (PatternCriteria criteria : pattern.getPatternCriterions()) {
				CriteriaNode criteriaNode = new CriteriaNode();
				criteriaNode.setType(criteria.getCriteriaType().name());
				criteriaNode.setValue(criteria.getCriteria());
				node.getCriteria().add(criteriaNode);
			}
			nodes.add(node);
		}
		return nodes;
	}

	public List<SubnetNode> getSubnetNodes(List<Subnet> subnets) {
		List<SubnetNode> nodes = new ArrayList<SubnetNode>();
		for (Subnet subnet : subnets) {
			SubnetNode node = new SubnetNode();
			node.setId(subnet.getId());
			node.setName(subnet.getSubnetName());
			node.setDescription(subnet.getSubnetDescription());
			node.setAddress(String.valueOf(subnet.getSubnetAddress()));
			nodes.add(node);
		}
		return nodes;
	}

	public List<SubnetSetNode> getSubnetSetNodes(List<SubnetSet> sets) {
		List<SubnetSetNode> nodes = new ArrayList<SubnetSetNode>();
		for (SubnetSet set : sets) {
			SubnetSetNode node = new SubnetSetNode();
			node.setId(set.getId());
			node.setName(set.getSetName());
			node.setDescription(set.getSetDescription());
			node.setParentId(set.getParent() == null ? null : set.getParent().getId());
			node.setSubnetIds(new ArrayList<Long>());
			for (Subnet subnet : set.getSubnets()) {
				node.getSubnetIds().add(subnet.getId());
			}
			nodes.add(node);
		}
		return nodes;
	}

	public List<DefaultConfigNode> getDefaultConfigNodes(List<DefaultConfiguration> defaults) {
		List<DefaultConfigNode> nodes = new ArrayList<DefaultConfigNode>();
		for (DefaultConfiguration config : defaults) {
			DefaultConfigNode node = new DefaultConfigNode();
			node.setType(config.getType().name());
			node.setTrackAs(config.getTrackAs());
			node.setTrackChildren(config.getTrackChildren());
			node.setTrackConversation(config.getTrackConversation());
			node.setTrackHost(config.getTrackHost());
			node.setTrackProtocol(config.getTrackProtocol());
			node.setTrackQos(config.getTrackQos());
			node.setTrackService(config.getTrackService());
			nodes.add(node);
		}
		return nodes;
	}

	public List<CounterConfigNode> getCounterConfigNodes(List<CounterConfiguration> configs) {
		List<CounterConfigNode> nodes = new ArrayList<CounterConfigNode>();
		for (CounterConfiguration config : configs) {
			CounterConfigNode node = new CounterConfigNode();
			node.setType(config.getType().name());
			node.setName(config.getName());
			if (config instanceof ExporterCounterConfiguration) {
				node.setExporterAddress(String.valueOf(((ExporterCounterConfiguration) config).getExporter().getIpAddress()));
			} else if (config instanceof InterfaceCounterConfiguration) {
				node.setExporterAddress(String.valueOf(((InterfaceCounterConfiguration) config).getExporter().getIpAddress()));
				node.setInterfaceIndex(((InterfaceCounterConfiguration) config).getInterface());
			} else if (config instanceof PatternCounterConfiguration) {
				node.setObjectId(((PatternCounterConfiguration) config).getPattern().getId());
			} else if (config instanceof SubnetCounterConfiguration) {
				node.setObjectId(((SubnetCounterConfiguration) config).getSubnet().getId());
			} else if (config instanceof SubnetSetCounterConfiguration) {
				node.setObjectId(((SubnetSetCounterConfiguration) config).getSubnetSet().getId());
			} else if (config instanceof EndUserCounterConfiguration) {
				node.setObjectId(((EndUserCounterConfiguration) config).getUserId());
			} else if (config instanceof DomainCounterConfiguration) {
				node.setDomain(((DomainCounterConfiguration) config).getDomain());
			}
			node.setTracking(new ArrayList<TrackingNode>());
			for (Map.Entry<CounterType, Integer> tracked : config.getTracking().entrySet()) {
				TrackingNode tracking = new TrackingNode();
				tracking.setCounter(tracked.getKey().name());
				tracking.setValue(tracked.getValue());
				node.getTracking().add(tracking);
			}
			nodes.add(node);
		}
		return nodes;
	}

	public List<AlarmNode> getAlarmNodes(List<NetflowAlarm> alarms) {
		List<AlarmNode> nodes = new ArrayList<AlarmNode>();
		for (NetflowAlarm alarm : alarms) {
			AlarmNode node = new AlarmNode();
			node.setName(alarm.getName());
			node.setMessage(alarm.getMessage());
			node.setLevel(alarm.getLevel());
			node.setVolumeAlarm(alarm.isVolumeAlarm());
			node.setAlarmPeriod(alarm.getAlarmPeriod() == null ? null : alarm.getAlarmPeriod().name());
			node.setScopeType(alarm.getScopeType() == null ? null : alarm.getScopeType().name());
			node.setScopeId(alarm.getScopeId());
			node.setObjectType(alarm.getObjectType() == null ? null : alarm.getObjectType().name());
			node.setIncludedObjectIds(alarm.getIncludedObjectIds());
			node.setExcludedObjectIds(alarm.getExcludedObjectIds());
			node.setCriterion(toNode(alarm.getCriterion()));
			node.setRecipients(new ArrayList<String>());
			if (alarm.getUsers() != null) {
				for (User user : alarm.getUsers()) {
					node.getRecipients().add(user.getUsername());
				}
			}
			nodes.add(node);
		}
		return nodes;
	}

	public FilterSetNode getFilterSetNode(FilterActionSet set) {
		FilterSetNode node = new FilterSetNode();
		node.setServiceName(set.getServiceName());
		node.setActions(new ArrayList<FilterActionNode>());
		for (FilterAction action : set.getActions()) {
			FilterActionNode actionNode = new FilterActionNode();
			actionNode.setAction(action.getAction());
			actionNode.setCriterion(toNode(action.getCriterion()));
			node.getActions().add(actionNode);
		}
		return node;
	}

	public List<ExporterSampleRatioNode> getExporterSampleRatioNodes(List<ExporterSampleRatio> ratios) {
		List<ExporterSampleRatioNode> nodes = new ArrayList<ExporterSampleRatioNode>();
		for (ExporterSampleRatio ratio : ratios) {
			ExporterSampleRatioNode node = new ExporterSampleRatioNode();
			node.setExporterAddress(String.valueOf(ratio.getDevice().getIpAddress()));
			node.setBytesRatio(ratio.getBytesRatio());
			node.setPacketsRatio(ratio.getPacketsRatio());
			node.setFlowsRatio(ratio.getFlowsRatio());
			nodes.add(node);
		}
		return nodes;
	}

	public List<ConfigurationNode> getConfigurationNodes(List<SystemProperty> properties) {
		List<ConfigurationNode> nodes = new ArrayList<ConfigurationNode>();
		for (SystemProperty property : properties) {
			ConfigurationNode node = new ConfigurationNode();
			node.setName(property.getName());
			node.setValue(property.getPropertyValue());
			nodes.add(node);
		}
		return nodes;
	}

	public List<UserNode> getUserNodes(List<User> users) {
		List<UserNode> nodes = new ArrayList<UserNode>();
		for (User user : users) {
			UserNode node = new UserNode();
			node.setUsername(user.getUsername());
			node.setFirstName(user.getFirstName());
			node.setLastName(user.getLastName());
			node.setEmail(user.getEmail());
			nodes.add(node);
		}
		return nodes;
	}

	private static CriterionNode toNode(Criterion criterion) {
		if (criterion == null) {
			return null;
		}
		CriterionNode node = new CriterionNode();
		if (criterion instanceof CompositeCriterion) {
			node.setOperator(((CompositeCriterion) criterion).getOperator());
			node.setCriteria(new ArrayList<CriterionNode>());
			for (Criterion part : ((CompositeCriterion) criterion).getCriteria()) {
				node.getCriteria().add(toNode(part));
			}
		} else {
			SimpleCriterion simple = (SimpleCriterion) criterion;
			node.setOp(simple.getOp());
			node.setFieldName(simple.getFieldName());
			node.setFieldParam1(simple.getFieldParam1());
			node.setFieldParam2(simple.getFieldParam2());
		}
		return node;
	}

	// ---- import ----

	private static Criterion fromNode(CriterionNode node) {
		if (node == null) {
			return null;
		}
		if (node.getOperator() != null) {
			CompositeCriterion composite = new CompositeCriterion(node.getOperator());
			if (node.getCriteria() != null) {
				for (CriterionNode part : node.getCriteria()) {
					composite.addCriterion(fromNode(part));
				}
			}
			return composite;
		}
		return new SimpleCriterion(node.getOp(), node.getFieldName(), node.getFieldParam1(), node.getFieldParam2());
	}

	private <T> T findOne(String jpql, Class<T> type, String name, Object value) {
		List<T> found = em.createQuery(jpql, type).setParameter(name, value).setMaxResults(1).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}

	private Device exporter(String address) {
		Device device = findOne("SELECT d FROM Device d WHERE d.ipAddress = :ip", Device.class, "ip",
				String.valueOf(IPAddressFactory.createAddress(address)));
		if (device == null) {
			throw new IllegalArgumentException("Unknown exporter " + address);
		}
		return device;
	}

	@Override
	public Map<Long, Pattern> populatePatterns(List<PatternNode> nodes) {
		Map<Long, Pattern> stored = new HashMap<Long, Pattern>();
		for (PatternNode node : list(nodes)) {
			Pattern pattern = findOne("SELECT p FROM Pattern p WHERE LOWER(p.patternName) = LOWER(:name)", Pattern.class, "name", node.getName());
			if (pattern == null) {
				pattern = new Pattern();
				pattern.setPatternName(node.getName());
				em.persist(pattern);
			}
			pattern.setPatternDescription(node.getDescription());
			pattern.getPatternCriterions().clear();
			for (CriteriaNode criteriaNode : list(node.getCriteria())) {
				PatternCriteria criteria = new PatternCriteria();
				criteria.setCriteriaType(PatternCriteriaType.valueOf(criteriaNode.getType()));
				criteria.setCriteria(criteriaNode.getValue());
				pattern.addPatternCriterion(criteria);
			}
			stored.put(node.getId(), pattern);
		}
		return stored;
	}

	@Override
	public Map<Long, Subnet> populateSubnets(List<SubnetNode> nodes) {
		Map<Long, Subnet> stored = new HashMap<Long, Subnet>();
		for (SubnetNode node : list(nodes)) {
			String address = String.valueOf(IPAddressFactory.createAddress(node.getAddress()));
			Subnet subnet = findOne("SELECT s FROM Subnet s WHERE s.subnetAddress = :address", Subnet.class, "address", address);
			if (subnet == null) {
				subnet = new Subnet();
				subnet.setSubnetAddress(IPAddressFactory.createAddress(address));
				em.persist(subnet);
			}
			subnet.setSubnetName(node.getName());
			subnet.setSubnetDescription(node.getDescription());
			stored.put(node.getId(), subnet);
		}
		return stored;
	}

	@Override
	public Map<Long, SubnetSet> populateSubnetSets(List<SubnetSetNode> nodes, Map<Long, Subnet> subnets) {
		Map<Long, SubnetSet> stored = new HashMap<Long, SubnetSet>();
		for (SubnetSetNode node : list(nodes)) {
			SubnetSet set = findOne("SELECT s FROM SubnetSet s WHERE s.setName = :name", SubnetSet.class, "name", node.getName());
			if (set == null) {
				set = new SubnetSet();
				set.setSetName(node.getName());
				em.persist(set);
			}
			set.setSetDescription(node.getDescription());
			for (Long subnetId : list(node.getSubnetIds())) {
				Subnet subnet = subnets.get(subnetId);
				if (subnet != null && !set.getSubnets().contains(subnet)) {
					set.addSubnet(subnet);
				}
			}
			stored.put(node.getId(), set);
		}
		for (SubnetSetNode node : list(nodes)) {
			SubnetSet parent = node.getParentId() == null ? null : stored.get(node.getParentId());
			SubnetSet set = stored.get(node.getId());
			if (parent != null && set.getParent() != parent) {
				parent.addChild(set);
			}
		}
		return stored;
	}

	@Override
	public int populateDefaultConfigs(List<DefaultConfigNode> nodes) {
		for (DefaultConfigNode node : list(nodes)) {
			ConfigurationType type = ConfigurationType.valueOf(node.getType());
			DefaultConfiguration config = findOne("SELECT d FROM DefaultConfiguration d WHERE d.type = :type", DefaultConfiguration.class,
					"type", type);
			if (config == null) {
				config = new DefaultConfiguration(type);
				em.persist(config);
			}
			config.setTrackAs(node.getTrackAs());
			config.setTrackChildren(node.getTrackChildren());
			config.setTrackConversation(node.getTrackConversation());
			config.setTrackHost(node.getTrackHost());
			config.setTrackProtocol(node.getTrackProtocol());
			config.setTrackQos(node.getTrackQos());
			config.setTrackService(node.getTrackService());
		}
		return list(nodes).size();
	}

	@Override
	public int populateCounterConfigs(List<CounterConfigNode> nodes, Map<Long, Pattern> patterns, Map<Long, Subnet> subnets,
			Map<Long, SubnetSet> subnetSets) {
		ServiceConfigurationManager scm = new ServiceConfigurationManagerImpl();
		scm.setEm(em);
		for (CounterConfigNode node : list(nodes)) {
			ConfigurationType type = ConfigurationType.valueOf(node.getType());
			CounterConfiguration config;
			switch (type) {
			case EXPORTER: {
				Device device = exporter(node.getExporterAddress());
				ExporterCounterConfiguration existing = scm.getExporterCounterConfiguration(device.getId());
				config = existing != null ? existing : new ExporterCounterConfiguration();
				((ExporterCounterConfiguration) config).setExporter(device);
				break;
			}
			case INTERFACE: {
				Device device = exporter(node.getExporterAddress());
				InterfaceCounterConfiguration existing = scm.getInterfaceCounterConfiguration(device.getId(), node.getInterfaceIndex());
				config = existing != null ? existing : new InterfaceCounterConfiguration();
				((InterfaceCounterConfiguration) config).setExporter(device);
				((InterfaceCounterConfiguration) config).setInterface(node.getInterfaceIndex());
				break;
			}
			case PATTERN: {
				Pattern pattern = patterns.get(node.getObjectId());
				PatternCounterConfiguration existing = pattern.getId() == null ? null : scm.getPatternCounterConfiguration(pattern.getId());
				config = existing != null ? existing : new PatternCounterConfiguration();
				((PatternCounterConfiguration) config).setPattern(pattern);
				break;
			}
			case SUBNET: {
				Subnet subnet = subnets.get(node.getObjectId());
				SubnetCounterConfiguration existing = subnet.getId() == null ? null : scm.getSubnetCounterConfiguration(subnet.getId());
				config = existing != null ? existing : new SubnetCounterConfiguration();
				((SubnetCounterConfiguration) config).setSubnet(subnet);
				break;
			}
			case SUBNET_SET: {
				SubnetSet set = subnetSets.get(node.getObjectId());
				SubnetSetCounterConfiguration existing = set.getId() == null ? null : scm.getSubnetSetCounterConfiguration(set.getId());
				config = existing != null ? existing : new SubnetSetCounterConfiguration();
				((SubnetSetCounterConfiguration) config).setSubnetSet(set);
				break;
			}
			case END_USER: {
				EndUserCounterConfiguration existing = scm.getEndUserCounterConfiguration(node.getObjectId());
				config = existing != null ? existing : new EndUserCounterConfiguration();
				((EndUserCounterConfiguration) config).setUserId(node.getObjectId());
				break;
			}
			case DOMAIN: {
				DomainCounterConfiguration existing = scm.getDomainCounterConfiguration(node.getDomain());
				config = existing != null ? existing : new DomainCounterConfiguration();
				((DomainCounterConfiguration) config).setDomain(node.getDomain());
				break;
			}
			case ALL_USERS: {
				AllEndUsersCounterConfiguration existing = scm.getAllEndUsersCounterConfiguration();
				config = existing != null ? existing : new AllEndUsersCounterConfiguration();
				break;
			}
			default:
				throw new IllegalArgumentException("No rule for " + type);
			}
			config.setName(node.getName());
			config.setType(type);
			HashMap<CounterType, Integer> tracking = new HashMap<CounterType, Integer>();
			for (TrackingNode tracked : list(node.getTracking())) {
				tracking.put(CounterType.valueOf(tracked.getCounter()), tracked.getValue());
			}
			config.setTracking(tracking);
			if (config.getId() == null) {
				em.persist(config);
			}
		}
		return list(nodes).size();
	}

	@Override
	public void populateAlarms(List<AlarmNode> nodes, Map<Long, Pattern> patterns, Map<Long, Subnet> subnets,
			Map<Long, SubnetSet> subnetSets) {
		em.flush();
		for (AlarmNode node : list(nodes)) {
			NetflowAlarm alarm = findOne("SELECT a FROM NetflowAlarm a WHERE a.name = :name", NetflowAlarm.class, "name", node.getName());
			if (alarm == null) {
				alarm = new NetflowAlarm();
				alarm.setName(node.getName());
				em.persist(alarm);
			}
			alarm.setMessage(node.getMessage());
			alarm.setLevel(node.getLevel());
			alarm.setVolumeAlarm(node.getVolumeAlarm());
			alarm.setAlarmPeriod(node.getAlarmPeriod() == null ? null : VolumeAlarmPeriod.valueOf(node.getAlarmPeriod()));
			NetflowAlarmScopeType scope = node.getScopeType() == null ? null : NetflowAlarmScopeType.valueOf(node.getScopeType());
			alarm.setScopeType(scope);
			alarm.setScopeId(node.getScopeId());
			if (node.getScopeId() != null && scope == NetflowAlarmScopeType.PATTERN) {
				alarm.setScopeId(String.valueOf(patterns.get(Long.valueOf(node.getScopeId())).getId()));
			} else if (node.getScopeId() != null && scope == NetflowAlarmScopeType.SUBNET) {
				String[] ids = node.getScopeId().split("-");
				alarm.setScopeId(subnets.get(Long.valueOf(ids[0])).getId() + "-" + patterns.get(Long.valueOf(ids[1])).getId());
			} else if (node.getScopeId() != null && scope == NetflowAlarmScopeType.SET) {
				String[] ids = node.getScopeId().split("-");
				alarm.setScopeId(subnetSets.get(Long.valueOf(ids[0])).getId() + "-" + patterns.get(Long.valueOf(ids[1])).getId());
			}
			alarm.setObjectType(node.getObjectType() == null ? null : NetflowAlarmObjectType.valueOf(node.getObjectType()));
			alarm.setIncludedObjectIds(node.getIncludedObjectIds());
			alarm.setExcludedObjectIds(node.getExcludedObjectIds());
			alarm.setCriterion(fromNode(node.getCriterion()));
			List<User> users = new ArrayList<User>();
			for (String username : list(node.getRecipients())) {
				User user = findOne("SELECT u FROM User u WHERE u.username = :name", User.class, "name", username);
				if (user != null) {
					users.add(user);
				}
			}
			alarm.setUsers(users);
		}
	}

	@Override
	public int populateFilters(FilterSetNode node) {
		if (node == null) {
			return 0;
		}
		FilterActionSet set = new FilterActionManagerImpl(em).findByServiceName(node.getServiceName());
		if (set.getActions() != null) {
			set.getActions().clear();
		}
		for (FilterActionNode action : list(node.getActions())) {
			set.getActions().add(new FilterAction(action.getAction(), fromNode(action.getCriterion())));
		}
		if (!em.contains(set)) {
			em.persist(set);
		}
		return list(node.getActions()).size();
	}

	@Override
	public int populateExporterSampleRatios(List<ExporterSampleRatioNode> nodes) {
		for (ExporterSampleRatioNode node : list(nodes)) {
			Device device = exporter(node.getExporterAddress());
			ExporterSampleRatio ratio = findOne("SELECT r FROM ExporterSampleRatio r WHERE r.device.id = :id", ExporterSampleRatio.class, "id",
					device.getId());
			if (ratio == null) {
				ratio = new ExporterSampleRatio();
				ratio.setDevice(device);
				em.persist(ratio);
			}
			ratio.setBytesRatio(node.getBytesRatio());
			ratio.setPacketsRatio(node.getPacketsRatio());
			ratio.setFlowsRatio(node.getFlowsRatio());
		}
		return list(nodes).size();
	}

	@Override
	public int populateConfigs(List<ConfigurationNode> nodes) {
		SystemPropertiesManager sm = new SystemPropertiesManagerImpl();
		sm.setEm(em);
		for (ConfigurationNode node : list(nodes)) {
			sm.setSystemProperty("netflow", node.getName(), node.getValue());
		}
		return list(nodes).size();
	}

	@Override
	public void populateUsers(List<UserNode> nodes) {
		for (UserNode node : list(nodes)) {
			if (findOne("SELECT u FROM User u WHERE u.username = :name", User.class, "name", node.getUsername()) == null) {
				em.persist(new User(node.getUsername(), node.getFirstName(), node.getLastName(), node.getEmail()));
			}
		}
	}

	private static <T> List<T> list(List<T> nodes) {
		return nodes == null ? new ArrayList<T>() : nodes;
	}
}
