/*
 * Builds the NetFlow settings tree for the client: when the command's user object is a title node,
 * it loads patterns, subnets, exporters or subnet sets through manager classes and turns them into
 * tree nodes set as the response list. Each request opens one EntityManager, hands it to every
 * manager created for that request, and closes it in the finally block. For exporter requests it
 * also compares the freshly built exporter and interface nodes with the client's copy carried in
 * the command, and flags the response as changed when they differ. Recursive builders mirror the
 * stored subnet and set hierarchies into node trees linked to their owners.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeSettingsCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeSettingsResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.TypeUtils;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.device.TagManagerImpl;
import rs.zendenix.icmynet.manager.device.TypeManager;
import rs.zendenix.icmynet.manager.device.TypeManagerImpl;
import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.model.netflow.structure.StructurePattern;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.typology.SubdeviceType;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * Holds no instance state, so every handle call works only with the managers and EntityManager it
 * creates itself.
 */
public class NetFlowTreeSettingsHandler implements CommandHandler<NetFlowTreeSettingsCommand, NetFlowTreeSettingsResponse> {
	
	private static Logger logger = LogManager.getLogger(NetFlowTreeSettingsHandler.class);
	
	/**
	 * Returns the command type this handler accepts.
	 */
	public Class<NetFlowTreeSettingsCommand> getCommandClass() {
		return NetFlowTreeSettingsCommand.class;
	}
	
	/**
	 * Picks one branch by the display text of the title node. Each branch fills the response list;
	 * the exporter branches also fill the changed flag.
	 */
	@Override
	public NetFlowTreeSettingsResponse handle(NetFlowTreeSettingsCommand command) {
		NetFlowTreeSettingsResponse response = new NetFlowTreeSettingsResponse();
		// Success starts false, so an exception caught below leaves the response marked as failed
		// unless a later step has already set it true.
		response.setSuccess(false);
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		String title;
		try {
			// Any other user object, or a title that matches none of the four strings, skips every
			// branch and still returns success with no list set here.
			if (command.getUserObject() instanceof CommonDisplayTitle) {
				title = ((CommonDisplayTitle) command.getUserObject()).getDisplayText();
				if (title.equals("All Patterns")) {
					StructureManager structureManager = new StructureManagerImpl();
					structureManager.setEm(em);
					response.setList(buildPatternNodes(structureManager.getStructure(), command.isShallowTree()));
				} else if (title.equals("All Subnets")) {
					StructureManager structureManager = new StructureManagerImpl();
					structureManager.setEm(em);
					//first, remove duplicates on the same level of hierarchy
					Comparator<StructureSubnet> comparator = new Comparator<StructureSubnet>() {

						@Override
						public int compare(StructureSubnet o1, StructureSubnet o2) {
							return o1.getAddress().compareTo(o2.getAddress());
						}
					};
					// The comparator makes two subnets with the same address equal, so the set
					// keeps only the first one added across all patterns and iterates in address
					// order.
					SortedSet<StructureSubnet> subnets = new TreeSet<StructureSubnet>(comparator);
					for (StructurePattern pattern : structureManager.getStructure()) {
						subnets.addAll(pattern.getSubnets());
					}
					//second, remove duplicates deeper in hierarchy
					List<StructureSubnet> subnetsForRemoval = new ArrayList<>();
 					// A top-level subnet is dropped when its id turns up anywhere below any
 					// top-level subnet, so it appears only in its nested position. The check costs
 					// one recursive search per pair of top-level subnets.
 					for (StructureSubnet subnetCheck : subnets) {
						for (StructureSubnet subnet : subnets) {
							if (removeSubnetDuplicates(subnet.getChildren(), subnetCheck.getSubnetId())) {
								subnetsForRemoval.add(subnetCheck);
								break;
							}
						}
					}
					// Matches are collected first and removed afterwards, because removing from
					// the TreeSet while iterating it would throw ConcurrentModificationException.
					subnets.removeAll(subnetsForRemoval);
					
				    ArrayList<CommonDisplayItem> cdiList = new ArrayList<CommonDisplayItem>();
					for (StructureSubnet subnet : subnets) {
						// Pattern id, name and description are null because the merged list no
						// longer belongs to a single pattern.
						cdiList.add(buildSubnetNode(subnet, null, null, null));
					}
					response.setList(cdiList);
				} else if (title.equals("All Exporters")) {
					DeviceManager deviceManager = new DeviceManagerImpl();
					deviceManager.setEm(em);
					TypeManager typeManager = new TypeManagerImpl();
					typeManager.setEm(em);
					TagManagerImpl tagManager = new TagManagerImpl();
					tagManager.setEm(em);
					// With tags, exporters are grouped under one TagNode per tag, in the tags'
					// natural order. One untagged group is added last. Each call to
					// prepareResponseForExporters attaches its nodes to the group rather than to
					// the response list.
					if (command.isShouldFetchTags()) {
						List<Tag> tags = tagManager.findTagsOnNetworkByDeviceType(TypeUtils.exporterDeviceType);
						Collections.sort(tags);
						ArrayList<CommonDisplayItem> tagNodes = new ArrayList<>();
						for (Tag tag : tags) {
							List<Device> exporters = deviceManager.findExportersOnNetworkByTag(tag);
							TagNode tagNode = new TagNode(tag.getId(), tag.getName());
							prepareResponseForExporters(exporters, deviceManager, typeManager, command, response, tagNode);
							tagNodes.add(tagNode);
						}
						List<Device> untaggedExporters = deviceManager.findExportersOnNetworkWithoutTag();
						UntaggedNode untaggedNode = new UntaggedNode();						
						prepareResponseForExporters(untaggedExporters, deviceManager, typeManager, command, response, untaggedNode);					
						tagNodes.add(untaggedNode);
						response.setList(tagNodes);
					} else {
						// Without tags, the exporter nodes become the response list directly,
						// because the display item passed is null.
						List<Device> exporters = deviceManager.findDevicesByDeviceType(TypeUtils.exporterDeviceType);
						prepareResponseForExporters(exporters, deviceManager, typeManager, command, response, null);
					}
				} else if (title.equals("All Sets")) {
					// The shallow variant reads the top-level sets from the set manager and builds
					// their full child hierarchy with no pattern data. The deep variant groups the
					// sets under the patterns that own them.
					if (command.isShallowTree()) {
						SubnetSetManager subnetSetManager = new SubnetSetManagerImpl();
						subnetSetManager.setEm(em);
						ArrayList<CommonDisplayItem> cdiList = new ArrayList<CommonDisplayItem>();
						List<SubnetSetNode> subnetSetNodes = buildTopSubnetSetNodes(subnetSetManager.getAllTopSets());
						for (SubnetSetNode sn : subnetSetNodes) {
							cdiList.add(sn);
						}
						response.setList(cdiList);
					} else {
						StructureManager structureManager = new StructureManagerImpl();
						structureManager.setEm(em);
						response.setList(buildPatternSetNodes(structureManager.getStructure()));
					}
				}			
			}
			response.setSuccess(true);
		} catch (Exception e) {
			// The exception is only logged; the response is still returned to the caller.
			logger.error("", e);
		} finally {
			// Runs on every path, so the EntityManager opened above is always closed.
			em.close();
		}
		return response;
	}
	
	/**
	 * Depth-first search through the list and all descendants that returns true on the first
	 * subnet whose id compares equal with ==. An empty list returns false at once.
	 */
	private boolean removeSubnetDuplicates(List<StructureSubnet> subnets, Long idSubnetForRemoval) {
		for (StructureSubnet subnet : subnets) {
			if (subnet.getSubnetId() == idSubnetForRemoval) {
				return true;
			}
			if (removeSubnetDuplicates(subnet.getChildren(), idSubnetForRemoval)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds exporter nodes for one group, or for the whole list, and then decides whether the
	 * client must reload. The decision compares against the exporter map sent in the command,
	 * keyed by display address.
	 */
	private void prepareResponseForExporters(
			List<Device> exporters, 
			DeviceManager deviceManager, 
			TypeManager typeManager, 
			NetFlowTreeSettingsCommand command, 
			NetFlowTreeSettingsResponse response,
			CommonDisplayItem displayItem) {
		// Each exporter is mapped to its address map from the device manager, which
		// buildExporterNodes then copies onto the node.
		Map<Device, Map<IPAddress, Date>> addressMap = new HashMap<Device, Map<IPAddress, Date>>(exporters.size());
		for (Device exporter : exporters) {
			addressMap.put(exporter, deviceManager.calculateExporterIpAddressesMap(exporter));
		}
		ArrayList<CommonDisplayItem> listOfDeviceNodes = buildExporterNodes(
				addressMap, 
				typeManager.getInterfaceSubdeviceType(),
				command.isShallowTree());
		// When a group node is given, the exporters become its children and the response list is
		// left as it was. Otherwise they become the response list.
		if (displayItem != null) {
			if (displayItem instanceof TagNode) {
				((TagNode) displayItem).getChildren().addAll(listOfDeviceNodes);
			}
			if (displayItem instanceof UntaggedNode) {
				((UntaggedNode) displayItem).getChildren().addAll(listOfDeviceNodes);
			}
		} else {
			response.setList(listOfDeviceNodes);
		}
		//THE FOLLOWING CHECKS WHETHER THE EXPORTER LIST ON THE CLIENT IS THE SAME AS THE ONE ON THE SERVER
		if (command.getExporterMap() != null && response.getList().size() == command.getExporterMap().size()) {
			//THERE IS A CHANCE THAT THE CONTENTS OF THE EXPORTER LIST HAVE CHANGED
			for (CommonDisplayItem cdi : response.getList()) {
				// The cast expects every item in the response list to be an ExporterNode.
				ExporterNode exporterNode = (ExporterNode) cdi;
				// The client copy is found by display address, not by id, so an exporter whose
				// address changed counts as missing.
				ExporterNode clientExporterNode = command.getExporterMap().get(exporterNode.getDisplayAddress());
				// A missing client entry, or any difference found by thoroughEquals, marks the
				// tree as changed. The loop goes on, so the interfaces are still compared.
				if (clientExporterNode == null || !exporterNode.thoroughEquals(clientExporterNode)) {
					//THE LISTS CHANGED
					response.setChanged(true);
					response.setSuccess(true);
				}
				//CHECK FOR CHANGES IN THE INTERFACES OF EVERY EXPORTER
				if (!command.isShallowTree() && clientExporterNode != null) {
					// Client interfaces are indexed by SNMP index so that server interfaces can be
					// matched regardless of their order.
					HashMap<Integer, InterfaceNode> clientInterfaces = new HashMap<Integer, InterfaceNode>();
					for (InterfaceNode in : clientExporterNode.getChildren()) {
						clientInterfaces.put(in.getSnmpIndex(), in);
					}
					// A different interface count marks a change without comparing the items. For
					// example, 5 interfaces on the server against 4 on the client goes straight to
					// the else branch.
					if (exporterNode.getChildren().size() == clientInterfaces.size()) {
						for (InterfaceNode interfaceNode : exporterNode.getChildren()) {
							InterfaceNode clientInterfaceNode = clientInterfaces.get(interfaceNode.getSnmpIndex());
							if (!interfaceNode.thoroughEquals(clientInterfaceNode)) {
								//THE INTERFACE LISTS CHANGED
								response.setChanged(true);
								response.setSuccess(true);
							}
						}
					} else {
						response.setChanged(true);
						response.setSuccess(true);
					}
				}
			}
		} else {
			//THE LIST CERTAINLY CHANGED - NO CLIENT LIST OR THE SIZES ARE NOT EQUAL
			response.setChanged(true);
		}
	}
	
	/**
	 * Converts each device and its address map into an ExporterNode. In deep mode it adds the
	 * NetFlow-enabled interfaces as sorted children. It returns the exporters sorted by the node's
	 * natural ordering.
	 */
	private ArrayList<CommonDisplayItem> buildExporterNodes(
			Map<Device, Map<IPAddress, Date>> map, 
			SubdeviceType type,
			boolean shallowTree) {
		ArrayList<ExporterNode> exporterList = new ArrayList<>();
		// The map is a HashMap with no iteration order, so the sort after the loop is what keeps
		// the returned order stable between calls.
		for (Device device : map.keySet()) {
			ExporterNode en = new ExporterNode(Long.valueOf(device.getId().longValue()), device.getName(), device.getIpAddress());
			en.setAddresses(map.get(device));
			en.setExporterDescription(device.getDescription());
			if (!shallowTree) {
				for (Subdevice subdevice : device.getSubdevices()) {
					// Only subdevices of the interface type whose NetFlow flag is exactly TRUE
					// become interface nodes. A null flag fails Boolean.TRUE.equals, and a null
					// type leaves every exporter without children.
					if (type != null && subdevice.getSubdeviceType().equals(type)
							&& Boolean.TRUE.equals(subdevice.getNetflowInterface())) {
						Integer intIndex = Integer.valueOf(subdevice.getIndex());
						InterfaceNode in = new InterfaceNode(Long.valueOf(subdevice.getId().longValue()), subdevice.getName(), intIndex);
						in.setInterfaceDescription(subdevice.getDescription());
						in.setIpAddressFromIpAddressSet(subdevice.getIpAddressStringMap());
						in.setOwner(en);
						en.getChildren().add(in);
					}
				}
				// Sorts the interfaces, which makes their order independent of the order the
				// subdevices came back in.
				Collections.sort(en.getChildren());
			}
			exporterList.add(en);
		}
		Collections.sort(exporterList);
		ArrayList<CommonDisplayItem> cdiList = new ArrayList<CommonDisplayItem>();
		for (ExporterNode en : exporterList) {
			cdiList.add(en);
		}
		return cdiList;
	}
	
	/**
	 * Builds one PatternNode per pattern for the pattern view. In deep mode each node gets its
	 * full subnet tree.
	 */
	private ArrayList<CommonDisplayItem> buildPatternNodes(List<StructurePattern> list, boolean shallowTree) {
		ArrayList<CommonDisplayItem> cdiList = new ArrayList<CommonDisplayItem>();
		for (StructurePattern pattern : list) {
			PatternNode pn = new PatternNode(pattern.getPatternId(), pattern.getPatternName());
			pn.setType(ViewInfo.PATTERN_VIEW);
			pn.setPatternDescription(pattern.getPatternDescription());
			if (!shallowTree) {
				for (StructureSubnet child : pattern.getSubnets()) {
					SubnetNode sn = buildSubnetNode(child, pattern.getPatternId(), pattern.getPatternName(), pattern.getPatternDescription());
					sn.setOwner(pn);
					pn.getSubnetChildren().add(sn);
				}
				// In deep mode a pattern with no subnets is left out. In shallow mode every
				// pattern is kept, without children.
				if (pn.getSubnetChildren() != null && !pn.getSubnetChildren().isEmpty()) {
					cdiList.add(pn);
				}
			} else {
				cdiList.add(pn);
			}
		}
		return cdiList;
	}
	
	/**
	 * Recursively copies a subnet and all its descendants into SubnetNodes. The pattern data is
	 * passed down unchanged, so every node in the tree reports the same pattern, and each child is
	 * linked to its parent as owner.
	 */
	private SubnetNode buildSubnetNode(StructureSubnet subnet, Long patternId, String patternName, String patternDesc) {
		SubnetNode sn = new SubnetNode(subnet.getSubnetId(), subnet.getSubnetName(), subnet.getAddress(), patternId, patternName, patternDesc);
		sn.setType(ViewInfo.PATTERN_VIEW);
		sn.setSubnetDescription(subnet.getSubnetDescription());
		for (StructureSubnet child : subnet.getChildren()) {
			SubnetNode snChild = buildSubnetNode(child, patternId, patternName, patternDesc);
			snChild.setOwner(sn);
			sn.getChildren().add(snChild);
		}
		return sn;
	}
	
	/**
	 * Builds set-view pattern nodes, each holding its full set hierarchy. A pattern with no sets
	 * is left out.
	 */
	private ArrayList<CommonDisplayItem> buildPatternSetNodes(List<StructurePattern> list) {
		ArrayList<CommonDisplayItem> cdiList = new ArrayList<CommonDisplayItem>();
		for (StructurePattern pattern : list) {
			PatternNode pn = new PatternNode(pattern.getPatternId(), pattern.getPatternName());
			pn.setType(ViewInfo.SET_VIEW);
			pn.setPatternDescription(pattern.getPatternDescription());
			for (StructureSubnetSet child : pattern.getSets()) {
				SubnetSetNode ssn = buildSubnetSetNode(child, pattern.getPatternId(), pattern.getPatternName(), pattern.getPatternDescription());
				ssn.setOwner(pn);
				pn.getSubnetSetChildren().add(ssn);
			}
			if (pn.getSubnetSetChildren() != null && !pn.getSubnetSetChildren().isEmpty()) {
				cdiList.add(pn);
			}
		}
		return cdiList;
	}
	
	/**
	 * Recursively copies a set and its descendants into SubnetSetNodes that carry the pattern
	 * data, with each child's owner set to its parent.
	 */
	private SubnetSetNode buildSubnetSetNode(StructureSubnetSet subnetSet, Long patternId, String patternName, String patternDesc) {
		SubnetSetNode ssn = new SubnetSetNode(subnetSet.getSubnetSetId(), subnetSet.getSubnetSetName(), patternId, patternName, patternDesc);
		ssn.setSubnetSetDescription(subnetSet.getSubnetSetDescription());
		for (StructureSubnetSet set : subnetSet.getChildren()) {
			SubnetSetNode ssnChild = buildSubnetSetNode(set, patternId, patternName, patternDesc);
			ssnChild.setOwner(ssn);
			ssn.getSubnetSetChildren().add(ssnChild);
		}
		return ssn;
	}
	
	/**
	 * Recursively converts sets and their children into SubnetSetNodes with null pattern data.
	 * Unlike the other builders, it sets no owner links.
	 */
	private ArrayList<SubnetSetNode> buildTopSubnetSetNodes(List<SubnetSet> list) {
		ArrayList<SubnetSetNode> cdiList = new ArrayList<SubnetSetNode>();
		for (SubnetSet subnetSet : list) {
			SubnetSetNode sn = new SubnetSetNode(subnetSet.getId(), subnetSet.getSetName(), null, null, null);
			sn.setSubnetSetDescription(subnetSet.getSetDescription());
			sn.setSubnetSetChildren(buildTopSubnetSetNodes(subnetSet.getChildren()));
			cdiList.add(sn);
		}
		return cdiList;
	}
		
}
