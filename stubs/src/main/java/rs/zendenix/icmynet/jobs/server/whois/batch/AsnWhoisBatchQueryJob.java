package rs.zendenix.icmynet.jobs.server.whois.batch;

import java.util.Map;
import java.util.concurrent.Callable;

import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

/**
 * Stand-in for the host platform's WHOIS job for autonomous systems: asks about "AS<number>" the
 * same way WhoisBatchQueryJob asks about addresses.
 */
public class AsnWhoisBatchQueryJob implements Callable<Map<Integer, WhoisResponse>> {

	private final Map<Integer, WhoisResponse> requests;
	private final long timeout;

	public AsnWhoisBatchQueryJob(Map<Integer, WhoisResponse> requests, long timeout) {
		this.requests = requests;
		this.timeout = timeout;
	}

	@Override
	public Map<Integer, WhoisResponse> call() {
		for (Map.Entry<Integer, WhoisResponse> entry : requests.entrySet()) {
			WhoisBatchQueryJob.query("AS" + entry.getKey(), entry.getValue(), timeout);
		}
		return requests;
	}
}
