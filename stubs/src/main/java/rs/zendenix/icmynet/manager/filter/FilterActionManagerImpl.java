package rs.zendenix.icmynet.manager.filter;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;

/**
 * Stand-in for the host platform's store of services' filter rules, over FilterActionSet.
 */
public class FilterActionManagerImpl implements FilterActionManager {

	private final EntityManager em;

	public FilterActionManagerImpl(EntityManager em) {
		this.em = em;
	}

	@Override
	public FilterActionSet findByServiceName(String serviceName) {
		List<FilterActionSet> sets = em.createQuery("SELECT s FROM FilterActionSet s WHERE s.serviceName = :name", FilterActionSet.class)
				.setParameter("name", serviceName).getResultList();
		return sets.isEmpty() ? new FilterActionSet(serviceName) : sets.get(0);
	}
}
