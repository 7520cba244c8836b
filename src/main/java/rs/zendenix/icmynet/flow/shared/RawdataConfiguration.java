package rs.zendenix.icmynet.flow.shared;

import java.io.Serializable;

/**
 * Configuration for RAW data aggregation. 
 */
public class RawdataConfiguration implements Serializable {
	
	/**
	 * Fixed serial version; changing the field set without bumping it lets stale serialized copies
	 * deserialize with missing or defaulted fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * setters.
	 */
	String rawdataType;
	String tempFolder;
	String archiveFolder;
	String legacyFolder; 
	/**
	 * Numeric settings default to 0 when never set; nothing here checks sign or range.
	 */
	int minArchiveDays;
	int minFreeSpace;
	
	  double elasticMaxDbSizeRaw;	  
	  int elasticDbSizeDaysRaw;	  
	  int elasticDiskRaw;
	  
	  int maximumTimeWindowSum;
	  int maximumTimeWindowAgg;
	  /**
	   * The unit is kept as free text and never checked against the matching maximum window value.
	   */
	  String timeWindowSumUnit;
	  String timeWindowAggUnit;

	  String remoteIp;
	  /**
	   * The port is stored as a String, so callers must parse it and handle non-numeric input
	   * themselves.
	   */
	  String remotePort;
	  String remoteUsername;
	  /**
	   * Held as plain text in memory and included in serialization; only toString masks it.
	   */
	  String remotePassword;
	  
	/**
	 * Getter for rawdata type
	 */
	public String getRawdataType() {
		return rawdataType;
	}

	/**
	 * Setter 
	 */
	public void setRawdataType(String rawdataType) {
		this.rawdataType = rawdataType;
	}

	/**
	 * Getter for min nr of archive days
	 */
	public int getMinArchiveDays() {
	  return minArchiveDays;
	}

	/**
	 * Setter 
	 */
	public void setMinArchiveDays(int minArchiveDays) {
	  this.minArchiveDays = minArchiveDays;
	}

	/**
	 * Getter for min free space
	 */
	public int getMinFreeSpace() {
	  return minFreeSpace;
	}

	/**
	 * Setter 
	 */
	public void setMinFreeSpace(int minFreeSpace) {
	  this.minFreeSpace = minFreeSpace;
	}

	/**
	 * Getter for temp folder
	 */
	public String getTempFolder() {
	  return tempFolder;
	}

	/**
	 * Setter
	 */
	public void setTempFolder(String tempFolder) {
	  this.tempFolder = tempFolder;
	}

	/**
	 * Getter for archive folder
	 */
	public String getArchiveFolder() {
	  return archiveFolder;
	}

	/**
	 * Setter
	 */
	public void setArchiveFolder(String archiveFolder) {
	  this.archiveFolder = archiveFolder;
	}

	/**
	 * Getter for legacy folder
	 */
	public String getLegacyFolder() {
	  return legacyFolder;
	}

	/**
	 * Setter
	 */
	public void setLegacyFolder(String legacyFolder) {
	  this.legacyFolder = legacyFolder;
	}

	/**
	 * Getter for max db size raw
	 */
	public double getElasticMaxDbSizeRaw() {
	  return elasticMaxDbSizeRaw;
	}

	/**
	 * Setter
	 */
	public void setElasticMaxDbSizeRaw(double elasticMaxDbSizeRaw) {
	  this.elasticMaxDbSizeRaw = elasticMaxDbSizeRaw;
	}

	/**
	 * Getter for db size days raw
	 */
	public int getElasticDbSizeDaysRaw() {
	  return elasticDbSizeDaysRaw;
	}

	/**
	 * Setter
	 */
	public void setElasticDbSizeDaysRaw(int elasticDbSizeDaysRaw) {
	  this.elasticDbSizeDaysRaw = elasticDbSizeDaysRaw;
	}

	/**
	 * Getter for disk usage raw
	 */
	public int getElasticDiskRaw() {
	  return elasticDiskRaw;
	}

	/**
	 * Setter
	 */
	public void setElasticDiskRaw(int elasticDiskRaw) {
	  this.elasticDiskRaw = elasticDiskRaw;
	}

	/**
	 * Getter for maximum time window sum
	 */
	public int getMaximumTimeWindowSum() {
	  return maximumTimeWindowSum;
	}

	/**
	 * Setter
	 */
	public void setMaximumTimeWindowSum(int maximumTimeWindowSum) {
	  this.maximumTimeWindowSum = maximumTimeWindowSum;
	}

	/**
	 * Getter for maximum time window agg
	 */
	public int getMaximumTimeWindowAgg() {
	  return maximumTimeWindowAgg;
	}

	/**
	 * Setter
	 */
	public void setMaximumTimeWindowAgg(int maximumTimeWindowAgg) {
	  this.maximumTimeWindowAgg = maximumTimeWindowAgg;
	}

	/**
	 * Getter for time window sum unit
	 */
	public String getTimeWindowSumUnit() {
	  return timeWindowSumUnit;
	}

	/**
	 * Setter for time window sum unit
	 */
	public void setTimeWindowSumUnit(String timeWindowSumUnit) {
	  this.timeWindowSumUnit = timeWindowSumUnit;
	}

	/**
	 * Getter for time window agg unit
	 */
	public String getTimeWindowAggUnit() {
	  return timeWindowAggUnit;
	}

	/**
	 * Setter for time window agg unit
	 */
	public void setTimeWindowAggUnit(String timeWindowAggUnit) {
	  this.timeWindowAggUnit = timeWindowAggUnit;
	}

	/**
	 * Getter for remote ip
	 */
	public String getRemoteIp() {
	  return remoteIp;
	}

	/**
	 * Setter
	 */
	public void setRemoteIp(String remoteIp) {
	  this.remoteIp = remoteIp;
	}

	/**
	 * Getter for remote ip port
	 */
	public String getRemotePort() {
	  return remotePort;
	}

	/**
	 * Setter
	 */
	public void setRemotePort(String remotePort) {
	  this.remotePort = remotePort;
	}

	/**
	 * Getter for remote username
	 */
	public String getRemoteUsername() {
	  return remoteUsername;
	}

	/**
	 * Setter
	 */
	public void setRemoteUsername(String remoteUsername) {
	  this.remoteUsername = remoteUsername;
	}

	/**
	 * Getter for remote password
	 */
	public String getRemotePassword() {
	  return remotePassword;
	}

	/**
	 * Setter
	 */
	public void setRemotePassword(String remotePassword) {
	  this.remotePassword = remotePassword;
	}

	@Override
	public String toString() {
		// The label reads "FlowConfiguration" and rawdataType is left out, so log lines do not
		// show which rawdata type this is.
		StringBuilder builder = new StringBuilder();
		
		builder.append("FlowConfiguration [");
		builder.append("minArchiveDays=");
		builder.append(minArchiveDays);
		builder.append(", minFreeSpace=");
		builder.append(minFreeSpace);
		builder.append(", tempFolder=");
		builder.append(tempFolder);
		builder.append(", archiveFolder=");
		builder.append(archiveFolder);
		builder.append(", legacyFolder=");
		builder.append(legacyFolder);
		
		builder.append(", elasticMaxDbSizeRaw=");
		builder.append(elasticMaxDbSizeRaw);
		builder.append(", elasticDbSizeDaysRaw=");
		builder.append(elasticDbSizeDaysRaw);
		builder.append(", elasticDiskRaw=");
		builder.append(elasticDiskRaw);
		
		builder.append(", maximumTimeWindowSum=");
		builder.append(maximumTimeWindowSum);
		builder.append(", maximumTimeWindowAgg=");
		builder.append(maximumTimeWindowAgg);
		builder.append(", timeWindowSumUnit=");
		builder.append(timeWindowSumUnit);
		builder.append(", timeWindowAggUnit=");
		builder.append(timeWindowAggUnit);
		
		builder.append(", remoteIp=");
		builder.append(remoteIp);
		builder.append(", remotePort=");
		builder.append(remotePort);
		builder.append(", remoteUsername=");
		builder.append(remoteUsername);
		// A null password prints as "null" and any non-null value, even empty, prints as "****",
		// so logs only show whether one was set.
		builder.append(", remotePassword=");
		// Password is masked so it never ends up in logs
		builder.append(remotePassword == null ? null : "****");
		
		builder.append("]");
		return builder.toString();
	}
}
