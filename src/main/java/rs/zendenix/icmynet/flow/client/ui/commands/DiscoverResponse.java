/*
 * Holds what a discovery found: one device name and description, per-index names and descriptions
 * for subdevices, and whether SNMP is in use. The add methods create the two subdevice maps
 * lazily, so the lookups check for null first and return null when nothing was added. markAsFailed
 * records a failure by clearing the success flag and keeping the reason text.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class DiscoverResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Reason text, set only by markAsFailed; it stays null unless that method is called.
     */
    private String problem;

    private String discoveredDeviceName;
    private String discoveredDeviceDesc;

    /**
     * Both maps use the subdevice index, as a string, for their keys and stay null until an add or
     * set call.
     */
    private Map<String, String> discoveredSubdeviceNames;
    private Map<String, String> discoveredSubdeviceDesc;

    private boolean useSNMP;

    public String getDiscoveredDeviceName() {
        return discoveredDeviceName;
    }

    public void setDiscoveredDeviceName(String discoveredDeviceName) {
        this.discoveredDeviceName = discoveredDeviceName;
    }

    public String getDiscoveredDeviceDesc() {
        return discoveredDeviceDesc;
    }

    public void setDiscoveredDeviceDesc(String discoveredDeviceDesc) {
        this.discoveredDeviceDesc = discoveredDeviceDesc;
    }

    public Map<String, String> getDiscoveredSubdeviceNames() {
        return discoveredSubdeviceNames;
    }

    /**
     * Returns null when no name was ever added and also when the index is unknown; for example,
     * after adding only index 3, a lookup of 4 gives null.
     */
    public String getDiscoveredSubdeviceName(String index) {
        if (discoveredSubdeviceNames == null) {
            return null;
        }

        return discoveredSubdeviceNames.get(index);
    }

    /**
     * Creates the map on first use; a repeated index replaces the earlier name, so adding eth0 and
     * then eth1 under 3 leaves eth1.
     */
    public void addDiscoveredSubdeviceName(String index, String newName) {
        if (discoveredSubdeviceNames == null) {
            discoveredSubdeviceNames = new HashMap<String, String>();
        }

        discoveredSubdeviceNames.put(index, newName);
    }

    /**
     * Replaces the whole names map and drops anything added before; passing null sends the next
     * add back through lazy creation.
     */
    public void setDiscoveredNames(Map<String, String> discoveredSubdeviceNames) {
        this.discoveredSubdeviceNames = discoveredSubdeviceNames;
    }

    public Map<String, String> getDiscoveredSubdeviceDescriptions() {
        return discoveredSubdeviceDesc;
    }

    public String getDiscoveredSubdeviceDescription(String index) {
        if (discoveredSubdeviceDesc == null) {
            return null;
        }

        return discoveredSubdeviceDesc.get(index);
    }

    /**
     * Same lazy creation and the same replace-on-duplicate rule as for names.
     */
    public void addDiscoveredSubdeviceDescription(String index, String newDesc) {
        if (discoveredSubdeviceDesc == null) {
            discoveredSubdeviceDesc = new HashMap<String, String>();
        }

        discoveredSubdeviceDesc.put(index, newDesc);
    }

    public void setDiscoveredSubdeviceDescriptions(Map<String, String> discoveredSubdeviceDesc) {
        this.discoveredSubdeviceDesc = discoveredSubdeviceDesc;
    }

    public String getProblem() {
        return problem;
    }

    /**
     * Calls setSuccess(false) before storing the text, so the flag and the reason describe the
     * same failure.
     */
    public void markAsFailed(String problem) {
        setSuccess(false);
        this.problem = problem;
    }

    public boolean isUseSNMP() {
        return useSNMP;
    }

    public void setUseSNMP(boolean useSNMP) {
        this.useSNMP = useSNMP;
    }

}
