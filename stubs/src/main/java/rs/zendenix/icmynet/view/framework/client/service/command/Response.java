package rs.zendenix.icmynet.view.framework.client.service.command;

import java.io.Serializable;

/**
 * Stand-in for the host platform's response base: every handler's answer says whether it
 * succeeded. Message fields belong to the subclasses.
 */
public abstract class Response implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
