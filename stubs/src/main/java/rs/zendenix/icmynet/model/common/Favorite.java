package rs.zendenix.icmynet.model.common;

import java.io.Serializable;
import java.util.HashMap;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's favorite of a user: the favored object (on the server the stored
 * object, such as a pattern or device; in the tree the node built from it), the object above it
 * (such as the pattern of a subnet) and further properties of the view.
 */
public class Favorite implements CommonDisplayItem, Serializable {

	private static final long serialVersionUID = 1L;

	private Object object;
	private Object ancestorObject;
	private HashMap<String, Object> properties = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public <T> T getObject() {
		return (T) object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getAncestorObject() {
		return ancestorObject;
	}

	public void setAncestorObject(Object ancestorObject) {
		this.ancestorObject = ancestorObject;
	}

	public HashMap<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(HashMap<String, Object> properties) {
		this.properties = properties;
	}

	@Override
	public String getDisplayText() {
		return object instanceof CommonDisplayItem ? ((CommonDisplayItem) object).getDisplayText() : String.valueOf(object);
	}
}
