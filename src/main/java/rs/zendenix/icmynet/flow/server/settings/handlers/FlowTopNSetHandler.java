/*
 * Handles a write-secured command that creates or replaces, removes, or resets top-N counter
 * configurations inside one transaction on a fresh EntityManager. The device, pattern, subnet and
 * subnet-set managers all share that EntityManager. NEW_MODIFY builds a new configuration of the
 * requested type, attaches the entity named by the command's object id and persists it; REMOVE
 * deletes the configuration and then resolves its referenced entity; DEFAULT copies tracking flags
 * onto every stored default configuration. Each branch clears the matching color cache entries;
 * after the commit the service is notified and the top-N value cache is emptied. Any exception
 * rolls back and yields a failed response carrying the exception message.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNSetResponse;
import rs.zendenix.icmynet.flow.dataremoval.ColorCacheCleanerJob;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.flow.server.dataloader.TopNValueCache;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.TypeUtils;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.netflow.PatternManager;
import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManager;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SubnetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.conf.AllEndUsersCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.Configuration;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DomainCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.EndUserCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ExporterCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.InterfaceCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.PatternCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.SubnetCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.SubnetSetCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * Holds no per-call state beyond the static logger; each handle call builds its own EntityManager
 * and managers.
 */
public class FlowTopNSetHandler implements CommandHandler<FlowTopNSetCommand, FlowTopNSetResponse> {
	/** The logger. */
	private static Logger logger = LogManager.getLogger(FlowTopNSetHandler.class);

	/**
	 * Returns the command type this handler is registered for.
	 */
	public Class<FlowTopNSetCommand> getCommandClass() {
		return FlowTopNSetCommand.class;
	}

	@Override
	@SecureMethod(SecurityLevel.WRITE)
	public FlowTopNSetResponse handle(final FlowTopNSetCommand command) {
		final FlowTopNSetResponse response = new FlowTopNSetResponse();

		// A new EntityManager is created per call and closed in the finally block; passing it to
		// every manager makes their lookups and writes join the single transaction begun below.
		final EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		final ServiceConfigurationManager scm = new ServiceConfigurationManagerImpl();
		scm.setEm(em);

		DeviceManager deviceManager = new DeviceManagerImpl();
		deviceManager.setEm(em);
		PatternManager patternManager = new PatternManagerImpl();
		patternManager.setEm(em);

		SubnetManager subnetManager = new SubnetManagerImpl();
		subnetManager.setEm(em);

		SubnetSetManager subnetSetManager = new SubnetSetManagerImpl();
		subnetSetManager.setEm(em);

		try {
			em.getTransaction().begin();
			// Holds the configuration built by NEW_MODIFY; REMOVE and DEFAULT leave it null, so
			// the command's configuration is set to null at the end of those actions.
			Object o = null;
			if (command.getAction() == FlowTopNSetCommand.Action.NEW_MODIFY) {
				// The incoming configuration serves only as a template: a fresh instance of the
				// subclass matching its type is filled from it. A non-counter configuration makes
				// this cast throw, which the catch turns into a failed response.
				final CounterConfiguration configurationFromCommand = (CounterConfiguration) command.getConfiguration();

				if (ConfigurationType.EXPORTER.equals(configurationFromCommand.getType())) {
					final ExporterCounterConfiguration exporterConfig = new ExporterCounterConfiguration();
					exporterConfig.setName(configurationFromCommand.getName());
					exporterConfig.setType(configurationFromCommand.getType());
					exporterConfig.setTracking(configurationFromCommand.getTracking());
					// The command's object id is the device id; a missing device throws, rolling
					// back and returning failure with this message.
					final Device device = deviceManager.findDeviceById(command.getObjectId());

					if (device == null) {
						throw new Exception("Can not find exporter with id " + command.getObjectId());
					}

					// When the device is not an exporter, this returns success with a reason and
					// persists nothing. The early return skips the commit, and the finally block
					// rolls the open transaction back.
					if (!exists(device.getIpAddress(), em)) {
						response.setReason("No such element found");
						response.setSuccess(true);
						return response;
					}

					exporterConfig.setExporter(device);
					o = exporterConfig;

					ColorCacheCleanerJob.cleanWithRegex("EXPORTER\\-" + device.getIpAddress().toString(), "EXPORTER-"
							+ device.getIpAddress().toString());
				} else if (ConfigurationType.INTERFACE.equals(configurationFromCommand.getType())) {
					final InterfaceCounterConfiguration interfaceConfig = new InterfaceCounterConfiguration();
					interfaceConfig.setName(configurationFromCommand.getName());
					interfaceConfig.setType(configurationFromCommand.getType());
					interfaceConfig.setTracking(configurationFromCommand.getTracking());

					// For interfaces the object id names a subdevice, and its owning device
					// supplies the exporter.
					final Subdevice subdevice = deviceManager.findSubdeviceById(command.getObjectId());
					if (subdevice == null) {
						throw new Exception("Can not find interface with id " + command.getObjectId());
					}

					// The subdevice index is stored as a string but the configuration keeps an
					// integer interface number; a non-numeric index makes parseInt throw
					// NumberFormatException, which ends as a failed response.
					if (!exists(subdevice.getDevice().getIpAddress(), Integer.parseInt(subdevice.getIndex()), em)) {
						response.setReason("No such element found");
						response.setSuccess(true);
						return response;
					}

					interfaceConfig.setExporter(subdevice.getDevice());
					interfaceConfig.setInterface(Integer.parseInt(subdevice.getIndex()));
					o = interfaceConfig;

					ColorCacheCleanerJob.cleanWithRegex("INTERFACE\\-" + subdevice.getDevice().getIpAddress() + "\\-"
							+ subdevice.getIndex(), "INTERFACE-" + subdevice.getDevice().getIpAddress() + "-"
							+ subdevice.getIndex());
				} else if (ConfigurationType.PATTERN.equals(configurationFromCommand.getType())) {
					final PatternCounterConfiguration patternConfig = new PatternCounterConfiguration();
					patternConfig.setName(configurationFromCommand.getName());
					patternConfig.setType(configurationFromCommand.getType());
					patternConfig.setTracking(configurationFromCommand.getTracking());

					// Patterns, subnets and subnet sets need no existence check beyond a non-null
					// lookup, unlike exporters and interfaces.
					final Pattern pattern = patternManager.findPattern(command.getObjectId());
					if (pattern == null) {
						throw new Exception("Can not find pattern with id " + command.getObjectId());
					}

					patternConfig.setPattern(pattern);
					o = patternConfig;

					ColorCacheCleanerJob.cleanWithRegex("PATTERN\\-" + pattern.getId(), "PATTERN-" + pattern.getId());
				} else if (ConfigurationType.SUBNET.equals(configurationFromCommand.getType())) {
					final SubnetCounterConfiguration subnetConfig = new SubnetCounterConfiguration();
					subnetConfig.setName(configurationFromCommand.getName());
					subnetConfig.setType(configurationFromCommand.getType());
					subnetConfig.setTracking(configurationFromCommand.getTracking());

					final Subnet subnet = subnetManager.findSubnet(command.getObjectId());
					if (subnet == null) {
						throw new Exception("Can not find subnet with id " + command.getObjectId());
					}

					subnetConfig.setSubnet(subnet);
					o = subnetConfig;

					// The middle segment is matched with \d+, so every entry for this subnet is
					// cleared whatever its number; subnet 7 gives "SUBNET\-\d+\-7", matching both
					// "SUBNET-3-7" and "SUBNET-12-7".
					ColorCacheCleanerJob.cleanWithRegex("SUBNET\\-\\d+\\-" + subnet.getId(), "SUBNET-*-"
							+ subnet.getId());
				} else if (ConfigurationType.SUBNET_SET.equals(configurationFromCommand.getType())) {
					final SubnetSetCounterConfiguration subnetSetConfig = new SubnetSetCounterConfiguration();
					subnetSetConfig.setName(configurationFromCommand.getName());
					subnetSetConfig.setType(configurationFromCommand.getType());
					subnetSetConfig.setTracking(configurationFromCommand.getTracking());

					final SubnetSet subnetSet = subnetSetManager.findSubnetSet(command.getObjectId());
					if (subnetSet == null) {
						throw new Exception("Can not find subnet set with id " + command.getObjectId());
					}

					subnetSetConfig.setSubnetSet(subnetSet);
					o = subnetSetConfig;

					ColorCacheCleanerJob.cleanWithRegex("SUBNET_SET\\-\\d+\\-" + subnetSet.getId(), "SUBNET_SET-*-"
							+ subnetSet.getId());
				} else if (ConfigurationType.END_USER.equals(configurationFromCommand.getType())) {
					final EndUserCounterConfiguration endUserConfig = new EndUserCounterConfiguration();
					endUserConfig.setName(configurationFromCommand.getName());
					endUserConfig.setType(configurationFromCommand.getType());
					endUserConfig.setTracking(configurationFromCommand.getTracking());

					// End users are loaded directly through the EntityManager; the lookup only
					// validates the id, and the configuration stores the id rather than the
					// entity.
					EndUser user = em.find(EndUser.class, command.getObjectId());
					if (user == null) {
						throw new Exception("Can not find End User with id " + command.getObjectId());
					}

					endUserConfig.setUserId(command.getObjectId());
					o = endUserConfig;

					ColorCacheCleanerJob.cleanWithRegex("END_USER\\-" + user.getUserId(), "END_USER-"
							+ user.getUserId());
				} else if (ConfigurationType.ALL_USERS.equals(configurationFromCommand.getType())) {
					// ALL_USERS names no object, so no lookup is done and every user cache entry
					// is cleared.
					final AllEndUsersCounterConfiguration allEndUserConfig = new AllEndUsersCounterConfiguration();
					allEndUserConfig.setName(configurationFromCommand.getName());
					allEndUserConfig.setType(configurationFromCommand.getType());
					allEndUserConfig.setTracking(configurationFromCommand.getTracking());
					o = allEndUserConfig;

					ColorCacheCleanerJob.cleanAllUsers();
				} else if (ConfigurationType.DOMAIN.equals(configurationFromCommand.getType())) {
					final DomainCounterConfiguration domainConfig = new DomainCounterConfiguration();
					domainConfig.setName(configurationFromCommand.getName());
					domainConfig.setType(configurationFromCommand.getType());
					domainConfig.setTracking(configurationFromCommand.getTracking());
					// The domain is copied from the command's configuration, which must itself be
					// a DomainCounterConfiguration or this cast throws.
					domainConfig.setDomain(((DomainCounterConfiguration) configurationFromCommand).getDomain());
					o = domainConfig;

					ColorCacheCleanerJob.cleanWithRegex("DOMAIN\\-"
							+ ((DomainCounterConfiguration) configurationFromCommand).getDomain(), "DOMAIN-"
							+ ((DomainCounterConfiguration) configurationFromCommand).getDomain());
				} else {
					// An unrecognised type aborts NEW_MODIFY before anything is persisted.
					throw new Exception("Unknown configuration type: " + configurationFromCommand.getType());
				}
				((CounterConfiguration) o).setId(configurationFromCommand.getId());
				scm.persistCounterConfiguration((CounterConfiguration) o);
			} else if (command.getAction() == FlowTopNSetCommand.Action.REMOVE) {
				// The configuration is removed before its referenced entity is looked up, so a
				// failed lookup below throws and rolls the removal back. An early "No such
				// element" return commits the removal first.
				scm.removeCounterConfiguration((CounterConfiguration) command.getConfiguration());
				final CounterConfiguration configurationFromCommand = (CounterConfiguration) command.getConfiguration();

				if (ConfigurationType.EXPORTER.equals(configurationFromCommand.getType())) {
					// The referenced id comes from the configuration's own exporter, not from the
					// command's object id, although the error message reports the configuration
					// id.
					final Device device = deviceManager.findDeviceById(((ExporterCounterConfiguration) command
							.getConfiguration()).getExporter().getId());
					if (device == null) {
						throw new Exception("Can not find exporter with id " + command.getConfiguration().getId());
					}

					if (!exists(device.getIpAddress(), em)) {
						// Committing here is what keeps the removal; without it the finally
						// block's rollback would undo it.
						em.getTransaction().commit();
						response.setReason("No such element found");
						response.setSuccess(true);
						return response;
					}

					ColorCacheCleanerJob.cleanWithRegex("EXPORTER\\-" + device.getIpAddress().toString(), "EXPORTER-"
							+ device.getIpAddress().toString());
				} else if (ConfigurationType.INTERFACE.equals(configurationFromCommand.getType())) {
					final InterfaceCounterConfiguration conf = (InterfaceCounterConfiguration) command
							.getConfiguration();
					final Device device = ((InterfaceCounterConfiguration) command.getConfiguration()).getExporter();

					// Looks up the interface by its owning exporter and the SNMP index text of the
					// configuration's interface number; interface 3 is searched as "3".
					final Subdevice subdevice = deviceManager.findSubdeviceForOwnerWithSnmpIndex(device, conf
							.getInterface().toString());
					if (subdevice == null) {
						throw new Exception("Can not find interface with id " + command.getObjectId());
					}

					if (!exists(subdevice.getDevice().getIpAddress(),
							Integer.parseInt(subdevice.getIndex()), em)) {
						em.getTransaction().commit();
						response.setReason("No such element found");
						response.setSuccess(true);
						return response;
					}

					// The second hyphen is unescaped here, but a lone hyphen outside a character
					// class matches itself, so this regex matches the same keys as in NEW_MODIFY.
					ColorCacheCleanerJob.cleanWithRegex("INTERFACE\\-" + subdevice.getDevice().getIpAddress() + "-"
							+ subdevice.getIndex(), "INTERFACE-" + subdevice.getDevice().getIpAddress() + "-"
							+ subdevice.getIndex());
				} else if (ConfigurationType.PATTERN.equals(configurationFromCommand.getType())) {
					final Pattern pattern = patternManager.findPattern(((PatternCounterConfiguration) command
							.getConfiguration()).getPattern().getId());
					if (pattern == null) {
						throw new Exception("Can not find pattern with id " + command.getObjectId());
					}

					ColorCacheCleanerJob.cleanWithRegex("PATTERN\\-" + pattern.getId(), "PATTERN-" + pattern.getId());
				} else if (ConfigurationType.SUBNET.equals(configurationFromCommand.getType())) {
					final Subnet subnet = subnetManager.findSubnet(((SubnetCounterConfiguration) command
							.getConfiguration()).getSubnet().getId());
					if (subnet == null) {
						throw new Exception("Can not find subnet with id " + command.getObjectId());
					}

					ColorCacheCleanerJob.cleanWithRegex("SUBNET\\-\\d+\\-" + subnet.getId(), "SUBNET-*-"
							+ subnet.getId());
				} else if (ConfigurationType.SUBNET_SET.equals(configurationFromCommand.getType())) {
					final SubnetSet subnetSet = subnetSetManager.findSubnetSet(((SubnetSetCounterConfiguration) command
							.getConfiguration()).getSubnetSet().getId());
					if (subnetSet == null) {
						throw new Exception("Can not find subnet set with id " + command.getObjectId());
					}

					ColorCacheCleanerJob.cleanWithRegex("SUBNET_SET\\-\\d+\\-" + subnetSet.getId(), "SUBNET_SET-*-"
							+ subnetSet.getId());
				} else if (ConfigurationType.END_USER.equals(configurationFromCommand.getType())) {
					EndUser user = em.find(EndUser.class, ((EndUserCounterConfiguration) command.getConfiguration())
							.getUserId());
					if (user == null) {
						throw new Exception("Can not find End User with id " + command.getObjectId());
					}

					ColorCacheCleanerJob.cleanWithRegex("END_USER\\-" + user.getUserId(), "END_USER-"
							+ user.getUserId());
				} else if (ConfigurationType.ALL_USERS.equals(configurationFromCommand.getType())) {
					// ALL_USERS has no referenced entity, so only the user cache is cleared; a
					// type matching no branch here only removes the configuration.
					ColorCacheCleanerJob.cleanAllUsers();
				} else if (ConfigurationType.DOMAIN.equals(configurationFromCommand.getType())) {
					ColorCacheCleanerJob.cleanWithRegex("DOMAIN\\-"
							+ ((DomainCounterConfiguration) configurationFromCommand).getDomain(), "DOMAIN-"
							+ ((DomainCounterConfiguration) configurationFromCommand).getDomain());
				}
			} else if (command.getAction() == FlowTopNSetCommand.Action.DEFAULT) {
				// Every stored default configuration receives the same seven tracking flags from
				// the command and is persisted one by one; an empty list persists nothing, but the
				// caches are still cleared.
				final List<DefaultConfiguration> defaults = scm.getDefaultCounterConfiguratons();
				final DefaultConfiguration defaultConfiguration = (DefaultConfiguration) command.getConfiguration();
				for (final DefaultConfiguration d : defaults) {
					d.setTrackAs(defaultConfiguration.getTrackAs());
					d.setTrackConversation(defaultConfiguration.getTrackConversation());
					d.setTrackHost(defaultConfiguration.getTrackHost());
					d.setTrackProtocol(defaultConfiguration.getTrackProtocol());
					d.setTrackQos(defaultConfiguration.getTrackQos());
					d.setTrackService(defaultConfiguration.getTrackService());
					d.setTrackChildren(defaultConfiguration.getTrackChildren());
					scm.persistDefaultConfiguration(d);
				}
				// A DEFAULT command names no single object, so all exporter and interface cache
				// entries are cleared instead of single keys.
				ColorCacheCleanerJob.cleanAllExporters();
				ColorCacheCleanerJob.cleanAllInterfaces();
			}
			// Notification and top-N cache clearing run only after this commit succeeds, so a
			// failed commit skips them and goes to the catch.
			em.getTransaction().commit();

			ServiceController.get().notifyOnConfigurationChange(ObservationType.COUNTER_CONFIGURATION);

			TopNValueCache.getInstance().cleanCache();
			// Writes the built configuration back into the command; it is null for REMOVE and
			// DEFAULT.
			command.setConfiguration((Configuration) o);
			response.setSuccess(true);
		} catch (final Exception e) {
			// The isActive check avoids rolling back a transaction that is no longer active, such
			// as one whose commit already went through.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			logger.error(e.getMessage(), e);
			response.setReason(e.getMessage());
			response.setSuccess(false);
			// Returning from the catch still runs the finally block, so the EntityManager is
			// always closed.
			return response;
		} finally {
			// Catches the early "No such element" returns in NEW_MODIFY, which leave the
			// transaction open, and rolls back so nothing they built is stored.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
		return response;
	}

	/**
	 * Reports whether the address belongs to any exporter-type device by loading all exporters and
	 * comparing addresses one by one with equals; it returns false when there are no exporters.
	 */
	private boolean exists(IPAddress exporter, EntityManager em) {
		DeviceManager deviceManager = new DeviceManagerImpl();
		deviceManager.setEm(em);
		List<Device> devices = deviceManager.findDevicesByDeviceType(TypeUtils.exporterDeviceType);
		for (Device device : devices) {
			if (device.getIpAddress().equals(exporter)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Also requires the matching exporter to have a subdevice whose index text equals the
	 * interface number, e.g. 5 matches index "5"; if one exporter with that address has no such
	 * subdevice, scanning continues with the rest.
	 */
	private boolean exists(IPAddress exporter, Integer intNum, EntityManager em) {
		DeviceManager deviceManager = new DeviceManagerImpl();
		deviceManager.setEm(em);
		List<Device> devices = deviceManager.findDevicesByDeviceType(TypeUtils.exporterDeviceType);
		for (Device device : devices) {
			if (device.getIpAddress().equals(exporter)) {
				for (Subdevice subdevice : device.getSubdevices()) {
					if (subdevice.getIndex().equals(intNum.toString())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
