package rs.zendenix.icmynet.jobs.server.bridge.discovery.jobs.single;

import java.util.List;

import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;

/**
 * Stand-in for the host platform's SNMP policy probe. No device is polled here: the first policy
 * offered counts as the one that works, and none when none is offered.
 */
public final class SnmpPolicyJob {

	private SnmpPolicyJob() {
	}

	public static SnmpPolicy checkPolicy(String address, SnmpPolicy[] policies) {
		return policies.length == 0 ? null : policies[0];
	}

	public static SnmpPolicy findPolicy(String address, List<SnmpPolicy> policies) {
		return policies.isEmpty() ? null : policies.get(0);
	}
}
