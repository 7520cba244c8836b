package rs.zendenix.icmynet.model.common;

import java.io.Serializable;
import java.util.Objects;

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

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Pair && Objects.equals(firstValue, ((Pair<?, ?>) obj).firstValue)
				&& Objects.equals(secondValue, ((Pair<?, ?>) obj).secondValue);
	}

	@Override
	public int hashCode() {
		return Objects.hash(firstValue, secondValue);
	}
}
