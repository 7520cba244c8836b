package rs.zendenix.icmynet.flow.observer.configuration;

/**
 * An observer could not apply a configuration change; the message is shown to the user.
 */
public class ConfigurationUpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is shown to the user as it stands, so it must read well to them.
	 */
	public ConfigurationUpdateException(String message) {
		super(message);
	}

	public ConfigurationUpdateException(String message, Throwable cause) {
		super(message, cause);
	}
}
