/*
 * Holds one exporter shown in the tree: its id, name, description, a set of known addresses with
 * one picked for display, and a list of interface child nodes. Equals and hashCode look at the id
 * alone, so hash-based collections treat nodes with the same id as one. thoroughEquals compares
 * the visible fields to find changed content under the same id. Sorting uses the lower-cased
 * display text.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 *         Model class for exporter nodes in a tree.
 */
public class ExporterNode implements CommonDisplayItem, Serializable, Comparable<ExporterNode> {

	private static final long serialVersionUID = 1L;

	private Long id;
	private IPAddress displayAddress;
	private Set<IPAddress> addresses;
	private String exporterName;
	private String exporterDescription;

	/**
	 * The full constructor creates this list empty, but the default constructor leaves it null
	 * until setChildren is called.
	 */
	private ArrayList<InterfaceNode> children;

	/**
	 * Default constructor
	 */
	public ExporterNode() { }

	/**
	 * Constructor
	 * @param id
	 * @param exporterName
	 * @param address
	 */
	public ExporterNode(Long id, String exporterName, IPAddress address) {
		this.id = id;
		this.exporterName = exporterName;
		this.displayAddress = address;
		this.children = new ArrayList<InterfaceNode>();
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
	 * @return exporterName
	 */
	public String getExporterName() {
		return exporterName;
	}
	/**
	 * @param exporterName
	 */
	public void setExporterName(String exporterName) {
		this.exporterName = exporterName;
	}
	/**
	 * @return displayAddress
	 */
	public final IPAddress getDisplayAddress() {
		return displayAddress;
	}

	public Set<IPAddress> getAddresses() {
	    // Built on first read when setAddresses was never called, and holds just the display
	    // address.
	    if (addresses == null){
	        addresses = new HashSet<>();
	        addresses.add(displayAddress);
	    }
		return addresses;
	}

	/**
	 * Replaces the address set with the map's keys and makes the address with the latest date the
	 * display address. For example, A at 10:00 and B at 12:00 gives B. An empty map leaves an
	 * empty set and keeps the previous display address.
	 */
	public void setAddresses(Map<IPAddress, Date> map) {
	    addresses = new HashSet<>();
	    Date oldestDate = new Date(0);
		for (Map.Entry<IPAddress, Date> entry : map.entrySet()) {
		    Date date = entry.getValue();
		    IPAddress ip = entry.getKey();
		    addresses.add(ip);

		    // The comparison is strictly after, so a tie keeps whichever address the map iterated
		    // first, and a date at or before the epoch never wins.
		    if (date.after(oldestDate)){
		        oldestDate = date;
		        this.displayAddress = ip;
		    }
        }
	}

	/**
	 * @return exporterDescription
	 */
	public String getExporterDescription() {
		return exporterDescription;
	}
	/**
	 * @param exporterDescription
	 */
	public void setExporterDescription(String exporterDescription) {
		this.exporterDescription = exporterDescription;
	}
	/**
	 * @return children
	 */
	public ArrayList<InterfaceNode> getChildren() {
		return children;
	}
	/**
	 * @param children
	 */
	public void setChildren(ArrayList<InterfaceNode> children) {
		this.children = children;
	}



	@Override
	public String getDisplayText() {
		// Produces the form name [address], which toString and compareTo also use.
		return exporterName + " [" + displayAddress + "]";
	}

	public String getDisplayIconSafeUri() {
		return null;
	}

	@Override
	public int hashCode() {
		// Uses only the id, matching equals, so the id must be set before the node goes into a
		// hash set or map.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ExporterNode) {
        	
            return id.equals(((ExporterNode) obj).getId());
        }

        return false;
	}

	@Override
	public String toString() {
		return getDisplayText();
	}

	@Override
	public int compareTo(ExporterNode exporter) {
		// A null argument makes this node sort first.
		if (exporter == null) {
            return -1;
        }
        // The comparison ignores case, so alpha [x] sorts before Beta [x].
        return getDisplayText().toLowerCase().compareTo(exporter.getDisplayText().toLowerCase());
	}

	/**
	 * Ignores the id, the address set and the children, and compares only what the tree displays.
	 */
	public boolean thoroughEquals(ExporterNode node) {
		if (!this.displayAddress.equals(node.displayAddress)){
			return false;
		}
		if (!this.exporterName.equals(node.exporterName)){
			return false;
		}
	
		// Exactly one null description counts as a difference; both null counts as equal on the
		// next line.
		if ((this.exporterDescription == null) ^ (node.exporterDescription == null)){
			return false;
		}
		return (this.exporterDescription == null) || (this.exporterDescription.equals(node.exporterDescription)); 
	}
}
