/*
 * Drives a browser page, through the driver and executor held by ReportRequest, and turns what it
 * shows into report images. The steps run in a fixed order. It applies the requested sort,
 * optional slider and row selection, waits for the page's API loading to finish, and captures the
 * main chart. For table views it then captures the header and the rows in slices; for the overview
 * view it captures its panels. Each saved image path is added to resources. Failures are recorded
 * in inherited fields instead of being thrown, and cleanUp runs at the end in every case.
 */
package rs.zendenix.icmynet.flow.server.report.selenium;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;

public class NetflowReportRequest extends ReportRequest {

    /**
     * Only forwards all request parameters to ReportRequest, which holds them as state that
     * goThroughWebPage reads.
     */
    public NetflowReportRequest(long idChart, double fromTime, double toTime, String language, String nodeType, String view,
                                String nodeFirstId, String nodeSecondId, String measure, String unit, int sortIndex, int rowSelectedIndex,
                                int rowIsolatedIndex, boolean isOthersDisabled, String graphType, String trafficType,
                                String patternsTab, boolean isFinalSet, boolean isTerminalSubnetNode, boolean overviewSlider, boolean isStepped, String url,
                                String tagName) {
        super(idChart, fromTime, toTime, language, nodeType, view, nodeFirstId, nodeSecondId, measure, unit, sortIndex,
                rowSelectedIndex, rowIsolatedIndex, isOthersDisabled, graphType, trafficType, patternsTab, isFinalSet,
                isTerminalSubnetNode, overviewSlider, isStepped, url, tagName);
    }

    /**
     * Every exception is caught inside this method, so the throws clause does not surface errors
     * to the caller. Callers read isSuccessfullyFinished, errorMessage and errorInWebPage instead.
     */
    @Override
    public void goThroughWebPage() throws Exception {
        try {
            File tempFile = null;

            // Before doing anything else, execute sorting.
            if(sortIndex > -1) {
                // XPath positions are 1-based, so a sortIndex of 0 clicks the sortable span of
                // th[1].
                WebElement sortedColumn = waitWithTimeout()
                        .until(ExpectedConditions.elementToBeClickable(By.xpath("//th[" + (sortIndex + 1) + "]//span[contains(@class, 'sortable-column')]")));
                sortedColumn.click();
                waitForLoadingIndicatorToHide();
            }
            // Determine if dashboard has data to display.
            hasData = (boolean) executor.executeScript("return window.utils.hasData()");
            if (!view.equals(DashboardV2ObjectType.OVERVIEW.getValue())) {
                // tableBody and tableRowsNumber are only set outside the overview view. Later uses
                // of both sit in branches with the same condition.
                tableBody = driver.findElement(By.tagName("tbody"));
                tableRowsNumber = getTableRowsNumberHTML();
            }

            if (overviewSlider) {
                WebElement slider = waitWithTimeout().until(ExpectedConditions.elementToBeClickable(By.xpath("//div[contains(@class, 'Toogle_switch')]")));
                slider.click();
                waitForLoadingIndicatorToHide();
            }

            // Hide other (not chart color) if disabled is requested
            if(!view.equals(DashboardV2ObjectType.OVERVIEW.getValue()) && hasData) {
                boolean clicked = false;
                if(isOthersDisabled) {
                    // With tableRowsNumber of 12, this clicks the first cell's inner div of
                    // tr[11], the row at 1-based position tableRowsNumber-1.
                    WebElement othersColor = driver.findElement(By.xpath("//tbody//tr[" + (tableRowsNumber-1) + "]//td[1]//div[1]//div[1]"));
                    othersColor.click();
                    clicked = true;
                }
                // Isolating a row takes precedence over selecting one; at most one of the two
                // clicks happens.
                if(rowIsolatedIndex > -1) {
                    WebElement link = driver.findElement(By.xpath("//tbody//tr[" + (rowIsolatedIndex+1) + "]//td[1]//div[1]//a"));
                    link.click();
                    clicked = true;
                } else if(rowSelectedIndex > -1) {
                    WebElement column = driver.findElement(By.xpath("//tbody//tr[" + (rowSelectedIndex+1) + "]//td[1]//div[1]"));
                    // The selection click is dispatched through JavaScript instead of
                    // WebElement.click.
                    executor.executeScript("arguments[0].click()", column);
                    clicked = true;
                }
                if(clicked) {
                    // A single 250 ms pause follows any of these clicks so the page can react
                    // before loading is checked.
                    Thread.sleep(250);
                }
            }

            // Capture graph screenshot and save it into specific file.
            WebElement chartContainer = driver.findElement(By.xpath("//div[contains(@class, 'main-chart-container')]"));
            executor.executeScript("window.scrollTo(0, 0);");

            long loadingTimeStart = System.currentTimeMillis();
            long loadingDuration = 0;
            long loadingTimeEnd;
            boolean loaded = false;
            boolean notified = false;
            // Polls every 200 ms and adds the real elapsed time to loadingDuration. It logs one
            // warning once past 60 s and throws once past 90 s; that exception is handled by the
            // outer catch, so the report fails. For example, after about 61 s the warning fires,
            // and at about 90.2 s the loop aborts.
            while(!loaded) {
                loaded = (boolean) executor.executeScript("return window.utils.isFinishedAPILoading();");
                if(!loaded)
                    Thread.sleep(200);
                loadingTimeEnd = System.currentTimeMillis();
                loadingDuration += (loadingTimeEnd-loadingTimeStart);
                loadingTimeStart = loadingTimeEnd;
                if(loadingDuration>60000 && loadingDuration < 120000 && !notified) {
                    logger.warn("[ID=" + id + "] API loading inside React is taking longer than 1 minute");
                    notified = true;
                }
                else if(loadingDuration > 90000) {
                    throw new Exception("[ID=" + id + "] Cannot load API requests inside React, report could not be generated. Please check React initiation parameters");
                }
            }

            waitForLoadingIndicatorToHide();

            // In subnet view, rerender the component before taking the screenshot.
            if(view.equals(DashboardV2ObjectType.SUBNET.getValue())) {
                // In the subnet view the component is rerendered after loading, with a 500 ms
                // pause before the chart screenshot.
                executor.executeScript("window.rerenderComponent();");
                Thread.sleep(500);
            }

            // chartContainer was located before the wait but is only captured now, after loading
            // has finished.
            File screenshot = chartContainer.getScreenshotAs(OutputType.FILE);
            File graphScreenshotLocation = new File(getFilePath("report-graph", "png"));
            FileUtils.copyFile(screenshot, graphScreenshotLocation);
            resources.add(getFilePath("report-graph", "png"));

            if (!view.equals(DashboardV2ObjectType.OVERVIEW.getValue())) {
                // executeScript can return a Long or a Double for a number, so the value is turned
                // into a string and parsed to get one type.
                Double tableBodyTop = Double.valueOf("" + executor.executeScript("return arguments[0].getBoundingClientRect().top", tableBody));
                // Hide all rows and take screenshot of table header.
                executor.executeScript("window.scrollTo(0, " + tableBodyTop + ");");
                Thread.sleep(100);
                mainTable = driver.findElement(By.xpath("//table[contains(@class, 'NetflowTable_mainTable')]"));

                if(view.equals(DashboardV2ObjectType.SUBNET.getValue())) {
                    try {
                        // At this point, we should check if any data is present, otherwise, the selected tab will not have any data presented.
                        WebElement link = mainTable.findElement(By.xpath("//tbody//tr[1]//td[1]//div[1]//a"));
                        if(link.getText()==null || link.getText().equals("")) {
                            // An empty first-row link triggers the patterns tab handler with the
                            // inverse of isFinalSet before the header is captured.
                            executor.executeScript("window.patternsDeckTabChangedHandler('" + patternsTab + "', " + !isFinalSet + ", false)");
                            Thread.sleep(250);
                        }
                    } catch(Exception e) {
                        logger.info("Possibly no data is present for 'subnet' view. Detailed error: ", e);
                    }
                }

                // Rows are hidden first so that the header image contains only the thead.
                hideAllRows();
                screenshot = driver.findElement(By.tagName("thead")).getScreenshotAs(OutputType.FILE);
                tempFile = new File(getFilePath("table-header", "png"));
                FileUtils.copyFile(screenshot, tempFile);
                resources.add(getFilePath("table-header", "png"));
                disableTableAnimtaions();
                Thread.sleep(100);

                // Tables of up to 10 rows produce one image of the whole mainTable, showing rows 0
                // to 10, so imagesNo is 1.
                if (tableRowsNumber <= 10) {
                    displayRowsInRange(0, 10);
                    executor.executeScript("window.scrollTo(0, " + tableBodyTop + ");");
                    Thread.sleep(100);
                    screenshot = mainTable.getScreenshotAs(OutputType.FILE);
                    tempFile = new File(getFilePath("table-part-", 1, "png"));
                    FileUtils.copyFile(screenshot, tempFile);
                    resources.add(getFilePath("table-part-", 1, "png"));
                    imagesNo = 1;
                } else {
                    displayRowsInRange(0, 10);
                    executor.executeScript("window.scrollTo(0, " + tableBodyTop + ");");
                    Thread.sleep(100);
                    // The first part captures mainTable, while the later parts capture only
                    // tableBody.
                    screenshot = mainTable.getScreenshotAs(OutputType.FILE);
                    tempFile = new File(getFilePath("table-part-", 1, "png"));
                    FileUtils.copyFile(screenshot, tempFile);
                    resources.add(getFilePath("table-part-", 1, "png"));
                    int imageNo = 2; // next rows after first 10 are considered part 2, 3...
                    int startIndex = 10;
                    // Later slices step by TABLE_ROWS_INCREMENT (12). With 35 rows, slices start
                    // at 10, 22 and 34 and become parts 2, 3 and 4. imageNo ends at 5, so imagesNo
                    // is 4.
                    while (startIndex < tableRowsNumber) {
                        displayRowsInRange(startIndex, startIndex + ReportConfiguration.TABLE_ROWS_INCREMENT);
                        executor.executeScript("window.scrollTo(0, " + tableBodyTop + ");");
                        Thread.sleep(ReportConfiguration.SLEEP_TIME_BEFORE_SNAPSHOT);
                        screenshot = tableBody.getScreenshotAs(OutputType.FILE);
                        tempFile = new File(getFilePath("table-part-", imageNo, "png"));
                        FileUtils.copyFile(screenshot, tempFile);
                        resources.add(getFilePath("table-part-", imageNo, "png"));
                        startIndex += ReportConfiguration.TABLE_ROWS_INCREMENT;
                        imageNo++;
                    }
                    imagesNo = imageNo - 1; // -1 because images are stored as part 1, 2, 3...
                }
            } else {
                Thread.sleep(500); // Wait for Overview visualizations to load.
                waitForLoadingIndicatorToHide();

                // Alarms visualization
                try {
                    WebElement alarmsContainer = driver.findElement(By.xpath("//div[contains(@class, 'alarms-panel-container')]"));
                    screenshot = alarmsContainer.getScreenshotAs(OutputType.FILE);
                    File alarmsContainerFile = new File(getFilePath("alarms-container", "png"));
                    FileUtils.copyFile(screenshot, alarmsContainerFile);
                    resources.add(getFilePath("alarms-container", "png"));
                    hasAlarms = true;
                } catch (Exception e) {}

                // Tags visualization
                try {
                    WebElement tagsContainer = driver.findElement(By.xpath("//div[contains(@class, 'tags-panel')]"));
                    screenshot = tagsContainer.getScreenshotAs(OutputType.FILE);
                    File tagsContainerFile = new File(getFilePath("tags-container", "png"));
                    FileUtils.copyFile(screenshot, tagsContainerFile);
                    resources.add(getFilePath("tags-container", "png"));
                    hasTags = true;
                } catch(Exception e) {}

                // Overview visualizations
                // Overview table.
                WebElement overviewTable = driver.findElement(By.xpath("//table[contains(@class, 'overview-table')]//tbody"));
                screenshot = overviewTable.getScreenshotAs(OutputType.FILE);
                File othersTableFile = new File(getFilePath("overview-table", "png"));
                FileUtils.copyFile(screenshot, othersTableFile);
                resources.add(getFilePath("overview-table", "png"));

                // Doughnut charts.
                WebElement doughnutContainer = driver.findElement(By.xpath("//div[contains(@class, 'overview-doughnut-container')]"));
                screenshot = doughnutContainer.getScreenshotAs(OutputType.FILE);
                File doughnutContainerFile = new File(getFilePath("overview-doughnuts", "png"));
                FileUtils.copyFile(screenshot, doughnutContainerFile);
                resources.add(getFilePath("overview-doughnuts", "png"));
            }

            // Reached only when every required capture has succeeded.
            isSuccessfullyFinished = true;
        } catch (Exception e) {
            logger.error(e.getMessage());
            errorMessage = e.getMessage();
            // Interruption still records errorMessage but does not mark errorInWebPage.
            if(!(e instanceof InterruptedException)) {
                errorInWebPage = true;
                errorInWebPageException = e;
            }
        } finally {
            // Runs after both success and failure, so cleanUp must tolerate a partly completed
            // page run.
            cleanUp();
        }
    }

}
