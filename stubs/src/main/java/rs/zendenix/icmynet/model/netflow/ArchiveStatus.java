package rs.zendenix.icmynet.model.netflow;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Stand-in for the host platform's raw-file archive status: one measurement of the archive taken
 * at checkTime (free space, average size of a day of files, days held, configured minimum days).
 * The newest row is the current status; a new object with no measurement is healthy.
 */
@Entity
public class ArchiveStatus {

	private static final double GIGABYTE = 1024d * 1024 * 1024;

	@Id
	@GeneratedValue
	private long id;
	@Temporal(TemporalType.TIMESTAMP)
	private Date checkTime;
	private double freeSpaceBytes;
	private double bytesPerDay;
	private double daysInArchive;
	private double minDaysInArchive;

	public Date getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(Date checkTime) {
		this.checkTime = checkTime;
	}

	public void setFreeSpaceBytes(double freeSpaceBytes) {
		this.freeSpaceBytes = freeSpaceBytes;
	}

	public void setBytesPerDay(double bytesPerDay) {
		this.bytesPerDay = bytesPerDay;
	}

	public void setDaysInArchive(double daysInArchive) {
		this.daysInArchive = daysInArchive;
	}

	public void setMinDaysInArchive(double minDaysInArchive) {
		this.minDaysInArchive = minDaysInArchive;
	}

	public double getMinDaysInArchive() {
		return minDaysInArchive;
	}

	/** Days of data still missing to reach the configured minimum. */
	public double getDaysNeeded() {
		return Math.max(0, minDaysInArchive - daysInArchive);
	}

	/** Days of data that the free space still holds. */
	public double getDaysAvailable() {
		return bytesPerDay > 0 ? Math.max(0, freeSpaceBytes) / bytesPerDay : Double.POSITIVE_INFINITY;
	}

	public String getDaysAvailableAsString() {
		double days = getDaysAvailable();
		if (days < 1) {
			return "less than a day";
		}
		long rounded = Math.round(days);
		return rounded == 1 ? "1 day" : rounded + " days";
	}

	public boolean isArchiveFull() {
		return freeSpaceBytes <= 0 && getDaysNeeded() > 0;
	}

	/** The free space will not hold the days still needed. */
	public boolean isArchiveSpaceCritical() {
		return getDaysAvailable() < getDaysNeeded();
	}

	public double getArchiveFileSizeInGigabytesForSpecifiedDays(double days) {
		return days * bytesPerDay / GIGABYTE;
	}
}
