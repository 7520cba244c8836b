/*
 * Turns devices, subdevices, structure patterns and end users into TreeNode objects, each built
 * from an id string, a display name, a description and a ConfigurationType. Device, subdevice and
 * end-user nodes are passed through JpaUtils.removeProxiesFor before they are returned; pattern
 * nodes are not. Patterns can be built three ways: as a bare node, with their subnet-set hierarchy
 * attached, or with their subnet hierarchy attached. Both hierarchy builders recurse over children
 * and stamp every descendant with the pattern id as its owner id. The class holds no state, so one
 * instance can serve any number of calls.
 */
package rs.zendenix.icmynet.flow.server.tree.rest;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.rest.TreeNode;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.structure.StructurePattern;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;

public class TreeNodeFactory {
	
	public final List<TreeNode> fromDevice(List<Device> devices) {
		// Devices whose isDeviceTypeExporter is false are dropped, so the result can be shorter
		// than the input; the order of the kept devices is preserved.
		return devices.stream().filter( it -> it.isDeviceTypeExporter()).map(this::fromDevice).collect(Collectors.toList());
	}
	
	public final TreeNode fromDevice(Device d) {
		return JpaUtils.removeProxiesFor(transformDeviceToNode(d));
	}
	
	private TreeNode transformDeviceToNode(Device d) {
		// The address comes from the shared ExporterInterfaceCache instance rather than from the
		// Device itself.
		IPAddress addr = ExporterInterfaceCache.get().getDisplayAddress(d);
		
		// Built by string concatenation: a device named R1 gives "R1 [" plus the address's
		// toString plus "]", and a null address would show as "null".
		String displayName = d.getName() +   " [" + addr +"]";
		
		// The device id becomes the node id, and subdevice nodes later use that same id as their
		// owner id.
		return new TreeNode(Long.toString(d.getId()), displayName, d.getDescription(), ConfigurationType.EXPORTER);
	}
	
	public final List<TreeNode> fromSubdevice(List<Subdevice> subdevices) {
		// Only subdevices whose getNetflowInterface flag is true are converted; all others are
		// skipped.
		return subdevices.stream().filter(it -> it.getNetflowInterface()).map(it ->  fromSubdevice(it)).collect(Collectors.toList());
	}
	
	public final TreeNode fromSubdevice(Subdevice d) {
		return JpaUtils.removeProxiesFor(transformSubdeviceToNode(d));
	}
	
	private TreeNode transformSubdeviceToNode(Subdevice d) {
		String description = d.getDescription();
		String name = d.getName();
		// StringUtils.isEmpty treats both null and "" as empty. For example, name Gi0/1 with
		// description uplink gives "Gi0/1 [uplink]", while a missing description gives just
		// "Gi0/1".
		String displayName = StringUtils.isEmpty(description) ? name : (name + " [" + description + "]");
		// The tooltip-style description puts the owning device's name in front, for example "R1 ::
		// Gi0/1 [uplink]".
		String _desc = d.getDevice().getName() + " :: " + displayName;
		
		TreeNode dn = new TreeNode(Long.toString(d.getId()), displayName, _desc, ConfigurationType.INTERFACE);
		// The owner id is the parent device's id, which matches the id of that device's exporter
		// node.
		dn.setOwnerId(Long.toString(d.getDevice().getId()));
		return dn;
	}
	
	
	public List<TreeNode> patternFrom(List<StructurePattern> patterns) {
		return patterns.stream().map(it -> patternFrom(it)).collect(Collectors.toList());
	}
	
	public TreeNode patternFrom(StructurePattern pattern) {
		// Returns a node with no children; the patterns' sets and subnets are not read here.
		return  transformStructureToNode(pattern);
	}
	
	private TreeNode transformStructureToNode(StructurePattern pattern) {
		return new TreeNode(Long.toString(pattern.getPatternId()), pattern.getPatternName(), pattern.getPatternDescription(), ConfigurationType.PATTERN);
	}

	
	public final List<TreeNode> withSetsFrom(List<StructurePattern> patterns) {
		return patterns.stream().map(it -> withSetsFrom(it)).collect(Collectors.toList());
	}
	
	public final TreeNode withSetsFrom(StructurePattern pattern) {
		return  toNodeWithSets(pattern); 
	}
	
	
	private TreeNode toNodeWithSets(StructurePattern pattern) {
		TreeNode pn  = transformStructureToNode(pattern);
		
		// Each top-level set becomes a direct child of the pattern node; deeper sets are attached
		// by the recursion in getSetChildren.
		for ( StructureSubnetSet child : pattern.getSets()) {
			TreeNode ssn = getSetChildren(child, pattern);
			pn.getChildrens().add(ssn);
		}
		
		return pn;
	}
	
	/**
	 * Walks depth-first and stops at sets whose children collection is empty. Every nested set is
	 * given the pattern id as its owner, not the id of its parent set.
	 */
	private TreeNode getSetChildren(StructureSubnetSet subnetSet,  StructurePattern pattern) {
		final String patternId = Long.toString(pattern.getPatternId());
		TreeNode ssn = new TreeNode(Long.toString(subnetSet.getSubnetSetId()), subnetSet.getSubnetSetName(), subnetSet.getSubnetSetDescription(), ConfigurationType.SUBNET_SET);
		ssn.setOwnerId(patternId);
		
		for ( StructureSubnetSet set : subnetSet.getChildren()  ) {
			TreeNode ssnChild = getSetChildren(set, pattern);
			ssn.getChildrens().add(ssnChild);
		}
		
		return ssn;
	}
	
	
	public final List<TreeNode> withSubnetsFrom(List<StructurePattern> patterns) {
		return patterns.stream().map(it -> withSubnetsFrom(it)).collect(Collectors.toList());
	}
	
	public final TreeNode withSubnetsFrom(StructurePattern pattern) {
		return  toNodeWithSubnets(pattern); 
	}
	
	private TreeNode toNodeWithSubnets(StructurePattern pattern) {
		TreeNode pn  = transformStructureToNode(pattern);
		
		// Only the pattern's top-level subnets are visited here; nested subnets are reached
		// through getSubnetChildrens.
		for ( StructureSubnet child : pattern.getSubnets()) {
			TreeNode ssn = getSubnetChildrens(child, pattern);
			pn.getChildrens().add(ssn);
		}
		
		return pn;
	}
	
	
	private TreeNode getSubnetChildrens(StructureSubnet child,  StructurePattern pattern) {
			final String patternId = Long.toString(pattern.getPatternId());
			// The label is the address text followed by the subnet name in brackets, for example
			// an address followed by " [Office]".
			String name = child.getAddress().toString() + " [" +child.getSubnetName() +  "]";
			TreeNode sn = new TreeNode(Long.toString(child.getSubnetId()), name, child.getSubnetDescription(), ConfigurationType.SUBNET);
			// As with sets, every subnet at every depth is owned by the pattern id rather than by
			// its parent subnet.
			sn.setOwnerId(patternId);
			
			for (StructureSubnet  set : child.getChildren()) {
				TreeNode ssnChild = getSubnetChildrens(set, pattern);
				sn.getChildrens().add(ssnChild);
			}
			
			return sn;
		}
	
	
	
	public final List<TreeNode> fromUser(List<EndUser> endUsers) {
		return endUsers.stream(). map(this::fromUser).collect(Collectors.toList());
	}
	
	public final TreeNode fromUser(EndUser endUser) {
		return JpaUtils.removeProxiesFor(transformUserToNode(endUser));
	}
	
	private TreeNode transformUserToNode(EndUser endUser) {
	    // The user's domain fills the description slot of the node.
	    return new TreeNode(Long.toString(endUser.getUserId()), endUser.getUsername(), endUser.getDomain(), ConfigurationType.END_USER);
	}
	
}
