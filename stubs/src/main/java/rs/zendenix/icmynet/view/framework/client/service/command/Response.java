package rs.zendenix.icmynet.view.framework.client.service.command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's response base: every handler's answer says whether it
 * succeeded, with the lines it reports (further message fields belong to the subclasses).
 */
public abstract class Response implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private ArrayList<String> messages = new ArrayList<String>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void addMessage(String line) {
		messages.add(line);
	}
}
