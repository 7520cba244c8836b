package rs.zendenix.icmynet.manager.event;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.event.Event;

/**
 * Stand-in for the host platform's store of events.
 */
public interface EventManager {

	void setEm(EntityManager em);

	/** Events still active that the given condition (an alarm's name) raised. */
	List<Event> findAllActiveEventsActivatedBy(String condition);

	/** Events still active whose source description starts with the text. */
	List<Event> findAllActiveEventsDescribedBy(String sourceDescription);
}
