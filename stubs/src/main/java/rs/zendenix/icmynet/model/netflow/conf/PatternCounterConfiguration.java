package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import rs.zendenix.icmynet.model.netflow.structure.Pattern;

/**
 * Stand-in for the host platform's Top-N rule of one pattern.
 */
@Entity
public class PatternCounterConfiguration extends CounterConfiguration {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private Pattern pattern;

	public PatternCounterConfiguration() {
		setType(ConfigurationType.PATTERN);
	}

	public Pattern getPattern() {
		return pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}
}
