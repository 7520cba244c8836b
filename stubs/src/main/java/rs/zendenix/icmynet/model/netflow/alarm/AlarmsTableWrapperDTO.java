package rs.zendenix.icmynet.model.netflow.alarm;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host platform's alarm list of one view of a node.
 */
public class AlarmsTableWrapperDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String view;
	private List<AlarmsDTO> alarms;

	public AlarmsTableWrapperDTO(String view, List<AlarmsDTO> alarms) {
		this.view = view;
		this.alarms = alarms;
	}
}
