package rs.zendenix.icmynet.model.multilog;

import java.io.Serializable;
import java.util.Date;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * Stand-in for the host platform's syslog message: a line that a sender sent, and when.
 */
public class SyslogMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final IPAddress source;
	private final Date time;
	private final String message;

	public SyslogMessage(IPAddress source, Date time, String message) {
		this.source = source;
		this.time = time;
		this.message = message;
	}

	public IPAddress getSource() {
		return source;
	}

	public Date getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}
}
