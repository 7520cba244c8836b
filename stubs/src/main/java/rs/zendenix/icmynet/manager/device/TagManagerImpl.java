package rs.zendenix.icmynet.manager.device;

import java.util.Optional;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Tag;

/**
 * Stand-in for the host platform's store of device tags, over the Tag entity.
 */
public class TagManagerImpl {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public Optional<Tag> findTagByName(String name) {
		return em.createQuery("SELECT t FROM Tag t WHERE t.name = :name", Tag.class).setParameter("name", name)
				.setMaxResults(1).getResultList().stream().findFirst();
	}
}
