package rs.zendenix.icmynet.model.filter;

import java.io.Serializable;

/**
 * Stand-in for the host platform's filter condition: a single comparison or a composition of them.
 */
public abstract class Criterion implements Serializable, Validateable {

	private static final long serialVersionUID = 1L;

	public abstract boolean isComposite();
}
