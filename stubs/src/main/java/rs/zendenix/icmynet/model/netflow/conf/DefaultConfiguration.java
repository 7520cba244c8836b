package rs.zendenix.icmynet.model.netflow.conf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MapKeyEnumerated;

/**
 * Stand-in for the host platform's default Top-N rule of one kind of object: how many rows each
 * counter keeps where the object has no rule of its own.
 */
@Entity
public class DefaultConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	@Enumerated(EnumType.STRING)
	private ConfigurationType type;
	@ElementCollection(fetch = FetchType.EAGER)
	@MapKeyEnumerated(EnumType.STRING)
	private Map<CounterType, Integer> valuesToKeep = new HashMap<CounterType, Integer>();

	public ConfigurationType getType() {
		return type;
	}

	public Integer getValuesToKeep(CounterType counter) {
		return valuesToKeep.get(counter);
	}
}
