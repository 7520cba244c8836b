/*
 * Drives the flow module's main page in a headless browser through the InBrowser helper. Before
 * each test, one database-status row and one system property are stored. A test then stores the
 * devices, users or performance rows it needs and reloads or reopens the page so its trees read
 * them. It finds elements by XPath on their visible text and waits for them to show. The stack,
 * node and selectedNode helpers build the shared XPaths, and one browser session serves the whole
 * class, started in startBrowser and quit in stopBrowser.
 */
package rs.zendenix.icmynet.flow.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.Select;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.server.system.NetFlowMessages;
import rs.zendenix.icmynet.model.common.SystemProperty;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.model.netflow.DatabaseStatus;
import rs.zendenix.icmynet.model.netflow.Performance;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;

/**
 * The module in a headless Chromium, through the program as it is started: the host page at
 * /flow/, the menu's trees, the content area and the health timers. The page's timers run every
 * 2 s at most, so the 5-minute and 24-hour checks can be seen.
 */
class ModuleInBrowserTest {

	/**
	 * Bytes in a gibibyte, 1024³, as a double so that 12 * GB gives 12,884,901,888; in int
	 * arithmetic 12 * 1024³ would overflow past 2,147,483,647.
	 */
	private static final double GB = 1024d * 1024 * 1024;

	/**
	 * Both refer to one session for the whole class; browser is the driver itself, used for
	 * screenshots, scripts, refreshes and key actions.
	 */
	private static InBrowser ui;
	private static ChromeDriver browser;

	@BeforeAll
	static void startBrowser() throws Exception {
		ui = new InBrowser();
		browser = ui.browser;
	}

	@AfterAll
	static void stopBrowser() {
		ui.quit();
	}

	@BeforeEach
	void openModule() {
		// Clears earlier status and property rows so the status stored below is the only one the
		// page can read.
		TestHost.deleteAll(DatabaseStatus.class, SystemProperty.class);
		// Database size 12 GiB against maxSpaceInGigabytes 10, and 1 week held against
		// minWeeksInDatabase 4; the first test expects the maintenance-failed health message from
		// the page loaded with this status.
		DatabaseStatus full = new DatabaseStatus();
		full.setCheckTime(new Date());
		full.setDatabaseSizeBytes(12 * GB);
		full.setBytesPerWeek(10 * GB);
		full.setMaxSpaceInGigabytes(10);
		full.setDatabaseInWeeks(1);
		full.setMinWeeksInDatabase(4);
		full.setDaysFromNextPartitioning(2.3);
		// Stored with the RAWDATA_TYPE property before the page opens, so the first load already
		// sees both.
		TestHost.persist(full, new SystemProperty("netflow", "RAWDATA_TYPE", "postgres"));
		// Opens the module's root page; a test that stores rows after this must reload or reopen
		// it.
		ui.open("");
	}

	private static WebElement shown(String xpath) {
		return ui.shown(xpath);
	}

	private static void click(String xpath) {
		ui.click(xpath);
	}

	private static void message(String text) {
		ui.message(text);
	}

	private static String stack(String header) {
		// Matches a header whose text, with spaces collapsed, equals the header exactly, so 'End
		// users' would not match 'End users (3)'.
		return "//div[contains(@class,'gwt-StackLayoutPanelHeader')][normalize-space()='" + header + "']";
	}

	private static String node(String text) {
		return "//span[@class='treeNodeText'][normalize-space()='" + text + "']";
	}

	private static String selectedNode(String text) {
		// Puts node(text) below an element carrying the selected class, so it matches only while
		// the item holding that text is selected.
		return "//div[contains(@class,'gwt-TreeItem-selected')]" + node(text);
	}

	@Test
	void moduleOpensWithItsMenusAndHealthMessages() throws Exception {
		for (String header : new String[] { "Exporters", "Traffic patterns", "End users", "Favorites", "System" }) {
			shown(stack(header));
		}
		shown(node("All exporters"));
		// the overview's related image is fitted into its widget
		ui.wait.until(driver -> !driver.findElements(By.xpath("//*[local-name()='svg'][@height='100%'][comment()]")).isEmpty());
		// the raw-file tab shows because the module keeps its raw data in the file archive
		shown("//div[contains(@class,'gwt-TabLayoutPanelTab')][normalize-space()='Raw data']");
		message(NetFlowMessages.DATABASE_MAINTENANCE_FAILED);

		click(stack("Traffic patterns"));
		click("//div[contains(@class,'deckTitle')][normalize-space()='Subnet sets']");
		shown(node("All patterns"));
		click(stack("Favorites"));
		shown(node("Favorites"));
		click(stack("End users"));
		shown(node("All users"));

		// Copied with REPLACE_EXISTING because Files.copy otherwise throws
		// FileAlreadyExistsException when a screenshot from an earlier run is already there.
		Path shot = browser.getScreenshotAs(OutputType.FILE).toPath();
		Files.copy(shot, Path.of("target", "module-in-browser.png"), StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	void dashboardJumpToAnEndUserSelectsTheUser() {
		EndUser alice = new EndUser("ui-alice", "ui-corp");
		EndUser bob = new EndUser("ui-bob", "ui-corp");
		TestHost.persist(alice, bob);
		// The link the dashboard builds, with the id of the user to select; the id is read only
		// after the users are stored.
		ui.open("?from=dashboard&scopeType=TOP_END_USERS&endUserId=" + bob.getUserId());
		shown(selectedNode("ui-bob"));
		// The jump must leave the list of collected errors empty.
		assertEquals(List.of(), ui.errors());
	}

	@Test
	void dashboardJumpToAnEndUserIsNotRepeatedWhenAnotherDomainOpens() {
		EndUser dave = new EndUser("ui-dave", "ui-a-home");
		EndUser erin = new EndUser("ui-erin", "ui-z-work");
		TestHost.persist(dave, erin);
		ui.open("?from=dashboard&scopeType=TOP_END_USERS&endUserId=" + dave.getUserId());
		shown(selectedNode("ui-dave"));
		click(node("ui-z-work"));
		new Actions(browser).sendKeys(Keys.ARROW_RIGHT).perform(); // opens the selected domain, whose users load now
		shown(node("ui-erin"));
		// The selection must stay on the domain opened by hand; had the jump run again when that
		// domain's users loaded, it would have moved back to ui-dave.
		shown(selectedNode("ui-z-work"));
	}

	@Test
	void allPatternsNodeShowsItsOverview() {
		// Reads the computed CSS visibility of the element with id netflow, which the Flows node
		// hides.
		String reactView = "return getComputedStyle(document.getElementById('netflow')).visibility;";
		click(stack("System"));
		click(node("Flows"));
		// Waiting for hidden first makes the later wait for visible prove that the overview came
		// back.
		ui.wait.until(driver -> "hidden".equals(browser.executeScript(reactView)));
		click(stack("Traffic patterns"));
		shown(selectedNode("All patterns"));
		ui.wait.until(driver -> "visible".equals(browser.executeScript(reactView)));
	}

	@Test
	void systemTreeShowsTheCollectorsStatistics() {
		long now = System.currentTimeMillis();
		// Two samples, 10 and 5 minutes before now; the loop stops once minutes reaches 0.
		for (int minutes = 10; minutes > 0; minutes -= 5) {
			TestHost.persist(new Performance(new Date(now - minutes * 60000L), 5, new long[] { 3000, 0, 600, 0, 600, 0, 0 }, 10, 2,
					new double[] { 1, 1, 0, 0 }, 1024));
		}
		// The page was opened in openModule before these rows existed, so it is reloaded to read
		// them.
		browser.navigate().refresh();
		click(stack("System"));
		click(node("Flows"));
		shown("//div[contains(@class,'gwt-TabLayoutPanelTab-selected')][normalize-space()='Flows']");
		shown("//td[normalize-space()='Processed']");
		ui.wait.until(driver -> shown("//div[contains(@class,'xyChart')]").getSize().getHeight() > 200); // the chart fills the tab above the table
	}

	@Test
	void exporterTreeIsGroupedByTag() {
		Tag tag = new Tag("ui-core");
		Device tagged = new Device("ui-tagged", IPAddressFactory.createAddress("192.0.2.78"));
		tagged.addDeviceType(DeviceType.EXPORTER);
		tagged.getTags().add(tag);
		Device untagged = new Device("ui-untagged", IPAddressFactory.createAddress("192.0.2.79"));
		untagged.addDeviceType(DeviceType.EXPORTER);
		TestHost.persist(tag, tagged, untagged);
		browser.navigate().refresh();
		// Regroups the exporter tree by tag; an exporter without a tag goes under Untagged.
		new Select(shown("//select[contains(@class,'treeGrouping')]")).selectByVisibleText("Tag");
		shown(node("Untagged"));
		click(node("ui-core"));
		new Actions(browser).sendKeys(Keys.ARROW_RIGHT).perform(); // opens the selected tag
		// Exporters show as their name followed by their address in brackets.
		shown(node("ui-tagged [192.0.2.78]"));
	}

	@Test
	void exporterTreeIsFilledAndItsObjectsKeptAsFavoritesAndRenamed() {
		Device router = new Device("ui-edge", IPAddressFactory.createAddress("192.0.2.77"));
		router.addDeviceType(DeviceType.EXPORTER);
		router.addSubdevice(new Subdevice("4", "ge-0/0/4", ""));
		TestHost.persist(router);
		browser.navigate().refresh();
		WebElement exporter = shown(node("ui-edge [192.0.2.77]"));

		// The exporter's context menu offers Add to favorites.
		new Actions(browser).contextClick(exporter).perform();
		click("//td[contains(@class,'gwt-MenuItem')][normalize-space()='Add to favorites']");
		message("New favorite saved: ui-edge [192.0.2.77]");
		click(stack("Favorites"));
		shown(node("ui-edge [192.0.2.77]"));

		click(stack("Exporters"));
		click(node("ui-edge [192.0.2.77]"));
		shown(selectedNode("ui-edge [192.0.2.77]"));
		new Actions(browser).sendKeys(Keys.ARROW_RIGHT).perform(); // opens the selected exporter
		new Actions(browser).contextClick(shown(node("ge-0/0/4"))).perform();
		click("//td[contains(@class,'gwt-MenuItem')][normalize-space()='Rename']");
		WebElement name = shown("//div[contains(@class,'gwt-DialogBox')]//input[@type='text']");
		ui.wait.until(driver -> "ge-0/0/4".equals(name.getAttribute("value"))); // the stored interface has been read
		WebElement snmp = shown("//div[contains(@class,'gwt-DialogBox')]//input[@type='checkbox']");
		if (snmp.isSelected()) {
			snmp.click(); // a name is given by hand only with SNMP naming off
		}
		ui.wait.until(driver -> name.isEnabled());
		// Ctrl+A selects the old name so the typed text replaces it.
		name.sendKeys(Keys.chord(Keys.CONTROL, "a"), "uplink-4");
		click("//div[contains(@class,'gwt-DialogBox')]//button[normalize-space()='OK']");
		message("Interface successfully renamed.");
		shown(node("uplink-4"));
		// No span still showing the old name may be displayed anywhere on the page; hidden ones do
		// not count.
		assertFalse(browser.findElements(By.xpath("//span[normalize-space()='ge-0/0/4']")).stream().anyMatch(WebElement::isDisplayed));
	}
}
