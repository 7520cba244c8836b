package rs.zendenix.icmynet.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Stand-in for the host platform's resource bundle control that reads message .properties files
 * as UTF-8.
 */
public class UTF8Control extends ResourceBundle.Control {

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IOException {
		String resource = toResourceName(toBundleName(baseName, locale), "properties");
		try (InputStream in = loader.getResourceAsStream(resource)) {
			return in == null ? null : new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}
}
