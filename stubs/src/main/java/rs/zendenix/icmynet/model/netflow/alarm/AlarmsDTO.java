package rs.zendenix.icmynet.model.netflow.alarm;

import java.io.Serializable;
import java.util.Date;

import rs.zendenix.icmynet.model.event.Event;

/**
 * Stand-in for the host platform's alarm list entry: an event raised by an alarm (its name), with
 * the object it was raised on, its level and when it started and ended.
 */
public class AlarmsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String alarm;
	private String source;
	private int level;
	private Date start;
	private Date end;

	public AlarmsDTO(Event event) {
		alarm = event.getActivatorCondition();
		source = event.getSourceDescription();
		level = event.getLevel();
		start = event.getStartTime();
		end = event.getEndTime();
	}
}
