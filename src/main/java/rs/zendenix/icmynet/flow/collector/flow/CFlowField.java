package rs.zendenix.icmynet.flow.collector.flow;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One field of a flow record: its type and its value as the exporter sent it (big-endian bytes).
 * Two fields are equal when type and bytes are.
 */
public class CFlowField implements Serializable {

	private static final long serialVersionUID = 1L;

	private final short type;
	private final byte[] value;

	public CFlowField(short type, byte[] value) {
		this.type = type;
		// The array is kept, not copied; changing it afterwards changes this field's equality and
		// hash.
		this.value = value;
	}

	public short getType() {
		return type;
	}

	public byte[] getValue() {
		return value;
	}

	public int getLength() {
		return value == null ? 0 : value.length;
	}

	/** The value as an unsigned number; null when it is empty or longer than eight bytes. */
	public Long getValueAsLong() {
		if (value == null || value.length == 0 || value.length > 8) {
			return null;
		}
		long result = 0;
		for (byte b : value) {
			// Masking keeps each byte unsigned; for example, the bytes 0x01 0x00 give 256.
			result = (result << 8) | (b & 0xFF);
		}
		return result;
	}

	/** The value as an unsigned number; null when it does not fit an Integer. */
	public Integer getValueAsInteger() {
		Long result = getValueAsLong();
		// An eight-byte value with its top bit set comes out negative from getValueAsLong, and is
		// turned away here as well.
		return result == null || result < 0 || result > Integer.MAX_VALUE ? null : result.intValue();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CFlowField && type == ((CFlowField) obj).type && Arrays.equals(value, ((CFlowField) obj).value);
	}

	@Override
	public int hashCode() {
		return 31 * type + Arrays.hashCode(value);
	}
}
