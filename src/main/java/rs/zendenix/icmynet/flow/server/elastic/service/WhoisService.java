/*
 * Looks up reverse DNS names, whois data and country codes for IP addresses, using a
 * DNSWhoisRequestProxy built for each call. Each method parses the input into IPAddress values,
 * fires the lookups it needs on a new proxy, reads the result maps and then shuts the proxy down.
 * The whois-based methods first check the WhoisServiceAllowance singleton and give an empty answer
 * when whois is not allowed.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.server.dataloader.DNSWhoisRequestProxy;
import rs.zendenix.icmynet.flow.server.service.WhoisServiceAllowance;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

public class WhoisService {
	private static Logger logger = LogManager.getLogger(WhoisService.class);

	public WhoisService() {
	}

	/**
	 * ip is a comma-separated list. The sentinel strings and a disabled whois allowance give null,
	 * and ip must not be null because the checks call ip.equals.
	 */
	public Object getWhoisForIp(String ip) {
		if (ip.equals("-") || ip.equals("") || ip.equals("null")
				|| !WhoisServiceAllowance.getInstance().isAllowedWhois()) {
			return null;
		}
		try {
			LinkedList<IPAddress> ips = new LinkedList<>();
			String[] ipAddresses = ip.split("\\,");
			// Unparseable entries are dropped, so ips can be shorter than ipAddresses.
			for (int i = 0; i < ipAddresses.length; i++) {
				try {
					IPAddress ipAddress = IPAddressFactory.createAddress(ipAddresses[i]);
					ips.add(ipAddress);
				} catch (IllegalArgumentException e) {
					// just skip invalid ip address
				}
			}
			DNSWhoisRequestProxy proxy = new DNSWhoisRequestProxy(ips);
			proxy.fireBothAsync();
			Map<String, Object> resultMap = new HashMap<>(); // root of the JSON response
			Map<String, Object>[] payloadArrayOfMaps = new HashMap[ipAddresses.length]; // one entry per IP address
			Map<IPAddress, WhoisResponse> ipwhoismap = proxy.getWhois();
			Map<IPAddress, String> ipdnsMap = proxy.getDns();
			int i = 0;
			for (IPAddress ipAddress : ips) {
				payloadArrayOfMaps[i] = new HashMap<>();
				WhoisResponse response = ipwhoismap.get(ipAddress);
				String dnsResponse = ipdnsMap.get(ipAddress);
				payloadArrayOfMaps[i].put("ip", ipAddress.toString());
				try {
					// An empty property map, or any failure reading it, such as no whois response
					// for that address, is stored as null.
					payloadArrayOfMaps[i].put("whois", response.getWhoisDataProperties().size() == 0 ? null : response.getWhoisDataProperties());
				} catch (Exception e) {
					payloadArrayOfMaps[i].put("whois", null);
				}
				// The DNS answer is compared with the whole ip argument, not with this single
				// address.
				payloadArrayOfMaps[i].put("name",dnsResponse.equals(ip) ? null : dnsResponse );
				i++;
			}
			resultMap.put("payload", payloadArrayOfMaps);
			proxy.forceShutdown();
			return resultMap;
		} catch (Exception e) {
			logger.error("",e);
			return null;
		}
	}
	/**
	 * Reverse lookup for a single address; it does not check the whois allowance, and returns null
	 * on sentinel input or on any failure.
	 */
	public String getDNS(String ip) {
		DNSWhoisRequestProxy proxy = null;
		if (ip.equals("-") || ip.equals("") || ip.equals("null")) {
			return null;
		}
		try {
			LinkedList<IPAddress> ips = new LinkedList<>();
			IPAddress ipAddress = IPAddressFactory.createAddress(ip);
			ips.add(ipAddress);
			proxy = new DNSWhoisRequestProxy(ips);
			proxy.fireDns(800);
			Map<IPAddress, String> ipdnsMap = proxy.getDns();
			return  ipdnsMap.get(ipAddress);
		} catch (Exception e) {
			logger.error("Error gettings dns",e);
			return null;
		} finally {
			// Shuts the proxy down on both the success path and the failure path.
			if (proxy != null) {
				proxy.forceShutdown();
			}
		}
	}
	/**
	 * Returns a country code from the whois answers, or an empty string when the input is a
	 * sentinel, whois is not allowed or no entry parses.
	 */
	public String getFlagCode(String ip) {
		String code = "";
		if (ip.equals("-") || ip.equals("") || ip.equals("null")
				|| !WhoisServiceAllowance.getInstance().isAllowedWhois()) {
			return "";
		}
		try {
			LinkedList<IPAddress> ips = new LinkedList<>();
			String[] ipAddresses = ip.split("\\,");
			for (int i = 0; i < ipAddresses.length; i++) {
				// Total and Others entries are skipped without trying to parse them.
				if (ipAddresses[i].equals("Total") || ipAddresses[i].equals("Others")) {
					continue;
				}
				try {
					IPAddress ipAddress = IPAddressFactory.createAddress(ipAddresses[i]);
					ips.add(ipAddress);
				} catch (IllegalArgumentException e) {
					// just skip invalid ip
				}
			}
			DNSWhoisRequestProxy proxy = new DNSWhoisRequestProxy(ips);
			proxy.fireWhoIsAsync();
			Map<IPAddress, WhoisResponse> ipwhoismap = proxy.getWhois();
			for (IPAddress ipAddress : ips) {
				WhoisResponse response = ipwhoismap.get(ipAddress);
				 code = response.getCountryCode();
			}
			proxy.forceShutdown();
			return code;
		} catch (Exception e) {
			logger.error("",e);
			// On failure, the code read from earlier addresses is returned, which is empty if none
			// were read.
			return code;
		}
	}
}
