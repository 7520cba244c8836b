package rs.zendenix.icmynet.manager.event.descriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.structure.StructurePattern;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;
import rs.zendenix.icmynet.utility.server.StreamUtil;

/**
 * Stand-in for the host platform's source descriptions of an object and of everything within it,
 * as the starts of the descriptions events carry: EXPORTER(id) with INTERFACE(id- of its
 * interfaces, INTERFACE(id-index), PATTERN(id) with SUBNET(subnet-pattern) and SET(set-pattern) of
 * all its subnets and sets, a subnet with the subnets below it, a set with the sets below it and
 * their subnets, USER(id).
 */
public class DeepSourceDescriptorGenerator {

	private final StructureManager structureManager;

	public DeepSourceDescriptorGenerator(StructureManager structureManager, EntityManager em) {
		this.structureManager = structureManager;
		structureManager.setEm(em);
	}

	/** ids: the exporter (and interface index), the pattern (and subnet or set), or the user. */
	public String[] createSourceDescriptorsFor(NetflowAlarmScopeType scope, Number... ids) {
		List<String> descriptors = new ArrayList<String>();
		Long patternId = ids[0].longValue();
		switch (scope) {
		case EXPORTER:
			descriptors.add("EXPORTER(" + ids[0] + ")");
			descriptors.add("INTERFACE(" + ids[0] + "-");
			break;
		case INTERFACE:
			descriptors.add("INTERFACE(" + ids[0] + "-" + ids[1] + ")");
			break;
		case PATTERN:
			descriptors.add("PATTERN(" + patternId + ")");
			for (StructurePattern pattern : structureManager.getStructure()) {
				if (pattern.getPatternId().equals(patternId)) {
					pattern.getSubnets().forEach(subnet -> addSubnets(descriptors, subnet, patternId));
					pattern.getSets().forEach(set -> addSets(descriptors, set, patternId));
				}
			}
			break;
		case SUBNET:
			structureManager.getStructureSubnetFor(patternId, ids[1].longValue()).ifPresent(subnet -> addSubnets(descriptors, subnet, patternId));
			break;
		case SET:
			structureManager.getStructureSubnetSetFor(patternId, ids[1].longValue()).ifPresent(set -> addSets(descriptors, set, patternId));
			break;
		default:
			descriptors.add(scope + "(" + ids[0] + ")");
		}
		return descriptors.toArray(new String[0]);
	}

	private void addSubnets(List<String> descriptors, StructureSubnet subnet, Long patternId) {
		StreamUtil.recursiveFlattening(subnet, s -> s.getChildren().stream())
				.forEach(s -> descriptors.add("SUBNET(" + s.getSubnetId() + "-" + patternId + ")"));
	}

	private void addSets(List<String> descriptors, StructureSubnetSet set, Long patternId) {
		Stream<StructureSubnetSet> sets = StreamUtil.recursiveFlattening(set, s -> s.getChildren().stream());
		sets.forEach(s -> {
			descriptors.add("SET(" + s.getSubnetSetId() + "-" + patternId + ")");
			s.getSubnets().forEach(subnet -> addSubnets(descriptors, subnet, patternId));
		});
	}
}
