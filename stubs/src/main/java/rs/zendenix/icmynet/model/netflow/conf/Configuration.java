package rs.zendenix.icmynet.model.netflow.conf;

import java.io.Serializable;

/**
 * Stand-in for the host platform's Top-N rule: for an object type, how many values of each
 * counter are kept.
 */
public interface Configuration extends Serializable {

	Long getId();

	String getName();

	ConfigurationType getType();

	boolean doesTrackChildren();
}
