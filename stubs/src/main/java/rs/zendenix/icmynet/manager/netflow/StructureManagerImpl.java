package rs.zendenix.icmynet.manager.netflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.StructurePattern;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Stand-in for the host platform's traffic structure, built from the patterns, subnets and sets
 * and kept for all callers until updateCache. A subnet's parent is the smallest other subnet that
 * holds it.
 */
public class StructureManagerImpl implements StructureManager {

	private static volatile List<StructurePattern> structure;

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public List<StructurePattern> getStructure() {
		List<StructurePattern> current = structure;
		if (current == null) {
			current = build();
			structure = current;
		}
		return current;
	}

	@Override
	public void updateCache() {
		structure = build();
		PatternCache.getInstance().clearCache();
	}

	private List<StructurePattern> build() {
		EntityManager reader = em != null && em.isOpen() ? em : EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			List<Subnet> subnets = reader.createQuery("SELECT s FROM Subnet s ORDER BY s.subnetName", Subnet.class).getResultList();
			List<SubnetSet> topSets = reader.createQuery("SELECT s FROM SubnetSet s WHERE s.parent IS NULL ORDER BY s.setName", SubnetSet.class)
					.getResultList();
			List<StructurePattern> patterns = new ArrayList<StructurePattern>();
			for (Pattern pattern : reader.createQuery("SELECT p FROM Pattern p ORDER BY p.patternName", Pattern.class).getResultList()) {
				StructurePattern node = new StructurePattern(pattern.getId(), pattern.getPatternName(), pattern.getPatternDescription());
				node.getSubnets().addAll(subnetTree(subnets));
				for (SubnetSet set : topSets) {
					node.getSets().add(setTree(set));
				}
				patterns.add(node);
			}
			return Collections.unmodifiableList(patterns);
		} finally {
			if (reader != em) {
				reader.close();
			}
		}
	}

	private static StructureSubnet node(Subnet subnet) {
		return new StructureSubnet(subnet.getId(), subnet.getSubnetName(), subnet.getSubnetDescription(), subnet.getSubnetAddress());
	}

	private static List<StructureSubnet> subnetTree(List<Subnet> subnets) {
		List<StructureSubnet> nodes = new ArrayList<StructureSubnet>();
		for (Subnet subnet : subnets) {
			nodes.add(node(subnet));
		}
		List<StructureSubnet> top = new ArrayList<StructureSubnet>();
		for (StructureSubnet child : nodes) {
			StructureSubnet parent = null;
			for (StructureSubnet candidate : nodes) {
				if (candidate != child && !candidate.getAddress().equals(child.getAddress()) && child.getAddress().fitsInto(candidate.getAddress())
						&& (parent == null || candidate.getAddress().fitsInto(parent.getAddress()))) {
					parent = candidate;
				}
			}
			(parent == null ? top : parent.getChildren()).add(child);
		}
		return top;
	}

	private static StructureSubnetSet setTree(SubnetSet set) {
		StructureSubnetSet node = new StructureSubnetSet(set.getId(), set.getSetName(), set.getSetDescription());
		for (Subnet subnet : set.getSubnets()) {
			node.getSubnets().add(node(subnet));
		}
		for (SubnetSet child : set.getChildren()) {
			node.getChildren().add(setTree(child));
		}
		return node;
	}

	private StructurePattern pattern(Long patternId) {
		for (StructurePattern pattern : getStructure()) {
			if (pattern.getPatternId().equals(patternId)) {
				return pattern;
			}
		}
		return null;
	}

	private static Optional<StructureSubnet> findSubnet(List<StructureSubnet> subnets, Long subnetId) {
		for (StructureSubnet subnet : subnets) {
			if (subnet.getSubnetId().equals(subnetId)) {
				return Optional.of(subnet);
			}
			Optional<StructureSubnet> inside = findSubnet(subnet.getChildren(), subnetId);
			if (inside.isPresent()) {
				return inside;
			}
		}
		return Optional.empty();
	}

	private static Optional<StructureSubnetSet> findSet(List<StructureSubnetSet> sets, Long setId) {
		for (StructureSubnetSet set : sets) {
			if (set.getSubnetSetId().equals(setId)) {
				return Optional.of(set);
			}
			Optional<StructureSubnetSet> inside = findSet(set.getChildren(), setId);
			if (inside.isPresent()) {
				return inside;
			}
		}
		return Optional.empty();
	}

	@Override
	public Optional<StructureSubnet> getStructureSubnetFor(Long patternId, Long subnetId) {
		StructurePattern pattern = pattern(patternId);
		return pattern == null ? Optional.<StructureSubnet> empty() : findSubnet(pattern.getSubnets(), subnetId);
	}

	@Override
	public Optional<StructureSubnetSet> getStructureSubnetSetFor(Long patternId, Long subnetSetId) {
		StructurePattern pattern = pattern(patternId);
		return pattern == null ? Optional.<StructureSubnetSet> empty() : findSet(pattern.getSets(), subnetSetId);
	}

	@Override
	public List<StructureSubnet> getSubnetDirectDescendantsFor(Long patternId, Long subnetId) {
		StructurePattern pattern = pattern(patternId);
		if (pattern == null) {
			return new ArrayList<StructureSubnet>();
		}
		return subnetId == null ? pattern.getSubnets()
				: findSubnet(pattern.getSubnets(), subnetId).map(StructureSubnet::getChildren).orElse(new ArrayList<StructureSubnet>());
	}

	@Override
	public List<StructureSubnetSet> getSetDirectDescendantsFor(Long patternId, Long subnetSetId) {
		StructurePattern pattern = pattern(patternId);
		if (pattern == null) {
			return new ArrayList<StructureSubnetSet>();
		}
		return subnetSetId == null ? pattern.getSets()
				: findSet(pattern.getSets(), subnetSetId).map(StructureSubnetSet::getChildren).orElse(new ArrayList<StructureSubnetSet>());
	}
}
