/*
 * Looks up DNS names and WHOIS data for IP addresses, or WHOIS data for AS numbers, on its own
 * two-thread pool, and returns what is already known when a wait times out. The constructor splits
 * the inputs into known answers and pending requests. A fire method submits a batch job and keeps
 * its future; the matching get method, which must come after it, waits up to the stored timeout
 * and merges the job's result into the known answers. Each lookup kind can be fired once per
 * instance, and the pool is shut down once the last outstanding result is collected, or by
 * forceShutdown.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressUtil;
import rs.zendenix.icmynet.jobs.server.concurrent.ExecutorFactory;
import rs.zendenix.icmynet.jobs.server.whois.batch.AsnWhoisBatchQueryJob;
import rs.zendenix.icmynet.jobs.server.whois.batch.IpAddressesResolverJob;
import rs.zendenix.icmynet.jobs.server.whois.batch.WhoisBatchQueryJob;
import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.manager.whois.WhoisCache;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

/**
 * Proxy to perform DNS and WHOIS queries for list of IP addresses.
 * The requests are sent in background via dedicated thread pool.
 * Results are received with specific timeout.
 * If queries are not complete in given timeout, the results known beforehand are returned
 * (cached WHOIS data, plain address strings for DNS).
 */
public class DNSWhoisRequestProxy {
	
	private static final int THREAD_POOL_SIZE=2;
	
	/**
	 * whoisFired is shared by the IP and AS number paths, so only one WHOIS lookup of either kind
	 * can run per instance.
	 */
	private boolean dnsFired=false;
	private boolean whoisFired=false;
	
	private ExecutorService service=null;
	
	Future<Map<IPAddress, String>> dnsFuture=null;
	Future<Map<IPAddress, WhoisResponse>> whoisFuture=null;
	Future<Map<Integer,WhoisResponse>> asnWhoisFuture=null;
	
	/**
	 * Each timeout is given to the job and reused as the wait limit in the matching get method.
	 */
	private long dnsTimeout;
	private long whoisTimeout;
	
	public static final long DEFAULT_DNS_TIMEOUT=500;
	public static final long DEFAULT_WHOIS_TIMEOUT=1500;
	
	/**
	 * Each address is mapped to its own string form, which is the fallback name when DNS does not
	 * finish.
	 */
	private Map<IPAddress, String> dnsRequest=new HashMap<IPAddress, String>();
	/**
	 * Known answers: empty responses for skipped addresses plus WhoisCache hits; job results are
	 * merged in later.
	 */
	private Map<IPAddress, WhoisResponse> whoisCached=new HashMap<IPAddress, WhoisResponse>();
	private Map<IPAddress, WhoisResponse> whoisRequest=new HashMap<IPAddress, WhoisResponse>();
	
	/**
	 * Each AS number gets an empty response in both maps, so a placeholder stays in the cached map
	 * if the query does not finish.
	 */
	private Map<Integer, WhoisResponse> asnWhoisCached=new HashMap<Integer, WhoisResponse>();
	private Map<Integer, WhoisResponse> asnWhoisRequest=new HashMap<Integer, WhoisResponse>();
	
	private static Logger logger=LogManager.getLogger(DNSWhoisRequestProxy.class);
	
	public DNSWhoisRequestProxy(Collection<IPAddress> ipAddresses)
	{
		prepareMaps(ipAddresses);
		service=ExecutorFactory.getFixedThreadPoolExecutor(THREAD_POOL_SIZE);
	}
	
	/**
	 * Fills only the AS number maps; the argument's static type picks this constructor over the IP
	 * one.
	 */
	public DNSWhoisRequestProxy(List<Integer> asNumbers) {
		prepareMaps(asNumbers);
		service=ExecutorFactory.getFixedThreadPoolExecutor(THREAD_POOL_SIZE);
	}

	private void prepareMaps(List<Integer> asNumbers) {
		for(Integer asn:asNumbers)
		{
			this.asnWhoisCached.put(asn, new WhoisResponse());
			this.asnWhoisRequest.put(asn, new WhoisResponse());
		}
	}

	private void prepareMaps(Collection<IPAddress> ipAddresses) {
		for(IPAddress ip:ipAddresses)
		{
			// Private addresses and those the pattern cache exempts get an empty response and are
			// never queried.
			if(IPAddressUtil.isPrivateAddress(ip) || PatternCache.getInstance().shouldSkipWhoIsCheck(ip))
			{
				// do not request whois data for this address
				this.whoisCached.put(ip, new WhoisResponse());
			}
			else
			{
				// try to get data from cache
				WhoisResponse data=WhoisCache.getInstance().get(ip);
				if(data!=null)
				{
					this.whoisCached.put(ip, data);
				}
				else
				{
					this.whoisRequest.put(ip, new WhoisResponse());
				}
			}
			
			dnsRequest.put(ip, ip.toString());
		}
	}
	
	public void fireAsnWhois(long timeout)
	{
		if(whoisFired)
		{
			throw new IllegalStateException("This class instance can be used only once for WhoIs resolution");
		}
		
		whoisFired=true;
		whoisTimeout = timeout;
		this.asnWhoisFuture = service.submit(new AsnWhoisBatchQueryJob(this.asnWhoisRequest, this.whoisTimeout));
	}
	
	public void fireWhois(long timeout)
	{
		if(whoisFired)
		{
			throw new IllegalStateException("This class instance can be used only once for WhoIs resolution");
		}
		
		whoisFired=true;
		whoisTimeout = timeout;
		this.whoisFuture = service.submit(new WhoisBatchQueryJob(this.whoisRequest, this.whoisTimeout));
	}
	
	public void fireDns(long timeout)
	{
		if(dnsFired)
		{
			throw new IllegalStateException("This class instance can be used only once for DNS resolution");
		}
		try
		{
			dnsFired=true;
			dnsTimeout = timeout;
		    // The job gets a copy, so dnsRequest keeps the plain strings that getDns falls back
		    // to.
		    this.dnsFuture = service.submit(new IpAddressesResolverJob(new HashMap<IPAddress, String>(this.dnsRequest), dnsTimeout));
		}
		catch(Exception e)
		{
			logger.error("Error resolving dns", e);
		}
	}
	
	private void fireBothAsync(long timeoutDNS, long whoIsTimeout)
	{
		fireDns(timeoutDNS);
		fireWhois(whoIsTimeout);
	}
	
	/**
	 * Waits for DNS and then WHOIS in turn, so with the defaults it can block about 500 + 1500 =
	 * 2000 ms, and the pool is shut down at the end.
	 */
	public void fireBothSync(long timeoutDNS, long timeoutWHOIS)
	{
		fireBothAsync(timeoutDNS, timeoutWHOIS);
		getDns();
		getWhois();
	}
	
	public void fireAsnWhoIsAsync(long whoIsTimeout)
	{
		fireAsnWhois(whoIsTimeout);
	}
	
	public void fireAsnWhoIsAsync()
	{
		fireAsnWhoIsAsync(DEFAULT_WHOIS_TIMEOUT);
	}
	
	public void fireWhoIsAsync()
	{
		fireWhois(DEFAULT_WHOIS_TIMEOUT);
	}
	
	public void fireBothAsync()
	{
		fireBothAsync(DEFAULT_DNS_TIMEOUT, DEFAULT_WHOIS_TIMEOUT);
	}
	
	public void fireBothSync()
	{
		fireBothSync(DEFAULT_DNS_TIMEOUT, DEFAULT_WHOIS_TIMEOUT);
	}
	
	public Map<IPAddress, String> getDns() {
		Map<IPAddress, String> result=this.dnsRequest;
		try{
			
			// use result map from future
			if(dnsFuture!=null)
			{
				result=dnsFuture.get(dnsTimeout, TimeUnit.MILLISECONDS);
			}
		}catch (TimeoutException e) {
			StringBuilder ipAddresses = new StringBuilder();
			// The counter object lets the lambda put a comma before every address except the
			// first.
			AtomicInteger i = new AtomicInteger(0);
			result.forEach((h, k) -> {
				if(i.get() > 0) {
					ipAddresses.append(",");
				}
				ipAddresses.append(h.toString());
				i.incrementAndGet();
			});
			logger.info("Timeout Exception, ipAddress: [" + ipAddresses + "].");
		} catch (Exception e) {
			logger.error("Error while performing dns.", e);
		}finally {
			// Cleared before the check so that a later getWhois sees DNS as done and can shut the
			// pool down.
			dnsFuture=null;
			if(threadPoolShutdownNeeded(whoisFuture)){
				ExecutorFactory.shutdownService(service);
				service=null;
			}
		}
		return result;
	}
	
	
	public Map<IPAddress, WhoisResponse> getWhois() {
		try{
			// Needs fireWhois first, or the null future throws and only the known answers are
			// returned. On timeout, the still-pending addresses are absent from the result.
			whoisCached.putAll(whoisFuture.get(whoisTimeout, TimeUnit.MILLISECONDS));
		} catch (TimeoutException e) {
			logger.debug("Timeout Exception.", e);
		} catch (Exception e) {
			logger.error("Error while performing whois.", e);
		}finally {
			whoisFuture=null;
			if(threadPoolShutdownNeeded(dnsFuture)){
				ExecutorFactory.shutdownService(service);
				service=null;
			}
		}
		return whoisCached;
	}
	public Map<Integer, WhoisResponse> getAsnWhois() {
		try{
			asnWhoisCached.putAll(asnWhoisFuture.get(whoisTimeout, TimeUnit.MILLISECONDS));
		} catch (TimeoutException e) {
			logger.debug("Timeout Exception.", e);
		} catch (Exception e) {
			logger.error("Error while performing whois.", e);
		}finally {
			whoisFuture=null;
			if(threadPoolShutdownNeeded(dnsFuture)){
				ExecutorFactory.shutdownService(service);
				service=null;
			}
		}
		return asnWhoisCached;
	}

	/**
	 * Helper method to check if parallel request is still running.<br>
	 * Do not shutdown service/thread pool until all requests are processed.<br>
	 * @param future Future of other parallel dispatched request to check.<br>
	 * @return true iff service/thread pool should be shut down.<br> 
	 */
	private <T> boolean threadPoolShutdownNeeded(Future<Map<IPAddress, T>> future){
		// True when the other request was never fired, was already collected, or has finished; if
		// it is still running, the pool stays up for it.
		return future==null || (future!=null && future.isDone());
	}
	
	
	/**
	 * Forcefully shutdown this proxy
	 */
	public void forceShutdown() {
		// Shuts the pool down without checking for pending requests, for callers that will not
		// collect every fired result.
		ExecutorFactory.shutdownService(service);
		service=null;
	}
	
}
