package rs.zendenix.icmynet.manager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.openjpa.util.Proxy;

/**
 * Stand-in for the host platform's JPA helper. removeProxiesFor returns the object graph handed in
 * with every collection, map and date that OpenJPA wrapped in its own proxy class (and every query
 * result list) replaced by a plain copy, so that the objects can be sent to the browser. Entities
 * are kept and their fields are replaced in place.
 */
public final class JpaUtils {

	private JpaUtils() {
	}

	public static <T> T removeProxiesFor(T object) {
		return clean(object, new IdentityHashMap<Object, Object>());
	}

	@SuppressWarnings("unchecked")
	private static <T> T clean(T object, IdentityHashMap<Object, Object> done) {
		if (object == null || object instanceof Enum || object.getClass().getName().startsWith("java.lang.")) {
			return object;
		}
		if (done.containsKey(object)) {
			return (T) done.get(object);
		}
		Object result;
		if (object instanceof Collection) {
			Collection<Object> copy = object instanceof Set ? new LinkedHashSet<Object>() : new ArrayList<Object>();
			done.put(object, copy);
			for (Object item : (Collection<Object>) object) {
				copy.add(clean(item, done));
			}
			result = copy;
		} else if (object instanceof Map) {
			Map<Object, Object> copy = new HashMap<Object, Object>();
			done.put(object, copy);
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) object).entrySet()) {
				copy.put(clean(entry.getKey(), done), clean(entry.getValue(), done));
			}
			result = copy;
		} else if (object instanceof Proxy) {
			result = ((Proxy) object).copy(object);
			done.put(object, result);
		} else {
			done.put(object, object);
			for (Class<?> type = object.getClass(); type != null && type.getName().startsWith("rs.zendenix."); type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
						continue;
					}
					try {
						field.setAccessible(true);
						Object value = field.get(object);
						Object cleaned = clean(value, done);
						if (cleaned != value) {
							field.set(object, cleaned);
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			result = object;
		}
		return (T) result;
	}
}
