package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.Pattern;

/**
 * Stand-in for the host platform's store of traffic patterns, over the Pattern entity.
 */
public class PatternManagerImpl implements PatternManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public List<Pattern> getAllPatterns() {
		return em.createQuery("SELECT p FROM Pattern p ORDER BY p.id", Pattern.class).getResultList();
	}

	@Override
	public List<Pattern> getPatternsWithoutPaging(String nameFilter, String orderBy, String direction) {
		return Queries.filtered(em, Pattern.class, "p", new String[][] { { "patternName", nameFilter } },
				Queries.orderBy("p", orderBy, direction, "patternName")).getResultList();
	}

	public long getTotalPatternSize() {
		return em.createQuery("SELECT COUNT(p) FROM Pattern p", Long.class).getSingleResult();
	}

	/** The platform's own pattern of all traffic, or null when it is missing. */
	public Pattern getAllTrafficPattern() {
		List<Pattern> found = em.createQuery("SELECT p FROM Pattern p WHERE p.system = true AND p.patternName = :name", Pattern.class)
				.setParameter("name", "All Traffic").getResultList();
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public void persistPattern(Pattern pattern) {
		if (pattern.getId() == null) {
			em.persist(pattern);
		} else {
			em.merge(pattern);
		}
	}

	@Override
	public void deletePattern(Long id) {
		Pattern pattern = em.find(Pattern.class, id);
		em.createQuery("DELETE FROM PatternCounterConfiguration c WHERE c.pattern = :pattern").setParameter("pattern", pattern).executeUpdate();
		em.remove(pattern);
	}

	@Override
	public Pattern findPattern(Long id) {
		return id == null ? null : em.find(Pattern.class, id);
	}
}
