/*
 * Chart drawing modes; those whose names contain LINE draw plain lines, the others stack series.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

public enum ChartRenderer {
	STACK_AREA, SAMPLED_STACK_AREA, LINE, SAMPLED_LINE;
}
