/*
 * Builds client ExporterNode tree nodes from Device entities; the list form keeps only devices
 * whose isDeviceTypeExporter is true, and sends each kept device through the single-device form.
 */
package rs.zendenix.icmynet.flow.server.tree;

import java.util.List;
import java.util.stream.Collectors;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.model.device.Device;

public class ExporterNodeFactory {

	public final List<ExporterNode> from(List<Device> devices) {
		return devices
				.stream()
				.filter(device -> device.isDeviceTypeExporter())
				.map(this::from)
				.collect(Collectors.toList());
	}
	
	public final ExporterNode from(Device device) {
		// The single-device form applies no exporter check, and whatever JpaUtils.removeProxiesFor
		// returns is cast back to ExporterNode.
		return (ExporterNode) JpaUtils.removeProxiesFor(transformDeviceToNode(device));
	}
	
	private ExporterNode transformDeviceToNode(Device device) {
		ExporterNode exporterNode = new ExporterNode(device.getId(), device.getName(), device.getIpAddress());
		exporterNode.setExporterDescription(device.getDescription());
		return exporterNode;
	}
	
}
