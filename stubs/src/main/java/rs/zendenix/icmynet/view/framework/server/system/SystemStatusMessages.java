package rs.zendenix.icmynet.view.framework.server.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.view.framework.client.message.MessageType;

/**
 * Stand-in for the host platform's status report: headline messages by severity, and the detail
 * lines of each headline.
 */
public class SystemStatusMessages {

	private final HashMap<MessageType, List<String>> messages = new HashMap<MessageType, List<String>>();
	private final HashMap<String, List<String>> details = new HashMap<String, List<String>>();

	public void putMessage(MessageType type, String message) {
		messages.computeIfAbsent(type, t -> new ArrayList<String>()).add(message);
	}

	public void putDetail(String message, List<String> lines) {
		details.put(message, lines);
	}

	public HashMap<MessageType, List<String>> getMessages() {
		return messages;
	}

	public HashMap<String, List<String>> getDetails() {
		return details;
	}
}
