package rs.ac.bg.rcub.netflow.collector.cflow;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the legacy collector's flow record, which no registry serves: the record that old
 * ".zip" raw files hold as serialized lists. Written from its one reader, TinyFlow(CFlow): the
 * flow's fields by NetFlow/IPFIX type, the exporter address, the time base of relative times and
 * the options-record flag.
 */
public class CFlow implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<Short, byte[]> fields = new LinkedHashMap<Short, byte[]>();
	private byte[] exporterAddress;
	private long relativeTime;
	private boolean options;

	public CFlow(byte[] exporterAddress, long relativeTime, boolean options) {
		this.exporterAddress = exporterAddress;
		this.relativeTime = relativeTime;
		this.options = options;
	}

	public void put(short type, byte[] value) {
		fields.put(type, value);
	}

	public Map<Short, byte[]> getFields() {
		return fields;
	}

	public byte[] getExporterAddress() {
		return exporterAddress;
	}

	public long getRelativeTime() {
		return relativeTime;
	}

	public boolean isOptions() {
		return options;
	}
}
