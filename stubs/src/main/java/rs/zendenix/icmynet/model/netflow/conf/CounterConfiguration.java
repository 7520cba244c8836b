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
 * Stand-in for the host platform's Top-N rule of one object: the object (its kind, its id or, for
 * an interface, its exporter's id and index, or a domain) and how many rows each counter keeps.
 */
@Entity
public class CounterConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	@Enumerated(EnumType.STRING)
	private ConfigurationType type;
	private Long objectId;
	private Integer interfaceIndex;
	private String domain;
	@ElementCollection(fetch = FetchType.EAGER)
	@MapKeyEnumerated(EnumType.STRING)
	private Map<CounterType, Integer> valuesToKeep = new HashMap<CounterType, Integer>();

	public Integer getValuesToKeep(CounterType counter) {
		return valuesToKeep.get(counter);
	}
}
