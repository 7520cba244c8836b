package rs.zendenix.icmynet.view.framework.client.service;

/**
 * Stand-in for the host platform's browser-side command, which the framework runs (at once or
 * after a delay) and whose outcome it reports; a plain Command names nothing to run, so its run
 * fails.
 */
public class Command {

	public void execute(ServiceResponse<MultiExecuteCommand.Response> response) {
		response.onResponse(new MultiExecuteCommand.Response(null,
				new MultiExecuteCommand.Failure(new IllegalStateException("The command names nothing to run."))));
	}
}
