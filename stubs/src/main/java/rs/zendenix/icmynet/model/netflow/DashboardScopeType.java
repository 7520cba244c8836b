package rs.zendenix.icmynet.model.netflow;

/**
 * Stand-in for the host platform's dashboard panels that can jump into the module.
 */
public enum DashboardScopeType {
	ALL_TRAFFIC, SERVICE, TOP_INTERFACES, TOP_INTERFACES_OVERVIEW, TOP_END_USERS, TOP_END_USERS_OVERVIEW, TOP_SUBNET_SETS, TOP_SERVICES,
	TOP_SERVICES_OVERVIEW, TOP_CONVERSATIONS, TOP_CONVERSATIONS_OVERVIEW
}
