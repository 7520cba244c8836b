package rs.zendenix.icmynet.model.netflow;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Stand-in for the host platform's traffic database status: one measurement taken at checkTime
 * (database size, average size of a week of data, weeks held, days until the next weekly
 * partition) with the configured maximum size and minimum weeks. The newest row is the current
 * status; a new object with no measurement is healthy.
 */
@Entity
public class DatabaseStatus {

	private static final double GIGABYTE = 1024d * 1024 * 1024;

	@Id
	@GeneratedValue
	private long id;
	@Temporal(TemporalType.TIMESTAMP)
	private Date checkTime;
	private double databaseSizeBytes;
	private double bytesPerWeek;
	private int databaseInWeeks;
	private double daysFromNextPartitioning;
	private double maxSpaceInGigabytes;
	private double minWeeksInDatabase;

	public Date getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(Date checkTime) {
		this.checkTime = checkTime;
	}

	public void setDatabaseSizeBytes(double databaseSizeBytes) {
		this.databaseSizeBytes = databaseSizeBytes;
	}

	public void setBytesPerWeek(double bytesPerWeek) {
		this.bytesPerWeek = bytesPerWeek;
	}

	public int getDatabaseInWeeks() {
		return databaseInWeeks;
	}

	public void setDatabaseInWeeks(int databaseInWeeks) {
		this.databaseInWeeks = databaseInWeeks;
	}

	public double getDaysFromNextPartitioning() {
		return daysFromNextPartitioning;
	}

	public void setDaysFromNextPartitioning(double daysFromNextPartitioning) {
		this.daysFromNextPartitioning = daysFromNextPartitioning;
	}

	public double getMaxSpaceInGigabytes() {
		return maxSpaceInGigabytes;
	}

	public void setMaxSpaceInGigabytes(double maxSpaceInGigabytes) {
		this.maxSpaceInGigabytes = maxSpaceInGigabytes;
	}

	public double getMinWeeksInDatabase() {
		return minWeeksInDatabase;
	}

	public void setMinWeeksInDatabase(double minWeeksInDatabase) {
		this.minWeeksInDatabase = minWeeksInDatabase;
	}

	public double getDatabaseSizeInGigabytes() {
		return databaseSizeBytes / GIGABYTE;
	}

	public double getSpaceInGigabytesForWeeks(double weeks) {
		return weeks * bytesPerWeek / GIGABYTE;
	}

	/** Weeks of data still missing to reach the configured minimum. */
	public double getWeeksNeeded() {
		return Math.max(0, minWeeksInDatabase - databaseInWeeks);
	}

	public String getWeeksNeededAsString() {
		double weeks = getWeeksNeeded();
		if (weeks < 1) {
			return "less than a week";
		}
		long rounded = Math.round(weeks);
		return rounded == 1 ? "1 week" : rounded + " weeks";
	}

	/** Weeks of data that the space left under the maximum still holds. */
	public double getWeeksAvailable() {
		double left = Math.max(0, maxSpaceInGigabytes - getDatabaseSizeInGigabytes());
		return bytesPerWeek > 0 ? left / getSpaceInGigabytesForWeeks(1) : Double.POSITIVE_INFINITY;
	}

	public boolean isDatabaseFull() {
		return maxSpaceInGigabytes > 0 && getDatabaseSizeInGigabytes() >= maxSpaceInGigabytes;
	}

	/** The space left will not hold the weeks still needed. */
	public boolean isDatabaseCritical() {
		return getWeeksAvailable() < getWeeksNeeded();
	}

	public boolean isDatabaseSpaceCritical() {
		return isDatabaseFull() || isDatabaseCritical();
	}
}
