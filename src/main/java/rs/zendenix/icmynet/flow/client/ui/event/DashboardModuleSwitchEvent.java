/*
 * Mutable GWT event that describes a dashboard-module target and is dispatched to each Handler
 * through onSwitch. It has no explicit constructor, so a sender creates it empty and fills it
 * through setters before firing. Unset fields keep Java defaults: the long ids read as 0, and the
 * boxed or object fields read as null.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.model.netflow.params.Content;

public class DashboardModuleSwitchEvent extends GwtEvent<DashboardModuleSwitchEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onSwitch(DashboardModuleSwitchEvent event);
	}
	public static final GwtEvent.Type<DashboardModuleSwitchEvent.Handler> TYPE = new GwtEvent.Type<DashboardModuleSwitchEvent.Handler>();
	/**
	 * A primitive long, so "not set" is indistinguishable from id 0.
	 */
	private long allTrafficPatternId;
	/**
	 * Boxed, unlike the other ids, so a missing exporter reads as null rather than 0.
	 */
	private Long exporterId;
	/**
	 * Also boxed, so an absent interface index is null.
	 */
	private Integer intefaceIndex;
	private long endUserId;
	private long subnetSetId;
	private Content contentType;
	private DashboardScopeType scopeType;
	/**
	 * String key of a table row, passed through unchanged to handlers.
	 */
	private String tableRowKey;
	
	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}
	@Override
	protected void dispatch(Handler handler) {
		handler.onSwitch(this);
	}

	public DashboardScopeType getScopeType() {
		return scopeType;
	}
	public void setScopeType(DashboardScopeType scopeType) {
		this.scopeType = scopeType;
	}
	public Content getContentType() {
		return contentType;
	}
	public void setContentType(Content contentType) {
		this.contentType = contentType;
	}
	public long getAllTrafficPatternId() {
		return allTrafficPatternId;
	}
	public void setAllTrafficPatternId(long allTrafficPatternId) {
		this.allTrafficPatternId = allTrafficPatternId;
	}
	public Long getExporterId() {
		return exporterId;
	}
	public void setExporterId(Long exporterId) {
		this.exporterId = exporterId;
	}
	public Integer getIntefaceIndex() {
		return intefaceIndex;
	}
	public void setIntefaceIndex(Integer intefaceIndex) {
		this.intefaceIndex = intefaceIndex;
	}
	public long getEndUserId() {
		return endUserId;
	}
	public void setEndUserId(long endUserId) {
		this.endUserId = endUserId;
	}
	public long getSubnetSetId() {
		return subnetSetId;
	}
	public void setSubnetSetId(long subnetSetId) {
		this.subnetSetId = subnetSetId;
	}
	public String getTableRowKey() {
		return tableRowKey;
	}
	public void setTableRowKey(String tableRowKey) {
		this.tableRowKey = tableRowKey;
	}

}
