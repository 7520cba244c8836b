/*
 * Checks whether a user-defined filter's match string would pick up a login from real Syslog
 * traffic. First the match string itself is validated: every required macro must be present, none
 * may repeat, and a work station filter must not contain the IP macro. It then builds a
 * UserDefinedFilter, confirms through SyslogElasticReader that the host or subnet sent Syslog in
 * the last 24 hours, and searches four six-hour windows, newest first, for a message the filter
 * turns into an AuthEvent. success means the check ran; filterVerificationSuccessful means a match
 * was found.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.filter.FilterRegexGenerator;
import rs.zendenix.icmynet.common.filter.RegexToken;
import rs.zendenix.icmynet.flow.client.settings.commands.VerifyUserFilterCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.VerifyUserFilterResponse;
import rs.zendenix.icmynet.flow.usermapping.AuthEvent;
import rs.zendenix.icmynet.flow.usermapping.filters.UserDefinedFilter;
import rs.zendenix.icmynet.flow.usermapping.filters.UserMappingToken;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.multilog.MultilogManagerImpl;
import rs.zendenix.icmynet.manager.multilog.SyslogElasticReader;
import rs.zendenix.icmynet.model.multilog.SyslogMessage;
import rs.zendenix.icmynet.model.netflow.usermapping.UserFilterType;
import rs.zendenix.icmynet.utility.shared.StringUtil;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class VerifyUserFilterHandler implements CommandHandler<VerifyUserFilterCommand, VerifyUserFilterResponse> {

	private static Logger logger = LogManager.getLogger(VerifyUserFilterHandler.class);
	/**
	 * Number of INTERVAL-long windows searched: 4 × 6 h spans the same 24 hours as the presence
	 * check.
	 */
	private static final int TIME_WINDOW = 4; // total of 24hours
	private static final long INTERVAL = 21600000; // 6h in ms

	public Class<VerifyUserFilterCommand> getCommandClass() {
		return VerifyUserFilterCommand.class;
	}

	@Override
	public VerifyUserFilterResponse handle(VerifyUserFilterCommand cmd) {
		VerifyUserFilterResponse response = new VerifyUserFilterResponse();
		List<String> missingMacros = getMissingMacrosInMatchString(cmd.getMatchString(), cmd.getFilterType());
		// These string checks return before the entity manager is created, so nothing needs
		// closing on these paths.
		if (missingMacros.size() != 0) {
			response.setSuccess(false);
			response.setMessage("Missing " + StringUtil.listToString(missingMacros) + ". Correct match string and try again.");
			return response;
		}
		
		List<String> multipliedMacros = getMultipliedMacrosInMatchString(cmd.getMatchString());
		if (multipliedMacros.size() != 0) {
			response.setSuccess(false);
			response.setMessage(StringUtil.listToString(multipliedMacros) + " may only appear once. Correct match string and try again.");
			return response;
		} 
		
		// getMissingMacrosInMatchString skips the IP macro for this type; this check goes further
		// and forbids it.
		if (cmd.getFilterType() == UserFilterType.WORKING_STATION && cmd.getMatchString().contains("<" + UserMappingToken.IP_ADDRESS +">")) {
			response.setSuccess(false);
			response.setMessage("<" + UserMappingToken.IP_ADDRESS + "> should not appear in match string in case of Work Station filter type.");
			return response;
		}
		
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		MultilogManagerImpl mngr = new MultilogManagerImpl();
		mngr.setEm(em);
		try {
			// The same generator is called again below with true to build the search regex; this
			// result, built with false, is the pattern the filter applies to each message.
			Pattern matchingPattern = Pattern.compile(FilterRegexGenerator.generate(cmd.getMatchString(), UserMappingToken.values(), false));
			UserDefinedFilter userFilter = UserDefinedFilter.Builder.get()
					.setAcceptanceCriterion(cmd.getAcceptanceCriterion())
					.setIpStrategy(cmd.getFilterType()).setMatchingPattern(matchingPattern)
					.build();
			
			Date now = new Date();
			IPAddress exp = cmd.getIpAddress();
			// Preset to false so that every early return and every unmatched search reports the
			// filter as not verified.
			response.setFilterVerificationSuccessful(false);
			
			// first of all, check whether system received any Syslog message from this IP within last 24h
			// this is to ensure that, in case no data are received, user gets appropriate notification
			// and stops further verification
			Date before = new Date(now.getTime() - 1000 * 60 * 60 * 24);
			// A /32 address is a single host. Any other mask is checked as the range from its
			// first to its last address.
			if (exp.getMask() == 32) {
				boolean hasReceived = new SyslogElasticReader().hasReceivedSyslogFromExporter(before, now, exp);
				if (!hasReceived) {
					response.setMessage("No Syslog received from the source IP. Correct source IP, or check configuration of Syslog agent and collection port and try again.");
					// No data is a completed check rather than an error, so success is true and
					// the message tells the user what to fix.
					response.setSuccess(true);
					return response;
				}
			} else {
				IPAddress firstAddress = cmd.getIpAddress().getFirst();
				IPAddress lastAddress = cmd.getIpAddress().getLast();
				boolean hasReceived = new SyslogElasticReader().hasReceivedSyslogFromSubnet(before, now, firstAddress, lastAddress);
				if (!hasReceived) {
					response.setMessage("No Syslog received from the source IP subnet. Correct source IP subnet, or check configuration of Syslog agent and collection port and try again.");
					response.setSuccess(true);
					return response;
				}
			}
			
			// check if match string matches any message in last 24h
			String regex = FilterRegexGenerator.generate(cmd.getMatchString(), UserMappingToken.values(), true);
				
			for (int i=0; i < TIME_WINDOW; i++) {
				// Window i ends i intervals before now: i=0 covers now-6h to now, and i=3 covers
				// now-24h to now-18h.
				Date endDate = new Date(now.getTime() - i * INTERVAL);
				Date startDate = new Date(endDate.getTime() - INTERVAL);
				
				// The same exp, whether host or subnet, is passed for each window. At most one
				// message per window is examined; if the filter yields no event from it, the next
				// older window is tried.
				SyslogMessage message = new SyslogElasticReader().getSyslogMessageByRegex(startDate,  endDate, exp, regex);
				if (message != null) {
					AuthEvent event = userFilter.doFilter(message);
					if (event != null) {
						response.setUsername(event.getUsername());
						response.setDomain(event.getDomain());
						response.setIpAddress(event.getIpAddress().toString());
						response.setFilterVerificationSuccessful(true);
						break;
					}
				}
			}
			
			if (!response.isFilterVerificationSuccessful()) {
				response.setMessage("Not matching. Correct the match string and try again.");
			}
			response.setSuccess(true);
		} catch (Exception e) {
			response.setMessage("Unknown error occured. Please check your Rule settings and try again.");
			response.setSuccess(false);
			logger.error("Unable to verify custom filter", e);
		} finally {
			closeEm(em);
		}
		
		return response;
	}
	
	/**
	 * Counts exact "<token>" occurrences for each token. A macro appearing twice, e.g. "<x> ...
	 * <x>", gives 2 and is listed once.
	 */
	private List<String> getMultipliedMacrosInMatchString(String matchString) {
		List<String> multipliedMacros = new ArrayList<>(3);
		for (RegexToken basicRegex : UserMappingToken.values()) {
			String target = "<" + basicRegex.getTemplateToken() + ">";
			if (StringUtils.countMatches(matchString, target) > 1) multipliedMacros.add(target);
		}
		return multipliedMacros;
	}
	
	/**
	 * Uses a plain substring test, so a macro is present if its bracketed form appears anywhere in
	 * the match string.
	 */
	private List<String> getMissingMacrosInMatchString(String matchString, UserFilterType filterType) {
		List<String> missingMacros = new ArrayList<>(3);
		for (RegexToken basicRegex : UserMappingToken.values()) {
			if (filterType == UserFilterType.WORKING_STATION && basicRegex == UserMappingToken.IP_ADDRESS) continue;
			String target = "<" + basicRegex.getTemplateToken() + ">";
			if (!matchString.contains(target)) missingMacros.add(target);
		}
		return missingMacros;
	}

	/**
	 * The isOpen check lets this run from finally whether or not the entity manager was already
	 * closed.
	 */
	private void closeEm(EntityManager em) {
		if (em.isOpen()) em.close();
	}
}
