package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Outcome of trying a filter on the recent syslog: on a match, the user name, domain and address
 * taken out of the line; otherwise what to correct.
 */
public class VerifyUserFilterResponse extends Response {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so a response on which nothing was set reports a failed verification.
	 */
	private boolean filterVerificationSuccessful;
	/**
	 * username, domain and ipAddress are plain strings taken out of the matched line; the address
	 * is not parsed.
	 */
	private String username;
	private String domain;
	private String ipAddress;
	/**
	 * Says what to correct when verification failed.
	 */
	private String message;

	public boolean isFilterVerificationSuccessful() {
		return filterVerificationSuccessful;
	}

	public void setFilterVerificationSuccessful(boolean filterVerificationSuccessful) {
		this.filterVerificationSuccessful = filterVerificationSuccessful;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
