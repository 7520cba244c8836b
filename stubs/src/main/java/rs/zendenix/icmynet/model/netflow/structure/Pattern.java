package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's traffic pattern: a named set of criteria that flows match. The
 * system pattern ("All Traffic") comes with the platform.
 */
@Entity
public class Pattern implements Serializable, CommonDisplayItem {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String patternName;
	private String patternDescription;
	private boolean system;
	@OneToMany(mappedBy = "pattern", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	private List<PatternCriteria> patternCriterions = new ArrayList<PatternCriteria>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPatternName() {
		return patternName;
	}

	public void setPatternName(String patternName) {
		this.patternName = patternName;
	}

	public String getPatternDescription() {
		return patternDescription;
	}

	public void setPatternDescription(String patternDescription) {
		this.patternDescription = patternDescription;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public List<PatternCriteria> getPatternCriterions() {
		return patternCriterions;
	}

	public void addPatternCriterion(PatternCriteria criteria) {
		criteria.setPattern(this);
		patternCriterions.add(criteria);
	}

	@Override
	public String toString() {
		return patternName;
	}

	/** A copy to edit (GWT has no Object.clone). */
	public Pattern clone() {
		Pattern copy = new Pattern();
		copy.id = id;
		copy.patternName = patternName;
		copy.patternDescription = patternDescription;
		copy.system = system;
		copy.patternCriterions = new ArrayList<PatternCriteria>(patternCriterions);
		return copy;
	}

	@Override
	public String getDisplayText() {
		return getPatternName();
	}
}
