package rs.zendenix.icmynet.manager.core;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.common.Favorite;

/**
 * Stand-in for the host platform's store of favorites (entity Favorite). A favored object is any
 * entity, kept by its entity name and id (from its getId() or getUserId()); the "VIEWINFO"
 * property is kept with it. Read favorites carry their objects as stored now.
 */
public class FavoritesManager {

	private static final String VIEW_INFO = "VIEWINFO";

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	/** Stores the favorite of the user in the module, in the caller's transaction. */
	public void insert(Favorite favorite, String module, Long userId) {
		Object ancestor = favorite.getAncestorObject();
		favorite.setStored(userId, module, favorite.getObject().getClass().getSimpleName(), id(favorite.getObject()),
				ancestor == null ? null : ancestor.getClass().getSimpleName(), ancestor == null ? null : id(ancestor),
				favorite.getProperties() == null ? null : (String) favorite.getProperties().get(VIEW_INFO));
		em.persist(favorite);
	}

	public void delete(Favorite favorite) {
		Favorite stored = em.find(Favorite.class, favorite.getId());
		if (stored != null) {
			em.remove(stored);
		}
	}

	/** The user's favorites in the module, oldest first, whose objects still exist. */
	public List<Favorite> getFavoritesByUserPerModule(Long userId, String module) {
		List<Favorite> favorites = em.createQuery("SELECT f FROM Favorite f WHERE f.userId = :user AND f.module = :module ORDER BY f.id",
				Favorite.class).setParameter("user", userId).setParameter("module", module).getResultList();
		favorites.removeIf(favorite -> {
			favorite.setObject(find(favorite.getObjectType(), favorite.getObjectId()));
			favorite.setAncestorObject(find(favorite.getAncestorType(), favorite.getAncestorId()));
			favorite.setProperties(new HashMap<String, Serializable>());
			if (favorite.getViewInfo() != null) {
				favorite.getProperties().put(VIEW_INFO, favorite.getViewInfo());
			}
			return favorite.getObject() == null;
		});
		return favorites;
	}

	/** Deletes every favorite of the object; answers how many. */
	public int deleteByFavoriteObject(Object object) {
		return em.createQuery("DELETE FROM Favorite f WHERE f.objectType = :type AND f.objectId = :id")
				.setParameter("type", object.getClass().getSimpleName()).setParameter("id", id(object)).executeUpdate();
	}

	/** Deletes every favorite of an object below the object (such as an exporter's interfaces); answers how many. */
	public int deleteByAncestorFavoriteObject(Object object) {
		return em.createQuery("DELETE FROM Favorite f WHERE f.ancestorType = :type AND f.ancestorId = :id")
				.setParameter("type", object.getClass().getSimpleName()).setParameter("id", id(object)).executeUpdate();
	}

	private Serializable find(String type, Long id) {
		if (type == null || id == null) {
			return null;
		}
		Class<?> entity = em.getMetamodel().getEntities().stream().filter(e -> e.getName().equals(type)).findFirst().get().getJavaType();
		return (Serializable) em.find(entity, id);
	}

	private static Long id(Object entity) {
		for (String getter : new String[] { "getId", "getUserId" }) {
			try {
				Method method = entity.getClass().getMethod(getter);
				return ((Number) method.invoke(entity)).longValue();
			} catch (NoSuchMethodException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("No id on " + entity);
	}
}
