/*
 * Looks up header texts. getHeaderName maps a column name through HEADER_KEYS to a bundle key, and
 * getHeaderProperty uses the enum constant's own key. Both go through text, which returns the
 * given fallback when the bundle, the key or the bundle's entry for it is missing.
 */
package rs.zendenix.icmynet.flow.server.rawdata.util;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Raw table headers in the user's language, for files made on the server (CSV export): the same
 * texts the browser shows, read from the module's FlowMessages bundle. A column or language the
 * bundle does not know keeps the column's own name.
 */
public class RawTablePresenter {

	/**
	 * Labels for a column's grouping and sort state. When the bundle lacks the key, the constant's
	 * name is shown instead, for example SORTASC.
	 */
	public enum HeaderProperty {
		GROUPBY("mainPanel.table.Grouped"), SORTASC("mainPanel.table.Ascending"), SORTDESC("mainPanel.table.Descending");

		private final String key;

		HeaderProperty(String key) {
			this.key = key;
		}
	}

	/**
	 * Keys are matched exactly, case included, so "src ip" is not listed, gets a null key and
	 * stays as it is. Map.ofEntries rejects duplicate keys when the class loads.
	 */
	private static final Map<String, String> HEADER_KEYS = Map.ofEntries(Map.entry("Start Time", "mainPanel.table.StartTime"),
			Map.entry("End Time", "mainPanel.table.EndTime"), Map.entry("Duration", "mainPanel.table.Duration"),
			Map.entry("Src IP", "mainPanel.table.SrcIP"), Map.entry("Src Port", "mainPanel.table.SrcPort"),
			Map.entry("Dst IP", "mainPanel.table.DstIP"), Map.entry("Dst Port", "mainPanel.table.DstPort"),
			Map.entry("Protocol", "mainPanel.table.Protocol"), Map.entry("TOS", "mainPanel.table.TOS"),
			Map.entry("TCP Flags", "mainPanel.table.TCPFlags"), Map.entry("Flows", "mainPanel.table.Flows"),
			Map.entry("Packets", "mainPanel.table.Packets"), Map.entry("Bytes", "mainPanel.table.Bytes"),
			Map.entry("Throughput", "mainPanel.chart.Throughput"), Map.entry("Exporter", "tabPanel.Exporter"),
			Map.entry("Interface In", "mainPanel.table.InterfaceIn"), Map.entry("Interface Out", "mainPanel.table.InterfaceOut"),
			Map.entry("Next Hop", "mainPanel.table.NextHop"), Map.entry("Src AS", "mainPanel.table.SrcAS"),
			Map.entry("Dst AS", "mainPanel.table.DstAS"));

	private ResourceBundle messages;

	public RawTablePresenter(String language) {
		try {
			// A null language asks for Locale.ROOT. getBundle may still settle on the default
			// locale's bundle before the base one.
			messages = ResourceBundle.getBundle("rs.zendenix.icmynet.flow.client.locale.FlowMessages",
					language == null ? Locale.ROOT : Locale.forLanguageTag(language));
		} catch (MissingResourceException e) {
			// With no bundle, every lookup returns its fallback instead of failing.
			messages = null;
		}
	}

	private String text(String key, String fallback) {
		// The null check must come first, because containsKey throws on a null key. containsKey
		// then spares getString its MissingResourceException.
		return messages != null && key != null && messages.containsKey(key) ? messages.getString(key) : fallback;
	}

	public String getHeaderName(String column) {
		return text(HEADER_KEYS.get(column), column);
	}

	public String getHeaderProperty(HeaderProperty property) {
		return text(property.key, property.name());
	}
}
