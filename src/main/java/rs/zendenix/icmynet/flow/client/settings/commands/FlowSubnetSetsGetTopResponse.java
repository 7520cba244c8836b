/*
 * Reply holding a full list of subnet sets and, built from it once at construction, the sublist of
 * sets that have no parent.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowSubnetSetsGetTopResponse extends Response
{
  private static final long serialVersionUID = 1L;
  private List<SubnetSet> subnetSets;
  private List<SubnetSet> topSubnetSets;

  public FlowSubnetSetsGetTopResponse()
  {
  }

  public FlowSubnetSetsGetTopResponse(List<SubnetSet> subnetSets)
  {
    this.subnetSets = subnetSets;
    // Built once here and not kept in step with later changes to subnetSets; a null list argument
    // throws in the loop, and the empty constructor leaves both lists null.
    this.topSubnetSets = new ArrayList<SubnetSet>();
    // top-level sets are those without a parent
    for (SubnetSet subnetSet : subnetSets) {
      // For example, sets A with no parent, B with parent A and C with no parent give a top list
      // of A then C, in input order.
      if (subnetSet.getParent() == null)
        this.topSubnetSets.add(subnetSet);
    }
  }

  public List<SubnetSet> getSubnetSets()
  {
    return this.subnetSets;
  }

  public List<SubnetSet> getTopSubnetSets() {
    return this.topSubnetSets;
  }
}
