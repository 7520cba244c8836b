package rs.zendenix.icmynet.flow.usermapping.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.usermapping.AuthEvent;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.AddressInSubnet;
import rs.zendenix.icmynet.model.multilog.SyslogMessage;
import rs.zendenix.icmynet.model.netflow.usermapping.UserFilterType;

/**
 * An end-user filter as the user defined it: a syslog line from a sender that its acceptance
 * criterion accepts, and that its pattern (made from the match string, with a group named for each
 * macro) finds, tells of a logon. The address is the one in the
 * line for a domain controller's filter, and the sender's for a work station's.
 */
public class UserDefinedFilter {

	private final Criterion acceptanceCriterion;
	private final UserFilterType ipStrategy;
	private final Pattern matchingPattern;

	private UserDefinedFilter(Builder builder) {
		this.acceptanceCriterion = builder.acceptanceCriterion;
		this.ipStrategy = builder.ipStrategy;
		this.matchingPattern = builder.matchingPattern;
	}

	/** The logon that the line tells of, or null when its sender is not accepted or the pattern does not find one in it. */
	public AuthEvent doFilter(SyslogMessage message) {
		if (acceptanceCriterion != null && !accepts(message.getSource())) {
			return null;
		}
		Matcher matcher = matchingPattern.matcher(message.getMessage());
		if (!matcher.find()) {
			return null;
		}
		IPAddress address = message.getSource();
		if (ipStrategy != UserFilterType.WORKING_STATION) {
			try {
				address = IPAddressFactory.createAddress(value(matcher, UserMappingToken.IP_ADDRESS));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return new AuthEvent(value(matcher, UserMappingToken.USERNAME), value(matcher, UserMappingToken.DOMAIN), address);
	}

	/** Whether the sender passes the criterion on its address: the address itself, or in the subnet. */
	private boolean accepts(IPAddress source) {
		SimpleCriterion criterion = (SimpleCriterion) acceptanceCriterion;
		IPAddress address = IPAddressFactory.createAddress(criterion.getFieldParam1());
		return AddressInSubnet.get().TAG.equals(criterion.getOp()) ? source.fitsInto(address) : source.equals(address);
	}

	private static String value(Matcher matcher, UserMappingToken token) {
		return matcher.group(token.getTemplateToken().replaceAll("[^A-Za-z0-9]", ""));
	}

	public static class Builder {

		private Criterion acceptanceCriterion;
		private UserFilterType ipStrategy;
		private Pattern matchingPattern;

		public static Builder get() {
			return new Builder();
		}

		public Builder setAcceptanceCriterion(Criterion acceptanceCriterion) {
			this.acceptanceCriterion = acceptanceCriterion;
			return this;
		}

		public Builder setIpStrategy(UserFilterType ipStrategy) {
			this.ipStrategy = ipStrategy;
			return this;
		}

		public Builder setMatchingPattern(Pattern matchingPattern) {
			this.matchingPattern = matchingPattern;
			return this;
		}

		public UserDefinedFilter build() {
			return new UserDefinedFilter(this);
		}
	}
}
