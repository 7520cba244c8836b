/*
 * Exercises scheduled netflow reports through the settings commands, through the tab's schedule
 * command and through NetflowReportScheduler directly. Reports are found in Quartz by name: the
 * trigger key is "netflow_reporting_trigger_" plus the name and the job key is "netflow_report_"
 * plus the name, both in group "netflow_reporting". Each test that schedules a report unschedules
 * it again in a finally block, using a report built with the same name. The mail tests start a
 * GreenMail SMTP server on a free port and pass that port through the mail.port system property.
 */
package rs.zendenix.icmynet.flow.server.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportSetCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowScheduleReportCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowScheduleReportResponse;
import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.flow.server.report.selenium.ScheduleDto;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.common.ReportDay;
import rs.zendenix.icmynet.model.common.ReportPeriod;
import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.model.dashboard.DashboardReport;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/** Scheduled reports: the report list and its changes, the tab's dialog, the mailed run and the schedule's rules. */
class ScheduledReportsTest {

	/**
	 * Scheduling and changing reports is done at write level.
	 */
	static final SecureSession admin = TestHost.session(SecurityLevel.WRITE);

	/** A report of an exporter's interfaces as the tab's schedule dialog makes it. */
	static NetflowReport dialogReport(String name, Device device, String recipients) {
		FieldSelectors selectors = new FieldSelectors();
		selectors.setGrouping(Selector.IN);
		NetflowReport report = new NetflowReport();
		report.setName(name);
		report.setPeriod(ReportPeriod.DAILY);
		report.setEmailSubject("Traffic of " + name);
		report.setEmailBody("The report is attached.");
		report.setRecipients(recipients);
		report.setElement(Element.INTERFACE);
		report.setObjectType(Type.TOTAL);
		report.setChartType(ChartType.THROUGHPUT);
		report.setChartRenderer(ChartRenderer.STACK_AREA);
		report.setSampleCount(100);
		report.setFieldSelector(selectors.getEncodedFieldSelectors());
		report.setShowOthers(true);
		report.setLanguage("en");
		report.setDevice(device);
		report.setViewType(ViewInfo.EXPORTER_VIEW);
		return report;
	}

	static FlowScheduleReportResponse schedule(NetflowReport report) {
		FlowScheduleReportCommand command = new FlowScheduleReportCommand(admin);
		command.setReport(report);
		return TestHost.execute(command);
	}

	/**
	 * Quartz returns null when no trigger has this key, which the removal test asserts.
	 */
	static Trigger trigger(String name) throws Exception {
		return NetflowReportScheduler.get().scheduler().getTrigger(new TriggerKey("netflow_reporting_trigger_" + name, "netflow_reporting"));
	}

	/**
	 * The calendar uses the default time zone and locale, so tests that change them read the
	 * trigger time in the changed ones.
	 */
	static Calendar at(Trigger trigger) {
		Calendar at = Calendar.getInstance();
		at.setTime(trigger.getStartTime());
		return at;
	}

	@Test
	void reportListIsReadAndAReportRescheduledAndRemoved() throws Exception {
		// A dashboard report is stored beside the netflow report, and the list must hold both
		// kinds.
		DashboardReport dashboard = new DashboardReport();
		dashboard.setName("listed dashboard");
		TestHost.persist(dialogReport("listed report", null, "noc@example.org"), dashboard);

		FlowReportGetResponse list = TestHost.execute(new FlowReportGetCommand(admin));
		assertTrue(list.isSuccess());
		assertTrue(list.getScheduledReports().stream().map(ScheduledReport::getName).collect(Collectors.toList())
				.containsAll(List.of("listed report", "listed dashboard")));
		NetflowReport listed = (NetflowReport) list.getScheduledReports().stream().filter(r -> r.getName().equals("listed report")).findFirst().get();

		// Saving a changed period updates the stored row and leaves a trigger under the report's
		// name.
		listed.setPeriod(ReportPeriod.WEEKLY);
		FlowReportSetCommand set = new FlowReportSetCommand(admin);
		set.setReport(listed);
		set.setAction(FlowReportSetCommand.ACTION.SAVE);
		assertTrue(TestHost.execute(set).isSuccess());
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		assertEquals(ReportPeriod.WEEKLY, em.find(NetflowReport.class, listed.getId()).getPeriod());
		em.close();
		assertTrue(trigger("listed report") != null);

		// REMOVE on the same command deletes both the trigger and the stored row.
		set.setAction(FlowReportSetCommand.ACTION.REMOVE);
		assertTrue(TestHost.execute(set).isSuccess());
		assertNull(trigger("listed report"));
		em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		assertNull(em.find(NetflowReport.class, listed.getId()));
		em.close();
	}

	@Test
	void reportScheduledFromTheTabsDialogFirstRunsAMinuteAfterSave() throws Exception {
		Device router = ReportPdfTest.exporterWithTraffic("dialog-edge", "10.11.0.3");
		long saved = System.currentTimeMillis();
		FlowScheduleReportResponse response = schedule(dialogReport("dialog report", router, "noc@example.org"));
		try {
			assertTrue(response.isSuccess());
			assertNull(response.getMessage());
			Calendar first = at(trigger("dialog report"));
			// The first run is the next whole minute after saving. A report saved at 10:15:42 runs
			// at 10:16:00, which is later than the save, at most 60 s after it, and has zero
			// seconds.
			assertTrue(first.getTimeInMillis() > saved && first.getTimeInMillis() <= saved + 60000, first.getTime().toString());
			assertEquals(0, first.get(Calendar.SECOND));
			// A second report with the same name is refused with a message, even though its
			// recipients differ.
			assertEquals("Report name already exists.", schedule(dialogReport("dialog report", router, "ops@example.org")).getMessage());
		} finally {
			NetflowReportScheduler.get().unscheduleReport(dialogReport("dialog report", null, null));
		}
	}

	@Test
	void scheduledRunMailsThePdfToTheRecipientsThenFollowsThePeriod() throws Exception {
		Device router = ReportPdfTest.exporterWithTraffic("mail-edge", "10.11.0.4");
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		// The SMTP port goes into mail.port, which is cleared again in finally when the server
		// stops.
		System.setProperty("mail.port", String.valueOf(smtp.getSmtp().getPort()));
		try {
			assertTrue(schedule(dialogReport("mailed report", router, "noc@example.org; ops@example.org")).isSuccess());
			// triggerJob runs the job now instead of waiting for its first trigger.
			NetflowReportScheduler.get().scheduler().triggerJob(new JobKey("netflow_report_mailed report", "netflow_reporting"));

			// Waits up to a minute for two received messages, one per recipient of the
			// semicolon-separated list, because the job runs on a scheduler thread.
			long deadline = System.currentTimeMillis() + 60000;
			while (smtp.getReceivedMessages().length < 2 && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("Traffic of mailed report", mail.getSubject());
			assertEquals(List.of("noc@example.org", "ops@example.org"),
					Arrays.stream(mail.getAllRecipients()).map(Object::toString).collect(Collectors.toList()));
			// Part 0 of the multipart is the body text, and part 1 is the PDF attachment, named
			// after the report title.
			MimeBodyPart pdf = (MimeBodyPart) ((MimeMultipart) mail.getContent()).getBodyPart(1);
			assertTrue(pdf.getContentType().startsWith("application/pdf"));
			assertTrue(pdf.getFileName().startsWith("mail-edge - Top Interfaces ("), pdf.getFileName());
			assertTrue(ReportPdfTest.text(pdf.getInputStream().readAllBytes()).contains("mail-edge - Top Interfaces"));

			// The trigger is moved after the run, so the test polls for up to ten seconds until it
			// reaches 08:00.
			deadline = System.currentTimeMillis() + 10000;
			while (at(trigger("mailed report")).get(Calendar.HOUR_OF_DAY) != 8 && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			Calendar next = at(trigger("mailed report"));
			assertEquals(List.of(8, 0), List.of(next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE)));
			// For a daily report, that next run is at 08:00 within the coming 24 hours.
			assertTrue(next.getTimeInMillis() > System.currentTimeMillis() && next.getTimeInMillis() <= System.currentTimeMillis() + 86400000L);
		} finally {
			NetflowReportScheduler.get().unscheduleReport(dialogReport("mailed report", null, null));
			System.clearProperty("mail.port");
			smtp.stop();
		}
	}

	@Test
	void reportOfAReactViewIsRenderedByTheBrowserAndMailed() throws Exception {
		ReportPdfTest.browserReports();
		Device router = ReportPdfTest.exporterWithTraffic("react-edge", "10.11.0.5");
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		System.setProperty("mail.port", String.valueOf(smtp.getSmtp().getPort()));
		ScheduleDto saved = new ScheduleDto();
		try {
			// Saved through the service with a file name for the attachment; the ScheduleDto
			// reports whether saving worked.
			new NetflowReportService().scheduleReport(saved, "en", "exporters", "interface", String.valueOf(router.getId()), null, "throughput",
					"bits", null, false, false, false, "line", "TOTAL", "react report", "DAILY", ReportDay.DEF.getReportDay(), "Traffic of react-edge",
					"The view is attached.", "noc@example.org", "react-edge.pdf");
			assertTrue(saved.isSaved());
			NetflowReportScheduler.get().scheduler().triggerJob(new JobKey("netflow_report_react report", "netflow_reporting"));

			// The browser rendering can take long, so the wait allows two minutes for one message.
			assertTrue(smtp.waitForIncomingEmail(120000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("Traffic of react-edge", mail.getSubject());
			MimeMultipart parts = (MimeMultipart) mail.getContent();
			// Part 0 carries the given body text, and part 1 carries the PDF under the given file
			// name.
			assertEquals("The view is attached.", parts.getBodyPart(0).getContent());
			MimeBodyPart pdf = (MimeBodyPart) parts.getBodyPart(1);
			assertEquals("react-edge.pdf", pdf.getFileName());
			assertTrue(ReportPdfTest.text(pdf.getInputStream().readAllBytes()).contains("react-edge - Top Interfaces"));
		} finally {
			NetflowReportScheduler.get().unscheduleReport(dialogReport("react report", null, null));
			System.clearProperty("mail.port");
			smtp.stop();
		}
	}

	/** After the first run: 08:00 on the day of the period, always ahead; weekdays counted in a week that starts on Sunday. */
	@Test
	void afterTheFirstRunAReportRunsAtEightOnTheDayOfItsPeriod() throws Exception {
		// The US locale makes Calendar weeks start on Sunday, so DAY_OF_WEEK matches the report
		// day codes; the old default is restored in finally.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		// Each pair is a period and its report day; DEF on the quarterly report means the first
		// day of a quarter.
		Object[][] rules = { { ReportPeriod.WEEKLY, ReportDay.SUNDAY }, { ReportPeriod.MONTHLY, ReportDay.MONDAY },
				{ ReportPeriod.QUATERLY, ReportDay.DEF } };
		try {
			for (Object[] rule : rules) {
				NetflowReport report = dialogReport("rule " + rule[0] + " " + rule[1], null, "noc@example.org");
				report.setPeriod((ReportPeriod) rule[0]);
				report.setReportDay(((ReportDay) rule[1]).getReportDay());
				// Marked as past its first run, the report follows its period rule instead of
				// running in the minute after saving.
				report.setFinishedTestExport(true);
				NetflowReportScheduler.get().scheduleReport(report);
				// The trigger time is read and the report unscheduled at once, before any
				// assertion can fail.
				Calendar at = at(trigger(report.getName()));
				NetflowReportScheduler.get().unscheduleReport(report);

				assertTrue(at.getTimeInMillis() > System.currentTimeMillis(), report.getName() + ": " + at.getTime());
				assertEquals(List.of(8, 0), List.of(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
				if (rule[1] == ReportDay.DEF) {
					// A quarter's first month has MONTH 0, 3, 6 or 9, so MONTH % 3 is 0, and its
					// first day has DAY_OF_MONTH 1.
					assertEquals(List.of(1, 0), List.of(at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.MONTH) % 3));
				} else {
					// For weekly and monthly rules, the day code equals Calendar's DAY_OF_WEEK,
					// with Sunday as 1 in a US week.
					assertEquals(((ReportDay) rule[1]).getCode(), at.get(Calendar.DAY_OF_WEEK));
				}
			}
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** A daily report ignores a report day (as the React views may send one): saved in the afternoon, it next runs at 08:00 the next morning. */
	@Test
	void dailyReportWithAReportDayNextRunsAtEightTomorrow() throws Exception {
		// Kept so that the default zone can be restored in finally.
		TimeZone zone = TimeZone.getDefault();
		// A zone in which it is now 14:xx, past 08:00.
		int offset = 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// UTC hour 20 gives an offset of -6 and "GMT-6", and UTC hour 3 gives 11 and "GMT+11".
		// Over hours 0 to 23, the offset stays between -9 and +14.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
		NetflowReport report = dialogReport("daily report on a day", null, "noc@example.org");
		// A Monday report day on a daily report must not change its schedule.
		report.setReportDay(ReportDay.MONDAY.getReportDay());
		report.setFinishedTestExport(true);
		try {
			NetflowReportScheduler.get().scheduleReport(report);
			Calendar at = at(trigger(report.getName()));

			assertTrue(at.getTimeInMillis() > System.currentTimeMillis(), at.getTime().toString());
			// 14:xx is past 08:00, so the next run is 08:00 tomorrow, within 24 hours.
			assertTrue(at.getTimeInMillis() <= System.currentTimeMillis() + 86400000L, at.getTime().toString());
			assertEquals(List.of(8, 0), List.of(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		} finally {
			NetflowReportScheduler.get().unscheduleReport(report);
			TimeZone.setDefault(zone);
		}
	}
}
