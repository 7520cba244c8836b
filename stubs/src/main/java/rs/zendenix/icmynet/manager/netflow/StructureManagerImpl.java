package rs.zendenix.icmynet.manager.netflow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.StructurePattern;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Stand-in for the host platform's reader of the traffic patterns as trees, built from the
 * entities Pattern, Subnet and SubnetSet. Without an EntityManager set, each call uses one of its
 * own.
 */
public class StructureManagerImpl implements StructureManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public List<StructurePattern> getStructure() {
		return read(em -> em.createQuery("SELECT p FROM Pattern p ORDER BY p.id", Pattern.class).getResultList().stream()
				.map(pattern -> tree(em, pattern).pattern).collect(Collectors.toList()));
	}

	@Override
	public List<StructureSubnet> getSubnetDirectDescendantsFor(Long patternId, Long subnetId) {
		return read(em -> {
			Tree tree = tree(em, em.find(Pattern.class, patternId));
			return subnetId == null ? tree.pattern.getSubnets() : tree.subnets.get(subnetId).getChildren();
		});
	}

	@Override
	public List<StructureSubnetSet> getSetDirectDescendantsFor(Long patternId, Long setId) {
		return read(em -> {
			Tree tree = tree(em, em.find(Pattern.class, patternId));
			return setId == null ? tree.pattern.getSets() : tree.sets.get(setId).getChildren();
		});
	}

	@Override
	public Optional<StructureSubnetSet> getStructureSubnetSetFor(Long patternId, Long setId) {
		return read(em -> Optional.ofNullable(tree(em, em.find(Pattern.class, patternId)).sets.get(setId)));
	}

	private <T> T read(Function<EntityManager, T> reader) {
		if (em != null) {
			return reader.apply(em);
		}
		EntityManager own = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return reader.apply(own);
		} finally {
			own.close();
		}
	}

	/** A pattern's tree, with its subnets and sets by id. */
	private static class Tree {
		StructurePattern pattern;
		Map<Long, StructureSubnet> subnets = new HashMap<Long, StructureSubnet>();
		Map<Long, StructureSubnetSet> sets = new HashMap<Long, StructureSubnetSet>();
	}

	private static Tree tree(EntityManager em, Pattern pattern) {
		Tree tree = new Tree();
		tree.pattern = new StructurePattern(pattern);
		List<Subnet> subnets = em.createQuery("SELECT s FROM Subnet s WHERE s.pattern = :pattern ORDER BY s.id", Subnet.class)
				.setParameter("pattern", pattern).getResultList();
		for (Subnet subnet : subnets) {
			tree.subnets.put(subnet.getId(), new StructureSubnet(subnet));
		}
		for (Subnet subnet : subnets) {
			StructureSubnet node = tree.subnets.get(subnet.getId());
			(subnet.getParent() == null ? tree.pattern.getSubnets() : tree.subnets.get(subnet.getParent().getId()).getChildren()).add(node);
		}
		List<SubnetSet> sets = em.createQuery("SELECT s FROM SubnetSet s WHERE s.pattern = :pattern ORDER BY s.id", SubnetSet.class)
				.setParameter("pattern", pattern).getResultList();
		for (SubnetSet set : sets) {
			StructureSubnetSet node = new StructureSubnetSet(set);
			for (Subnet subnet : set.getSubnets()) {
				node.getSubnets().add(tree.subnets.get(subnet.getId()));
			}
			tree.sets.put(set.getId(), node);
		}
		for (SubnetSet set : sets) {
			StructureSubnetSet node = tree.sets.get(set.getId());
			(set.getParent() == null ? tree.pattern.getSets() : tree.sets.get(set.getParent().getId()).getChildren()).add(node);
		}
		return tree;
	}
}
