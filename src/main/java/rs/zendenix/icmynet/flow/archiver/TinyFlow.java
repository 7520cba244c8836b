package rs.zendenix.icmynet.flow.archiver;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import rs.ac.bg.rcub.netflow.collector.cflow.CFlow;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;

/**
 * A flow record as the archive keeps it: its fields by type, the address of the exporter that sent
 * it, and the time base that NetFlow v5/v9 relative times (FIRST_SWITCHED, LAST_SWITCHED) are added
 * to (0 when unknown). Options records describe the exporter, not traffic.
 */
public class TinyFlow implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * types and values are parallel arrays; only the first fieldCount entries are in use.
	 */
	private short[] types;
	private byte[][] values;
	private int fieldCount;
	private byte[] exporterAddress;
	private long relativeTime;
	private boolean options;

	/** An empty flow with room for the given number of fields. */
	public TinyFlow(int fieldCount) {
		// At least one slot, so the doubling in setField never doubles a zero length.
		types = new short[Math.max(fieldCount, 1)];
		values = new byte[types.length][];
	}

	/** Converts a flow of the legacy collector. */
	public TinyFlow(CFlow legacy) {
		this(legacy.getFields().size());
		for (Map.Entry<Short, byte[]> field : legacy.getFields().entrySet()) {
			setField(new CFlowField(field.getKey(), field.getValue()));
		}
		exporterAddress = legacy.getExporterAddress();
		relativeTime = legacy.getRelativeTime();
		options = legacy.isOptions();
	}

	public boolean isOptions() {
		return options;
	}

	/**
	 * Scans only the used slots; -1 means the type is absent.
	 */
	private int indexOf(short type) {
		for (int i = 0; i < fieldCount; i++) {
			if (types[i] == type) {
				return i;
			}
		}
		return -1;
	}

	/** The raw value of the field, or null when the flow has no such field. */
	public byte[] get(short type) {
		int index = indexOf(type);
		if (index < 0) {
			// A flow without its own exporter address field falls back to the address it was
			// received from.
			return type == CFlowType.IPV4_EXP_ADDR.type() ? exporterAddress : null;
		}
		return values[index];
	}

	/** The field, or null when the flow has none; the exporter address is a field too. */
	public CFlowField createCFlowField(short type) {
		byte[] value = get(type);
		return value == null ? null : new CFlowField(type, value);
	}

	/** Adds the field, or replaces the field of the same type. */
	public void setField(CFlowField field) {
		int index = indexOf(field.getType());
		if (index < 0) {
			if (fieldCount == types.length) {
				// Example: with 4 slots full, a fifth field grows both arrays to 8.
				types = Arrays.copyOf(types, fieldCount * 2);
				values = Arrays.copyOf(values, fieldCount * 2);
			}
			index = fieldCount++;
			types[index] = field.getType();
		}
		// The value array is stored as given, not copied, and a repeated type replaces the old
		// value.
		values[index] = field.getValue();
	}

	public int getFieldCount() {
		return fieldCount;
	}

	public byte[] getExporterAddress() {
		return exporterAddress;
	}

	public void setExporterAddress(byte[] exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public long getRelativeTime() {
		return relativeTime;
	}

	public void setRelativeTime(long relativeTime) {
		this.relativeTime = relativeTime;
	}
}
