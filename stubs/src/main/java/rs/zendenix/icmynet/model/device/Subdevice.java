package rs.zendenix.icmynet.model.device;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Stand-in for the host platform's device part: here a device's interface, known by its SNMP
 * index (kept as text).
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
	private boolean netflowInterface = true;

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

	/** Whether flows are collected from this interface. */
	public boolean getNetflowInterface() {
		return netflowInterface;
	}

	public Device getDevice() {
		return device;
	}

	void setDevice(Device device) {
		this.device = device;
	}
}
