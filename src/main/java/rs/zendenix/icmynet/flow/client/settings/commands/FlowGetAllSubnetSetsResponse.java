/*
 * Reply listing subnet sets together with a total count.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowGetAllSubnetSetsResponse extends Response
{
  private static final long serialVersionUID = 1L;

  private List<SubnetSet> subnetSets;

  /**
   * Stored apart from the list, so it need not equal subnetSets.size(); with the empty constructor
   * it is 0 and the list is null.
   */
  private int totalSize;

  public FlowGetAllSubnetSetsResponse()
  {
  }

  public FlowGetAllSubnetSetsResponse(List<SubnetSet> subnetSets, int totalSize)
  {
    this.subnetSets = subnetSets;
    this.totalSize = totalSize;
  }

  public List<SubnetSet> getSubnetSets() {
    return this.subnetSets;
  }

  public int getTotalSize() {
    return this.totalSize;
  }
}
