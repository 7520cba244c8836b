package rs.zendenix.icmynet.model.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import rs.zendenix.icmynet.model.typology.SubdeviceType;
import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's device part: here a device's interface, known by its SNMP
 * index (kept as text), whether its flows are collected, and its IP addresses with the time each
 * was last seen, and whether SNMP names it. Its parts, monitors and resources, which the module
 * only hands back, are not kept.
 */
@Entity
public class Subdevice implements Serializable, CommonDisplayItem {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	@Column(name = "subdevice_index")
	private String index;
	private String name;
	private String description;
	@ManyToOne
	private Device device;
	@Enumerated(EnumType.STRING)
	private SubdeviceType subdeviceType = SubdeviceType.INTERFACE;
	private Boolean netflowInterface = Boolean.TRUE;
	@ElementCollection(fetch = FetchType.EAGER)
	@Temporal(TemporalType.TIMESTAMP)
	private Map<String, Date> ipAddressStringMap = new HashMap<String, Date>();
	private boolean useSNMP = true;
	@Temporal(TemporalType.TIMESTAMP)
	private Date markedTime;
	@Transient
	private List<Object> children = new ArrayList<Object>();
	@Transient
	private List<Object> monitors = new ArrayList<Object>();
	@Transient
	private List<Object> resourceList = new ArrayList<Object>();

	public Subdevice() {
	}

	public Subdevice(String index, String name, String description) {
		this.index = index;
		this.name = name;
		this.description = description;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Whether the name and description come from SNMP (else they were given by hand). */
	public boolean isUseSNMP() {
		return useSNMP;
	}

	public void setUseSNMP(boolean useSNMP) {
		this.useSNMP = useSNMP;
	}

	public SubdeviceType getSubdeviceType() {
		return subdeviceType;
	}

	public void setSubdeviceType(SubdeviceType subdeviceType) {
		this.subdeviceType = subdeviceType;
	}

	public Boolean getNetflowInterface() {
		return netflowInterface;
	}

	public void setNetflowInterface(Boolean netflowInterface) {
		this.netflowInterface = netflowInterface;
	}

	/** When discovery last found the interface unchanged. */
	public void setMarkedTime(Date markedTime) {
		this.markedTime = markedTime;
	}

	public Map<String, Date> getIpAddressStringMap() {
		return ipAddressStringMap;
	}

	public void setIpAddressStringMap(Map<String, Date> ipAddressStringMap) {
		this.ipAddressStringMap = ipAddressStringMap;
	}

	public List<Object> getChildren() {
		return children;
	}

	public void setChildren(List<Object> children) {
		this.children = children;
	}

	public List<Object> getMonitors() {
		return monitors;
	}

	public void setMonitors(List<Object> monitors) {
		this.monitors = monitors;
	}

	public List<Object> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<Object> resourceList) {
		this.resourceList = resourceList;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	@Override
	public String getDisplayText() {
		return getName();
	}
}
