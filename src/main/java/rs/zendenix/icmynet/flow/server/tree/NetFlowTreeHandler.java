/*
 * Serves the NetFlow navigation tree by turning one tree command into a response holding the nodes
 * for the subtree the client asked about: patterns with their subnets, exporters with their
 * interfaces, patterns with their subnet sets, or the user's favorites. handle opens one
 * EntityManager per command, picks a builder by the type of the command's user object, and closes
 * the manager in every case. For exporters it also compares the freshly built nodes with the copy
 * the client sent, so the client can tell whether its tree is out of date. Success is reported
 * only when no exception escapes the chosen branch.
 */
package rs.zendenix.icmynet.flow.server.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.NetFlowTreeResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllPatternsNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllSetsNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.FavoritesNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.core.FavoritesManager;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.device.TypeManager;
import rs.zendenix.icmynet.manager.device.TypeManagerImpl;
import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.common.Favorite;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.StructurePattern;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.model.typology.SubdeviceType;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.framework.server.rpc.ActiveSessions;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class NetFlowTreeHandler implements CommandHandler<NetFlowTreeCommand, NetFlowTreeResponse> {

    @Override
    public Class<NetFlowTreeCommand> getCommandClass() {
        return NetFlowTreeCommand.class;
    }

    @Override
    public NetFlowTreeResponse handle(NetFlowTreeCommand command) {
        // The response starts out failed and is only flipped to success once a branch completes,
        // so any exception caught below leaves it failed.
        NetFlowTreeResponse response = new NetFlowTreeResponse();
        response.setSuccess(false);

        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        try {
            CommonDisplayItem userObject = command.getUserObject();
            // User objects that are not titles, or titles of none of the four kinds, fall through
            // and get a successful response with no list set.
            if (userObject instanceof CommonDisplayTitle) {
                if (userObject instanceof AllPatternsNode) {
                    handlePatternTree(command, response, em);
                } else if (userObject instanceof AllExportersNode) {
                    DeviceManager deviceManager = new DeviceManagerImpl();
                    deviceManager.setEm(em);
                    TypeManager typeManager = new TypeManagerImpl();
                    typeManager.setEm(em);

                    // Each exporter device is mapped to its addresses and the date attached to
                    // each, which becomes the node's address set.
                    Map<Device, Map<IPAddress, Date>> exporterAddressMap = deviceManager.calculateAllExportersDatedIpAddressMap();
                    // The fresh list is stored before any comparison, so every exporter response
                    // carries the current tree whether or not it differs from the client's.
                    response.setList(buildExporterNodes(exporterAddressMap, typeManager.getInterfaceSubdeviceType(), command.isShallowTree()));

                    // A missing client map or a different exporter count is enough to report a
                    // change without looking at individual nodes; e.g. 5 built exporters against 4
                    // on the client returns at once with changed set.
                    if ((command.getExporterMap() == null) || (response.getList().size() != command.getExporterMap().size())) {
                        response.setChanged(true);
                        response.setSuccess(true);
                        return response;
                    }

                    for (CommonDisplayItem cdi: response.getList()) {
                        ExporterNode exporterNode = (ExporterNode) cdi;

                        // Client exporters are matched by display address, so an exporter whose
                        // display address differs from the client's counts as missing there and
                        // therefore as changed.
                        ExporterNode clientExporterNode = command.getExporterMap().get(exporterNode.getDisplayAddress());
                        if ((clientExporterNode == null) || (!exporterNode.thoroughEquals(clientExporterNode))) {
                            response.setChanged(true);
                            response.setSuccess(true);
                            return response;
                        }

                        if (!command.isShallowTree()) {
                            // Client interfaces are keyed by SNMP index; two client interfaces
                            // sharing an index collapse into one entry, so the size check below
                            // compares distinct indexes.
                            HashMap<Integer, InterfaceNode> clientInterfaces = new HashMap<>();
                            for (InterfaceNode in: clientExporterNode.getChildren()) {
                                clientInterfaces.put(in.getSnmpIndex(), in);
                            }

                            // Comparing counts first means that once the sizes agree, a lookup per
                            // server interface is enough to detect any added or removed interface.
                            if (exporterNode.getChildren().size() != clientInterfaces.size()) {
                                response.setChanged(true);
                                response.setSuccess(true);
                                return response;
                            }

                            for (InterfaceNode interfaceNode: exporterNode.getChildren()) {
                                InterfaceNode clientInterfaceNode = clientInterfaces.get(interfaceNode.getSnmpIndex());
                                // A server interface whose index is absent on the client looks up
                                // null here, and that counts as a difference.
                                if (clientInterfaceNode != null && interfaceNode.thoroughEquals(clientInterfaceNode)) {
                                    continue;
                                }

                                response.setChanged(true);
                                response.setSuccess(true);
                                return response;
                            }
                        }
                    }
                } else if (userObject instanceof AllSetsNode) {
                    handleSubnetSetTree(command, response, em);
                } else if (userObject instanceof FavoritesNode) {
                    handleFavoritesTree(command, response, em);
                }
            }

            // Reached when nothing differed or for the non-exporter trees; the changed flag is not
            // touched on this path.
            response.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            em.close();
        }

        return response;
    }

    private void handleFavoritesTree(NetFlowTreeCommand command, NetFlowTreeResponse response, EntityManager em) {
        // The user id comes from the active session registered under the command's token, and the
        // session tag selects the module whose favorites are read.
        Long id = ActiveSessions.instance().get(command.getSession().getToken()).getIdUser();
        FavoritesManager fm = new FavoritesManager();
        fm.setEm(em);
        // Loading the favorites and converting them into nodes both happen before the commit, so
        // the entities are read and reshaped inside one transaction.
        em.getTransaction().begin();
        response.setList(getFavorites(fm.getFavoritesByUserPerModule(id, command.getSession().getTag()), em));
        em.getTransaction().commit();
    }

    private void handleSubnetSetTree(NetFlowTreeCommand command, NetFlowTreeResponse response, EntityManager em) {
        StructureManager structureManager = new StructureManagerImpl();
        structureManager.setEm(em);
        // Subnet-set and pattern trees are both built from the same structure list; only the
        // builder and its flags differ.
        response.setList(buildPatternSetNodes(structureManager.getStructure(), command.isShallowTree()));
    }

    private void handlePatternTree(NetFlowTreeCommand command, NetFlowTreeResponse response, EntityManager em) {
        StructureManager structureManager = new StructureManagerImpl();
        structureManager.setEm(em);
        response.setList(buildPatternNodes(structureManager.getStructure(), command.isShallowTree(),
                command.isSkipParentNodesWithoutChildren()));
    }

    /**
     * Converts each favorite's stored entity into the matching client tree node, replacing the
     * entity in place, then strips the ancestor and properties before returning the favorites
     * themselves as display items.
     */
    private ArrayList<CommonDisplayItem> getFavorites(List<Favorite> favoritesByUserPerModule, EntityManager em) {
        DeviceManager deviceManager = new DeviceManagerImpl();
        ArrayList<CommonDisplayItem> list = new ArrayList<>();
        for (Favorite favorite : favoritesByUserPerModule) {
            if (favorite.getObject() instanceof Pattern) {
                Pattern p = (Pattern) favorite.getObject();
                PatternNode pn = new PatternNode(p.getId(), p.getPatternName());
                pn.setPatternDescription(p.getPatternDescription());
                // The VIEWINFO property holds an enum ordinal as text: "0" selects the first
                // ViewInfo constant, "1" the second. A missing property makes Integer.parseInt
                // throw NumberFormatException, which handle catches and reports as failure.
                pn.setType(ViewInfo.values()[Integer.parseInt((String) favorite.getProperties().get("VIEWINFO"))]);
                favorite.setObject(pn);
            } else if (favorite.getObject() instanceof Subnet) {
                Subnet s = (Subnet) favorite.getObject();
                SubnetNode sn = new SubnetNode(s.getId(), s.getSubnetName(), s.getSubnetAddress(), null, null, null);
                sn.setSubnetDescription(s.getSubnetDescription());
                sn.setType(ViewInfo.values()[Integer.parseInt((String) favorite.getProperties().get("VIEWINFO"))]);
                // For subnet favorites the ancestor must be the owning Pattern; its id, name and
                // description are copied so the node carries its pattern context without the
                // entity.
                sn.setPatternId(((Pattern) favorite.getAncestorObject()).getId());
                sn.setPatternName(((Pattern) favorite.getAncestorObject()).getPatternName());
                sn.setPatternDescription(((Pattern) favorite.getAncestorObject()).getPatternDescription());

                favorite.setObject(sn);
            } else if (favorite.getObject() instanceof Device) {
                Device device = (Device) favorite.getObject();
                ExporterNode en = new ExporterNode(device.getId().longValue(), device.getName(), device.getIpAddress());
                Map<IPAddress, Date> addressMap = deviceManager.calculateExporterIpAddressesMap(device);
                en.setAddresses(addressMap);
                en.setExporterDescription(device.getDescription());
                favorite.setObject(en);
            } else if (favorite.getObject() instanceof Subdevice) {
                // An interface favorite's ancestor is its Device, from which a parent exporter
                // node with addresses is built and set as the interface's owner.
                Device device = (Device) favorite.getAncestorObject();
                ExporterNode en = new ExporterNode(device.getId().longValue(), device.getName(), device.getIpAddress());
                en.setExporterDescription(device.getDescription());
                Map<IPAddress, Date> addressMap = deviceManager.calculateExporterIpAddressesMap(device);
                en.setAddresses(addressMap);

                Subdevice subdevice = (Subdevice) favorite.getObject();
                InterfaceNode in = new InterfaceNode(subdevice.getId().longValue(), subdevice.getName(), Integer.valueOf(subdevice.getIndex()));
                in.setInterfaceDescription(subdevice.getDescription());
                in.setIpAddressFromIpAddressSet(subdevice.getIpAddressStringMap());
                in.setOwner(en);

                favorite.setObject(in);
            } else if (favorite.getObject() instanceof SubnetSet) {
                SubnetSet subnetSet = (SubnetSet) favorite.getObject();
                SubnetSetNode ssn = new SubnetSetNode(subnetSet.getId(), subnetSet.getSetName(), null, null, null);
                ssn.setSubnetSetDescription(subnetSet.getSetDescription());
                ssn.setPatternId(((Pattern) favorite.getAncestorObject()).getId());
                ssn.setPatternName(((Pattern) favorite.getAncestorObject()).getPatternName());
                ssn.setPatternDescription(((Pattern) favorite.getAncestorObject()).getPatternDescription());

                favorite.setObject(ssn);
            } else if (favorite.getObject() instanceof EndUser) {
                EndUser endUser = (EndUser) favorite.getObject();
                UserNameNode unn = new UserNameNode(endUser.getUserId(), endUser.getDomain(), endUser.getUsername());

                favorite.setObject(unn);
            }
            // Clearing these runs for every favorite, including types none of the branches
            // convert, so entity references and properties never reach the response.
            favorite.setAncestorObject(null);
            favorite.setProperties(null);
            ((ArrayList) list).add(favorite);
        }
        return list;
    }

    /**
     * Builds one exporter node per device in the map, with interface children only in a deep tree,
     * and returns them sorted by ExporterNode's natural order.
     */
    private ArrayList<CommonDisplayItem> buildExporterNodes(Map<Device, Map<IPAddress, Date>> ipAddresses, SubdeviceType type, boolean shallowTree) {
        ArrayList<ExporterNode> exporterList = new ArrayList<ExporterNode>();
        for (Device device : ipAddresses.keySet()) {

            ExporterNode en = new ExporterNode(device.getId().longValue(), device.getName(), device.getIpAddress());
            en.setAddresses(ipAddresses.get(device));
            en.setExporterDescription(device.getDescription());

            if (!shallowTree) {
                //add children (interfaces)
                for (Subdevice subdevice : device.getSubdevices()) {
                    // Only subdevices of the interface type and flagged as NetFlow interfaces
                    // become children; when no interface type is known, exporters get no children
                    // at all.
                    if (type != null && subdevice.getSubdeviceType().equals(type) && subdevice.getNetflowInterface()) {
                        Integer intIndex = Integer.valueOf(subdevice.getIndex());
                        InterfaceNode in = new InterfaceNode(subdevice.getId().longValue(), subdevice.getName(), intIndex);
                        in.setInterfaceDescription(subdevice.getDescription());
                        in.setIpAddressFromIpAddressSet(subdevice.getIpAddressStringMap());
                        in.setOwner(en);
                        en.getChildren().add(in);
                    }
                }

                // Children are sorted per exporter so each exporter's interface order does not
                // depend on the order of its subdevices.
                Collections.sort(en.getChildren());
            }

            exporterList.add(en);
        }
        // The map's key order is not relied upon; sorting gives a stable order for the client and
        // for the count-and-match comparison in handle.
        Collections.sort(exporterList);

        // The sorted nodes are copied into a list of the base type because an ArrayList of
        // ExporterNode cannot be assigned to an ArrayList of CommonDisplayItem.
        ArrayList<CommonDisplayItem> cdiList = new ArrayList<>();
        for (ExporterNode en : exporterList) {
            cdiList.add(en);
        }
        return cdiList;
    }

    private ArrayList<CommonDisplayItem> buildPatternNodes(List<StructurePattern> list, boolean shallowTree,
            boolean skipParentNodesWithoutChildren) {
        ArrayList<CommonDisplayItem> cdiList = new ArrayList<>();

        for (StructurePattern pattern : list) {
            PatternNode pn = new PatternNode(pattern.getPatternId(), pattern.getPatternName());
            pn.setType(ViewInfo.PATTERN_VIEW);
            pn.setPatternDescription(pattern.getPatternDescription());
            // A shallow tree leaves every pattern with no subnet children; with
            // skipParentNodesWithoutChildren also true, each pattern is then dropped and the list
            // comes back empty.
            if (!shallowTree) {
                for (StructureSubnet child : pattern.getSubnets()) {
                    SubnetNode sn = buildSubnetNode(child, pattern.getPatternId(), pattern.getPatternName(), pattern.getPatternDescription());
                    sn.setOwner(pn);
                    pn.getSubnetChildren().add(sn);
                }
            }

            // In a deep tree this drops patterns that own no subnets, e.g. a pattern with 0
            // top-level subnets is skipped while one with 2 is kept.
            if (skipParentNodesWithoutChildren && (pn.getSubnetChildren() == null || pn.getSubnetChildren().isEmpty())) {
                continue;
            }

            cdiList.add(pn);
        }

        return cdiList;
    }

    /**
     * Recursively mirrors a subnet and all its descendants, copying the same pattern id, name and
     * description into every node so any subnet can be shown with its pattern.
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
     * Builds set-view pattern nodes; nested subnet sets are always included, while shallowTree
     * only decides whether the subnets inside each set are added.
     */
    private ArrayList<CommonDisplayItem> buildPatternSetNodes(List<StructurePattern> list, boolean shallowTree) {
        ArrayList<CommonDisplayItem> cdiList = new ArrayList<>();

        for (StructurePattern pattern : list) {
            PatternNode pn = new PatternNode(pattern.getPatternId(), pattern.getPatternName());
            pn.setType(ViewInfo.SET_VIEW);
            pn.setPatternDescription(pattern.getPatternDescription());
            for (StructureSubnetSet child : pattern.getSets()) {
                SubnetSetNode ssn = buildSubnetSetNode(child, pattern.getPatternId(), pattern.getPatternName(), pattern.getPatternDescription(), shallowTree);
                ssn.setOwner(pn);
                pn.getSubnetSetChildren().add(ssn);
            }

            // In a shallow tree patterns with no subnet sets are left out; in a deep tree every
            // pattern is kept, even one with no sets.
            if (shallowTree && shallowTree && (pn.getSubnetSetChildren() == null || pn.getSubnetSetChildren().isEmpty())) {
                continue;
            }

            cdiList.add(pn);
        }

        return cdiList;
    }

    /**
     * Recursively mirrors a subnet set and its nested sets, copying the pattern context into each;
     * subnets hang directly under the set they belong to.
     */
    private SubnetSetNode buildSubnetSetNode(StructureSubnetSet subnetSet, Long patternId, String patternName, String patternDesc, boolean shallowTree) {
        SubnetSetNode ssn = new SubnetSetNode(subnetSet.getSubnetSetId(), subnetSet.getSubnetSetName(), patternId, patternName, patternDesc);
        ssn.setSubnetSetDescription(subnetSet.getSubnetSetDescription());

        for (StructureSubnetSet set : subnetSet.getChildren()) {
            SubnetSetNode ssnChild = buildSubnetSetNode(set, patternId, patternName, patternDesc, shallowTree);
            ssnChild.setOwner(ssn);
            ssn.getSubnetSetChildren().add(ssnChild);
        }

        if (!shallowTree) {
            for (StructureSubnet subnet : subnetSet.getSubnets()) {
                SubnetNode sn = new SubnetNode(subnet.getSubnetId(), subnet.getSubnetName(), subnet.getAddress(), patternId, patternName, patternDesc);
                sn.setType(ViewInfo.SET_VIEW);
                sn.setSubnetDescription(subnet.getSubnetDescription());
                sn.setOwner(ssn);
                ssn.getSubnetChildren().add(sn);
            }

            //sort
            Collections.sort(ssn.getSubnetChildren(), new Comparator<SubnetNode>() {
                @Override
                public int compare(SubnetNode o1, SubnetNode o2) {
                    return o1.getSubnetName().compareTo(o2.getSubnetName());
                }
            });
        }

        return ssn;
    }
}
