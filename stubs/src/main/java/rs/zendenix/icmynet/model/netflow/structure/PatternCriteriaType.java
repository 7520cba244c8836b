package rs.zendenix.icmynet.model.netflow.structure;

/**
 * Stand-in for the host platform's kinds of traffic pattern criteria.
 */
public enum PatternCriteriaType {
	ADDRESS, AS, EXPORTER, NEXT_HOP, PROTOCOL, QOS, SERVICE
}
