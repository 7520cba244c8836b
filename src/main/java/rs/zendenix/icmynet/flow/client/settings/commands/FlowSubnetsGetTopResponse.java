/*
 * Reply holding two subnet lists. The two-argument constructor sets both lists, and there are only
 * getters, with no setters to replace them later.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowSubnetsGetTopResponse extends Response {

	private static final long serialVersionUID = 1L;
	
	private List<Subnet> subnets;
	private List<Subnet> topSubnets;
	
	/**
	 * The empty constructor leaves both lists null, so either getter can return null.
	 */
	public FlowSubnetsGetTopResponse() {
		
	}

	public FlowSubnetsGetTopResponse(List<Subnet> subnets, List<Subnet> topSubnets) {
		this.subnets = subnets;
		this.topSubnets = topSubnets;
	}
	
    public List<Subnet> getSubnets() {
    	return subnets;
    }

	public List<Subnet> getTopSubnets() {
		return topSubnets;
	}
}
