package rs.zendenix.icmynet.host.handlers;

import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.view.framework.client.command.GetEmailPropertiesCommand;
import rs.zendenix.icmynet.view.framework.client.command.GetEmailPropertiesResponse;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * Stand-in host's answer to the platform command that asks for the e-mail settings: the sender
 * address of the setting mail.sender (default flow@localhost).
 */
public class GetEmailPropertiesHandler implements CommandHandler<GetEmailPropertiesCommand, GetEmailPropertiesResponse> {

	@Override
	public Class<GetEmailPropertiesCommand> getCommandClass() {
		return GetEmailPropertiesCommand.class;
	}

	@Override
	public GetEmailPropertiesResponse handle(GetEmailPropertiesCommand command) {
		GetEmailPropertiesResponse response = new GetEmailPropertiesResponse();
		response.setEmailSender(HostSettings.get("mail.sender", "flow@localhost"));
		response.setSuccess(true);
		return response;
	}
}
