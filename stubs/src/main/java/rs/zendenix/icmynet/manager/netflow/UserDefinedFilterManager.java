package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingFilter;

/**
 * Stand-in for the host platform's store of end-user mapping filters. A filter name is unique:
 * saving a second filter of that name fails with OpenJPA's EntityExistsException.
 */
public class UserDefinedFilterManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public List<UserMappingFilter> findAll() {
		return em.createQuery("SELECT f FROM UserMappingFilter f ORDER BY f.filterName", UserMappingFilter.class).getResultList();
	}

	public List<UserMappingFilter> findAllPaged(int startIndex, int pageSize) {
		return em.createQuery("SELECT f FROM UserMappingFilter f ORDER BY f.filterName", UserMappingFilter.class).setFirstResult(startIndex)
				.setMaxResults(pageSize).getResultList();
	}

	/** Stores a new filter or the changes of a stored one, in the caller's transaction. */
	public void saveFilter(UserMappingFilter filter) {
		if (filter.getId() == null) {
			em.persist(filter);
		} else {
			em.merge(filter);
		}
		em.flush();
	}

	public void removeFilter(UserMappingFilter filter) {
		UserMappingFilter stored = em.find(UserMappingFilter.class, filter.getId());
		if (stored != null) {
			em.remove(stored);
		}
	}
}
