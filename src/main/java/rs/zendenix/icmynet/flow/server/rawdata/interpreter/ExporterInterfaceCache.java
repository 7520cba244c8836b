/*
 * Loads exporter devices and their subdevices from the database into a map keyed by IP address,
 * then answers device, interface, name and description lookups from that map. Loading happens
 * lazily: every lookup first checks whether the map is null, which is the state after construction
 * or after clearCache. Address lookups read the map directly, while id lookups scan its values.
 * Interfaces are found by comparing the subdevice index text with the decimal form of the
 * requested interface number. The name and description getters fall back to the address text, the
 * number or an empty string when nothing matches.
 */
package rs.zendenix.icmynet.flow.server.rawdata.interpreter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.TypeUtils;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;

/**
 * Keeps all exporters and their interfaces from database in a HashMap. It loads
 * the data at first query and holds it in the memory. Returns the exporter
 * device or interface belonging to the given IP address and/or interface number.
 */
public class ExporterInterfaceCache {
    /**
     * Single shared instance, created on the first call to get().
     */
    private static ExporterInterfaceCache instance;
    /**
     * Null means not loaded; each lookup reloads from the database when it finds null here.
     */
    private HashMap<IPAddress, Device> exporterCache;

    private ExporterInterfaceCache() {
    }

    public static ExporterInterfaceCache get() {
        if (instance == null) {
            instance = new ExporterInterfaceCache();
        }
        return instance;
    }

    /**
     * Reads all devices/exporters with their interfaces from database.
     */
    private void readFromDB() {
        exporterCache = new HashMap<>();
        // A fresh entity manager is made for each load and closed in the finally block, even when
        // the query throws.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        try {
            DeviceManager deviceManager = new DeviceManagerImpl();
            deviceManager.setEm(em);
            List<Device> devices = deviceManager.findDevicesByDeviceType(TypeUtils.exporterDeviceType);
            // Has to run before the finally block closes the entity manager.
            readSubdeviceIndexes(devices);
            for (Device device : devices) {
                // If two exporters share an address, the one later in the list replaces the
                // earlier one.
                this.exporterCache.put(device.getIpAddress(), device);
            }
        } finally {
            em.close();
        }
    }

    /**
     * Setting the map to null makes the next lookup read from the database again.
     */
    public void clearCache() {
        if (this.exporterCache != null) {
            this.exporterCache.clear();
            this.exporterCache = null;
        }
    }

    /**
     * Puts the device, as it is now, under its address in place of its earlier copy.
     */
    public void updateCache(Device device) {
        if (this.exporterCache == null) {
            readFromDB();
        }
        // Removing by id first means a device whose address changed does not stay under its old
        // address. For example, a device moved from A to B is dropped from A and then stored under
        // B.
        this.exporterCache.values().removeIf(cached -> cached.getId().equals(device.getId()));
        this.exporterCache.put(device.getIpAddress(), device);
    }

    public Device getDevice(IPAddress address) {
        if (this.exporterCache == null) {
            readFromDB();
        }
        return this.exporterCache.get(address);
    }

    /**
     * The long id is boxed to Long, so this resolves through the id scan and then looks the device
     * up again by its address.
     */
    public Subdevice getInterface(long deviceId, long interfaceNumber) {
        Device device = getDevice(deviceId);
        return device == null ? null : getInterface(device.getIpAddress(), interfaceNumber);
    }

    public Subdevice getInterface(IPAddress address, long interfaceNumber) {
        if (this.exporterCache == null) {
            readFromDB();
        }
        Device device = this.exporterCache.get(address);
        String intNum = String.valueOf(interfaceNumber);
        if (device != null) {
            for (Subdevice sd : device.getSubdevices()) {
                // The index is stored as text, so interface 7 matches "7" but not "07".
                if (sd.getIndex().equals(intNum)) {
                    return sd;
                }
            }
        }
        return null;
    }

    public Device getDevice(Long id) {
        if (this.exporterCache == null) {
            readFromDB();
        }
        // A linear scan over all cached devices, because the map is keyed by address rather than
        // id.
        for (Device device : this.exporterCache.values()) {
            if (device.getId().equals(id)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Matches the subdevice database id, not its interface index.
     */
    public Subdevice getInterfaceWithId(Long deviceId, Long interfaceId) {
        Device device = getDevice(deviceId);
        if (device != null) {
            for (Subdevice sd : device.getSubdevices()) {
                if (sd.getId().equals(interfaceId)) {
                    return sd;
                }
            }
        }
        return null;
    }

    /**
     * The addresses the device at this address exports from: a device has one address here; none
     * for an unknown address.
     */
    public Set<IPAddress> getAllExporterAddressesForDeviceWithAddress(IPAddress address) {
        Device device = getDevice(address);
        Set<IPAddress> addresses = new HashSet<>();
        if (device != null) {
            // The set holds at most one address: the device's own.
            addresses.add(device.getIpAddress());
        }
        return addresses;
    }

    /** The address a device is shown with. */
    public IPAddress getDisplayAddress(Device device) {
        return device.getIpAddress();
    }

    public String getDeviceName(IPAddress address) {
        if (this.exporterCache == null) {
            readFromDB();
        }
        Device device = this.exporterCache.get(address);
        if (device != null) {
            return device.getName();
        }
        // An unknown address is shown as its own text.
        return address.toString();
    }

    public String getDeviceDescription(IPAddress address) {
        if (this.exporterCache == null) {
            readFromDB();
        }
        Device device = this.exporterCache.get(address);
        if (device != null && device.getDescription() != null) {
            return device.getDescription();
        }
        return "";
    }

    public String getInterfaceName(IPAddress address, long interfaceNumber) {
        if (this.exporterCache == null) {
            readFromDB();
        }
        Device device = this.exporterCache.get(address);
        String intNum = String.valueOf(interfaceNumber);
        if (device != null) {
            for (Subdevice sd : device.getSubdevices()) {
                if (sd.getIndex().equals(intNum)) {
                    // This may still be null if the matched subdevice has no name; the number
                    // fallback applies only when nothing matches.
                    return sd.getName();
                }
            }
        }
        // An unknown interface is shown as its number, so 12 becomes "12".
        return interfaceNumber + "";
    }

    public String getInterfaceDescription(IPAddress address, long interfaceNumber) {
        if (this.exporterCache == null) {
            readFromDB();
        }
        Device device = this.exporterCache.get(address);
        String intNum = String.valueOf(interfaceNumber);
        if (device != null) {
            for (Subdevice sd : device.getSubdevices()) {
                if (sd.getIndex().equals(intNum)) {
                    return sd.getDescription();
                }
            }
        }
        return "";
    }


    // touches every subdevice so they are loaded before the entity manager is closed
    private void readSubdeviceIndexes(List<Device> list) {
        for (Device device : list) {
            for (Subdevice subdevice : device.getSubdevices()) {
                subdevice.getIndex();
            }
        }
    }

}
