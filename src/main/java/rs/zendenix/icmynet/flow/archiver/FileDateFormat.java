package rs.zendenix.icmynet.flow.archiver;

import java.text.SimpleDateFormat;

/**
 * The date in a raw file's name: archive and legacy files are named after the minute their flows
 * start, "yyyy-MM-dd-HH-mm", followed by their extension.
 */
public class FileDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public FileDateFormat() {
		// SimpleDateFormat is not thread-safe, so threads must not share one instance.
		super("yyyy-MM-dd-HH-mm");
	}
}
