/*
 * Holds the user-facing texts for NetFlow alarms about database write performance, archive
 * storage, database storage and failed database maintenance. The texts use numbered placeholders
 * such as {0} and doubled apostrophes, which is java.text.MessageFormat pattern syntax, where ''
 * prints as one apostrophe. Each storage topic comes in three variants: less than one unit,
 * exactly one unit, and several units with a count. The NEEDED texts end without a period and the
 * AVAILABLE texts start with ", but", so a NEEDED text followed by an AVAILABLE one reads as a
 * single sentence.
 */
package rs.zendenix.icmynet.flow.server.system;

/**
 * Netflow performance alarms and messages.
 */
public class NetFlowMessages {

    /**
     * Has no placeholders, so it can be shown as it stands.
     */
    public static String NETFLOW_PERFORMANCE = "Critical NetFlow service performance: DB write time was over 4 minutes in the past 24 hours. Go to NetFlow > System for details.";
    
    /**
     * The less-than-one and one-day variants need no arguments; the LOW_SPACE variant takes the
     * number of days at {0}.
     */
    public static String ARCHIVE_FULL_LESS_THEN_A_DAY_LEFT = "NetFlow archive is full, but less than a day of data still needs to be stored!";
    public static String ARCHIVE_FULL_ONE_DAY_LEFT = "NetFlow archive is full, but one more day of data still needs to be stored!";
    public static String ARCHIVE_FULL_LOW_SPACE = "NetFlow archive is full, but {0} more days of data still need to be stored!";
    /**
     * {0} is the configured minimum number of days, {1} a day count and {2} its size in GB; for
     * example, 30, 30 and 120 give "currently set to 30 ... 30 days of archive files is
     * approximately 120 GB."
     */
    public static String ARCHIVE_FULL_DETAILS1 = "You need to provide more space for archive files. You can also move existing files to another location or lower the minimum number of days (currently set to {0}) for which you would like to keep the archive files. {1} days of archive files is approximately {2} GB.";
    /**
     * Written in the past tense for a storage that is already full; ARCHIVE_DAYS_DETAILS2 says the
     * same thing in the future tense as a warning.
     */
    public static String ARCHIVE_FULL_DETAILS2 = "NetFlow archive stores Raw Data files. These files can be analysed in the Raw Data tab in NetFlow module. Since the NetFlow archive storage is full, oldest Raw Data files have been deleted, although those Raw Data files fall within configured minimum number of days.";
    public static String ARCHIVE_FULL = "NetFlow archive is full!";

    /**
     * Joined with an AVAILABLE text, 12 here and 8 there give "Less than a day of data (12 GB)
     * still needs to be stored, but less than a day's worth of space (8 GB) remains in the archive
     * storage."
     */
    public static String ARCHIVE_DAYS_NEEDED_LESS_THEN_A_DAY = "Less than a day of data ({0} GB) still needs to be stored";
    public static String ARCHIVE_DAYS_NEEDED_ONE_DAY = "One more day of data ({0} GB) still needs to be stored";
    /**
     * The leading {0} takes the day count, which moves the GB amount to {1}; the same shift
     * applies to ARCHIVE_DAYS_AVAILABLE_LOW_SPACE.
     */
    public static String ARCHIVE_DAYS_NEEDED_LOW_SPACE = "{0} more days of data ({1} GB) still need to be stored";
    /**
     * The doubled apostrophe comes out as "day's" after MessageFormat formatting; printed without
     * formatting, it would stay doubled.
     */
    public static String ARCHIVE_DAYS_AVAILABLE_LESS_THEN_A_DAY = ", but less than a day''s worth of space ({0} GB) remains in the archive storage.";
    public static String ARCHIVE_DAYS_AVAILABLE_ONE_DAY = ", but only one more day''s worth of space ({0} GB) remains in the archive storage.";
    public static String ARCHIVE_DAYS_AVAILABLE_LOW_SPACE = ", but only {0} more days'' worth of space ({1} GB) remain in the archive storage.";
    public static String ARCHIVE_DAYS_DETAILS1 = "You need to provide more space for archive files. You can also move existing files to another location or lower the minimum number of days (currently set to {0}) for which you would like to keep the archive files. {1} days of archive files is approximately {2} GB.";
    public static String ARCHIVE_DAYS_DETAILS2 = "NetFlow archive stores Raw Data files. These files can be analysed in the Raw Data tab in NetFlow module. When the NetFlow archive is full, oldest Raw Data files will be deleted, although those Raw Data files would fall within configured minimum number of days.";
    /**
     * {0} is filled with the text for the time left, placed directly after "in".
     */
    public static String ARCHIVE_DAYS_WILL_BE_FULL = "NetFlow archive will be full in {0}!";

    /**
     * The database group mirrors the archive group but counts in weeks rather than days.
     */
    public static String DATABASE_FULL_LESS_THEN_A_WEEK_LEFT = "NetFlow database is full, but less than a week of data still needs to be stored!";
    public static String DATABASE_FULL_ONE_WEEK_LEFT = "NetFlow database is full, but one more week of data still needs to be stored!";
    public static String DATABASE_FULL_LOW_SPACE = "NetFlow database is full, but {0} more weeks of data still need to be stored!";
    /**
     * Takes four arguments: the configured maximum size in GB {0}, the minimum number of weeks
     * {1}, a week count {2} and that count's size in GB {3}.
     */
    public static String DATABASE_FULL_DETAILS1 = "You need to provide more space for NetFlow database (currently set to {0} GB) or lower the minimum number of weeks (currently set to {1} weeks) for which you would like to keep the data. {2} weeks is approximately {3} GB.";
    public static String DATABASE_FULL_DETAILS2 = "NetFlow database stores the data needed for chart and alarms in NetFlow module. Since the database size has increased beyond configured limit, oldest entries have been deleted although those entries fall within configured minimum number of weeks - consequently charts and alarms corresponding to deleted entries are missing.";
    public static String DATABASE_FULL = "NetFlow database is full!";

    public static String DATABASE_WEEKS_NEEDED_LESS_THEN_A_WEEK = "Less than a week of data ({0} GB) still need to be stored";
    public static String DATABASE_WEEKS_NEEDED_ONE_WEEK = "One more week of data ({0} GB) still needs to be stored";
    /**
     * The week count sits at {0} and the GB amount at {1}, as in the archive LOW_SPACE texts.
     */
    public static String DATABASE_WEEKS_NEEDED_LOW_SPACE = "{0} more weeks of data ({1} GB) still need to be stored";
    public static String DATABASE_WEEKS_AVAILABLE_LESS_THEN_A_WEEK = ", but less than a week''s worth of space ({0} GB) remains in the database storage.";
    public static String DATABASE_WEEKS_AVAILABLE_ONE_WEEK = ", but only one more week''s worth of space ({0} GB) remains in the database storage.";
    public static String DATABASE_WEEKS_AVAILABLE_LOW_SPACE = ", but only {0} more weeks'' worth of space ({1} GB) remain in the database storage.";
    public static String DATABASE_WEEKS_DETAILS1 = "You need to provide more space for NetFlow database (currently set to {0} GB) or lower the minimum number of weeks (currently set to {1} weeks) for which you would like to keep the data. {2} weeks is approximately {3} GB.";
    public static String DATABASE_WEEKS_DETAILS2 = "NetFlow database stores the data needed for chart and alarms in NetFlow module. When the database size increases beyond configured limit, oldest entries will be deleted although those entries would fall within configured minimum number of weeks - consequently charts and alarms corresponding to deleted entries would be missing.";
    public static String DATABASE_WEEKS_WILL_BE_FULL = "NetFlow database will be full in {0}!";

    /**
     * Has no placeholders; it explains the failure in terms of a one-week minimum partition.
     */
    public static String DATABASE_MAINTENANCE_DETAILS1 = "NetFlow database is full but database maintenance failed since there is less than a week of data (minimum database partition is 1 week of data). If this is not resolved, all data will be dropped once the partition is full (one week of data is collected) resulting in loss of all previously collected charts and alarms in NetFlow module.";
    /**
     * {0} is the configured maximum database size in GB and {1} the time left until data is
     * dropped.
     */
    public static String DATABASE_MAINTENANCE_DETAILS2 = "You need to increase Maximum database size (currently set to {0} GB). Data will be dropped in {1}.";
    /**
     * {0} is the approximate size of one week of data in GB.
     */
    public static String DATABASE_MAINTENANCE_DETAILS3 = "Maximum database size is set in the NetFlow Settings > Configuration panel. One week of data is approximately {0} GB. We recommend storing 4 weeks of data.";
    /**
     * A short headline with no placeholders, in the same style as ARCHIVE_FULL and DATABASE_FULL.
     */
    public static String DATABASE_MAINTENANCE_FAILED = "NetFlow database maintenance failed!";

}
