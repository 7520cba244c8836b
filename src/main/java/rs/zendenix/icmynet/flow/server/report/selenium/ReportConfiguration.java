package rs.zendenix.icmynet.flow.server.report.selenium;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.manager.SystemUtils;

/**
 * Fixed settings for the browser-based report renderer and its working directory.
 */
public class ReportConfiguration {

    private static final Logger logger = LogManager.getLogger(ReportConfiguration.class);

    public static final int BROWSER_WIDTH = 1650;
    public static final int BROWSER_HEIGHT = 1024;

    /**
     * Number of table rows shown in each screenshot after the first ten.
     */
    public static final int TABLE_ROWS_INCREMENT = 12;
    public static final int SLEEP_TIME_BEFORE_SNAPSHOT = 200;
    public static final int WAITING_TIMEOUT = 120;
    public static final boolean SET_HEADLESS_BROWSER = true;
    public static final boolean STUCK_REPORT_FOR_DEBUGGING = false;
    /**
     * Kept mutable because start() switches it off at runtime.
     */
    public static boolean IS_PRODUCTION = true;
    public static final boolean IS_TEST_MODE = false;

    /**
     * Initial start of report generator
     */
    public static void start() {
        // Remove all images from previously generated reports
        String directoryPath = ReportConfiguration.getSeleniumDirPath();
        try {
            Path dir = Paths.get(directoryPath);
            if(Files.isDirectory(dir)){
                try(DirectoryStream<Path> stream = Files.newDirectoryStream(dir)){
                    for(Path file : stream){
                        if(Files.isRegularFile(file)){
                            Files.delete(file);
                        }
                    }
                }
            }
        } catch (IOException e) {
            logger.warn("Could not remove images inside selenium dir: ", e);
        }

        // Determine whether the reports are set in production or development mode
        String propertyValue = System.getProperty("reports_in_production");
        // Any value of the property, even "false" or an empty string, switches to development
        // mode.
        if(propertyValue!=null)
            IS_PRODUCTION = false;
    }

    /**
     * Get selenium folder for storing images
     */
    public static String getSeleniumDirPath() {
        // On Linux the folder of the setting report.home is used; other systems use the installation path.
        if(SystemUtils.isLinux())
            return HostSettings.get("report.home", "/var/lib/netvizura") + "/selenium";
        return SystemUtils.getNetvizuraInstallationPath() + File.separator + "selenium";
    }

}
