package rs.zendenix.icmynet.model.filter.actions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;

/**
 * Stand-in for the host platform's ordered filter rules of one service (the collector's is
 * "NETFLOW").
 */
@Entity
public class FilterActionSet implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String serviceName;
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@OrderColumn
	private List<FilterAction> actions = new ArrayList<FilterAction>();

	public FilterActionSet() {
	}

	public FilterActionSet(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public List<FilterAction> getActions() {
		return actions;
	}
}
