/*
 * Drives a headless browser through Selenium to render one report view of the web application and
 * produce its image files. executeRequest runs a fixed sequence: check that the browser files
 * exist, start the driver, size the window and open the url, accept alerts until the login field
 * is clickable, push the request parameters into the page, wait for the loading indicator to hide,
 * then hand control to the subclass's goThroughWebPage. Subclasses share the driver, executor,
 * wait and tableBody state. They name output files through getFilePath, which prefixes the
 * per-request id taken from a static counter under a lock. After the page work, executeRequest
 * reads isSuccessfullyFinished, errorInWebPage and errorMessage to decide whether to log or throw.
 */
package rs.zendenix.icmynet.flow.server.report.selenium;

import java.io.File;
import java.time.Duration;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.WebDriverWait;

import rs.zendenix.icmynet.common.util.UTF8Control;
import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.manager.SystemUtils;
import rs.zendenix.icmynet.model.netflow.configuration.AggregationIntervalConfigurationProvider;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;
import rs.zendenix.icmynet.model.netflow.params.ChartType;

public abstract class ReportRequest {

	/**
	 * Created with ReportRequest.class, so subclass instances log under this class's logger name
	 * as well.
	 */
	protected Logger logger = LogManager.getLogger(ReportRequest.class);

	/**
	 * Lock shared by all instances; it guards reads and increments of REQUEST_ID during
	 * construction.
	 */
	protected final static Object syncObject = new Object();
	// request ids wrap back to 0 once Integer.MAX_VALUE is exceeded
	protected static int REQUEST_ID = 1;
	/**
	 * Overwritten by every constructor, so it holds the base path of the most recently created
	 * request.
	 */
	protected static String LAST_TEMP_FILE_PATH;

	/**
	 * Only values above -1 are printed in the start log line.
	 */
	protected long idChart;
	protected double fromTime;
	protected double toTime;
	protected String language;
	protected String nodeType;
	protected String view;
	protected String nodeFirstId;
	protected String nodeSecondId;
	protected String measure;
	protected String unit;
	protected int sortIndex;
	protected int rowSelectedIndex;
	protected int rowIsolatedIndex;
	protected boolean isOthersDisabled;
	protected String graphType;
	protected String trafficType;
	protected String patternsTab;
	protected boolean overviewSlider;
	protected boolean isStepped;
	protected String url;
	/**
	 * Starts empty in the constructor; removeResources deletes every path held here.
	 */
	protected LinkedList<String> resources;
	protected boolean isFinalSet;
	protected boolean isTerminalSubnetNode;
	protected String tagName;
	/**
	 * Used both in the "[ID=...]" log prefix and in every generated file name, which keeps
	 * concurrent requests' files apart.
	 */
	protected int id;
	protected WebDriver driver;
	protected JavascriptExecutor executor;
	/**
	 * Created with a 500 ms timeout in setupBrowser; the waitWithTimeout methods change the
	 * timeout on this same object.
	 */
	protected WebDriverWait wait;
	protected WebElement mainTable;
	protected WebElement tableBody;

	// dictates images number for report by request object;
	// worst case scenario is table overview because there are many rows in it
	protected int imagesNo;
	protected int tableRowsNumber;
	/**
	 * Base directory for the selenium output files and, on Windows, for the bundled browser files.
	 */
	protected String tempFilePath;
	protected boolean hasData;
	protected boolean isSuccessfullyFinished;
	protected String errorMessage;
	protected boolean isMultipleRequests;
	protected boolean hasAlarms;
	protected boolean hasTags;
	protected ResourceBundle bundle;
	/**
	 * When true, a failed request is only logged by executeRequest instead of thrown.
	 */
	protected boolean errorInWebPage;
	protected Exception errorInWebPageException;
	/**
	 * Set by chooseBrowserAndPerformCheck and only used in log messages.
	 */
	protected String chosenBrowser;

	public ReportRequest(
			long idChart,
			double fromTime,
			double toTime,
			String language,
			String nodeType,
			String view,
			String nodeFirstId,
			String nodeSecondId,
			String measure,
			String unit,
			int sortIndex,
			int rowSelectedIndex,
			int rowIsolatedIndex,
			boolean isOthersDisabled,
			String graphType,
			String trafficType,
			String patternsTab,
			boolean isFinalSet,
			boolean isTerminalSubnetNode,
			boolean overviewSlider,
			boolean isStepped,
			String url,
			String tagName) {
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.nodeType = nodeType;
		this.view = view;
		this.nodeFirstId = nodeFirstId;
		this.nodeSecondId = nodeSecondId;
		this.measure = measure;
		this.unit = unit;
		this.sortIndex = sortIndex;
		this.rowSelectedIndex = rowSelectedIndex;
		this.rowIsolatedIndex = rowIsolatedIndex;
		this.isOthersDisabled = isOthersDisabled;
		this.graphType = graphType;
		this.trafficType = trafficType;
		this.patternsTab = patternsTab;
		this.isFinalSet = isFinalSet;
		this.isTerminalSubnetNode = isTerminalSubnetNode;
		this.overviewSlider = overviewSlider;
		this.isStepped = isStepped;
		this.url = url;
		this.graphType = graphType;
		resources = new LinkedList<>();
		this.idChart = idChart;
		this.errorInWebPage = false;
		this.language = language;
		this.tagName = tagName;

		// language, measure, view and nodeType are dereferenced here without null checks, so null
		// for any of them makes the constructor throw a NullPointerException.
		if (language.equals("default")) {
			this.language = "en";
		}

		// Looked up after the "default" to "en" mapping, so the bundle locale always matches the
		// language later sent to the page.
		bundle = ResourceBundle.getBundle(
				"rs.zendenix.icmynet.flow.client.locale.FlowMessages",
				new Locale(this.language),
				new UTF8Control());

		// Example: measure "volume", view "overview", nodeType "subnets" becomes measure
		// "throughput" with graphType "line", so isVolume later returns false; any other nodeType,
		// such as a conversation view, keeps "volume".
		if (this.measure.equals("volume") &&
				this.view.equals("overview") &&
				(this.nodeType.equals("exporters") ||
						this.nodeType.equals("interfaces") ||
						this.nodeType.equals("patterns") ||
						this.nodeType.equals("subnets") ||
						this.nodeType.equals("subnetsets") ||
						this.nodeType.equals("usermappings"))) {
			this.measure = "throughput";
			this.graphType = "line";
		}

		// Linux reads the report.home host setting; every other system uses the installation path,
		// the same path setupDriver uses on Windows.
		if(SystemUtils.isLinux()) {
			tempFilePath = HostSettings.get("report.home", "/var/lib/netvizura"); // on linux, Netvizura always installed in this folder
		} else {
			tempFilePath = SystemUtils.getNetvizuraInstallationPath();
		}

		LAST_TEMP_FILE_PATH = tempFilePath;

		// Example of the wrap: when REQUEST_ID is Integer.MAX_VALUE, this request gets that id,
		// the increment overflows to a negative value, and the next request gets id 0.
		synchronized (syncObject) {
			id = REQUEST_ID++;

			if (REQUEST_ID < 0) {
				REQUEST_ID = 0;
			}
		}
	}

	/**
	 * Needs the driver from setupDriver; the window is sized before the url loads, and the
	 * executor cast relies on ChromeDriver implementing JavascriptExecutor.
	 */
	private void setupBrowser() {
		driver.manage().window().setSize(new Dimension(ReportConfiguration.BROWSER_WIDTH, ReportConfiguration.BROWSER_HEIGHT));
		driver.get(url);
		wait = new WebDriverWait(driver, Duration.ofMillis(500));
		executor = (JavascriptExecutor) driver;
	}

	/**
	 * Each pass first waits up to the wait's timeout for an alert and accepts it after a 250 ms
	 * pause; if none appears it waits for the login field. The loop ends only once that field is
	 * clickable. An interrupt ends it silently and execution continues.
	 */
	private void waitForNetVizuraToBeLoaded() {
		try {
			boolean activated = false;

			while (!activated) {
				try {
					Alert alert = wait.until(ExpectedConditions.alertIsPresent());
					// Re-fetches the alert through switchTo so accept acts on the driver's current
					// alert.
					alert = driver.switchTo().alert();
					Thread.sleep(250);
					alert.accept();
				} catch (TimeoutException e) {
					// wait until login modal is opened instead
					// but double-check for alert present
					try {
						wait.until(ExpectedConditions.elementToBeClickable(By.id("login_username")));
						activated = true;
					} catch (TimeoutException e2) {
						// Short pause before the next pass checks for an alert again.
						Thread.sleep(100);
					}
				}
			}
		} catch (InterruptedException err) {
			// do nothing
		}
	}

	/**
	 * The order matters: each step uses state the previous one set (chosenBrowser, driver, wait
	 * and executor). If any step throws, the driver is not quit here and cleanUp must be called.
	 */
	public void executeRequest() throws Exception{
		chooseBrowserAndPerformCheck();
		setupDriver();
		setupBrowser();
		waitForNetVizuraToBeLoaded();
		startRequest();
		if (driver != null) {
			driver.quit();
			driver = null;
		}
		// Success is only logged; a failure without a page error throws with errorMessage; a page
		// error is logged and the method returns normally.
		if (!isSuccessfullyFinished) {
			if (!errorInWebPage) {
				throw new Exception(errorMessage);
			} else {
				logger.error(
						"[ID=" + id + "] An error has encountered while exporting report. Please check the logs.");
			}
		} else {
			logger.info(
					"[ID=" + id + "] Report resources were successfully generated with " + chosenBrowser + " browser");
		}
	}

	public abstract void goThroughWebPage() throws Exception;

	private void startRequest() throws Exception {
		// Example: idChart 7 gives " idChart = 7, ", while -1 gives a single space.
		String idChartInfo = idChart > -1 ? " idChart = " + idChart + ", " : " ";
		logger.info("[ID=" + id + "] Report request started for" + idChartInfo + "nodeType='" + nodeType
				+ "', view='" + view + "', browser=" + chosenBrowser);

		initiateReact();
		// A fixed 500 ms pause follows the parameter push, before the indicator wait starts.
		Thread.sleep(500);
		waitForLoadingIndicatorToHide();
		goThroughWebPage();
	}

	/**
	 * Can be called repeatedly or after executeRequest; once driver is null it does nothing but
	 * reset the field.
	 */
	public void cleanUp() {
		if (driver != null) {
			driver.quit();
		}
		driver = null;
	}

	/**
	 * Script arguments map as follows: 0 tagName, 1 nodeType, 2 nodeFirstId, 3 nodeSecondId, 4
	 * view, 5 unit, 6 measure, 7 trafficType, 8 graphType, 9 patternsTab, 10 language.
	 * String.valueOf turns a null field into the text "null". patternsTab instead goes as a real
	 * null when it is null or "null". The aggregation period, times and boolean flags are
	 * concatenated directly into the script text.
	 */
	protected void initiateReact() {
		int aggregationPeriod = AggregationIntervalConfigurationProvider.getInstance().getAggregationInterval();
		// initiateReact fills report parameters into the react layers
		// 1]setting overflow in host component to make it scroll bar visible
		// 2]setting up tag name in React
		// 3]enabling report mode in util
		// 4]setting up module in react
		// 5]setting up aggregation period in react
		// 6]setting timeframe picker params
		// 7]setting node type, node ids and view params
		// 8]setting chart params (unit, measure, traffic type, graph type, stepped)
		// 9]setting patterns tab, final set status and terminal subnet node flag
		// 10]setting language param
		// 11]rendering the netflow body component
		executor.executeScript(
				"document.body.setAttribute('style', 'overflow-y: scroll !important');" +
						"window.tagNameChangedHandler(arguments[0]);" +
						"window.utils.setReportMode(true);" +
						"window.sendCurrentModule('netflow');" +
						"window.sendAggregationPeriod(\""+aggregationPeriod+"\");" +
						"window.timeframeChangeHandler("
						+ fromTime + "," + toTime + ");" +
						"window.userObjectChangedHandler(arguments[1], arguments[2], arguments[3], arguments[4], '');" +
						"window.neflowChartParamsChangedHandler(arguments[1], arguments[2], arguments[3], arguments[4], "
						+ "arguments[5], arguments[6], arguments[7], arguments[8], " + isStepped + ", false, '');"
						+ " window.patternsDeckTabChangedHandler(arguments[9], "
						+ isFinalSet + ", " + isTerminalSubnetNode + ");" +
						"window.utils.language.changeLanguage(arguments[10]);" +
						"window.renderComponent('body', 'netflow');",
				String.valueOf(tagName),
				String.valueOf(nodeType),
				String.valueOf(nodeFirstId),
				String.valueOf(nodeSecondId),
				String.valueOf(view),
				String.valueOf(unit),
				String.valueOf(measure),
				String.valueOf(trafficType),
				String.valueOf(graphType),
				(patternsTab != null && !patternsTab.equals("null") ? patternsTab : null),
				String.valueOf(language));
	}

	/**
	 * Windows uses the bundled Chrome under tempFilePath and other systems use Chromium from the
	 * settings report.browser.dir, report.browser and report.driver; any missing directory, driver
	 * or executable fails the request before a driver is started.
	 */
	private void chooseBrowserAndPerformCheck() throws Exception {
		// Filled per platform below and only used for the existence checks.
		String browserDirPath;
		String driverPath;
		String driverName;
		String browserExePath;

		boolean isWindows = SystemUtils.isWindows();
		if(isWindows) {
			chosenBrowser = "Google Chrome";
			browserDirPath = tempFilePath + File.separator + "chrome-browser";
			driverPath = tempFilePath + File.separator + "chrome-browser" + File.separator + "chromedriver.exe";
			browserExePath = tempFilePath + File.separator + "chrome-browser" + File.separator + "chrome.exe";
			driverName = "ChromeDriver";

		} else {
			chosenBrowser = "Chromium";
			browserDirPath = HostSettings.get("report.browser.dir", "/opt/microsoft/msedge");
			driverPath = HostSettings.get("report.driver", tempFilePath + File.separator + "msedgedriver");
			browserExePath = HostSettings.get("report.browser", "/opt/microsoft/msedge/msedge");
			driverName = "ChromeDriver";
		}

		// Checks run in order directory, driver, executable, and the first missing one logs and
		// throws.
		File browserDir = new File(browserDirPath);
		if (!browserDir.exists()) {
			String mssg = "Browser directory is not found on the system. Please provide it manually on the path: '"
					+ browserDirPath + "'";
			logger.error(mssg);
			throw new Exception(mssg);
		}

		File driver = new File(driverPath);
		if (!driver.exists()) {
			String mssg = driverName + " is not found on the system. Please provide it manually on the path: '"
					+ driverPath + "'";
			logger.error(mssg);
			throw new Exception(mssg);
		}

		File browser = new File(browserExePath);
		if (!browser.exists()) {
			String mssg = chosenBrowser + " is not found on the system. Please provide it manually on the path: '"
					+ browserDirPath + "'";
			logger.error(mssg);
			throw new Exception(mssg);
		}
	}

	/**
	 * The driver system property and browser binary come from the installation path on Windows and
	 * from the report.driver and report.browser settings elsewhere, with the same defaults as the
	 * existence checks.
	 */
	private void setupDriver() throws Exception {
		String errorMessage = null;
		boolean isWindows = SystemUtils.isWindows();
		if (isWindows) {
			String installPath = SystemUtils.getNetvizuraInstallationPath();

			// Set before ChromeDriver is constructed, which is when the property is read to locate
			// the driver executable.
			System.setProperty("webdriver.chrome.driver", installPath+"\\chrome-browser\\chromedriver.exe");
			ChromeOptions chromeOptions = new ChromeOptions();
			chromeOptions.setBinary(installPath+"\\chrome-browser\\chrome.exe");
			chromeOptions.addArguments("--no-sandbox");

			chromeOptions.addArguments("--headless");

			chromeOptions.addArguments("--disable-gpu");
			chromeOptions.addArguments("--disable-extensions");
			chromeOptions.addArguments("--no-experiments");
			chromeOptions.addArguments("--no-first-run");
			chromeOptions.addArguments("--disable-setuid-sandbox");

			// A start failure is logged and its message kept so the exception is raised after the
			// branch.
			try {
				driver = new ChromeDriver(chromeOptions);
			} catch (Exception e) {
				logger.error(e.getMessage());
				errorMessage = e.getMessage();
			}

		} else {
			System.setProperty("webdriver.chrome.driver", HostSettings.get("report.driver", "/var/lib/netvizura/msedgedriver"));
			ChromeOptions chromeOptions = new ChromeOptions();
			chromeOptions.setBinary(HostSettings.get("report.browser", "/opt/microsoft/msedge/msedge"));

			chromeOptions.addArguments("--no-sandbox");
			// Only the non-Windows branch adds --disable-dev-shm-usage; the other arguments match
			// the Windows list.
			chromeOptions.addArguments("--disable-dev-shm-usage");
			chromeOptions.addArguments("--headless");
			chromeOptions.addArguments("--disable-gpu");
			chromeOptions.addArguments("--disable-extensions");
			chromeOptions.addArguments("--no-experiments");
			chromeOptions.addArguments("--no-first-run");
			chromeOptions.addArguments("--disable-setuid-sandbox");

			try {
				driver = new ChromeDriver(chromeOptions);
			} catch (Exception e) {
				logger.error(e.getMessage());
				errorMessage = e.getMessage();
			}
		}

		if (errorMessage != null) {
			throw new Exception(errorMessage);
		}
	}

	/**
	 * Waits up to WAITING_TIMEOUT seconds until every element whose class contains 'indicator' is
	 * hidden or absent, otherwise it throws TimeoutException. This also leaves the shared wait at
	 * that timeout.
	 */
	protected void waitForLoadingIndicatorToHide() throws TimeoutException {
		waitWithTimeout().until(ExpectedConditions
				.invisibilityOfElementLocated(By.xpath("//div[contains(@class,'indicator')]")));
	}

	// displays table rows from index 'from' (inclusive) to 'to' (exclusive)
	// and hides the block of rows preceding 'from'
	protected void displayRowsInRange(int from, int to) {
		// Example: from 20, to 30 gives increment 10, hides rows 19 down to 10 and shows rows 20
		// to 29, capped at the row count. With from 0 the hiding loop starts at -1 and hides
		// nothing. Needs tableBody to be set.
		int increment = to - from;
		executor.executeScript("for( let i = " + (from - 1) + "; i>=0 && i>=" + (from - increment)
				+ "; i-- ) {arguments[0].rows[i].style.display='none';};"
				+ "for( let i = " + from + "; i<arguments[0].rows.length && i<" + to
				+ "; i++ ) {arguments[0].rows[i].style.display='table-row';};",
				tableBody);
	}

	// hides all rows
	protected void hideAllRows() {
		// Needs tableBody to be set, as the other row helpers do.
		executor.executeScript(
				"for( let i = 0; i<arguments[0].rows.length; i++ ) {arguments[0].rows[i].style.display='none';};",
				tableBody);
	}

	// animation on progress bar causes unwanted
	// areas to be white in the report
	// progress bar is found with 'NetflowTable_progress'
	protected void disableTableAnimtaions() {
		// Each matched progress span gets its CSS animation set to none through a separate script
		// call.
		tableBody
				.findElements(
						By.xpath("//span[contains(@class, 'NetflowTable_progress')]"))
				.forEach(row -> executor.executeScript("arguments[0].style.animation='none';", row));
	}

	/**
	 * Example: name "table-part-", index 3, extension "png" for request id 12 gives
	 * tempFilePath/selenium/req-12-table-part-3.png.
	 */
	protected String getFilePath(String name, int index, String extension) {
		return getFilePath(name + index, extension);
	}

	protected String getFilePath(String name, String extension) {
		return tempFilePath + File.separator + "selenium" + File.separator +
				"req-" + id + "-" + name + "." + extension;
	}

	/**
	 * FluentWait.withTimeout changes the timeout of the shared wait and returns it, so later uses
	 * of wait keep this timeout until another call resets it.
	 */
	protected FluentWait<WebDriver> waitWithTimeout() {
		return wait.withTimeout(Duration.ofSeconds(ReportConfiguration.WAITING_TIMEOUT));
	}

	protected FluentWait<WebDriver> waitWithTimeout(int millis) {
		return wait.withTimeout(Duration.ofMillis(millis));
	}

	/**
	 * The script result is turned into text by concatenation and then parsed, so the row count
	 * arrives as an int whatever numeric type the driver returns.
	 */
	protected int getTableRowsNumberHTML() {
		return Integer.valueOf("" + executor.executeScript("return arguments[0].rows.length;",
				tableBody));
	}

	public boolean isOverview() {
		return view.equals(DashboardV2ObjectType.OVERVIEW.getValue());
	}

	public String getGraphType() {
		return graphType;
	}

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	/**
	 * Compared case-insensitively, and false for the overview cases the constructor switched to
	 * throughput.
	 */
	public boolean isVolume() {
		return measure.equalsIgnoreCase(ChartType.VOLUME.getName());
	}

	public int getTableRowsNumber() {
		return tableRowsNumber;
	}

	public int getNumberOfImages() {
		return imagesNo;
	}

	public boolean isOverviewSlider() {
		return overviewSlider;
	}

	public boolean isTrafficPatternsNodeType() {
		return nodeType.equals(NodeType.PATTERNS.getNodeType())
				|| nodeType.equals(NodeType.SUBNETS.getNodeType())
				|| nodeType.equals(NodeType.SUBNETSETS.getNodeType());
	}

	public boolean isInterfacesNodeType() {
		return nodeType.equals(NodeType.INTERFACES.getNodeType());
	}

	public boolean isEndUserNodeType() {
		return nodeType.equals(NodeType.USERMAPPINGS.getNodeType());
	}

	public boolean isSuccessfullyFinished() {
		return isSuccessfullyFinished;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isMultipleRequests() {
		return isMultipleRequests;
	}

	public void setMultipleRequests(boolean multipleRequests) {
		isMultipleRequests = multipleRequests;
	}

	/**
	 * Returns an empty array when imagesNo is 0; entry i holds the same path as
	 * getTablePartImagePath(i + 1).
	 */
	public String[] getTableImagesPath() {
		String[] imagesPath = new String[imagesNo];

		for (int i = 0; i < imagesNo; i++) {
			imagesPath[i] = getFilePath("table-part-", i + 1, "png");
		}

		return imagesPath;
	}

	public String getOverviewTableImagePath() {
		return getFilePath("overview-table", "png");
	}

	public String getOverviewDoughnutsImagePath() {
		return getFilePath("overview-doughnuts", "png");
	}

	public boolean hasAlarms() {
		return hasAlarms;
	}

	public boolean hasTags() {
		return hasTags;
	}

	public String getAlarmsContainerImagePath() {
		return getFilePath("alarms-container", "png");
	}

	public String getTagsContainerImagePath() {
		return getFilePath("tags-container", "png");
	}

	/**
	 * True for any overview view when the overview slider is off.
	 */
	public boolean isSingleDoughnut() {
		return isOverview() && !overviewSlider;
	}

	public String getGraphImagePath() {
		return getFilePath("report-graph", "png");
	}

	public String getTableHeaderImagePath() {
		return getFilePath("table-header", "png");
	}

	public String getTablePartImagePath(int part) {
		return getFilePath("table-part-", part, "png");
	}

	public boolean hasData() {
		return hasData;
	}

	/**
	 * trafficType is compared only in the conversation case. For example, exporters with the
	 * conversation view and "TOTAL" traffic qualifies, while other traffic types do not. Protocol
	 * and QoS views qualify regardless of traffic type.
	 */
	public boolean isSingleVolumePie() {
		return isVolume() &&
				(
						(nodeType.equals(NodeType.ALL_EXPORTERS_AND_INTERFACES.getNodeType())
								&& view.equals(DashboardV2ObjectType.ALL_EXPORTERS.getValue())) ||

								(nodeType.equals(NodeType.EXPORTERS.getNodeType())
										&& view.equals(DashboardV2ObjectType.CONVERSATION.getValue())
										&& trafficType.equals("TOTAL")) ||

								(nodeType.equals(NodeType.EXPORTERS.getNodeType()) &&
										view.equals(DashboardV2ObjectType.PROTOCOL.getValue())) ||

								(nodeType.equals(NodeType.EXPORTERS.getNodeType()) &&
										view.equals(DashboardV2ObjectType.QOS.getValue())));
	}

	/**
	 * The result of each delete is ignored and the list is not cleared, so a second call tries the
	 * same paths again.
	 */
	public void removeResources() {
		for (String imagePath : resources) {
			File file = new File(imagePath);
			file.delete();
		}
	}

	public String getView() {
		return view;
	}

	public String getNodeType() {
		return nodeType;
	}

	public boolean isErrorInWebPage() {
		return errorInWebPage;
	}

	public Exception getErrorInWebPageException() {
		return errorInWebPageException;
	}

	public int getRequestId() {
		return id;
	}
}
