package rs.zendenix.icmynet.model.common;

import java.io.Serializable;
import java.util.HashMap;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Transient;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's favorite of a user: the favored object (on the server the stored
 * object, such as a pattern or device; in the tree the node built from it), the object above it
 * (such as the pattern of a subnet) and further properties of the view. It is stored by the
 * user, the module and each object's entity name and id (FavoritesManager fills and reads those).
 */
@Entity
public class Favorite implements CommonDisplayItem, Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private Long userId;
	private String module;
	private String objectType;
	private Long objectId;
	private String ancestorType;
	private Long ancestorId;
	private String viewInfo;

	@Transient
	private Serializable object;
	@Transient
	private Serializable ancestorObject;
	@Transient
	private HashMap<String, Serializable> properties = new HashMap<String, Serializable>();

	public Long getId() {
		return id;
	}

	/** Names what is stored: the user, the module, each object by entity name and id, and the view. */
	public void setStored(Long userId, String module, String objectType, Long objectId, String ancestorType, Long ancestorId, String viewInfo) {
		this.userId = userId;
		this.module = module;
		this.objectType = objectType;
		this.objectId = objectId;
		this.ancestorType = ancestorType;
		this.ancestorId = ancestorId;
		this.viewInfo = viewInfo;
	}

	public String getObjectType() {
		return objectType;
	}

	public Long getObjectId() {
		return objectId;
	}

	public String getAncestorType() {
		return ancestorType;
	}

	public Long getAncestorId() {
		return ancestorId;
	}

	public String getViewInfo() {
		return viewInfo;
	}

	@SuppressWarnings("unchecked")
	public <T> T getObject() {
		return (T) object;
	}

	public void setObject(Serializable object) {
		this.object = object;
	}

	public Serializable getAncestorObject() {
		return ancestorObject;
	}

	public void setAncestorObject(Serializable ancestorObject) {
		this.ancestorObject = ancestorObject;
	}

	public HashMap<String, Serializable> getProperties() {
		return properties;
	}

	public void setProperties(HashMap<String, Serializable> properties) {
		this.properties = properties;
	}

	@Override
	public String getDisplayText() {
		return object instanceof CommonDisplayItem ? ((CommonDisplayItem) object).getDisplayText() : String.valueOf(object);
	}
}
