package rs.zendenix.icmynet.model.netflow.alarm;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the host platform's alarm entry of the traffic views: an event of a flow alarm,
 * its object and when it was active (no end: still active).
 */
public class AlarmsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String sourceDescription;
	private final Date startTime;
	private final Date endTime;

	public AlarmsDTO(String name, String sourceDescription, Date startTime, Date endTime) {
		this.name = name;
		this.sourceDescription = sourceDescription;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getName() {
		return name;
	}

	public String getSourceDescription() {
		return sourceDescription;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}
}
