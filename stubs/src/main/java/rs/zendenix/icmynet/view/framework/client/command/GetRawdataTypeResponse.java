package rs.zendenix.icmynet.view.framework.client.command;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's answer naming where raw flow data is kept ("postgres" for the
 * raw-file archive, "elasticsearch").
 */
public class GetRawdataTypeResponse extends Response {

	private static final long serialVersionUID = 1L;

	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
