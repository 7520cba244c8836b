package rs.zendenix.icmynet.flow.server.rawdata.handlers;

/**
 * Holds a legacy raw file's name and size, with the year, month, day and hour read from fixed
 * positions in the name. Ordering is by file name.
 */
public class LegacyRawFileInfo implements Comparable<LegacyRawFileInfo> {

	private String fileName;
	private Long size;
	private int year;
	private int month;
	private int day;
	private int hour;

	public LegacyRawFileInfo(String name) {
		this.fileName = name;
		setYMDH();
	}

	public LegacyRawFileInfo(String name, Long size) {
		this.fileName = name;
		this.size = size;
		setYMDH();
	}

	/**
	 * Reads characters 0 to 3, 5 to 6, 8 to 9 and 11 to 12, skipping the separators between them.
	 * Names shorter than 13 characters throw, and non-digits throw NumberFormatException.
	 */
	private void setYMDH() {
		year = new Integer(this.fileName.substring(0, 4));
		month = new Integer(this.fileName.substring(5, 7));
		day = new Integer(this.fileName.substring(8, 10));
		hour = new Integer(this.fileName.substring(11, 13));
	}

	public String getFileName() {
		return fileName;
	}

	public Long getSize() {
		return size;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	@Override
	public int compareTo(LegacyRawFileInfo o) {
		return fileName.compareTo(o.getFileName());
	}

}
