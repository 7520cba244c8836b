package rs.zendenix.icmynet.manager;

import java.io.File;

import rs.zendenix.icmynet.host.HostSettings;

/**
 * Stand-in for the host platform's system helpers: which operating system runs the platform, its
 * installation folder (setting platform.install, default the working folder) and the folders of
 * its home (setting platform.home, default flow-home in the system's temporary folder).
 */
public final class SystemUtils {

	private SystemUtils() {
	}

	public static boolean isWindows() {
		return File.separatorChar == '\\';
	}

	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}

	public static String getNetvizuraInstallationPath() {
		return HostSettings.get("platform.install", new File("").getAbsolutePath());
	}

	/** The folder under the home, made when missing. */
	public static String getFolderInNetVizuraHome(String... names) {
		File folder = new File(HostSettings.get("platform.home", new File(System.getProperty("java.io.tmpdir"), "flow-home").getPath()));
		for (String name : names) {
			folder = new File(folder, name);
		}
		folder.mkdirs();
		return folder.getPath();
	}
}
