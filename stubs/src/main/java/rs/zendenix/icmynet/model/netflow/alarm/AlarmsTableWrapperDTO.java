package rs.zendenix.icmynet.model.netflow.alarm;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host platform's alarms of a traffic table: the alarm entries of the table's
 * rows and how many of them are still active.
 */
public class AlarmsTableWrapperDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<AlarmsDTO> alarms;

	public AlarmsTableWrapperDTO(List<AlarmsDTO> alarms) {
		this.alarms = alarms;
	}

	public List<AlarmsDTO> getAlarms() {
		return alarms;
	}

	public long getActiveCount() {
		return alarms.stream().filter(alarm -> alarm.getEndTime() == null).count();
	}
}
