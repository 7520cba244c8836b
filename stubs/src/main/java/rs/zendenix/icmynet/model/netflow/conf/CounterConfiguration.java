package rs.zendenix.icmynet.model.netflow.conf;

import java.util.HashMap;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.MapKeyEnumerated;

/**
 * Stand-in for the host platform's Top-N rule of one object: its name, the object type and, by
 * counter, the number of values kept. The subclasses name the object.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "kind")
public class CounterConfiguration implements Configuration {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String name;
	@Enumerated(EnumType.STRING)
	private ConfigurationType type;
	@ElementCollection(fetch = FetchType.EAGER)
	@MapKeyEnumerated(EnumType.STRING)
	private HashMap<CounterType, Integer> tracking = new HashMap<CounterType, Integer>();

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ConfigurationType getType() {
		return type;
	}

	public void setType(ConfigurationType type) {
		this.type = type;
	}

	public HashMap<CounterType, Integer> getTracking() {
		return tracking;
	}

	public void setTracking(HashMap<CounterType, Integer> tracking) {
		this.tracking = tracking;
	}

	/** The number of values kept for the counter, or null when the rule leaves it to the default. */
	public Integer getValuesToKeep(CounterType counter) {
		return tracking == null ? null : tracking.get(counter);
	}

	public void trackCounter(CounterType counter, int valuesToKeep) {
		tracking.put(counter, valuesToKeep);
	}

	/** Every rule keeps the children counter but those of an interface and of an end user. */
	@Override
	public boolean doesTrackChildren() {
		return type != ConfigurationType.INTERFACE && type != ConfigurationType.END_USER;
	}

	public boolean isApplicable(CounterType counter) {
		return counter != CounterType.CHILDREN || doesTrackChildren();
	}

	/** What the children counter counts, as the rule lists name it. */
	public String getChildrenDisplayName() {
		if (type == ConfigurationType.EXPORTER) {
			return "Interfaces";
		}
		if (type == ConfigurationType.ALL_USERS || type == ConfigurationType.DOMAIN) {
			return "End users";
		}
		return doesTrackChildren() ? "Subnets" : "";
	}
}
