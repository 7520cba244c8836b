package rs.zendenix.icmynet.model.netflow.usermapping;

/**
 * Stand-in for the host platform's kinds of syslog sources an end-user filter reads: a work
 * station (its own address is the user's) or a domain controller (the line names the address).
 */
public enum UserFilterType {
	WORKING_STATION, DOMAIN_CONTROLLER
}
