package rs.zendenix.icmynet.manager.netflow;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * Stand-in host's helper for the managers' table queries: "contains" filters on text properties
 * (any case, as parameters) and an order by one of a fixed set of properties.
 */
final class Queries {

	private Queries() {
	}

	private static String where(String alias, String[][] filters) {
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < filters.length; i++) {
			if (filters[i][1] != null && !filters[i][1].isEmpty()) {
				where.append(where.length() == 0 ? " WHERE " : " AND ").append("LOWER(").append(alias).append('.').append(filters[i][0])
						.append(") LIKE :f").append(i);
			}
		}
		return where.toString();
	}

	private static <T> TypedQuery<T> bind(TypedQuery<T> query, String[][] filters) {
		for (int i = 0; i < filters.length; i++) {
			if (filters[i][1] != null && !filters[i][1].isEmpty()) {
				query.setParameter("f" + i, "%" + filters[i][1].toLowerCase() + "%");
			}
		}
		return query;
	}

	/** " ORDER BY alias.property ASC|DESC", the property being one of those allowed (else the first). */
	static String orderBy(String alias, String property, String direction, String... allowed) {
		String column = allowed[0];
		for (String candidate : allowed) {
			if (candidate.equals(property)) {
				column = candidate;
			}
		}
		return " ORDER BY " + alias + "." + column + ("DESCENDING".equals(direction) ? " DESC" : " ASC");
	}

	static <T> TypedQuery<T> filtered(EntityManager em, Class<T> type, String alias, String[][] filters, String orderBy) {
		return bind(em.createQuery("SELECT " + alias + " FROM " + type.getSimpleName() + " " + alias + where(alias, filters) + orderBy, type),
				filters);
	}

	static Long count(EntityManager em, Class<?> type, String alias, String[][] filters) {
		return bind(em.createQuery("SELECT COUNT(" + alias + ") FROM " + type.getSimpleName() + " " + alias + where(alias, filters), Long.class),
				filters).getSingleResult();
	}
}
