package rs.zendenix.icmynet.model.netflow.whois;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's WHOIS answer about an address or AS: the "key: value" lines the
 * WHOIS server sent. Empty while nothing is known.
 */
public class WhoisResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> whoisDataProperties = new LinkedHashMap<String, String>();
	private boolean containsDnsInfo;

	public WhoisResponse() {
	}

	public LinkedHashMap<String, String> getWhoisDataProperties() {
		return whoisDataProperties;
	}

	/** Whether the WHOIS server told anything. */
	public boolean isValid() {
		return !whoisDataProperties.isEmpty();
	}

	/** The two-letter code of the "country" line, or null. */
	public String getCountryCode() {
		for (java.util.Map.Entry<String, String> line : whoisDataProperties.entrySet()) {
			if (line.getKey().trim().equalsIgnoreCase("country") && line.getValue() != null) {
				return line.getValue().trim().toLowerCase();
			}
		}
		return null;
	}

	/** The country as shown: its code in capitals (the host has no country names), or null. */
	public String getCountryDisplayName() {
		String code = getCountryCode();
		return code == null ? null : code.toUpperCase();
	}

	public WhoisResponse(WhoisResponse other) {
		whoisDataProperties.putAll(other.whoisDataProperties);
		containsDnsInfo = other.containsDnsInfo;
	}

	public void setWhoisDataProperties(Map<String, String> whoisDataProperties) {
		this.whoisDataProperties = new LinkedHashMap<String, String>(whoisDataProperties);
	}

	/** Whether the properties start with the address's host name. */
	public void setContainsDnsInfo(boolean containsDnsInfo) {
		this.containsDnsInfo = containsDnsInfo;
	}
}
