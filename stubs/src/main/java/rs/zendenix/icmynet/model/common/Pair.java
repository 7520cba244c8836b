package rs.zendenix.icmynet.model.common;

import java.io.Serializable;

/**
 * Stand-in for the host platform's pair of values.
 */
public class Pair<F, S> implements Serializable {

	private static final long serialVersionUID = 1L;

	private F firstValue;
	private S secondValue;

	public Pair() {
	}

	public Pair(F firstValue, S secondValue) {
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}

	public F getFirstValue() {
		return firstValue;
	}

	public S getSecondValue() {
		return secondValue;
	}
}
