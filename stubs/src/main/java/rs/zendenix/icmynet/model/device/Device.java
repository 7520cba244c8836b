package rs.zendenix.icmynet.model.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.typology.SubdeviceType;
import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's network device: a named device at one IP address, of one or
 * more natures (an exporter sends flows), with its interfaces as subdevices, its tags and the SNMP
 * policies that read it (a primary one and others).
 */
@Entity
public class Device implements Serializable, CommonDisplayItem {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String name;
	private String description;
	private String ipAddress;
	@ElementCollection(fetch = FetchType.EAGER)
	@Enumerated(EnumType.STRING)
	private Set<DeviceType> deviceTypes = new HashSet<DeviceType>();
	@OneToMany(mappedBy = "device", cascade = CascadeType.ALL)
	private List<Subdevice> subdevices = new ArrayList<Subdevice>();
	@ManyToMany(fetch = FetchType.EAGER)
	private Set<Tag> tags = new HashSet<Tag>();
	@Temporal(TemporalType.TIMESTAMP)
	private Date dateCreated = new Date();
	@ManyToOne
	private SnmpPolicy primaryPolicy;
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "Device_SnmpPolicy")
	private List<SnmpPolicy> policies = new ArrayList<SnmpPolicy>();

	public Device() {
	}

	public Device(String name, IPAddress ipAddress) {
		this.name = name;
		this.ipAddress = ipAddress.toString();
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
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

	public IPAddress getIpAddress() {
		return IPAddressFactory.createAddress(ipAddress);
	}

	public void setIpAddress(IPAddress ipAddress) {
		this.ipAddress = ipAddress.toString();
	}

	public Set<DeviceType> getDeviceTypes() {
		return deviceTypes;
	}

	public void addDeviceType(DeviceType type) {
		deviceTypes.add(type);
	}

	public boolean isDeviceTypeExporter() {
		return deviceTypes.contains(DeviceType.EXPORTER);
	}

	/** "name [address]". */
	public String getDisplayText() {
		return name + " [" + ipAddress + "]";
	}

	public List<Subdevice> getSubdevices() {
		return subdevices;
	}

	public Set<Tag> getTags() {
		return tags;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public SnmpPolicy getPrimaryPolicy() {
		return primaryPolicy;
	}

	public void setPrimaryPolicy(SnmpPolicy primaryPolicy) {
		this.primaryPolicy = primaryPolicy;
	}

	/** The first of the device's further policies, or null. */
	public SnmpPolicy getFirstPolicy() {
		return policies.isEmpty() ? null : policies.get(0);
	}

	public void addSnmpPolicy(SnmpPolicy policy) {
		if (!policies.contains(policy)) {
			policies.add(policy);
		}
	}

	/** The device's parts by type, with a list (maybe empty) for every type. */
	public Map<SubdeviceType, List<Subdevice>> getMapSubdeviceType() {
		Map<SubdeviceType, List<Subdevice>> parts = new EnumMap<SubdeviceType, List<Subdevice>>(SubdeviceType.class);
		for (SubdeviceType type : SubdeviceType.values()) {
			parts.put(type, new ArrayList<Subdevice>());
		}
		for (Subdevice subdevice : subdevices) {
			parts.get(subdevice.getSubdeviceType()).add(subdevice);
		}
		return parts;
	}

	public void addSubdevice(Subdevice subdevice) {
		subdevice.setDevice(this);
		subdevices.add(subdevice);
	}
}
