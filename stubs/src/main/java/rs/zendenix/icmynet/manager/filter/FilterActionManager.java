package rs.zendenix.icmynet.manager.filter;

import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;

/**
 * Stand-in for the host platform's store of services' filter rules.
 */
public interface FilterActionManager {

	/** The service's rules; a service with none stored yet has an empty, unsaved set. */
	FilterActionSet findByServiceName(String serviceName);
}
