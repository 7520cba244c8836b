/*
 * Kinds of change carried by ViewParametersChangeEvent, so one handler can branch on getType.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

public enum ViewParametersType
{
   TIMEFRAME,
   VIEWINFO,
   TABINFO,
   USEROBJECT,
   SAMPLED,
   START_TIMER,
   CHART_TYPE,
   CONTENT
}
