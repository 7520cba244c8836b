/*
 * Deflates the serialized flow list once, in the constructor, and rebuilds the list on each
 * decompress call. The byte array is the only instance state, so serializing this object writes
 * the compressed bytes.
 */
package rs.zendenix.icmynet.flow.archiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * One chunk of an archive file: up to one collector buffer of flows (1000), serialized and
 * deflated. An archive file is an object stream of such chunks.
 */
public class CompressedBuffer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] data;

	public CompressedBuffer(List<TinyFlow> flows) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the object stream at the end of the try also finishes the deflater, so
		// toByteArray after the block sees the complete compressed output.
		try (ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(bytes))) {
			// The copy makes the written object an ArrayList whatever List the caller passed, and
			// that is the type decompress casts back.
			out.writeObject(new ArrayList<TinyFlow>(flows));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		data = bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public List<TinyFlow> decompress() {
		try (ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(data)))) {
			return (List<TinyFlow>) in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
