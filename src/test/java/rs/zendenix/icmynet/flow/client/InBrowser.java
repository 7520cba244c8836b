package rs.zendenix.icmynet.flow.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.ElementClickInterceptedException;
import org.openqa.selenium.Point;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;

import rs.zendenix.icmynet.flow.TestHost;

/**
 * A headless Chromium on the started program (settings ui.chromium, ui.chromedriver), whose page
 * timers run every 2 s at most, whose uncaught script errors are kept, and whose downloads go to a
 * folder of their own.
 */
final class InBrowser {

	final ChromeDriver browser;
	final WebDriverWait wait;
	final Path downloads;

	InBrowser() throws Exception {
		ChromeOptions options = new ChromeOptions();
		options.setBinary(System.getProperty("ui.chromium", "/usr/bin/chromium"));
		// A new profile folder for each browser, so nothing carries over from an earlier run.
		options.addArguments("--headless=new", "--no-sandbox", "--user-data-dir=" + Files.createTempDirectory("flow-ui-chromium"),
				"--disable-background-networking", "--disable-component-update", "--disable-sync", "--no-first-run",
				"--window-size=1400,900");
		ChromeDriverService service = new ChromeDriverService.Builder()
				.usingDriverExecutable(new File(System.getProperty("ui.chromedriver", "/usr/bin/chromedriver"))).usingAnyFreePort().build();
		browser = new ChromeDriver(service, options);
		// The script runs before each document's own scripts, frames included. Intervals are
		// capped at 2000 ms, so a 300000 ms timer fires every 2 s, while a shorter or missing
		// delay stays as given.
		browser.executeCdpCommand("Page.addScriptToEvaluateOnNewDocument", Map.of("source",
				"var setInterval0 = window.setInterval; window.setInterval = function (f, t) { return setInterval0(f, Math.min(t || 0, 2000)); };"
						+ "window.flowErrors = []; window.addEventListener('error', function (e) { window.flowErrors.push(String(e.message)); });"));
		downloads = Files.createTempDirectory("flow-ui-downloads");
		// Downloads are saved without a prompt to this browser's own folder.
		browser.executeCdpCommand("Browser.setDownloadBehavior", Map.of("behavior", "allow", "downloadPath", downloads.toString()));
		wait = new WebDriverWait(browser, Duration.ofSeconds(30));
		wait.ignoring(StaleElementReferenceException.class); // the page draws its widgets again
	}

	void open(String page) {
		browser.get("http://localhost:" + TestHost.launcher.getPort() + "/flow/" + page);
	}

	void quit() {
		browser.quit();
	}

	/** The first shown element at the path, once there is one. */
	WebElement shown(String xpath) {
		// A null result keeps the wait polling. Matches that exist but are hidden do not count.
		return wait.until(driver -> driver.findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed).findFirst().orElse(null));
	}

	/** Clicks the element at the path once it stands still and takes clicks (panels slide in). */
	void click(String xpath) {
		// A one-element array, because the lambda can only change state held in an effectively
		// final variable.
		Point[] last = { null };
		wait.until(driver -> {
			try {
				WebElement element = shown(xpath);
				Point at = element.getLocation();
				// The click happens only when two successive polls find the element at the same
				// place. The first poll always just records where it is.
				if (!at.equals(last[0])) {
					last[0] = at;
					return false;
				}
				element.click();
				return true;
			} catch (ElementClickInterceptedException | StaleElementReferenceException e) {
				return false;
			}
		});
	}

	/** A notification of the host page containing the text. */
	void message(String text) {
		shown("//div[@id='messages']/div[contains(normalize-space(),\"" + text + "\")]");
	}

	/** The uncaught script errors of the page and of its frames (the module runs in one) since it was opened. */
	@SuppressWarnings("unchecked")
	List<Object> errors() {
		// A frame without the error list adds nothing.
		return (List<Object>) browser.executeScript("var all = window.flowErrors;"
				+ " for (var i = 0; i < window.frames.length; i++) { all = all.concat(window.frames[i].flowErrors || []); } return all;");
	}

	/** The one file downloaded, once it is complete. */
	Path download() {
		return wait.until(driver -> {
			try (var files = Files.list(downloads)) {
				// Chrome names a download in progress .crdownload, so only finished files are
				// returned.
				return files.filter(f -> !f.toString().endsWith(".crdownload")).findFirst().orElse(null);
			} catch (Exception e) {
				// A listing that fails counts as not yet done, and the wait polls again.
				return null;
			}
		});
	}
}
