package rs.zendenix.icmynet.flow.server;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * A handler that asks for WRITE, found by the dispatch like the module's own.
 */
public class SecuredProbeHandler implements CommandHandler<SecuredProbeHandler.Probe, SecuredProbeHandler.ProbeResponse> {

	public static class ProbeResponse extends Response {
		private static final long serialVersionUID = 1L;
	}

	public static class Probe extends Command<ProbeResponse> {
		private static final long serialVersionUID = 1L;

		public Probe(SecureSession session) {
			super(session);
		}
	}

	@Override
	public Class<Probe> getCommandClass() {
		return Probe.class;
	}

	@Override
	@SecureMethod(SecurityLevel.WRITE)
	public ProbeResponse handle(Probe command) {
		ProbeResponse response = new ProbeResponse();
		response.setSuccess(true);
		return response;
	}
}
