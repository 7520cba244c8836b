/*
 * GWT event that forwards a DashboardV2ModuleSwitchEvent to each Handler through onSwitch, adding
 * the TabInfo that matches the selected object. The from factory builds it by copying the scope,
 * object, chart and content types and deriving the tab from the object type, and for ALL also from
 * the scope type. Setters let callers adjust any value afterwards.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ScopeType;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;

public class DashboardV2ModuleSwitchForwardEvent extends GwtEvent<DashboardV2ModuleSwitchForwardEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onSwitch(DashboardV2ModuleSwitchForwardEvent event);
	}
	
	public static final GwtEvent.Type<DashboardV2ModuleSwitchForwardEvent.Handler> TYPE = new GwtEvent.Type<DashboardV2ModuleSwitchForwardEvent.Handler>();
	
	private DashboardV2ScopeType scopeType;
	private DashboardV2ObjectType objectType;
	/**
	 * Derived by from; it stays null for any object type that has no case in the switch.
	 */
	private TabInfo tabInfo;
	private Content contentType;
	private ChartType chartType;
	
	/**
	 * Builds a forward event from the source event; the source's object type must be non-null,
	 * because switching on a null enum throws NullPointerException.
	 */
	public static DashboardV2ModuleSwitchForwardEvent from(DashboardV2ModuleSwitchEvent event) {
		DashboardV2ModuleSwitchForwardEvent result = new DashboardV2ModuleSwitchForwardEvent();
		result.setScopeType(event.getScopeType());
		result.setObjectType(event.getObjectType());
		
		switch (event.getObjectType()) {
		// ALL picks the tab from the scope type: EXPORTERS maps to EXPORTER, INTERFACES to
		// INTERFACE and USERMAPPINGS to USER, and any other scope, including null, falls back to
		// OVERVIEW.
		case ALL:
			if (event.getScopeType() == DashboardV2ScopeType.EXPORTERS) {
				result.setTabInfo(TabInfo.EXPORTER);
			} else if (event.getScopeType() == DashboardV2ScopeType.INTERFACES) {
				result.setTabInfo(TabInfo.INTERFACE);
			} else if (event.getScopeType() == DashboardV2ScopeType.USERMAPPINGS) {
				result.setTabInfo(TabInfo.USER);
			} else {
				result.setTabInfo(TabInfo.OVERVIEW);
			}
			break;
		case AS:
			result.setTabInfo(TabInfo.AS);
			break;
		case CONVERSATION:
			result.setTabInfo(TabInfo.CONVERSATION);
			break;
		// DOMAIN shares the USER tab with the USERMAPPINGS scope rather than having its own tab.
		case DOMAIN:
			result.setTabInfo(TabInfo.USER);
			break;
		case HOST:
			result.setTabInfo(TabInfo.HOST);
			break;
		case OVERVIEW:
			result.setTabInfo(TabInfo.OVERVIEW);
			break;
		case PROTOCOL:
			result.setTabInfo(TabInfo.PROTOCOL);
			break;
		case QOS:
			result.setTabInfo(TabInfo.QOS);
			break;
		case SERVICE:
			result.setTabInfo(TabInfo.SERVICE);
			break;
		case INTERFACE:
			result.setTabInfo(TabInfo.INTERFACE);
			break;
		// SUBNET and SET fall through to the same SUBNET tab.
		case SUBNET:
		case SET:
			result.setTabInfo(TabInfo.SUBNET);
			break;
		}
		
		// The chart and content types are copied unchanged, after the tab has been chosen.
		result.setChartType(event.getChartType());
		result.setContentType(event.getContentType());
		
		return result;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}
	
	@Override
	protected void dispatch(Handler handler) {
		handler.onSwitch(this);
	}

	public DashboardV2ScopeType getScopeType() {
		return scopeType;
	}

	public void setScopeType(DashboardV2ScopeType scopeType) {
		this.scopeType = scopeType;
	}

	public DashboardV2ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(DashboardV2ObjectType objectType) {
		this.objectType = objectType;
	}

	public TabInfo getTabInfo() {
		return tabInfo;
	}

	public void setTabInfo(TabInfo tabInfo) {
		this.tabInfo = tabInfo;
	}

	public Content getContentType() {
		return contentType;
	}

	public void setContentType(Content contentType) {
		this.contentType = contentType;
	}
	
	public ChartType getChartType() {
		return chartType;
	}

	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}
}
