package rs.zendenix.icmynet.flow.observer.configuration;

/**
 * Follows one or more parts of the configuration and reloads them when they change.
 */
public interface ConfigurationObserver {

	/**
	 * Called after the changed configuration was stored; a failure to apply it is reported with a
	 * message that the user reads.
	 */
	void configurationUpdate(ObservationType type) throws ConfigurationUpdateException;
}
