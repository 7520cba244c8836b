/*
 * Drives the raw-data screens of the started program in one browser through the InBrowser helper,
 * against flow files built in a temporary folder. start writes two archive files a minute apart
 * within one hour and creates empty legacy and tmp folders. It also opens the browser that every
 * test shares until stop quits it. Before each test the settings are rewritten and the page is
 * opened afresh on the Raw data tab, so no test depends on where another left the browser.
 */
package rs.zendenix.icmynet.flow.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.archiver.FileDateFormat;
import rs.zendenix.icmynet.flow.server.rawdata.RawDataTest;
import rs.zendenix.icmynet.flow.server.rawdata.handlers.RawFilesManager;
import rs.zendenix.icmynet.model.common.SystemProperty;

/**
 * The raw-data screens in a headless Chromium, through the program as it is started: the archive
 * tree of the last hour (the module's default timeframe), the files and flows tabs, a filter, a
 * grouping, the CSV export and the cleanup when the window closes. The archive holds two files
 * written 10 and 5 minutes ago.
 */
class RawDataInBrowserTest {

	@TempDir
	static Path dir;

	private static InBrowser ui;
	private static String first, second;

	@BeforeAll
	static void start() throws Exception {
		FileDateFormat format = new FileDateFormat();
		// hour is now cut down to a whole hour of epoch time. At 14:05:30 the gap is 330000 ms, so
		// the files get 14:00 and 14:01. At 14:01:10 the gap is only 70000 ms, under two minutes,
		// so they get 13:58 and 13:59.
		long now = System.currentTimeMillis(), hour = now - now % 3600000;
		// two files of one hour within the last hour: minutes 0 and 1 of this hour, or 58 and 59 of the one before
		long at = now - hour >= 2 * 60000 ? hour : hour - 2 * 60000;
		first = format.format(new Date(at)) + ".flw";
		second = format.format(new Date(at + 60000)) + ".flw";
		Path archive = dir.resolve("archive");
		RawDataTest.archive(archive, first, RawDataTest.flow("10.0.0.1", 80, 100, 0x02), RawDataTest.flow("10.0.0.2", 443, 200, 0x12),
				RawDataTest.flow("10.0.0.1", 8080, 400, 0x02));
		RawDataTest.archive(archive, second, RawDataTest.flow("172.16.0.9", 53, 500, 0x18));
		Files.createDirectories(dir.resolve("legacy"));
		Files.createDirectories(dir.resolve("tmp"));
		ui = new InBrowser();
	}

	@AfterAll
	static void stop() {
		ui.quit();
	}

	@BeforeEach
	void openRawData() {
		// Clearing every SystemProperty first leaves exactly the settings below, whatever earlier
		// tests stored.
		TestHost.deleteAll(SystemProperty.class);
		TestHost.persist(new SystemProperty("netflow", "RAWDATA_TYPE", "postgres"));
		RawDataTest.setting("SERVICE_ARCHIVE_FOLDER", dir.resolve("archive"));
		RawDataTest.setting("SERVICE_LEGACY_FOLDER", dir.resolve("legacy"));
		RawDataTest.setting("SERVICE_TMP_FOLDER", dir.resolve("tmp"));
		ui.open("");
		ui.click("//div[contains(@class,'gwt-TabLayoutPanelTab')][normalize-space()='Raw data']");
	}

	private static String node(String text) {
		return "//span[@class='treeNodeText'][normalize-space()='" + text + "']";
	}

	/** Opens the file in the flows tab. */
	private static void openFile(String name) {
		ui.click("//a[normalize-space()='" + name + "']");
		ui.shown("//div[contains(@class,'gwt-TabLayoutPanelTab-selected')][normalize-space()='Flows']");
	}

	private static final String FLOWS = "//table[.//div[@class='headTitle'][normalize-space()='Src IP']]//tr[contains(@class,'tableHead')]";

	/** The texts of the flows table's column, once it shows the given number of rows. */
	private static List<String> column(String title, int rows) {
		// until calls the lambda again while it returns null, so this blocks until the table has
		// exactly the given number of data rows and times out otherwise. XPath counts from 1,
		// hence index + 1. When no head cell starts with the title, the index points past the last
		// cell and the list stays empty.
		return ui.wait.until(driver -> {
			List<WebElement> heads = driver.findElements(By.xpath(FLOWS + "/td"));
			int index = 0;
			while (index < heads.size() && !heads.get(index).getText().startsWith(title)) {
				index++;
			}
			List<String> texts = driver.findElements(By.xpath(FLOWS + "/following-sibling::tr/td[" + (index + 1) + "]")).stream()
					.map(WebElement::getText).collect(Collectors.toList());
			return texts.size() == rows ? texts : null;
		});
	}

	private static WebElement head(String title) {
		return ui.shown(FLOWS + "/td[.//div[@class='headTitle'][normalize-space()='" + title + "']]");
	}

	@Test
	void archiveTreeShowsTheFilesOfTheLastHour() {
		// The tree is walked by keys after the click: each Right opens a level and Down moves to
		// its first child. That happens three times, and the last Right opens the hour. Each level
		// has a single child because the archive holds only this hour's two files.
		ui.click(node("Raw files"));
		for (int level = 0; level < 3; level++) { // the month, the day, the hour
			new Actions(ui.browser).sendKeys(Keys.ARROW_RIGHT, Keys.ARROW_DOWN).perform();
		}
		new Actions(ui.browser).sendKeys(Keys.ARROW_RIGHT).perform();
		ui.shown(node(first));
		ui.shown(node(second));
		ui.click(node(second));
		ui.shown("//a[normalize-space()='" + second + "']");
		// Once the second file is chosen, only its link may be displayed; a link for the first
		// file may remain in the page, but hidden.
		assertTrue(ui.browser.findElements(By.xpath("//a[normalize-space()='" + first + "']")).stream().noneMatch(WebElement::isDisplayed));
	}

	@Test
	void openedFileShowsItsFlows() {
		openFile(first);
		assertEquals(List.of("10.0.0.1", "10.0.0.2", "10.0.0.1"), column("Src IP", 3));
	}

	@Test
	void flowsAreFilteredAndGrouped() {
		openFile(first);
		head("Src IP").findElement(By.xpath(".//input[@type='text']")).sendKeys("10.0.0.1", Keys.ENTER);
		assertEquals(List.of("10.0.0.1", "10.0.0.1"), column("Src IP", 2));

		// Ctrl+A and Delete empty the filter and Enter applies it; waiting for all three rows
		// again keeps the grouping below from acting on the filtered table.
		head("Src IP").findElement(By.xpath(".//input[@type='text']")).sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.DELETE, Keys.ENTER);
		column("Src IP", 3);
		head("Src IP").findElement(By.xpath(".//input[@type='checkbox']")).click();
		ui.click("//button[normalize-space()='Request']");
		assertEquals(List.of("10.0.0.1", "10.0.0.2"), column("Src IP", 2).stream().sorted().collect(Collectors.toList()));
	}

	@Test
	void flowsAreExportedToCsvAndTheFilesClosedWithTheWindow() throws Exception {
		openFile(second);
		column("Src IP", 1);
		ui.click("//button[normalize-space()='Export']");
		String csv = Files.readString(ui.download());
		assertTrue(csv.contains("172.16.0.9"), csv);

		String session = ui.browser.manage().getCookieNamed("session").getValue();
		// Readers are kept under keys that start with the session cookie's value, so one must
		// exist while the file is open. Leaving for about:blank has to remove them, and the wait
		// polls until none for this session remains.
		assertTrue(RawFilesManager.get().getRawFilesReaders().keySet().stream().anyMatch(k -> k.startsWith(session)));
		ui.browser.get("about:blank");
		ui.wait.until(driver -> RawFilesManager.get().getRawFilesReaders().keySet().stream().noneMatch(k -> k.startsWith(session)));
	}
}
