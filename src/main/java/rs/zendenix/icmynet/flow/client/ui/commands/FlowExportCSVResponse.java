/*
 * Returns the outcome of a CSV export as a numeric file id and a message; the id is 0 until
 * setFileid is called.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowExportCSVResponse extends Response {
	private static final long serialVersionUID = 1L;
	private int fileid;
	private String message;

	public void setFileid(int fileid) {
		this.fileid = fileid;
	}

	public int getFileId() {
		return fileid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
