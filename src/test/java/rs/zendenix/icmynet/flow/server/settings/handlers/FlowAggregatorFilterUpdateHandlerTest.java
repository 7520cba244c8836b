/*
 * Checks that the aggregator filter update command notifies observers registered for
 * FLOW_FILTERING. A FilterObserver counts reloads, or throws ConfigurationUpdateException while
 * refusal is set. One instance is registered with ServiceController in a static initializer and
 * shared by both tests. Each test therefore sets refusal first and compares reload counts against
 * a saved baseline.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAggregatorFilterUpdateCommand;
import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationObserver;
import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationUpdateException;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;

class FlowAggregatorFilterUpdateHandlerTest {

	/** Stands for the collector's filter: reloads on FLOW_FILTERING, or refuses with a reason. */
	static class FilterObserver implements ConfigurationObserver {
		/**
		 * Counts notifications that did not throw; it is never reset, so tests compare against a
		 * saved baseline.
		 */
		int reloads;
		/**
		 * While non-null, every notification throws with this message and the count stays
		 * unchanged.
		 */
		String refusal;

		@Override
		public void configurationUpdate(ObservationType type) throws ConfigurationUpdateException {
			if (refusal != null) {
				throw new ConfigurationUpdateException(refusal);
			}
			reloads++;
		}
	}

	private static final FilterObserver filter = new FilterObserver();

	static {
		// Registered only for FLOW_FILTERING, so notifications of other types are expected not to
		// reach it.
		ServiceController.get().registerObserver(filter, ObservationType.FLOW_FILTERING);
	}

	/**
	 * Built with a READ session; the first test expects the command to succeed at that level.
	 */
	private static FlowAggregatorFilterUpdateCommand update() {
		return new FlowAggregatorFilterUpdateCommand(TestHost.session(SecurityLevel.READ));
	}

	@Test
	void updateMakesTheFilterObserverReload() throws Exception {
		filter.refusal = null;
		int before = filter.reloads;
		assertTrue(TestHost.execute(update()).isSuccess());
		assertEquals(before + 1, filter.reloads);

		// A USER_MAPPING notification must leave the count at before + 1.
		ServiceController.get().notifyOnConfigurationChange(ObservationType.USER_MAPPING);
		assertEquals(before + 1, filter.reloads);
	}

	@Test
	void observerRefusalFailsTheUpdateWithItsMessage() {
		// A refusal is expected to turn the command into an unsuccessful response, while a direct
		// notify propagates the exception with its message. The finally clears refusal so the
		// other test, whichever order they run in, sees a counting observer.
		filter.refusal = "Collector is not running";
		try {
			assertFalse(TestHost.execute(update()).isSuccess());
			ConfigurationUpdateException e = assertThrows(ConfigurationUpdateException.class,
					() -> ServiceController.get().notifyOnConfigurationChange(ObservationType.FLOW_FILTERING));
			assertEquals("Collector is not running", e.getMessage());
		} finally {
			filter.refusal = null;
		}
	}
}
