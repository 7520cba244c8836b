/*
 * Keeps one in-memory Quartz scheduler that runs netflow and dashboard report jobs, and works out
 * when each should run next. start() launches Quartz, loads every stored netflow and dashboard
 * report from the database, and gives each one a job plus a one-shot trigger. Other code adds or
 * removes single reports through scheduleReport and unscheduleReport. Because each trigger fires
 * only once, the class also listens to its own job group. After each run it marks the report's
 * test export as finished and swaps in a trigger for the next computed time, so a report first
 * runs about a minute after scheduling and then follows its period.
 */
package rs.zendenix.icmynet.flow.server.report;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.dashboard.DashboardManager;
import rs.zendenix.icmynet.manager.dashboard.DashboardManagerImpl;
import rs.zendenix.icmynet.manager.netflow.NetflowReportManager;
import rs.zendenix.icmynet.manager.netflow.NetflowReportManagerImpl;
import rs.zendenix.icmynet.model.common.ReportDay;
import rs.zendenix.icmynet.model.common.ReportPeriod;
import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.model.dashboard.DashboardReport;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;

public class NetflowReportScheduler implements JobListener {
	
	private static Logger logger = LogManager.getLogger(NetflowReportScheduler.class);
	private static final String SOURCE_NETFLOW = "netflow", SOURCE_DASHBOARD = "dashboard";
	/**
	 * Job and trigger names are built from these prefixes plus the report name (netflow) or id
	 * (dashboard), and scheduleReport, unscheduleReport and the reschedule methods must build
	 * identical keys. For example, report "Weekly" gets job netflow_report_Weekly and trigger
	 * netflow_reporting_trigger_Weekly, both in group netflow_reporting.
	 */
	private static final String JOB_GROUP = "netflow_reporting";
	private static final String TRIGGER_IDENT = "_trigger_";
	private static final String REPORT_JOB = "netflow_report_";
	private static final String DASHBOARD_TRIGGER_IDENT = "_dashboard_trigger_";
	private static final String DASHBOARD_REPORT_JOB = "dashboard_report_";
	/**
	 * Created lazily by get(); shutdown() sets it back to null so the next get() builds a fresh
	 * scheduler.
	 */
	private static NetflowReportScheduler instance = null;
	private Scheduler scheduler;
	
	/**
	 * A single worker thread makes report jobs run one at a time. The in-memory job store means
	 * nothing scheduled survives a restart, so start() must reload reports from the database.
	 * Registering this object as listener for JOB_GROUP, the group of every job built here, is
	 * what lets jobWasExecuted see each report run.
	 */
	private NetflowReportScheduler() {
		Properties properties = new Properties();
	    properties.setProperty("org.quartz.scheduler.instanceName", "Report_Scheduler");
	    properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
	    properties.setProperty("org.quartz.threadPool.threadCount", "1");
	    properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");

		try {
			scheduler = new StdSchedulerFactory(properties).getScheduler();
			scheduler.getListenerManager().addJobListener(this, GroupMatcher.jobGroupEquals(JOB_GROUP));
		} catch (SchedulerException e) {
			logger.error("Could not start report scheduler", e);
		}
	}
	
	public static NetflowReportScheduler get() {
		if (instance == null) {
			instance = new NetflowReportScheduler();
		}
		return instance;
	}

	/**
	 * Starts Quartz, then loads and schedules all stored reports. A second call would try to add
	 * the same job keys again; Quartz rejects them and scheduleReport only logs the failure.
	 */
	public void start() {
		try {
			scheduler.start();
			scheduleAllReports();
		} catch (SchedulerException e) {
			logger.error("Could not start report scheduler", e);
		}
	}
	
	public Scheduler scheduler() {
		return scheduler;
	}

	/**
	 * Clearing both fields lets get() build a new scheduler later; if Quartz fails to shut down,
	 * both fields keep their values.
	 */
	public void shutdown() {
		try {
			scheduler.shutdown();
			scheduler = null;
			instance = null;
		} catch (SchedulerException e) {
			logger.error("Could not shut down report scheduler", e);
		}
	}
	
	private void scheduleAllReports() {
		scheduleNetflowReports();
		scheduleDashboardReports();
	}

	/**
	 * Each load uses its own EntityManager, closed in finally even if the query throws. Scheduling
	 * failures are caught inside scheduleReport, so one report that cannot be scheduled does not
	 * stop the rest.
	 */
	private void scheduleNetflowReports() {
		NetflowReportManager nrm = new NetflowReportManagerImpl();
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		nrm.setEm(em);
		try {
			List<NetflowReport> list = nrm.getAllReports();
			for (NetflowReport netflowReport : list) {
				scheduleReport(netflowReport);
			}
		} finally {
			em.close();
		}
	}
	
	private void scheduleDashboardReports() {
		DashboardManager dm = new DashboardManagerImpl();
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		dm.setEm(em);
		try {
			List<DashboardReport> list = dm.findAllDashboardReports();
			for (DashboardReport dashboardReport : list) {
				scheduleReport(dashboardReport);
			}
		} finally {
			em.close();
		}
	}

	/**
	 * Builds a job keyed by report name and a one-shot trigger at the time getTriggerTime
	 * computes. The report object travels in the job data map so the listener can later read and
	 * update it. Adding a second report with an existing name makes scheduleJob fail, and that
	 * failure is only logged.
	 */
	public void scheduleReport(NetflowReport netflowReport) {
		try {
			JobDetail reportJob = JobBuilder.newJob(NetFlowReportJob.class).withIdentity(REPORT_JOB + netflowReport.getName(), JOB_GROUP).build();
			reportJob.getJobDataMap().put("NETFLOW_REPORT", netflowReport);
			Date triggerTime = getTriggerTime(netflowReport, SOURCE_NETFLOW);
			SimpleTrigger reportTrigger = (SimpleTrigger) TriggerBuilder.newTrigger().withIdentity(JOB_GROUP + TRIGGER_IDENT + netflowReport.getName(), JOB_GROUP).startAt(triggerTime).forJob(REPORT_JOB + netflowReport.getName(), JOB_GROUP).build();
			logger.info("Netflow report '" + netflowReport.getName() + "' scheduled at: " + triggerTime);
			scheduler.scheduleJob(reportJob, reportTrigger);
		} catch (SchedulerException e) {
			logger.error("Could not schedule report " + netflowReport.getName(), e);
		}
	}
	
	/**
	 * Same as the netflow variant, but keyed by report id rather than name, so two dashboard
	 * reports may share a name.
	 */
	public void scheduleReport(DashboardReport dashboardReport) {
		try {
			JobDetail reportJob = JobBuilder.newJob(DashboardReportJob.class).withIdentity(DASHBOARD_REPORT_JOB + dashboardReport.getId(), JOB_GROUP).build();
			reportJob.getJobDataMap().put("DASHBOARD_REPORT", dashboardReport);
			Date triggerTime = getTriggerTime(dashboardReport, SOURCE_DASHBOARD);
			SimpleTrigger reportTrigger = (SimpleTrigger) TriggerBuilder.newTrigger().withIdentity(JOB_GROUP + DASHBOARD_TRIGGER_IDENT + dashboardReport.getId(), JOB_GROUP).startAt(triggerTime).forJob(DASHBOARD_REPORT_JOB + dashboardReport.getId(), JOB_GROUP).build();
			scheduler.scheduleJob(reportJob, reportTrigger);
			logger.info("Dashboard report '" + dashboardReport.getName() + "' scheduled at: " + triggerTime);
		} catch (SchedulerException e) {
			logger.error("Could not schedule dashboard report " + dashboardReport.getName(), e);
		}
	}
	
	/**
	 * Removes the trigger, then the job, using the same name-based keys scheduleReport created.
	 * Quartz answers an unknown key with false rather than an exception, so unscheduling a report
	 * that was never scheduled still logs the info line.
	 */
	public void unscheduleReport(NetflowReport netflowReport) {
		try {
			scheduler.unscheduleJob(new TriggerKey(JOB_GROUP + TRIGGER_IDENT + netflowReport.getName(), JOB_GROUP));
			scheduler.deleteJob(new JobKey(REPORT_JOB + netflowReport.getName(), JOB_GROUP));
			logger.info("Netflow report with name '" + netflowReport.getName() + "' is unscheduled");
		} catch (SchedulerException e) {
			logger.error("Could not unschedule report " + netflowReport.getName(), e);
		}
	}
	
	public void unscheduleReport(DashboardReport dashboardReport) {
		try {
			scheduler.unscheduleJob(new TriggerKey(JOB_GROUP + DASHBOARD_TRIGGER_IDENT + dashboardReport.getId(), JOB_GROUP));
			scheduler.deleteJob(new JobKey(DASHBOARD_REPORT_JOB + dashboardReport.getId(), JOB_GROUP));
			logger.info("Dashboard report with name '" + dashboardReport.getName() + "' is unscheduled");
		} catch (SchedulerException e) {
			logger.error("Could not unschedule dashboard report " + dashboardReport.getName(), e);
		}
	}

	/**
	 * Returns the next run time. Until the report's test export has finished, this is the next
	 * whole minute, e.g. 10:15:42 gives 10:16:00. After that, runs are at 08:00, either today or
	 * on the first day of the week, month or quarter when the report day is the default, or
	 * otherwise on the chosen weekday. The date moves one period ahead once that moment has
	 * passed.
	 */
	private Date getTriggerTime(ScheduledReport report, String source) {
		Calendar scheduled = Calendar.getInstance();
		boolean defaultReportDay = report.getReportDay().equals(ReportDay.DEF.getReportDay());
		boolean scheduleRegularly = report.isFinishedTestExport();
		ReportPeriod period = report.getPeriod();

		if (scheduleRegularly && defaultReportDay) {
			scheduled.set(Calendar.HOUR_OF_DAY, 8);
			scheduled.set(Calendar.MINUTE, 0);
			scheduled.set(Calendar.SECOND, 0);
			scheduled.set(Calendar.MILLISECOND, 0);

			Calendar now = Calendar.getInstance();
			switch (period) {
			case DAILY:
				if (now.after(scheduled)) {
					scheduled.add(Calendar.DAY_OF_YEAR, 1);
				}
				break;
			case WEEKLY:
				// The start of the week comes from the default locale, so the weekly default day
				// can differ between hosts.
				scheduled.set(Calendar.DAY_OF_WEEK, scheduled.getFirstDayOfWeek());
				if (now.after(scheduled)) {
					scheduled.add(Calendar.WEEK_OF_YEAR, 1);
				}
				break;
			case MONTHLY:
				scheduled.set(Calendar.DAY_OF_MONTH, 1);
				if (now.after(scheduled)) {
					scheduled.add(Calendar.MONTH, 1);
				}
				break;
			case QUATERLY:
				scheduled.set(Calendar.DAY_OF_MONTH, 1);
				int month = scheduled.get(Calendar.MONTH);
				// Rounds the zero-based month down to the first month of its quarter, e.g. May (4)
				// becomes April (3), so quarterly reports fall in January, April, July or October.
				month -= month % 3;
				scheduled.set(Calendar.MONTH, month);
				if (now.after(scheduled)) {
					scheduled.add(Calendar.MONTH, 3);
				}
			default:
				break;
			}
		} else if (scheduleRegularly && !defaultReportDay) {
			scheduled.set(Calendar.HOUR_OF_DAY, 8);
			scheduled.set(Calendar.MINUTE, 0);
			scheduled.set(Calendar.SECOND, 0);
			scheduled.set(Calendar.MILLISECOND, 0);

			Calendar now 		 = Calendar.getInstance();
			int 	 currentDay  = now.get(Calendar.DAY_OF_WEEK);
			// The code of the report day is used as a Calendar DAY_OF_WEEK value, since it is
			// compared with and set into that field; valueOf throws if the stored name is not a
			// ReportDay constant.
			int 	 scheduledDay = ReportDay.valueOf(report.getReportDay()).getCode();

			switch (period) {
			case DAILY:
				// Daily reports ignore the chosen weekday: the value is logged as an error and the
				// report still runs every day at 08:00.
				logger.error("Different field value for report_day, value " + report.getReportDay());
				if (now.after(scheduled)) {
					scheduled.add(Calendar.DAY_OF_YEAR, 1);
				}
				break;
			case WEEKLY:
				scheduled.set(Calendar.DAY_OF_WEEK, ReportDay.valueOf(report.getReportDay()).getCode());
				// Moves to next week when the chosen weekday has already passed this week (in the
				// locale's week), or when it is today and 08:00 has been reached.
				boolean scheduledForNextWeek = now.after(scheduled);
				boolean sameDay = scheduledDay == currentDay && now.get(Calendar.HOUR_OF_DAY) >= 8;
				if (scheduledForNextWeek || sameDay) {
					scheduled.add(Calendar.WEEK_OF_YEAR, 1);
				}
				break;
			case MONTHLY:		
				// Moves to the first such weekday of the month. After adding a month,
				// adaptSchedulingDay runs again because it restarts from day 1, while the added
				// month kept the old day of month.
				adaptSchedulingDay(scheduledDay, scheduled);
				if (now.after(scheduled)) {
					scheduled.add(Calendar.MONTH, 1);
					adaptSchedulingDay(scheduledDay, scheduled);
				}
				break;
			case QUATERLY:
				// Works like monthly, but starts from the first month of the current quarter and
				// steps three months.
				int month = scheduled.get(Calendar.MONTH);
				month -= month % 3;
				scheduled.set(Calendar.MONTH, month);
				adaptSchedulingDay(scheduledDay, scheduled);
				if (now.after(scheduled)) {
					scheduled.add(Calendar.MONTH, 3);
					adaptSchedulingDay(scheduledDay, scheduled);
				}
				break;
			default:
				break;
			}
		} else {
			// Test-export case: seconds are zeroed, but milliseconds are kept from the current
			// time.
			scheduled.add(Calendar.MINUTE, 1);
			scheduled.set(Calendar.SECOND, 0);
		}
		return scheduled.getTime();
	}
	
	/**
	 * Moves the calendar to the first date in its month that falls on scheduledDay, keeping the
	 * time of day. Example: if the 1st is a Wednesday (4) and Monday (2) is wanted, diff is -2,
	 * becomes 5, and the result is the 6th.
	 */
	private void adaptSchedulingDay(int scheduledDay, Calendar scheduled) {
		scheduled.set(Calendar.DAY_OF_MONTH, 1);
		int scheduledDayOfTheWeek = scheduled.get(Calendar.DAY_OF_WEEK);
		int diff = scheduledDay - scheduledDayOfTheWeek;
		if (diff < 0) {
			diff += 7;
		}
		scheduled.add(Calendar.DAY_OF_MONTH, diff);
	}

	@Override
	public String getName() {
		// Quartz identifies listeners by this name, so it must not clash with another listener on
		// the same scheduler.
		return "NETFLOW REPORT SCHEDULER";
	}

	@Override
	public void jobToBeExecuted(JobExecutionContext context) {
		
	}

	@Override
	public void jobExecutionVetoed(JobExecutionContext context) {
		
	}

	@Override
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		// Runs after every job of JOB_GROUP, whether or not it threw. jobException is not
		// inspected, so a failed run is still treated as done and rescheduled. Jobs are told apart
		// by name prefix, with netflow checked first.
		String jobName = context.getJobDetail().getKey().getName();
		if (jobName.contains(REPORT_JOB)) {
			NetflowReport netflowReport = (NetflowReport) context.getJobDetail().getJobDataMap().get("NETFLOW_REPORT");
			// Setting the flag on the report held in the job data map makes the next
			// getTriggerTime use the regular 08:00 schedule instead of the one-minute delay; the
			// change is made only on that in-memory object.
			netflowReport.setFinishedTestExport(true);
			recheduleNetflowReportJob(context);
		} else if (jobName.contains(DASHBOARD_REPORT_JOB)) {
			DashboardReport dashboardReport = (DashboardReport) context.getJobDetail().getJobDataMap().get("DASHBOARD_REPORT");
			dashboardReport.setFinishedTestExport(true);
			recheduleDashboardReportJob(context);
		}
	}
	
	/**
	 * Builds a trigger with the same key as the one that just fired and swaps it in with
	 * rescheduleJob, pointing the existing job at its next computed run.
	 */
	private void recheduleNetflowReportJob(JobExecutionContext context) {
		NetflowReport netflowReport = (NetflowReport) context.getJobDetail().getJobDataMap().get("NETFLOW_REPORT");
		Date triggerTime = getTriggerTime(netflowReport, SOURCE_NETFLOW);
		SimpleTrigger reportTrigger = (SimpleTrigger) TriggerBuilder.newTrigger().withIdentity(JOB_GROUP + TRIGGER_IDENT + netflowReport.getName(), JOB_GROUP).startAt(triggerTime).forJob(REPORT_JOB + netflowReport.getName(), JOB_GROUP).build();
		try {
			scheduler.rescheduleJob(new TriggerKey(JOB_GROUP + TRIGGER_IDENT + netflowReport.getName(), JOB_GROUP), reportTrigger);
			logger.info("Netflow job rescheduled at: " + triggerTime);
		} catch (SchedulerException e) {
			logger.error("Could not reschedule report " + netflowReport.getName(), e);
		}
	}
	
	private void recheduleDashboardReportJob(JobExecutionContext context) {
		DashboardReport dashboardReport = (DashboardReport) context.getJobDetail().getJobDataMap().get("DASHBOARD_REPORT");
		Date triggerTime = getTriggerTime(dashboardReport, SOURCE_DASHBOARD);
		SimpleTrigger reportTrigger = (SimpleTrigger) TriggerBuilder.newTrigger().withIdentity(JOB_GROUP + DASHBOARD_TRIGGER_IDENT + dashboardReport.getId(), JOB_GROUP).startAt(triggerTime).forJob(DASHBOARD_REPORT_JOB + dashboardReport.getId(), JOB_GROUP).build();
		try {
			scheduler.rescheduleJob(new TriggerKey(JOB_GROUP + DASHBOARD_TRIGGER_IDENT + dashboardReport.getId(), JOB_GROUP), reportTrigger);
			logger.info("Dashboard job rescheduled at: " + triggerTime);
		} catch (SchedulerException e) {
			logger.error("Could not reschedule dashboard report " + dashboardReport.getName(), e);
		}
	}

}
