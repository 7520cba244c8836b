package rs.zendenix.icmynet.model.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;

/**
 * Stand-in for the host platform's network device: a named device at one IP address, of one or
 * more natures (an exporter sends flows), with its interfaces as subdevices and its tags.
 */
@Entity
public class Device implements Serializable {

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
	private List<Tag> tags = new ArrayList<Tag>();
	@Temporal(TemporalType.TIMESTAMP)
	private Date dateCreated = new Date();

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public IPAddress getIpAddress() {
		return IPAddressFactory.createAddress(ipAddress);
	}

	public void addDeviceType(DeviceType type) {
		deviceTypes.add(type);
	}

	public List<Subdevice> getSubdevices() {
		return subdevices;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void addSubdevice(Subdevice subdevice) {
		subdevice.setDevice(this);
		subdevices.add(subdevice);
	}
}
