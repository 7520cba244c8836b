package rs.zendenix.icmynet.helper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the host platform's logging helper: a throwable's stack trace as text.
 */
public final class LoggingHelper {

	private LoggingHelper() {
	}

	public static String getStackTraceAsString(Throwable throwable) {
		StringWriter text = new StringWriter();
		throwable.printStackTrace(new PrintWriter(text));
		return text.toString();
	}
}
