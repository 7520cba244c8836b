/*
 * Callback contract with separate hooks for requesting a report and for scheduling one.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

public interface ReportRequestHandler
{
   void onReportRequest();
   void onReportSchedule();
}
