package rs.zendenix.icmynet.elastic;

/**
 * Stand-in for the host platform's ways of splitting a tab's traffic: in total, by source and
 * destination, by initiator and responder, by direction out and in, and their combinations.
 */
public enum TrafficType {
	TOTAL, SRCDST, SRCDST_OUT, SRCDST_IN, INIRES, OUTIN, OUTIN_SRC, OUTIN_DST
}
