package rs.zendenix.icmynet.utility.elastic;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the host platform's times of the traffic views: the browser sends, and the flow
 * documents hold, UTC times written yyyy-MM-dd'T'HH:mm:ss.
 */
public final class ElasticTimeUtil {

	public static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private ElasticTimeUtil() {
	}

	public static long getDurationInSeconds(String from, String to) {
		return Duration.between(LocalDateTime.parse(from, formatter), LocalDateTime.parse(to, formatter)).getSeconds();
	}

	public static Instant getUTCInstantFromClientTime(String time) {
		return LocalDateTime.parse(time, formatter).toInstant(ZoneOffset.UTC);
	}
}
