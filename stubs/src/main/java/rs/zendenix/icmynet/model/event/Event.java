package rs.zendenix.icmynet.model.event;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Stand-in for the host platform's event: one raising of an alarm by a module, on the object its
 * source description names (e.g. "EXPORTER(12)", "INTERFACE(12-3)", a row of a tab after a dash:
 * "EXPORTER(12)-PROTOCOL(6)"), from its start until its end (null while active).
 */
@Entity
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String module;
	private String name;
	private String sourceDescription;
	@Temporal(TemporalType.TIMESTAMP)
	private Date startTime;
	@Temporal(TemporalType.TIMESTAMP)
	private Date endTime;

	public Event() {
	}

	public Event(String module, String name, String sourceDescription, Date startTime, Date endTime) {
		this.module = module;
		this.name = name;
		this.sourceDescription = sourceDescription;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
