package rs.zendenix.icmynet.host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in host's settings: a system property wins, then the properties file named by the system
 * property "flow.settings" (default "flow.properties" in the working folder, if it exists), then
 * the default, which always points at this machine.
 */
public final class HostSettings {

	private static final Properties FILE = new Properties();

	static {
		String path = System.getProperty("flow.settings", "flow.properties");
		try (InputStream in = new FileInputStream(path)) {
			FILE.load(in);
		} catch (IOException e) {
			// no settings file: system properties and defaults only
		}
	}

	private HostSettings() {
	}

	public static String get(String key, String defaultValue) {
		return System.getProperty(key, FILE.getProperty(key, defaultValue));
	}

	public static int getInt(String key, int defaultValue) {
		return Integer.parseInt(get(key, String.valueOf(defaultValue)));
	}
}
