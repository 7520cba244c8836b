/*
 * Applies a change to counter configurations within one transaction on an entity manager created
 * for each call and shared by every manager. NEW_MODIFY builds a fresh entity of the subclass that
 * matches the submitted type, attaches the exporter, interface, pattern, subnet, subnet set,
 * end-user id or domain it refers to, copies the submitted id and persists it. REMOVE deletes the
 * submitted configuration as given. DEFAULT copies tracking flags onto every stored default
 * configuration. After commit, the service controller is notified and the top-N value cache is
 * cleared. Exceptions roll back and become success=false with the message as reason; the two
 * exists helpers confirm that an exporter or interface still appears among exporter devices.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationSetResponse;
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

public class FlowCounterConfigurationSetHandler implements
    CommandHandler<FlowCounterConfigurationSetCommand, FlowCounterConfigurationSetResponse> {

    private static Logger logger = Logger.getLogger(FlowCounterConfigurationSetHandler.class);

    public Class<FlowCounterConfigurationSetCommand> getCommandClass() {
        return FlowCounterConfigurationSetCommand.class;
    }

    @Override
    @SecureMethod(SecurityLevel.WRITE)
    public FlowCounterConfigurationSetResponse handle(FlowCounterConfigurationSetCommand command) {
        FlowCounterConfigurationSetResponse response = new FlowCounterConfigurationSetResponse();
        // One entity manager is handed to all five managers below, so every lookup and write joins
        // the single transaction begun in the try block.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

        ServiceConfigurationManager scm = new ServiceConfigurationManagerImpl();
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
            // The transaction starts before any lookup, and every way out of the try, including
            // the early returns, passes through the finally block, which rolls back whatever is
            // still active.
            em.getTransaction().begin();
            // This stays null for REMOVE and DEFAULT, so the command's configuration is set to
            // null in those cases after commit.
            CounterConfiguration counterConfig = null;
            if (command.getAction() == FlowCounterConfigurationSetCommand.Action.NEW_MODIFY) {
                // For NEW_MODIFY the submitted object must be a CounterConfiguration; any other
                // object throws ClassCastException here, which the catch turns into a failure
                // response.
                CounterConfiguration configurationFromCommand = (CounterConfiguration) command.getConfiguration();
                if (ConfigurationType.EXPORTER.equals(configurationFromCommand.getType())) { // a
                    // new/modified exporter configuration
                    ExporterCounterConfiguration exporterConfig = new ExporterCounterConfiguration();
                    exporterConfig.setName(configurationFromCommand.getName());
                    exporterConfig.setType(configurationFromCommand.getType());
                    exporterConfig.setTracking(configurationFromCommand.getTracking());
                    // A missing device throws, so the client gets success=false with this message
                    // as reason and the transaction is rolled back.
                    Device device = (Device) deviceManager.findDeviceById(command.getObjectId());
                    if(device == null)
                    	throw new Exception("Can not find exporter with id " + command.getObjectId());
                    
                    //check if device still exists
                    if(!exists(device.getIpAddress(), em)){
                    	// A device record that exists but whose address is absent from the
                    	// exporter device list ends the request with success=true and a reason;
                    	// nothing is persisted, the finally block rolls back, and no change
                    	// notification or cache clearing happens.
                    	response.setReason("No such element found");
                    	response.setSuccess(true);
                    	return response;
                    }
                    exporterConfig.setExporter(device);
                    counterConfig = exporterConfig;
                } else if (ConfigurationType.INTERFACE.equals(configurationFromCommand.getType())) { // a
                    // new/modified interface configuration
                    InterfaceCounterConfiguration interfaceConfig = new InterfaceCounterConfiguration();
                    interfaceConfig.setName(configurationFromCommand.getName());
                    interfaceConfig.setType(configurationFromCommand.getType());
                    interfaceConfig.setTracking(configurationFromCommand.getTracking());
                    Subdevice subdevice =  (Subdevice) deviceManager.findSubdeviceById(command.getObjectId());
                    if(subdevice == null)
                    	throw new Exception("Can not find interface with id " + command.getObjectId());
                    // check if device still exists
                    if(!exists(subdevice.getDevice().getIpAddress(), Integer.parseInt(subdevice.getIndex()), em)){
                    	// Same outcome as the exporter case: success=true with a reason, nothing
                    	// persisted, and a rollback in finally.
                    	response.setReason("No such element found");
                    	response.setSuccess(true);
                    	return response;
                    }
                    interfaceConfig.setExporter(subdevice.getDevice());
                    // The subdevice index is stored as a string and parsed here and in the exists
                    // check above; a non-numeric index throws NumberFormatException, which leads
                    // to a failure response.
                    interfaceConfig.setInterface(Integer.parseInt(subdevice.getIndex()));
                    counterConfig = interfaceConfig;
                } else if (ConfigurationType.PATTERN.equals(configurationFromCommand.getType())) { // a
                    // new/modified pattern configuration
                    PatternCounterConfiguration patternConfig = new PatternCounterConfiguration();
                    patternConfig.setName(configurationFromCommand.getName());
                    patternConfig.setType(configurationFromCommand.getType());
                    patternConfig.setTracking(configurationFromCommand.getTracking());
                    // Pattern, subnet and subnet set configurations are only checked for the
                    // existence of the referenced object; unlike exporters and interfaces, there
                    // is no further check against the device list.
                    Pattern pattern = (Pattern) patternManager.findPattern(command.getObjectId());
                    if(pattern == null)
                    	throw new Exception("Can not find pattern with id " + command.getObjectId());
                    
                    patternConfig.setPattern(pattern);
                    counterConfig = patternConfig;
                } else if (ConfigurationType.SUBNET.equals(configurationFromCommand.getType())) { // a
                    // new/modified subnet configuration
                    SubnetCounterConfiguration subnetConfig = new SubnetCounterConfiguration();
                    subnetConfig.setName(configurationFromCommand.getName());
                    subnetConfig.setType(configurationFromCommand.getType());
                    subnetConfig.setTracking(configurationFromCommand.getTracking());
                    Subnet subnet = (Subnet) subnetManager.findSubnet(command.getObjectId());
                    if(subnet == null)
                    	throw new Exception("Can not find subnet with id " + command.getObjectId());
                    
                    subnetConfig.setSubnet(subnet);
                    counterConfig = subnetConfig;
                } else if (ConfigurationType.SUBNET_SET.equals(configurationFromCommand.getType())) { // a
                    // new/modified subnet set configuration
                    SubnetSetCounterConfiguration subnetSetConfig = new SubnetSetCounterConfiguration();
                    subnetSetConfig.setName(configurationFromCommand.getName());
                    subnetSetConfig.setType(configurationFromCommand.getType());
                    subnetSetConfig.setTracking(configurationFromCommand.getTracking());
                    
                    SubnetSet subnetSet = (SubnetSet) subnetSetManager.findSubnetSet(command.getObjectId());
                    if(subnetSet == null)
                    	throw new Exception("Can not find subnet set with id " + command.getObjectId());
                    subnetSetConfig.setSubnetSet(subnetSet);
                    counterConfig = subnetSetConfig;
                } else if (ConfigurationType.END_USER.equals(configurationFromCommand.getType())) { // a
                    // new/modified end user configuration
                	EndUserCounterConfiguration endUserConfig = new EndUserCounterConfiguration();
                    endUserConfig.setName(configurationFromCommand.getName());
                    endUserConfig.setType(configurationFromCommand.getType());
                    endUserConfig.setTracking(configurationFromCommand.getTracking());
                    EndUser user = em.find(EndUser.class, command.getObjectId());
                    if(user == null)
                    	throw new Exception("Can not find End User with id " + command.getObjectId());
                    
                    endUserConfig.setUserId(command.getObjectId());
                    counterConfig = endUserConfig;
                } else if (ConfigurationType.ALL_USERS.equals(configurationFromCommand.getType())) { // a
                    // new/modified all end users configuration
                	AllEndUsersCounterConfiguration allEndUserConfig = new AllEndUsersCounterConfiguration();
                	allEndUserConfig.setName(configurationFromCommand.getName());
                	allEndUserConfig.setType(configurationFromCommand.getType());
                	allEndUserConfig.setTracking(configurationFromCommand.getTracking());
                    // ALL_USERS references no single object, so the command's object id is not
                    // read for this type.
                    counterConfig = allEndUserConfig;
                } else if (ConfigurationType.DOMAIN.equals(configurationFromCommand.getType())) { // a
                    // new/modified domain configuration
                	DomainCounterConfiguration domainConfig = new DomainCounterConfiguration();
                	domainConfig.setName(configurationFromCommand.getName());
                	domainConfig.setType(configurationFromCommand.getType());
                	domainConfig.setTracking(configurationFromCommand.getTracking());
                	// The domain is read by casting the submitted object, so a DOMAIN-typed
                	// request must carry a DomainCounterConfiguration; otherwise the
                	// ClassCastException becomes a failure response.
                	domainConfig.setDomain(((DomainCounterConfiguration)configurationFromCommand).getDomain());
                    counterConfig = domainConfig;
                } else {
                    // Any type not handled above aborts the request, so counterConfig is never
                    // null when the id is copied next.
                    throw new Exception("Unknown configuration type: " + configurationFromCommand.getType());
                }
                // The submitted id is the only value that links the rebuilt entity to the client's
                // configuration; everything else comes from the copied fields and the looked-up
                // objects.
                counterConfig.setId(configurationFromCommand.getId());
                scm.persistCounterConfiguration(counterConfig);
            } else if (command.getAction() == FlowCounterConfigurationSetCommand.Action.REMOVE) {
                // Unlike NEW_MODIFY, removal passes the client's object straight to the manager
                // without rebuilding it or checking that the referenced objects exist.
                scm.removeCounterConfiguration((CounterConfiguration) command.getConfiguration());
            } else if (command.getAction() == FlowCounterConfigurationSetCommand.Action.DEFAULT) {

            	// Every stored default configuration receives the same seven flags from the single
            	// submitted DefaultConfiguration, so one request overwrites all defaults; with an
            	// empty list nothing changes, yet commit, notification and cache clearing still
            	// run.
            	List<DefaultConfiguration> defaults = scm.getDefaultCounterConfiguratons();
            	DefaultConfiguration defaultConfiguration = (DefaultConfiguration) command.getConfiguration();
            	for(DefaultConfiguration d : defaults){
            		d.setTrackAs(defaultConfiguration.getTrackAs());
            		d.setTrackConversation(defaultConfiguration.getTrackConversation());
            		d.setTrackHost(defaultConfiguration.getTrackHost());
            		d.setTrackProtocol(defaultConfiguration.getTrackProtocol());
            		d.setTrackQos(defaultConfiguration.getTrackQos());
            		d.setTrackService(defaultConfiguration.getTrackService());
            		d.setTrackChildren(defaultConfiguration.getTrackChildren());
            		scm.persistDefaultConfiguration(d);
            	}
            }
            // Notification and cache clearing run only after a successful commit; if commit
            // throws, the catch reports failure and neither of them runs.
            em.getTransaction().commit();

            ServiceController.get().notifyOnConfigurationChange(ObservationType.COUNTER_CONFIGURATION);
            TopNValueCache.getInstance().cleanCache();

            // The persisted entity is written back onto the command, which carries null here for
            // REMOVE and DEFAULT.
            command.setConfiguration((Configuration) counterConfig);
            response.setSuccess(true);
        } catch (Exception e) {
            // The check on isActive keeps the rollback from being attempted when the transaction
            // is no longer active, for example after commit itself has thrown.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            logger.error(e.getMessage(), e);
            response.setReason(e.getMessage());
            response.setSuccess(false);
        } finally {
            // This rollback covers the early returns for a missing exporter or interface, where
            // neither the commit nor the catch block ran.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
        return response;
    }
    
    /**
     * Checks if exporter is in the list of devices
     */
    private boolean exists(IPAddress exporter, EntityManager em){
    	// Loads every device of the exporter device type through a separate DeviceManager on the
    	// same entity manager and returns true at the first one whose IP address equals the given
    	// one; an empty list yields false.
    	DeviceManager deviceManager = new DeviceManagerImpl();
        deviceManager.setEm(em);
        List<Device> devices = deviceManager.findDevicesByDeviceType(TypeUtils.exporterDeviceType);
        for(Device device : devices){
        	if(device.getIpAddress().equals(exporter))
        		return true;
        }
    	return false;
    }
    
    /**
     * Checks if exporter and interface are in the list of devices
     */
    private boolean exists(IPAddress exporter, Integer intNum, EntityManager em){
    	// Returns true only when a device with the given address has a subdevice whose string
    	// index equals intNum.toString(); for intNum 5 an index of "5" matches but "05" does not.
    	// Every device with that address is scanned, not just the first.
    	DeviceManager deviceManager = new DeviceManagerImpl();
        deviceManager.setEm(em);
        List<Device> devices = deviceManager.findDevicesByDeviceType(TypeUtils.exporterDeviceType);
        for(Device device : devices){
        	if(device.getIpAddress().equals(exporter)){
        		for(Subdevice subdevice : device.getSubdevices()){
        			if(subdevice.getIndex().equals(intNum.toString()))
        				return true;
        		}
        	}
        }
    	return false;
    }

}
