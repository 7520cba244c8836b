package rs.zendenix.icmynet.manager.event;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.login.module.ModuleIdentificator;

/**
 * Stand-in for the host platform's store of events, over the Event entity.
 */
public class EventManagerImpl implements EventManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	/**
	 * Deletes at most max events of the module whose source description is LIKE the pattern, in
	 * the caller's transaction; answers how many.
	 */
	public int deleteEvents(String sourceDescriptionLike, ModuleIdentificator module, int max) {
		List<Long> ids = em.createQuery("SELECT e.id FROM Event e WHERE e.module = :module AND e.sourceDescription LIKE :like", Long.class)
				.setParameter("module", module.getTag()).setParameter("like", sourceDescriptionLike).setMaxResults(max).getResultList();
		return ids.isEmpty() ? 0 : em.createQuery("DELETE FROM Event e WHERE e.id IN :ids").setParameter("ids", ids).executeUpdate();
	}

	@Override
	public List<Event> findAllActiveEventsActivatedBy(String condition) {
		return em.createQuery("SELECT e FROM Event e WHERE e.activatorCondition = :condition AND e.endTime IS NULL", Event.class)
				.setParameter("condition", condition).getResultList();
	}

	@Override
	public List<Event> findAllActiveEventsDescribedBy(String sourceDescription) {
		return em.createQuery("SELECT e FROM Event e WHERE e.sourceDescription LIKE :description AND e.endTime IS NULL", Event.class)
				.setParameter("description", sourceDescription + "%").getResultList();
	}
}
