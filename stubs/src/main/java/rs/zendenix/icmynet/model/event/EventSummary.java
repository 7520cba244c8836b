package rs.zendenix.icmynet.model.event;

import java.io.Serializable;

/**
 * Stand-in for the host platform's summary of the events of a traffic object: how many events
 * there are at each severity level (0 is the most severe), the condition, whether one is active,
 * its source and the exporter's address.
 */
public class EventSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private int[] levelCount = new int[8];
	private String condition;
	private boolean active;
	private String source;
	private String exporterIp;

	public EventSummary() {
	}

	public EventSummary(int[] levelCount, String condition, boolean active, String source, String exporterIp) {
		this.levelCount = levelCount;
		this.condition = condition;
		this.active = active;
		this.source = source;
		this.exporterIp = exporterIp;
	}

	public int[] getLevelCount() {
		return levelCount;
	}

	public String getCondition() {
		return condition;
	}

	public boolean isActive() {
		return active;
	}

	public String getSource() {
		return source;
	}

	public String getExporterIp() {
		return exporterIp;
	}
}
