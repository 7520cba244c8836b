package rs.zendenix.icmynet.flow.client.ui.rawdata.data;

import java.io.Serializable;

import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

/**
 * One cell of the raw table: the value (what filters match), the text shown in its place when
 * names are on, a tooltip, and the WHOIS answer for an address.
 */
public class InterpreterValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String displayValue;
	private String tooltip;
	private WhoisResponse whoisResponse;

	public InterpreterValue() {
	}

	/**
	 * Only the value is set; displayValue, tooltip and the WHOIS answer stay null.
	 */
	public InterpreterValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The text to show: the display value, or the value when there is none. */
	public String getDisplayValue() {
		// Falls back to value, so a cell shows its raw value when no names are given.
		return displayValue != null ? displayValue : value;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public WhoisResponse getWhoisResponse() {
		return whoisResponse;
	}

	public void setWhoisResponse(WhoisResponse whoisResponse) {
		this.whoisResponse = whoisResponse;
	}

	/**
	 * True whenever a WHOIS answer is present; nothing separate is checked for DNS.
	 */
	public boolean hasWhoisAndDnsData() {
		return whoisResponse != null;
	}

	@Override
	public String toString() {
		// Returns the display text, so string conversion follows the same fallback as
		// getDisplayValue.
		return getDisplayValue();
	}
}
