/*
 * Builds lists of tree nodes for the NetFlow settings views, one kind of list for each
 * configuration type. getTreeStructure opens its own EntityManager on every call and gives it to
 * the matching manager (structure, device or user mapping). It turns the loaded entities into
 * nodes with TreeNodeFactory and closes the manager in finally. getAllNetflowTreeStructure calls
 * it once for each of six types, so six entity managers are opened and closed one after another.
 * For the interface view, exporter node names may be replaced by a reverse-DNS name.
 */
package rs.zendenix.icmynet.flow.server.settings.services;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.rest.TreeNode;
import rs.zendenix.icmynet.flow.server.elastic.service.WhoisService;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.flow.server.tree.rest.TreeNodeFactory;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.TypeUtils;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;

/**
 * A service performing some logic and returning a tree structure.
 */
public class NetFlowTreeService {

    private static Logger logger = LogManager.getLogger(NetFlowTreeService.class);

    /**
     * Returns an empty list for any type without a branch, for example DOMAIN. On an exception it
     * returns whatever was added so far. The three structure branches and EXPORTER add everything
     * in one addAll, so they give all or nothing. INTERFACE and END_USER add one node per loop
     * pass, so a failure partway through leaves the earlier exporters or domains in the result.
     */
    public List<TreeNode> getTreeStructure(ConfigurationType type) {

        // A fresh manager per call is closed in the finally block on every path, including the
        // early return from the catch block.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        ArrayList<TreeNode> result = new ArrayList<>();

        try {
            // PATTERN, SUBNET_SET and SUBNET load the same structure and differ only in the
            // factory method that shapes it.
            if (type == ConfigurationType.PATTERN) {
                StructureManager structureManager = new StructureManagerImpl();
                structureManager.setEm(em);
                TreeNodeFactory pnf = new TreeNodeFactory();
                List<TreeNode> patterns = pnf.patternFrom(structureManager.getStructure());
                result.addAll(patterns);
            } else if (type == ConfigurationType.SUBNET_SET) {
                StructureManager structureManager = new StructureManagerImpl();
                structureManager.setEm(em);
                TreeNodeFactory pnf = new TreeNodeFactory();
                List<TreeNode> patterns = pnf.withSetsFrom(structureManager.getStructure());
                result.addAll(patterns);
            } else if (type == ConfigurationType.SUBNET) {
                StructureManager structureManager = new StructureManagerImpl();
                structureManager.setEm(em);
                TreeNodeFactory pnf = new TreeNodeFactory();
                List<TreeNode> patterns = pnf.withSubnetsFrom(structureManager.getStructure());
                result.addAll(patterns);
            } else if (type == ConfigurationType.EXPORTER) {
                DeviceManager deviceManager = new DeviceManagerImpl();
                deviceManager.setEm(em);
                List<Device> exporters = deviceManager.findDevicesByDeviceType(TypeUtils.exporterDeviceType);
                TreeNodeFactory pnf = new TreeNodeFactory();
                List<TreeNode> exporterNodes = pnf.fromDevice(exporters);
                result.addAll(exporterNodes);
            } else if (type == ConfigurationType.INTERFACE) {
                DeviceManager deviceManager = new DeviceManagerImpl();
                deviceManager.setEm(em);
                List<Device> exporters = deviceManager.findDevicesByDeviceType(TypeUtils.exporterDeviceType);
                TreeNodeFactory pnf = new TreeNodeFactory();
                // Interface nodes are built from each exporter's subdevices first, so they can be
                // attached as children of the exporter node at the end of the pass.
                for (Device device : exporters) {
                    List<TreeNode> interfacesForExporter = pnf.fromSubdevice(device.getSubdevices());
                    TreeNode exporterNode = pnf.fromDevice(device);

                    // Perform reverse DNS lookup of exporter
                    String resolvedName = "";
                    // When reverse lookup is switched off, the exporter keeps the name the factory
                    // gave it.
                    if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
                        String ip = exporterNode.getName().split("\\[")[1].split("\\]")[0].trim();
                        IPAddress exporterIp = IPAddressFactory.createAddress(ip);
                        resolvedName = ExporterInterfaceCache.get().getDevice(exporterIp).getDisplayText();

                        // The DNS service is asked only when the cache's display text is the same
                        // as the current node name, meaning the cache added nothing.
                        if (resolvedName.equals(exporterNode.getName())) {
                            WhoisService service = new WhoisService();
                            resolvedName = service.getDNS(ip);
                            // A lookup that returns the IP unchanged found no name, so the cache
                            // text is used again and the node keeps its current label.
                            if (resolvedName.equals(ip)) {
                                resolvedName = ExporterInterfaceCache.get().getDevice(exporterIp).getDisplayText();
                            }
                        }

                        exporterNode.setName(resolvedName);
                    }

                    // Children are attached after any renaming; renaming does not touch them.
                    exporterNode.getChildrens().addAll(interfacesForExporter);
                    result.add(exporterNode);
                }
            } else if (type == ConfigurationType.END_USER) {
                // get users for domain, get domains first
                UserMappingManager manager = new UserMappingManager();
                manager.setEm(em);

                // Each domain becomes a DOMAIN node whose first two constructor arguments are both
                // the domain string, with that domain's end users as its children.
                List<String> allDomains = manager.getAllDomains();
                for (String domain : allDomains) {
                    TreeNode domainNode = new TreeNode(domain, domain, "", ConfigurationType.DOMAIN);
                    List<EndUser> endUsers = manager.findAllEndUsersForDomain(domain);
                    TreeNodeFactory pnf = new TreeNodeFactory();
                    List<TreeNode> users = pnf.fromUser(endUsers);
                    domainNode.getChildrens().addAll(users);

                    result.add(domainNode);
                }

            }
        } catch (Exception e) {
            // The exception is logged and swallowed; callers cannot tell a failure from an empty
            // tree.
            logger.error("Error getting tree structure ", e);
            return result;
        } finally {
            em.close();
        }

        return result;
    }

    public Map<ConfigurationType, List<TreeNode>> getAllNetflowTreeStructure() {
        // The EnumMap iterates in ConfigurationType declaration order. All six keys are always
        // present, each mapped to a non-null list, because getTreeStructure always returns its
        // list.
        Map<ConfigurationType, List<TreeNode>> result = new EnumMap<ConfigurationType, List<TreeNode>>(ConfigurationType.class);

        List<TreeNode> patterns = getTreeStructure(ConfigurationType.PATTERN);
        result.put(ConfigurationType.PATTERN, patterns);

        List<TreeNode> sets = getTreeStructure(ConfigurationType.SUBNET_SET);
        result.put(ConfigurationType.SUBNET_SET, sets);

        List<TreeNode> subnets = getTreeStructure(ConfigurationType.SUBNET);
        result.put(ConfigurationType.SUBNET, subnets);

        List<TreeNode> exporters = getTreeStructure(ConfigurationType.EXPORTER);
        result.put(ConfigurationType.EXPORTER, exporters);
        
        List<TreeNode> interfaces = getTreeStructure(ConfigurationType.INTERFACE);
        result.put(ConfigurationType.INTERFACE, interfaces);

        List<TreeNode> users = getTreeStructure(ConfigurationType.END_USER);
        result.put(ConfigurationType.END_USER, users);

        return result;
    }
}
