package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Stand-in for the host platform's traffic pattern criterion: one kind (address, AS, ...) and its
 * condition text.
 */
@Entity
public class PatternCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	@Enumerated(EnumType.STRING)
	private PatternCriteriaType criteriaType;
	private String criteria;
	@ManyToOne
	private Pattern pattern;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public PatternCriteriaType getCriteriaType() {
		return criteriaType;
	}

	public void setCriteriaType(PatternCriteriaType criteriaType) {
		this.criteriaType = criteriaType;
	}

	public String getCriteria() {
		return criteria;
	}

	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}
}
