package rs.zendenix.icmynet.manager.mapping.cache;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in host's reader of the system's name tables (/etc/protocols, /etc/services): for each
 * number the first name given and the comment, which the mapping caches serve.
 */
final class NamesFile {

	private NamesFile() {
	}

	/** Number (second column, before any "/") to {name, comment}; empty when the file is missing. */
	static Map<Integer, String[]> read(String path) {
		Map<Integer, String[]> names = new HashMap<Integer, String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				int hash = line.indexOf('#');
				String comment = hash < 0 ? "" : line.substring(hash + 1).trim();
				String[] columns = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
				if (columns.length < 2) {
					continue;
				}
				try {
					int number = Integer.parseInt(columns[1].split("/")[0]);
					names.putIfAbsent(number, new String[] { columns[0], comment });
				} catch (NumberFormatException e) {
					// not an entry
				}
			}
		} catch (IOException e) {
			// no table: numbers stay unnamed
		}
		return names;
	}
}
