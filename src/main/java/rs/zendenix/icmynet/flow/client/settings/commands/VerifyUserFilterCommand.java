/*
 * Request to check a user filter against one IP address. It carries the address, a match string,
 * the filter type and an acceptance criterion. The five-argument constructor fills all four in one
 * step, while the empty one leaves them null for the setters to fill. Neither constructor changes
 * the action type or the log level.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.netflow.usermapping.UserFilterType;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class VerifyUserFilterCommand extends Command<VerifyUserFilterResponse> {
	
	private static final long serialVersionUID = 1L;
	
	private IPAddress ipAddress;
	private String matchString;
	private UserFilterType filterType;
	private Criterion acceptanceCriterion;
	
	public VerifyUserFilterCommand() {
		
	}
	
	/**
	 * The arguments are stored exactly as given, with no null check or format check here.
	 */
	public VerifyUserFilterCommand(SecureSession secureSession, IPAddress ipAddress, String matchString, UserFilterType filterType, Criterion acceptanceCriterion) {
		super(secureSession);
		this.ipAddress = ipAddress;
		this.matchString = matchString;
		this.filterType = filterType;
		this.acceptanceCriterion = acceptanceCriterion;
	}
	
	public IPAddress getIpAddress() {
		return ipAddress;
	}
	
	public void setIpAddress(IPAddress ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMatchString() {
		return matchString;
	}

	public void setMatchString(String matchString) {
		this.matchString = matchString;
	}

	public UserFilterType getFilterType() {
		return filterType;
	}

	public void setFilterType(UserFilterType filterType) {
		this.filterType = filterType;
	}

	public Criterion getAcceptanceCriterion() {
		return acceptanceCriterion;
	}

	public void setAcceptanceCriterion(Criterion acceptanceCriterion) {
		this.acceptanceCriterion = acceptanceCriterion;
	}

}
