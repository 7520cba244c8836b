/*
 * Carries one page of subnets back to the client, together with the total that the table uses for
 * paging.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * A page of subnets and the number of subnets that pass the filters.
 */
public class FlowSubnetsGetResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<Subnet> subnets;
	/**
	 * Counts every subnet that passes the filters, so it can exceed subnets.size() when only one
	 * page is returned.
	 */
	private long totalSize;

	public List<Subnet> getSubnets() {
		return subnets;
	}

	public void setSubnets(List<Subnet> subnets) {
		this.subnets = subnets;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
