package rs.zendenix.icmynet.manager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.openjpa.util.Proxy;

/**
 * Stand-in for the host platform's JPA helper. removeProxiesFor replaces, in the object graph
 * handed in, every collection, map and date that OpenJPA wrapped in its own proxy class by a plain
 * copy, so that the objects can be sent to the browser.
 */
public final class JpaUtils {

	private JpaUtils() {
	}

	public static <T> T removeProxiesFor(T object) {
		return clean(object, new IdentityHashMap<Object, Boolean>());
	}

	@SuppressWarnings("unchecked")
	private static <T> T clean(T object, IdentityHashMap<Object, Boolean> seen) {
		if (object == null || seen.put(object, Boolean.TRUE) != null) {
			return object;
		}
		if (object instanceof Proxy) {
			object = (T) ((Proxy) object).copy(object);
		}
		if (object instanceof List) {
			List<Object> list = (List<Object>) object;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, clean(list.get(i), seen));
			}
		} else if (object instanceof Collection) {
			List<Object> items = new ArrayList<Object>((Collection<Object>) object);
			((Collection<Object>) object).clear();
			for (Object item : items) {
				((Collection<Object>) object).add(clean(item, seen));
			}
		} else if (object instanceof Map) {
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) object).entrySet()) {
				entry.setValue(clean(entry.getValue(), seen));
			}
		} else if (object.getClass().getName().startsWith("rs.zendenix.")) {
			for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
						continue;
					}
					try {
						field.setAccessible(true);
						Object value = field.get(object);
						Object cleaned = clean(value, seen);
						if (cleaned != value) {
							field.set(object, cleaned);
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return object;
	}
}
