package rs.zendenix.icmynet.view.framework.shared;

/**
 * Stand-in for the host platform's fields of a syslog message that conditions can name.
 */
public enum MultilogFieldKeys {
	SRC_IP
}
