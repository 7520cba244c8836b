package rs.zendenix.icmynet.model.device;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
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

import rs.zendenix.icmynet.model.typology.SubdeviceType;

/**
 * Stand-in for the host platform's device part: here a device's interface, known by its SNMP
 * index (kept as text), whether its flows are collected, and its IP addresses with the time each
 * was last seen.
 */
@Entity
public class Subdevice implements Serializable {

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

	public String getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public SubdeviceType getSubdeviceType() {
		return subdeviceType;
	}

	public Boolean getNetflowInterface() {
		return netflowInterface;
	}

	public Map<String, Date> getIpAddressStringMap() {
		return ipAddressStringMap;
	}

	public Device getDevice() {
		return device;
	}

	void setDevice(Device device) {
		this.device = device;
	}
}
