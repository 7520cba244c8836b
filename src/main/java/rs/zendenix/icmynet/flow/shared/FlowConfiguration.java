/*
 * Serializable bean that carries the flow collector's settings as plain fields behind getters and
 * setters. These cover the listening ports and timeouts for flow, sFlow and user-mapping
 * collection, database size and retention limits, lookup and cleanup switches, Elasticsearch
 * sizing, aggregation interval and remote connection details. toString lists all of them except
 * the four remote fields.
 */
package rs.zendenix.icmynet.flow.shared;

import java.io.Serializable;

public class FlowConfiguration implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * accessors.
	 */
	int socketPort;
	int socketTimeout;
	int sFlowSocketPort;
	int sFlowSocketTimeout;
	int userMappingCollectionPort;
	int userMappingCollectionPortTimeout;
	
	/**
	 * Stored as double, so fractional limits are kept exactly as set.
	 */
	double maxDatabaseSize;
	int minDatabaseWeeks;
	/**
	 * The flags are boxed Booleans and start as null, not false. Code that unboxes a getter
	 * result, such as if (config.getDeduplication()), throws NullPointerException when the flag
	 * was never set.
	 */
	Boolean deduplication;
	Boolean whoisLookup;
	Boolean shouldLookup;
	Boolean reverseDNSlookup;
	Boolean elasticsearch;
	Boolean cleanData;
	
	
	/**
	 * Elasticsearch size and day limits are kept apart from maxDatabaseSize and minDatabaseWeeks
	 * and are set independently of them.
	 */
	double elasticMaxDbSize;
	int elasticDbSizeDays;
	int aggregationInterval;
	
	/**
	 * The remote port is a String, unlike the int socket ports, so any parsing to a number happens
	 * in the code that reads it.
	 */
	String remoteIp;
	String remotePort;
	String remoteUsername;
	String remotePassword;
	
	public int getSocketPort() {
		return socketPort;
	}
	public void setSocketPort(int socketPort) {
		this.socketPort = socketPort;
	}
	public int getSocketTimeout() {
		return socketTimeout;
	}
	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}
	public int getSFlowSocketPort() {
		return sFlowSocketPort;
	}
	public void setSFlowSocketPort(int sFlowSocketPort) {
		this.sFlowSocketPort = sFlowSocketPort;
	}
	public int getSFlowSocketTimeout() {
		return sFlowSocketTimeout;
	}
	public void setSFlowSocketTimeout(int sFlowSocketTimeout) {
		this.sFlowSocketTimeout = sFlowSocketTimeout;
	}
	public double getMaxDatabaseSize() {
		return maxDatabaseSize;
	}
	public void setMaxDatabaseSize(double maxDatabaseSize) {
		this.maxDatabaseSize = maxDatabaseSize;
	}
	public int getMinDatabaseWeeks() {
		return minDatabaseWeeks;
	}
	public void setMinDatabaseWeeks(int minDatabaseWeeks) {
		this.minDatabaseWeeks = minDatabaseWeeks;
	}
	public Boolean getDeduplication() {
		return deduplication;
	}
	public void setDeduplication(Boolean deduplication) {
		this.deduplication = deduplication;
	}
	public int getUserMappingCollectionPort() {
		return userMappingCollectionPort;
	}
	public void setUserMappingCollectionPort(int userMappingCollectionPort) {
		this.userMappingCollectionPort = userMappingCollectionPort;
	}
	public int getUserMappingCollectionPortTimeout() {
		return userMappingCollectionPortTimeout;
	}
	public void setUserMappingCollectionPortTimeout(int userMappingCollectionPortTimeout) {
		this.userMappingCollectionPortTimeout = userMappingCollectionPortTimeout;
	}
	public Boolean getWhoisLookup() {
		return whoisLookup;
	}
	public Boolean getShouldLookup() {
		return shouldLookup;
	}
	public void setWhoisLookup(Boolean whoisLookup) {
		this.whoisLookup = whoisLookup;
	}
	public void setShouldLookup(Boolean shouldLookup) {
		this.shouldLookup = shouldLookup;
	}
	public Boolean getReverseDNSlookup() {
		return reverseDNSlookup;
	}
	public void setReverseDNSlookup(Boolean reverseDNSlookup) {
		this.reverseDNSlookup = reverseDNSlookup;
	}
	public Boolean getElasticsearch() {
		return elasticsearch;
	}
	public void setElasticsearch(Boolean elasticsearch) {
		this.elasticsearch = elasticsearch;
	}
	public double getElasticMaxDbSize() {
		return elasticMaxDbSize;
	}
	public void setElasticMaxDbSize(double elasticMaxDbSize) {
		this.elasticMaxDbSize = elasticMaxDbSize;
	}
	public int getElasticDbSizeDays() {
		return elasticDbSizeDays;
	}
	public String getRemoteIp() {
		return remoteIp;
	}
	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}
	public String getRemotePort() {
		return remotePort;
	}
	public void setRemotePort(String remotePort) {
		this.remotePort = remotePort;
	}
	public String getRemoteUsername() {
		return remoteUsername;
	}
	public void setRemoteUsername(String remoteUsername) {
		this.remoteUsername = remoteUsername;
	}
	public String getRemotePassword() {
		return remotePassword;
	}
	public void setRemotePassword(String remotePassword) {
		this.remotePassword = remotePassword;
	}
	public int getAggregationInterval() {
		return aggregationInterval;
	}
	public void setAggregationInterval(int aggregationInterval) {
		this.aggregationInterval = aggregationInterval;
	}
	public void setElasticDbSizeDays(int elasticDbSizeDays) {
		this.elasticDbSizeDays = elasticDbSizeDays;
	}
	public Boolean getCleanData() {
		return cleanData;
	}
	public void setCleanData(Boolean cleanData) {
		this.cleanData = cleanData;
	}
	
	/**
	 * The remote address, port, username and password are not included in this text.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FlowConfiguration [socketPort=");
		builder.append(socketPort);
		builder.append(", socketTimeout=");
		builder.append(socketTimeout);
		builder.append(", sFlowSocketPort=");
		builder.append(sFlowSocketPort);
		builder.append(", sFlowSocketTimeout=");
		builder.append(sFlowSocketTimeout);
		builder.append(", userMappingCollectionPort=");
		builder.append(userMappingCollectionPort);
		builder.append(", userMappingCollectionPortTimeout=");
		builder.append(userMappingCollectionPortTimeout);
		builder.append(", maxDatabaseSize=");
		builder.append(maxDatabaseSize);
		builder.append(", minDatabaseWeeks=");
		builder.append(minDatabaseWeeks);
		builder.append(", deduplication=");
		builder.append(deduplication);
		builder.append(", whoisLookup=");
		builder.append(whoisLookup);
		builder.append(", shouldLookup=");
		builder.append(shouldLookup);
		builder.append(", reverseDNSlookup=");
		builder.append(reverseDNSlookup);
		builder.append(", aggregationInterval=");
		builder.append(aggregationInterval);
		builder.append(", elasticsearch=");
		builder.append(elasticsearch);
		builder.append(", elasticMaxDbSize=");
		builder.append(elasticMaxDbSize);
		builder.append(", elasticDbSizeDays=");
		builder.append(elasticDbSizeDays);
		builder.append(", cleanData=");
		builder.append(cleanData);
		builder.append(", cleanData=");
		builder.append(cleanData);
		builder.append("]");
		return builder.toString();
	}

	
	
}
