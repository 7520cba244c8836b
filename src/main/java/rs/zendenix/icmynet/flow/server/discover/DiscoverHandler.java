/*
 * Runs SNMP discovery on request, either for a whole NetFlow exporter or for one of its
 * interfaces, using a new EntityManager that is closed when the call ends. For an exporter, it
 * loads the stored device and a working SNMP policy, runs BasicDeviceDiscoverJob on a fresh copy,
 * reconciles interface names and descriptions with the stored ones, then stores or merges the
 * device, refreshes ExporterInterfaceCache and notifies ServiceController if the device id
 * changed. For an interface, it discovers the name and description through a one-interface dummy
 * device and saves the changes in a transaction. Any exception rolls back an active transaction
 * and marks the response failed with the target address in the message.
 */
package rs.zendenix.icmynet.flow.server.discover;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.ui.commands.DiscoverCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.DiscoverResponse;
import rs.zendenix.icmynet.jobs.server.bridge.discovery.jobs.single.BasicDeviceDiscoverJob;
import rs.zendenix.icmynet.jobs.server.bridge.discovery.jobs.single.DiscoverBasicResourcesForInterfaceJob;
import rs.zendenix.icmynet.jobs.server.bridge.discovery.jobs.single.SnmpPolicyJob;
import rs.zendenix.icmynet.jobs.server.bridge.discovery.utility.DevicesInDiscovery;
import rs.zendenix.icmynet.jobs.server.bridge.discovery.utility.DiscoveryUtil;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.TypeUtils;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.device.DiscoveryType;
import rs.zendenix.icmynet.manager.device.TypeManager;
import rs.zendenix.icmynet.manager.device.TypeManagerImpl;
import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class DiscoverHandler implements CommandHandler<DiscoverCommand, DiscoverResponse> {

	public Class<DiscoverCommand> getCommandClass() {
		return DiscoverCommand.class;
	}

	private static Logger logger = LogManager.getLogger(DiscoverHandler.class);

	@Override
	public DiscoverResponse handle(DiscoverCommand cmd) {
		DiscoverResponse response = new DiscoverResponse();
		// Created before the try so that the finally block can close it on every path.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try{
			DeviceManager deviceManager = new DeviceManagerImpl();
			TypeManager typeManager = new TypeManagerImpl();
			deviceManager.setEm(em);
			deviceManager.setUseNativeSql(true);
			typeManager.setEm(em);

			// A non-null exporter selects device discovery; otherwise the command must carry an
			// interface, which both the else branch and the error message read.
			if(cmd.getExporter() != null){

				//exporter discovery
				//Database device
				Device deviceDb = deviceManager.findDeviceById(cmd.getExporter().getId());
				// This exception, like the others thrown here, is caught below and becomes a
				// failed response rather than reaching the caller.
				if(deviceDb == null){
					throw new IllegalArgumentException("Can not find stored device for address " + cmd.getExporter().getDisplayAddress());
				}

				//Discovery device
				Device device = new Device();
				// The discovery device reuses the stored id, IP address and creation date, but its
				// name, description and types are set fresh rather than copied from the stored
				// device.
				device.setId(deviceDb.getId());
				device.setName("Exporter_" + deviceDb.getIpAddress());
				device.setDescription("Discovered as a NetFlow exporter");
				device.setIpAddress(deviceDb.getIpAddress());
				device.addDeviceType(TypeUtils.networkDeviceType);
				device.addDeviceType(TypeUtils.exporterDeviceType);
				device.setDateCreated(deviceDb.getDateCreated());

				//Assigning policy
				SnmpPolicy policy = deviceDb.getPrimaryPolicy() == null ? deviceDb.getFirstPolicy() : deviceDb.getPrimaryPolicy();
				if(policy == null || SnmpPolicyJob.checkPolicy(deviceDb.getIpAddress().toString(), new SnmpPolicy[]{policy}) == null){
					policy = SnmpPolicyJob.findPolicy(deviceDb.getIpAddress().toString(), deviceManager.findAllPolicies());
				}

				if(policy != null){
					device.setPrimaryPolicy(policy);

					//discover exporter
					device = BasicDeviceDiscoverJob.execute(device, policy);
					//keep stored name and description of subdevices that do not use SNMP and collect the changes
					for(Subdevice subdevice : (List<Subdevice>) (List) device.getMapSubdeviceType().get(TypeUtils.interfaceSubdeviceType)){
						for(Subdevice subdeviceDb: (List<Subdevice>) (List) deviceDb.getMapSubdeviceType().get(TypeUtils.interfaceSubdeviceType)){
							if(subdeviceDb.getIndex().equals(subdevice.getIndex())){
								subdeviceDb = deviceManager.findInterfaceWithSnmpIndex(deviceDb, subdeviceDb.getIndex());
								if(!subdeviceDb.isUseSNMP()){
									subdevice.setName(subdeviceDb.getName());
									subdevice.setDescription(subdeviceDb.getDescription());
								}
								if(!subdeviceDb.getName().equals(subdevice.getName())){
									response.addDiscoveredSubdeviceName(subdevice.getIndex(), subdevice.getName());
								}
								if(!subdeviceDb.getDescription().equals(subdevice.getDescription())){
									response.addDiscoveredSubdeviceDescription(subdevice.getIndex(), subdevice.getDescription());
								}

								// The NetFlow flag is only copied when it is true; discovery never
								// clears it here.
								if (Boolean.TRUE.equals(subdeviceDb.getNetflowInterface())) {
									subdevice.setNetflowInterface(true);
								}

								break;
							}
						}
					}

					response.setDiscoveredDeviceName(device.getName());
					response.setDiscoveredDeviceDesc(device.getDescription());

					Device resultDevice = null;

					// A non-null result is taken as the device to keep; on null, the device is
					// stored as new when it has no id, or otherwise merged into a placeholder that
					// carries only the stored id.
					resultDevice = DiscoveryUtil.nativeFindAndMergeWithDbDevice(deviceManager, em, device);

					if(resultDevice == null){
						if(device.getId() == null){
							deviceManager.storeEntity(device);
						} else{
							// must prepare device for merging
							Device persistedDevice = new Device();
							persistedDevice.setId(device.getId());
							// The id moves from the discovered device to the placeholder before
							// the merge, and the merged device then replaces the local reference.
							device.setId(null);

							device = deviceManager.mergeDevices(device, persistedDevice).getMergedDevice();

						}
					} else{
						// must take device that was persisted earlier
						device = resultDevice;
					}

					// Only a device returned by nativeFindAndMergeWithDbDevice is removed from
					// DevicesInDiscovery.
					if(resultDevice != null){
						DevicesInDiscovery.instance().removeDevice(resultDevice.getId());
					}

					// TODO add cache.removeDevice(previous id)
					ExporterInterfaceCache.get().updateCache(device);

					// If the final id differs from the stored one, ServiceController is told about
					// the persisted exporter, passing the old IP address and the new device.
					if (!deviceDb.getId().equals(device.getId())) {
						// interrupt collector for previous ID
						// exporter changed ID -> interface cache has to be
						// updated
						ServiceController.get().notifyOnExporterPersist(deviceDb.getIpAddress(), device);
					}

					response.setSuccess(true);
					return response;
				} else{
					// With no working policy the discovery job is not run, so nothing is stored or
					// cached.
					response.markAsFailed("None of the defined SNMP policies works on device " + device.getName() + ". Please add a valid policy through Control Panel.");
					return response;
				}
			} else{

				//interface discovery

				//Database device
				Device deviceDb = deviceManager.findDeviceById(cmd.getInterface().getOwner().getId());
				if(deviceDb == null){
					throw new IllegalArgumentException("Can not find stored device for address " + cmd.getInterface().getOwner().getDisplayAddress());
				}

				//Assigning policy
				SnmpPolicy policy = deviceDb.getPrimaryPolicy() == null ? deviceDb.getFirstPolicy() : deviceDb.getPrimaryPolicy();
				if(policy == null || SnmpPolicyJob.checkPolicy(deviceDb.getIpAddress().toString(), new SnmpPolicy[]{policy}) == null){
					List<SnmpPolicy> policyList = deviceManager.findAllPolicies();
					policy = SnmpPolicyJob.findPolicy(deviceDb.getIpAddress().toString(), policyList);

					if(policy == null){
						response.markAsFailed("None of the defined SNMP policies works on device " + deviceDb.getName()
								+ ". Please add a valid policy through Control Panel.");
						return response;
					}
				}

				//Database interface
				Subdevice subdeviceDb = deviceManager.findInterfaceWithSnmpIndex(deviceDb, cmd.getInterface().getSnmpIndex().toString());

				if(subdeviceDb == null){
					throw new IllegalArgumentException("Can not find stored interface with index " + cmd.getInterface().getSnmpIndex()
							+ " for device " + deviceDb);
				}
				// Reported before discovery, so the client gets the SNMP setting even when
				// discovery yields nothing.
				response.setUseSNMP(subdeviceDb.isUseSNMP());

				//Discovery interface
				Subdevice subdevice = new Subdevice();
				subdevice.setIndex(subdeviceDb.getIndex().toString());

				//If subdevice has index 0 we have a special, NULL interface on the exporter
				if ("0".equals(subdevice.getIndex())) {
					subdevice.setName("Null");
					subdevice.setDescription("Traffic dropped");
				}

				subdevice.setSubdeviceType(TypeUtils.interfaceSubdeviceType);
				subdevice.setNetflowInterface(true);

				Device deviceDummy = new Device();
				deviceDummy.setIpAddress(deviceDb.getIpAddress());
				deviceDummy.addSubdevice(subdevice);
				//discover add set name and description
				try{
					deviceDummy = DiscoverBasicResourcesForInterfaceJob.execute(deviceDummy, policy);
				} catch(Exception e){
					logger.error("Error while fetching subdevice basic resources for device " + deviceDb, e);
				}
				subdevice = (Subdevice) deviceDummy.getSubdevices().get(0);

				// Discovered values are reported only when both name and description exist;
				// otherwise the stored values are reported.
				if(subdevice.getName() != null && subdevice.getDescription() != null){

					response.addDiscoveredSubdeviceName(subdevice.getIndex(), subdevice.getName());
					response.addDiscoveredSubdeviceDescription(subdevice.getIndex(), subdevice.getDescription());
				} else{
					response.addDiscoveredSubdeviceName(subdevice.getIndex(), subdeviceDb.getName());
					response.addDiscoveredSubdeviceDescription(subdevice.getIndex(), subdeviceDb.getDescription());
				}

				//Save changes
				em.getTransaction().begin();
				// The response already holds the discovered names, but an interface that does not
				// use SNMP is saved with its stored name and description.
				if(subdevice.getName() != null && subdevice.getDescription() != null){
					if(!subdeviceDb.isUseSNMP()){
						subdevice.setName(subdeviceDb.getName());
						subdevice.setDescription(subdeviceDb.getDescription());
					}

					// save changed in name and description of existing subdevice
					deviceManager.mergeSubdevice(subdevice, subdeviceDb,
							DiscoveryType.BASIC);
					deviceManager.storeEntity(subdeviceDb);


					// The working policy becomes the primary one when the device has none;
					// otherwise it is added to the device's policies.
					if(deviceDb.getPrimaryPolicy() == null){
						deviceDb.setPrimaryPolicy(policy);
					} else{
						deviceDb.addSnmpPolicy(policy);
					}

					deviceManager.storeEntity(deviceDb);
				} else if(!"0".equals(subdevice.getIndex())){
					//If subdevice has index 0 we have a special, NULL interface on the exporter
					//Do not update marked time for that case
					subdeviceDb.setMarkedTime(new Date());
					deviceManager.storeEntity(subdeviceDb);
				}
				em.getTransaction().commit();

				// The cache is refreshed from the stored device after the commit.
				ExporterInterfaceCache.get().updateCache(deviceDb);
				response.setSuccess(true);
				return response;
			}

		} catch(Exception e){
			// Only the interface branch opens a transaction here, so the rollback runs only while
			// one is active.
			if(em.getTransaction().isActive()){
				em.getTransaction().rollback();
			}
			// The message names either the exporter address or "owner address:SNMP index",
			// followed by the exception message, for example "SNMP discovery failed for
			// <address>:5 - <message>".
			String errorMessage = "SNMP discovery failed for "
					+ (cmd.getExporter() != null ? cmd.getExporter().getDisplayAddress().toString() : (cmd.getInterface()
							.getOwner().getDisplayAddress() + ":" + cmd.getInterface().getSnmpIndex()))
					+ " - " + e.getMessage();
			response.markAsFailed(errorMessage);
			logger.error(errorMessage, e);
		} finally{
			em.close();
		}

		// Reached only after the catch block, because every path through the try returns.
		return response;
	}
}
