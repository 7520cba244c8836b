package rs.zendenix.icmynet.manager.event;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.event.Event;

/**
 * Stand-in for the host platform's store of events, over the Event entity.
 */
public class EventManagerImpl implements EventManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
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
