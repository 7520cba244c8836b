package rs.zendenix.icmynet.view.commons.tree;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.view.client.ProvidesKey;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * Stand-in for the host platform's tree node whose identity across reloads comes from a key
 * provider (for example the ids of the node and all its parents).
 */
public class UniqueKeyTreeNodeInfo extends TreeNodeInfo {

	private final ProvidesKey<TreeNodeInfo> keyProvider;

	public UniqueKeyTreeNodeInfo(Object userObject, boolean leaf, ImageResource image, ProvidesKey<TreeNodeInfo> keyProvider) {
		super(userObject, leaf, image);
		this.keyProvider = keyProvider;
	}

	@Override
	public Object getKey() {
		return keyProvider.getKey(this);
	}
}
