/*
 * Reads tags with JPA queries on the EntityManager from setEm; a lookup by name keeps only one
 * match.
 */
package rs.zendenix.icmynet.manager.device;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Tag;

/**
 * Stand-in for the host platform's store of device tags.
 */
public class TagManagerImpl {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public List<Tag> findAllTags() {
		return em.createQuery("SELECT t FROM Tag t ORDER BY t.name", Tag.class).getResultList();
	}

	public Optional<Tag> findTagById(Long id) {
		return Optional.ofNullable(em.find(Tag.class, id));
	}

	public Optional<Tag> findTagByName(String name) {
		return em.createQuery("SELECT t FROM Tag t WHERE t.name = :name", Tag.class).setParameter("name", name)
				.setMaxResults(1).getResultList().stream().findFirst();
	}

	/** The tags that devices of the type carry. */
	public List<Tag> findTagsOnNetworkByDeviceType(DeviceType type) {
		return em.createQuery("SELECT DISTINCT t FROM Device d JOIN d.tags t JOIN d.deviceTypes dt WHERE dt = :type", Tag.class)
				.setParameter("type", type).getResultList();
	}
}
