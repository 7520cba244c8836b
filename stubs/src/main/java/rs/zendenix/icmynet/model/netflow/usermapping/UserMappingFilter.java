package rs.zendenix.icmynet.model.netflow.usermapping;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

import rs.zendenix.icmynet.model.filter.Criterion;

/**
 * Stand-in for the host platform's end-user mapping filter: a named match string that takes the
 * user name, domain and address out of the syslog lines of the sources its criterion selects.
 */
@Entity
public class UserMappingFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	@Column(unique = true)
	private String filterName;
	private String filterDescription;
	@Enumerated(EnumType.STRING)
	private UserFilterType filterType;
	private String matchString;
	private Boolean active;
	private boolean system;
	@Lob
	private Criterion criterion;

	public Long getId() {
		return id;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getFilterDescription() {
		return filterDescription;
	}

	public void setFilterDescription(String filterDescription) {
		this.filterDescription = filterDescription;
	}

	public UserFilterType getFilterType() {
		return filterType;
	}

	public void setFilterType(UserFilterType filterType) {
		this.filterType = filterType;
	}

	public String getMatchString() {
		return matchString;
	}

	public void setMatchString(String matchString) {
		this.matchString = matchString;
	}

	public boolean isActive() {
		return Boolean.TRUE.equals(active);
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public boolean isSystem() {
		return system;
	}

	public Criterion getCriterion() {
		return criterion;
	}

	public void setCriterion(Criterion criterion) {
		this.criterion = criterion;
	}
}
