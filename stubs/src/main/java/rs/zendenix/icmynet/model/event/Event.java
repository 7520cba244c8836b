package rs.zendenix.icmynet.model.event;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Stand-in for the host platform's event: raised on an object (its source description, such as an
 * exporter's address) by a condition (for the module, the name of the alarm that fired), with a
 * level, by a module ("netflow" for this one); active until it has an end time.
 */
@Entity
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String module;
	private String sourceDescription;
	private String sourceIP;
	private String activatorCondition;
	private int level;
	@Temporal(TemporalType.TIMESTAMP)
	private Date startTime;
	@Temporal(TemporalType.TIMESTAMP)
	private Date endTime;

	public Event() {
	}

	public Event(String module, String sourceDescription, String sourceIP, String activatorCondition, int level, Date startTime) {
		this.module = module;
		this.sourceDescription = sourceDescription;
		this.sourceIP = sourceIP;
		this.activatorCondition = activatorCondition;
		this.level = level;
		this.startTime = startTime;
	}

	public Long getId() {
		return id;
	}

	public String getSourceIP() {
		return sourceIP;
	}

	public String getActivatorCondition() {
		return activatorCondition;
	}

	public int getLevel() {
		return level;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getSourceDescription() {
		return sourceDescription;
	}

	public Date getStartTime() {
		return startTime;
	}
}
