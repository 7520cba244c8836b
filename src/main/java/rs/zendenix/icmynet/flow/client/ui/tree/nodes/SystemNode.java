/*
 * A serializable tree node that pairs a display name with a ViewInfo type and a TabInfo;
 * getDisplayText shows the name, and the node gives no icon URI.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import java.io.Serializable;

import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;

public class SystemNode implements CommonDisplayItem, Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private ViewInfo type;
	private TabInfo tabInfo;
	
	public SystemNode() {}
	
	public SystemNode(String name, ViewInfo type, TabInfo tabInfo) {
		this.name = name;
		this.type = type;
		this.tabInfo = tabInfo;
	}

	@Override
	public String getDisplayText() {
		return name;
	}

	public String getDisplayIconSafeUri() {
		return null;
	}
	
	/**
	 * The type has no setter, so only the three-argument constructor sets it, and it stays null
	 * after default construction.
	 */
	public ViewInfo getType() {
		return type;
	}

	public TabInfo getTabInfo() {
		return tabInfo;
	}

	public void setTabInfo(TabInfo tabInfo) {
		this.tabInfo = tabInfo;
	}

}
