package rs.zendenix.icmynet.model.filter.actions;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

import rs.zendenix.icmynet.model.filter.Criterion;

/**
 * Stand-in for the host platform's filter rule: what happens (for example DROP or ACCEPT) to the
 * flows that match its criterion.
 */
@Entity
public class FilterAction implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String action;
	@Lob
	@Basic(fetch = FetchType.EAGER)
	private Criterion criterion;

	public FilterAction() {
	}

	public FilterAction(String action, Criterion criterion) {
		this.action = action;
		this.criterion = criterion;
	}

	public String getAction() {
		return action;
	}

	public Criterion getCriterion() {
		return criterion;
	}
}
