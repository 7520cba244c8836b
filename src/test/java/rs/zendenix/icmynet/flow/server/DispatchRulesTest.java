package rs.zendenix.icmynet.flow.server;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabaseStatusCommand;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

class DispatchRulesTest {

	@Test
	void commandWithoutAValidSessionIsRefused() {
		assertThrows(SecurityException.class, () -> TestHost.execute(new CheckDatabaseStatusCommand()));
		assertThrows(SecurityException.class,
				() -> TestHost.execute(new CheckDatabaseStatusCommand(new SecureSession("expired", "netflow"))));
	}

	@Test
	void levelBelowTheHandlersSecureMethodIsRefused() {
		assertThrows(SecurityException.class, () -> TestHost.execute(new SecuredProbeHandler.Probe(TestHost.session(SecurityLevel.READ))));
		assertThrows(SecurityException.class, () -> TestHost.execute(new SecuredProbeHandler.Probe(TestHost.session(null))));
		assertTrue(TestHost.execute(new SecuredProbeHandler.Probe(TestHost.session(SecurityLevel.WRITE))).isSuccess());
	}
}
