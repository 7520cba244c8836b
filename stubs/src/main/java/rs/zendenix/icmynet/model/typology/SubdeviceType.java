package rs.zendenix.icmynet.model.typology;

/**
 * Stand-in for the host platform's kinds of device parts; the module shows interfaces.
 */
public enum SubdeviceType {
	INTERFACE
}
