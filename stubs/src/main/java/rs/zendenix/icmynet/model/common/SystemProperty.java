package rs.zendenix.icmynet.model.common;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's stored setting: one named value of one module, kept as text in
 * the platform's table framework.system_property (name, value), which the module's own SQL reads.
 */
@Entity
@Table(name = "system_property", schema = "framework")
public class SystemProperty {

	@Id
	@GeneratedValue
	private long id;
	private String module;
	private String name;
	@Column(name = "value")
	private String propertyValue;

	public SystemProperty() {
	}

	public SystemProperty(String module, String name, String propertyValue) {
		this.module = module;
		this.name = name;
		this.propertyValue = propertyValue;
	}

	public String getModule() {
		return module;
	}

	public String getName() {
		return name;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
