package rs.zendenix.icmynet.model.event;

import java.io.Serializable;

/**
 * Stand-in for the host platform's summary of the events on one table row: the row's source
 * description (and address), the condition of the first event, how many events there are of each
 * level (0, the most severe, to 7), and whether any is still active.
 */
public class EventSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sourceDescription;
	private String sourceIp;
	private String condition;
	private int[] levelCount = new int[8];
	private boolean active;

	/** For serialization. */
	public EventSummary() {
	}

	public EventSummary(String sourceDescription) {
		this.sourceDescription = sourceDescription;
	}

	public EventSummary(String sourceDescription, String sourceIp) {
		this.sourceDescription = sourceDescription;
		this.sourceIp = sourceIp;
	}

	/** The row's source description. */
	public String getSource() {
		return sourceDescription;
	}

	/** The address of the row's exporter. */
	public String getExporterIp() {
		return sourceIp;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void countLevel(int level) {
		levelCount[level]++;
	}

	public int[] getLevelCount() {
		return levelCount;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
