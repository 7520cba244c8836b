package rs.zendenix.icmynet.view.framework.client.command;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's answer with the e-mail settings: the sender address.
 */
public class GetEmailPropertiesResponse extends Response {

	private static final long serialVersionUID = 1L;

	private String emailSender;

	public String getEmailSender() {
		return emailSender;
	}

	public void setEmailSender(String emailSender) {
		this.emailSender = emailSender;
	}
}
