package rs.zendenix.icmynet.model.dashboard;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQuery;

import rs.zendenix.icmynet.model.common.ScheduledReport;

/**
 * Stand-in for the host platform's scheduled report of a dashboard: the dashboard's charts, each
 * rendered as the React view it shows.
 */
@Entity
@NamedQuery(name = "DashboardReport.findAll", query = "SELECT r FROM DashboardReport r ORDER BY r.id")
public class DashboardReport extends ScheduledReport {

	private static final long serialVersionUID = 1L;

	@ManyToMany(fetch = FetchType.EAGER)
	private List<Chart> charts = new ArrayList<>();

	public List<Chart> getCharts() {
		return charts;
	}

	/** The attachment's name, or the given one while it has none. */
	public String getAttachmentName(String defaultName) {
		return getAttachmentName() == null || getAttachmentName().isEmpty() ? defaultName : getAttachmentName();
	}

	/** A copy to edit, with its own list of the same charts. */
	public DashboardReport clone() {
		DashboardReport copy = new DashboardReport();
		copyInto(copy);
		copy.charts = new ArrayList<>(charts);
		return copy;
	}
}
