/*
 * Mutable GWT event that forwards a dashboard switch to each Handler through onSwitch. It is
 * created empty and filled with a table row key, content type and scope type through setters.
 * Anything left unset stays null.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.model.netflow.params.Content;

public class DashboardModuleSwitchForwardEvent extends GwtEvent<DashboardModuleSwitchForwardEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onSwitch(DashboardModuleSwitchForwardEvent event);
	}
	public static final GwtEvent.Type<DashboardModuleSwitchForwardEvent.Handler> TYPE = new GwtEvent.Type<DashboardModuleSwitchForwardEvent.Handler>();
	/**
	 * The same kind of key as DashboardModuleSwitchEvent carries, but here it is the only
	 * identifying value.
	 */
	private String tableRowKey;
	private Content contentType;
	private DashboardScopeType scopeType;

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}
	@Override
	protected void dispatch(Handler handler) {
		handler.onSwitch(this);
	}

	public Content getContentType() {
		return contentType;
	}
	public void setContentType(Content contentType) {
		this.contentType = contentType;
	}
	public DashboardScopeType getScopeType() {
		return scopeType;
	}
	public void setScopeType(DashboardScopeType scopeType) {
		this.scopeType = scopeType;
	}
	public String getTableRowKey() {
		return tableRowKey;
	}
	public void setTableRowKey(String tableRowKey) {
		this.tableRowKey = tableRowKey;
	}

}
