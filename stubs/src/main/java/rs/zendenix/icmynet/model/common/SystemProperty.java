package rs.zendenix.icmynet.model.common;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Stand-in for the host platform's stored setting: one named value of one module, kept as text.
 */
@Entity
public class SystemProperty {

	@Id
	@GeneratedValue
	private long id;
	private String module;
	private String name;
	private String propertyValue;

	public SystemProperty() {
	}

	public SystemProperty(String module, String name, String propertyValue) {
		this.module = module;
		this.name = name;
		this.propertyValue = propertyValue;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
