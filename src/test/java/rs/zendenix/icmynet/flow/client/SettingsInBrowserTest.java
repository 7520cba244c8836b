/*
 * Drives the settings page in a headless browser and checks, through the page and through the
 * stored entities, that alarms, reports and the flow configuration are saved as edited. Alarms are
 * removed before each test, so rows(NetflowAlarm.class).get(0) is the alarm the test made; report
 * rows are not removed, so report tests find theirs by name. Tests that store rows first reopen
 * the page so its tables read them. The helpers build XPaths on visible text, and rows reads
 * entities through a new EntityManager on each call.
 */
package rs.zendenix.icmynet.flow.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.common.ReportDay;
import rs.zendenix.icmynet.model.common.ReportPeriod;
import rs.zendenix.icmynet.model.common.SystemProperty;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;

/**
 * The module's settings item in a headless Chromium, through the program as it is started (the
 * host page at /flow/settings): its alarm, report and configuration tabs.
 */
class SettingsInBrowserTest {

	/**
	 * One browser for the class, started in startBrowser and quit in stopBrowser.
	 */
	private static InBrowser ui;

	@BeforeAll
	static void startBrowser() throws Exception {
		ui = new InBrowser();
	}

	@AfterAll
	static void stopBrowser() {
		ui.quit();
	}

	@BeforeEach
	void openSettings() {
		TestHost.deleteAll(NetflowAlarm.class);
		ui.open("settings");
	}

	private static String tab(String name) {
		return "//div[contains(@class,'gwt-TabLayoutPanelTab')][normalize-space()='" + name + "']";
	}

	private static String button(String text) {
		return "//button[normalize-space()='" + text + "']";
	}

	/** The tree node of the text in the open dialog. */
	private static String dialogNode(String text) {
		return "//div[contains(@class,'gwt-DialogBox')]//span[@class='treeNodeText'][normalize-space()='" + text + "']";
	}

	/** The button of the text in the open dialog. */
	private static String dialogButton(String text) {
		return "//div[contains(@class,'gwt-DialogBox')]" + button(text);
	}

	/** The text input in the row of the label. */
	private static WebElement input(String label) {
		// Takes the text or password input in the row whose cell equals the label exactly, so
		// 'Name' does not pick a row labelled 'User name'.
		return ui.shown("//tr[td[normalize-space()='" + label + "']]//input[@type='text' or @type='password']");
	}

	private static void type(WebElement input, String text) {
		// Ctrl+A selects what the field holds so the text replaces it; TAB then moves focus out of
		// the field, as a user leaving it would.
		input.sendKeys(Keys.chord(Keys.CONTROL, "a"), text, Keys.TAB);
	}

	private static <T> List<T> rows(Class<T> entity) {
		// A new EntityManager per call, closed in finally even when the query throws.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			// The JPQL names the entity by its simple class name, which is JPA's default entity
			// name.
			return em.createQuery("SELECT e FROM " + entity.getSimpleName() + " e", entity).getResultList();
		} finally {
			em.close();
		}
	}

	/** A weekly report of the traffic of all exporters, mailed to noc@flow.test. */
	private static NetflowReport weeklyReport(String name) {
		NetflowReport report = new NetflowReport();
		report.setName(name);
		report.setPeriod(ReportPeriod.WEEKLY);
		report.setElement(Element.EXPORTER);
		report.setObjectType(Type.TOTAL);
		report.setRecipients("noc@flow.test");
		report.setEmailSubject("Traffic");
		return report;
	}

	/** Opens a new alarm of the name, with the message "too much traffic" above 100. */
	private static void addAlarm(String name) {
		ui.click(button("Add alarm"));
		type(input("Name"), name);
		type(input("Message"), "too much traffic");
		// The first filter row's own input takes 100; alarmIsSavedWithItsThreshold finds it as the
		// value of the stored criterion.
		type(ui.shown("//div[contains(@class,'filterBuilderRow')]/input"), "100");
	}

	@Test
	void alarmIsSavedWithItsThreshold() {
		addAlarm("ui-alarm");
		ui.click(button("Save"));

		ui.shown("//td[normalize-space()='ui-alarm']");
		// The table shows the threshold in double quotes.
		ui.shown("//td[contains(normalize-space(),'\"100\"')]");
		// get(0) is this alarm because openSettings removed every earlier one.
		NetflowAlarm saved = rows(NetflowAlarm.class).get(0);
		assertEquals("too much traffic", saved.getMessage());
		// The stored criterion is composite and its first child is the threshold, whose text form
		// is field, operation and value.
		SimpleCriterion threshold = (SimpleCriterion) ((CompositeCriterion) saved.getCriterion()).getCriteria().get(0);
		assertEquals("BITS_TOTAL NUMBER_GREATER_THAN 100", threshold.toString());
	}

	@Test
	void alarmScopePickedThenClosedLeavesTheScopeSelectedBefore() {
		Device kept = new Device("ui-kept", IPAddressFactory.createAddress("192.0.2.91"));
		kept.addDeviceType(DeviceType.EXPORTER);
		Device other = new Device("ui-other", IPAddressFactory.createAddress("192.0.2.92"));
		other.addDeviceType(DeviceType.EXPORTER);
		TestHost.persist(kept, other);
		ui.open("settings");
		addAlarm("ui-scoped"); // of an exporter's scope, the first scope type
		ui.click(button("Pick"));
		ui.click(dialogNode("ui-kept [192.0.2.91]"));
		// The first pick is confirmed with Select and becomes the alarm's scope.
		ui.click(dialogButton("Select"));
		ui.shown("//div[@title='ui-kept [192.0.2.91]']"); // the scope's label, cut short
		ui.click(button("Pick"));
		ui.click(dialogNode("ui-other [192.0.2.92]"));
		// The second pick chooses another exporter but is closed without Select, so the saved
		// scope must still be ui-kept.
		ui.click(dialogButton("Close"));
		ui.click(button("Save"));

		ui.shown("//td[normalize-space()='ui-scoped']");
		// The scope id is stored as the device id in text form.
		assertEquals(String.valueOf(kept.getId()), rows(NetflowAlarm.class).get(0).getScopeId());
	}

	@Test
	void reportIsScheduledFromACopy() {
		TestHost.persist(weeklyReport("weekly"));
		ui.open("settings");
		ui.click(tab("Reports"));
		// Clone in the weekly row, then Save, stores the copy under the name 'Copy of weekly'.
		ui.click("//tr[td[normalize-space()='weekly']]//button[@title='Clone']");
		ui.click(button("Save"));

		ui.message("Report scheduled");
		ui.shown("//td[normalize-space()='Copy of weekly']");
	}

	@Test
	void reportMadeDailyIsSavedWithoutItsWeekday() {
		NetflowReport report = weeklyReport("on mondays");
		// Monday as the weekday of the weekly report, which the switch to Daily must clear.
		report.setReportDay(ReportDay.MONDAY.getReportDay());
		TestHost.persist(report);
		ui.open("settings");
		ui.click(tab("Reports"));
		ui.click("//tr[td[normalize-space()='on mondays']]//button[@title='Edit']");
		// The period select is found as the one that offers a Daily option.
		new Select(ui.shown("//select[option[normalize-space()='Daily']]")).selectByVisibleText("Daily");
		ui.click(button("Save"));

		ui.message("Report configured: on mondays");
		// Found by name because report rows from other tests stay in the table.
		NetflowReport saved = rows(NetflowReport.class).stream().filter(r -> r.getName().equals("on mondays")).findFirst().get();
		assertEquals(ReportPeriod.DAILY, saved.getPeriod());
		// A daily report keeps no weekday: the stored day is DEF's value, not Monday's.
		assertEquals(ReportDay.DEF.getReportDay(), saved.getReportDay());
	}

	@Test
	void reportOfAFormerExporterOpensWithItsObjectNotFound() {
		Device former = new Device("ui-former", IPAddressFactory.createAddress("192.0.2.90")); // no longer an exporter
		NetflowReport report = weeklyReport("former exporter");
		report.setDevice(former);
		// Device and report are stored in one call; the device carries no EXPORTER type.
		TestHost.persist(former, report);
		ui.open("settings");
		ui.click(tab("Reports"));
		ui.click("//tr[td[normalize-space()='former exporter']]//button[@title='Edit']");

		// The edit form opens and tells that the report's object was not found.
		ui.shown("//*[normalize-space()='The object was not found']");
	}

	@Test
	void scopePickedThenClosedLeavesTheReportsScope() {
		// Users in two domains, so the picker offers ui-other as a second domain.
		TestHost.persist(new EndUser("ui-kim", "ui-kept"), new EndUser("ui-ola", "ui-other"));
		NetflowReport report = weeklyReport("kept domain"); // only a domain's report lets its scope be picked again
		report.setElement(Element.USER);
		report.setEndUserDomain("ui-kept");
		TestHost.persist(report);
		ui.open("settings");
		ui.click(tab("Reports"));
		ui.click("//tr[td[normalize-space()='kept domain']]//button[@title='Edit']");
		// The form shows the stored domain before any pick.
		ui.shown("//div[normalize-space()='ui-kept']");
		ui.click(button("Pick"));
		ui.click(dialogNode("ui-other"));
		ui.click(dialogButton("Close"));
		ui.click(button("Save"));

		ui.message("Report configured: kept domain");
		NetflowReport saved = rows(NetflowReport.class).stream().filter(r -> r.getName().equals("kept domain")).findFirst().get();
		// Closing the picker without a selection leaves the stored domain in place.
		assertEquals("ui-kept", saved.getEndUserDomain());
	}

	@Test
	void configurationIsSaved() {
		ui.click(tab("Configuration"));
		type(input("UDP socket timeout"), "45");
		ui.click(button("Save")); // the remote collector's fields are left empty

		ui.message("Flow properties updated");
		// The typed 45 is stored as the SOCKET_TIMEOUT property.
		assertTrue(rows(SystemProperty.class).stream().anyMatch(p -> p.getName().equals("SOCKET_TIMEOUT") && p.getPropertyValue().equals("45")));
		// A value that is no host name in the Address row makes the next save fail, with a message
		// naming the value.
		type(input("Address"), "no host");
		ui.click(button("Save"));
		ui.message("Not a host name: no host");
	}

	@Test
	void configurationIsExportedAndImportedBack() throws Exception {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin(); // other tests leave Top-N rules of the patterns they removed
		// Every CounterConfiguration row is removed in one transaction before the export.
		em.createQuery("SELECT c FROM CounterConfiguration c", CounterConfiguration.class).getResultList().forEach(em::remove);
		em.getTransaction().commit();
		em.close();
		NetflowAlarm alarm = new NetflowAlarm();
		alarm.setName("exported-alarm");
		alarm.setMessage("kept in the file");
		alarm.setLevel(2);
		alarm.setScopeType(NetflowAlarmScopeType.EXPORTER);
		TestHost.persist(alarm);
		ui.click(tab("Configuration"));
		ui.click(button("Export"));
		// ui.download gives the path of the exported file, whose text must hold the alarm's name.
		Path exported = ui.download();
		assertTrue(Files.readString(exported).contains("exported-alarm"));

		// The alarm is removed so that only the import can bring it back.
		TestHost.deleteAll(NetflowAlarm.class);
		// Typing a path into a file input uploads that file; the page then imports it.
		ui.shown("//input[@type='file']").sendKeys(exported.toString());
		ui.message("Flow configuration has been successfully imported.");
		// get(0) is the imported alarm because the table was emptied just before the import.
		assertEquals("exported-alarm", rows(NetflowAlarm.class).get(0).getName());
	}
}
