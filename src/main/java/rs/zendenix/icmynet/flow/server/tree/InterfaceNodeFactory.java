/*
 * Builds InterfaceNode tree nodes from Subdevice entities, and the list form keeps only NetFlow
 * interfaces. Each node gets an owner ExporterNode, built from the subdevice's device through
 * ExporterNodeFactory.
 */
package rs.zendenix.icmynet.flow.server.tree;

import java.util.List;
import java.util.stream.Collectors;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.model.device.Subdevice;

public class InterfaceNodeFactory {

	public final List<InterfaceNode> from(List<Subdevice> subdevices) {
		return subdevices
				.stream()
				.filter(subdevice -> subdevice.getNetflowInterface())
				.map(subdevice -> from(subdevice))
				.collect(Collectors.toList());
	}
	
	public final  InterfaceNode from(Subdevice subdevice) {
		// Find owner for child
		ExporterNodeFactory exporterNodeFactory = new ExporterNodeFactory();
		// The owner is built on every call without the exporter-type filter, so it is set even for
		// a device not marked as an exporter.
		ExporterNode subdevicesOwner = exporterNodeFactory.from(subdevice.getDevice());
		return (InterfaceNode) JpaUtils.removeProxiesFor(transformDeviceToNode(subdevice, subdevicesOwner));
	}
	
	
	private InterfaceNode transformDeviceToNode(Subdevice subdevice, ExporterNode subdeviceOwner) {
		// The index arrives as text; a non-numeric value throws NumberFormatException out of from,
		// since nothing here catches it.
		Integer intIndex = Integer.valueOf(subdevice.getIndex());
		InterfaceNode in = new  InterfaceNode(Long.valueOf(subdevice.getId().longValue()), subdevice.getName(), intIndex);
		in.setInterfaceDescription(subdevice.getDescription());
		in.setIpAddressFromIpAddressSet(subdevice.getIpAddressStringMap());
		in.setOwner(subdeviceOwner);
		return in;
	}
	
}
