/*
 * Holds one interface under an exporter in the tree: its id, SNMP index, name, description, one
 * chosen IP address as text, and a link back to its owning ExporterNode. Equality and hashing use
 * the id only. thoroughEquals compares the visible fields and the owner to spot changed content.
 * Sorting is by SNMP index, with nodes that lack an index placed last.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 *         Model class for interface nodes in a tree.
 */
public class InterfaceNode implements CommonDisplayItem, Serializable, Comparable<InterfaceNode> {
    private static final long serialVersionUID = 1L;

    private Long id;

    private Integer snmpIndex;
	private String interfaceName;
    private String ipAddress;
    private String interfaceDescription;

    /**
     * Back link to the parent exporter. thoroughEquals compares it through ExporterNode.equals,
     * that is, by exporter id.
     */
    private ExporterNode owner;


    /**
     * Default constructor
     */
    public InterfaceNode() { }

    /**
     * Constructor
     * @param id
     * @param interfaceName
     * @param snmpIndex
     */
    public InterfaceNode (Long id, String interfaceName, Integer snmpIndex) {
        // The IP address, description and owner stay null until their setters run.
        this.id = id;
        this.snmpIndex = snmpIndex;
        this.interfaceName = interfaceName;
    }
    /**
     * @return id
     */
    public Long getId() {
        return id;
    }
    /**
     * @param id
     */
    public void setId(Long id) {
        this.id = id;
    }
    /**
     * @return interfaceName
     */
    public String getInterfaceName() {
        return interfaceName;
    }
    /**
     * @param interfaceName
     */
    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
    /**
     * @return snmpIndex
     */
    public Integer getSnmpIndex() {
        return snmpIndex;
    }
    /**
     * @param snmpIndex
     */
    public void setSnmpIndex(Integer snmpIndex) {
        this.snmpIndex = snmpIndex;
    }
	/**
	 * @return interfaceDescription
	 */
	public String getInterfaceDescription() {
		return interfaceDescription;
	}
	/**
	 * @param interfaceDescription
	 */
	public void setInterfaceDescription(String interfaceDescription) {
		this.interfaceDescription = interfaceDescription;
	}
    /**
     * @return owner
     */
    public ExporterNode getOwner() {
        return owner;
    }
    /**
     * @param owner
     */
    public void setOwner(ExporterNode owner) {
        this.owner = owner;
    }
    /**
     * @return ipAddress
     */
    public String getIpAddress() {
        return ipAddress;
    }
    /**
     * @param ipAddresses
     */
    public void setIpAddressFromIpAddressSet(Map<String, Date> ipAddresses) {
    	// Resets to the empty string, which is also the result when the map is empty.
    	this.ipAddress = "";
    	Date oldestDate = new Date(0);

    	//get a most recently updated interface IP address
		for (Map.Entry<String, Date> entry : ipAddresses.entrySet()) {

			// The first key seen is kept as a fallback, so an address is still chosen when every
			// date is null.
			if ("".equals(this.ipAddress))
				this.ipAddress = entry.getKey();

			Date date = entry.getValue();
			// Keeps the key with the latest non-null date. For example, {a: null, b: Jan 2, c: Jan
			// 1} yields b in any iteration order.
			if (date != null && date.after(oldestDate)){
				oldestDate = date;
				this.ipAddress = entry.getKey();
			}
		}
    }

    @Override
    public String getDisplayText() {
    	// Appends the description in brackets only when it is non-empty. For example, eth0 with
    	// description uplink gives eth0 [uplink], and with a null or empty description gives just
    	// eth0.
    	return interfaceName + ((interfaceDescription == null || interfaceDescription.isEmpty()) ? "" : " [" + interfaceDescription + "]" );
    }

    public String getDisplayIconSafeUri() {
        return null;
    }

    @Override
    public int hashCode() {
        // Uses the id, like equals, so the id must be non-null before hashing.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof InterfaceNode) {
            return id.equals(((InterfaceNode) obj).getId());
        }

        return false;
    }

    @Override
    public String toString() {
        return getDisplayText();
    }


    @Override
	public int compareTo(InterfaceNode o) {
		// A node with no index reports itself greater whatever the other node holds, so such nodes
		// end up after indexed ones. The argument must be non-null.
		if (this.snmpIndex == null)
			return 1;
		if (o.snmpIndex == null)
			return -1;
		return this.snmpIndex.compareTo(o.snmpIndex);
	}

	public boolean thoroughEquals(InterfaceNode node) {
		// Objects.equals lets two null indexes still match.
		if (!Objects.equals(this.snmpIndex, node.snmpIndex))
			return false;
		if (!this.interfaceName.equals(node.interfaceName))
			return false;
		if ((this.interfaceDescription == null) ^ (node.interfaceDescription == null))
			return false;
		if ((this.interfaceDescription != null) && (!this.interfaceDescription.equals(node.interfaceDescription)))
			return false;

		// The owner must be set on this node. It is compared by exporter id, not by thoroughEquals
		// on the exporters.
		if (!this.owner.equals(node.owner))
			return false;
		return true;
	}
}
