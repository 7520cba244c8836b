package rs.zendenix.icmynet.utility.server;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Stand-in for the host platform's stream helpers.
 */
public final class StreamUtil {

	private StreamUtil() {
	}

	/** The node followed by all its descendants, depth first. */
	public static <T> Stream<T> recursiveFlattening(T node, Function<T, Stream<T>> children) {
		return Stream.concat(Stream.of(node), children.apply(node).flatMap(child -> recursiveFlattening(child, children)));
	}
}
