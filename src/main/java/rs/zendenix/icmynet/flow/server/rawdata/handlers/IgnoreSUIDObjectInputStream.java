package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads legacy raw files: a class whose serialVersionUID in the stream differs from the local
 * class's is read with the local class description.
 */
public class IgnoreSUIDObjectInputStream extends ObjectInputStream {

	public IgnoreSUIDObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		ObjectStreamClass stream = super.readClassDescriptor();
		try {
			ObjectStreamClass local = ObjectStreamClass.lookup(Class.forName(stream.getName()));
			// Returning the local description skips the serialVersionUID check that would
			// otherwise throw InvalidClassException.
			return local != null && local.getSerialVersionUID() != stream.getSerialVersionUID() ? local : stream;
		} catch (ClassNotFoundException e) {
			// A class not on the class path keeps the stream's description, and resolving it later
			// reports the missing class.
			return stream;
		}
	}
}
