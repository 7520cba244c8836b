package rs.zendenix.icmynet.jobs.server.whois.batch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.manager.whois.WhoisCache;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

/**
 * Stand-in for the host platform's WHOIS job: asks the WHOIS server of the settings whois.host and
 * whois.port (default localhost:43) about each address, over the plain WHOIS protocol (RFC 3912),
 * keeps the "key: value" lines of the answer and records it in WhoisCache. An address whose query
 * fails keeps its empty answer.
 */
public class WhoisBatchQueryJob implements Callable<Map<IPAddress, WhoisResponse>> {

	private final Map<IPAddress, WhoisResponse> requests;
	private final long timeout;

	public WhoisBatchQueryJob(Map<IPAddress, WhoisResponse> requests, long timeout) {
		this.requests = requests;
		this.timeout = timeout;
	}

	@Override
	public Map<IPAddress, WhoisResponse> call() {
		for (Map.Entry<IPAddress, WhoisResponse> entry : requests.entrySet()) {
			if (query(entry.getKey().toString(), entry.getValue(), timeout)) {
				WhoisCache.getInstance().put(entry.getKey(), entry.getValue());
			}
		}
		return requests;
	}

	/** Fills the answer from the server; false when the server could not be asked. */
	static boolean query(String question, WhoisResponse answer, long timeout) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(HostSettings.get("whois.host", "localhost"), HostSettings.getInt("whois.port", 43)),
					(int) timeout);
			socket.setSoTimeout((int) timeout);
			OutputStream out = socket.getOutputStream();
			out.write((question + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int colon = line.indexOf(':');
				if (colon > 0 && !line.startsWith("%") && !line.startsWith("#")) {
					answer.getWhoisDataProperties().putIfAbsent(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
