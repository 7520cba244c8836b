package rs.zendenix.icmynet.flow.server.dataloader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the text of the explanatory SVG images, read on first use from the class path next to
 * this class; an image that is not there gives null (and is looked for again next time).
 */
public class SVGCache {

	private static Logger logger = LogManager.getLogger(SVGCache.class);

	private static final SVGCache instance = new SVGCache();

	private final Map<String, String> images = new ConcurrentHashMap<>();

	public static SVGCache get() {
		return instance;
	}

	public String getSVG(String fileName) {
		// computeIfAbsent runs read at most once per name at a time, even when several threads ask
		// for it together.
		return images.computeIfAbsent(fileName, this::read);
	}

	private String read(String fileName) {
		// A name without a leading slash is looked up in this class's package; a name with one is
		// looked up from the class path root.
		try (InputStream in = SVGCache.class.getResourceAsStream(fileName)) {
			if (in == null) {
				logger.warn("No image " + fileName);
				return null;
			}
			// The image file must be UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("Error reading image " + fileName, e);
			return null;
		}
	}
}
