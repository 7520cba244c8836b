/*
 * Mutable GWT event for the second dashboard module, dispatched to each Handler through onSwitch.
 * A sender builds it empty and sets scope, object, content and chart types, several descriptive
 * strings and two string ids. DashboardV2ModuleSwitchForwardEvent.from copies only the scope,
 * object, chart and content types from it, so the string fields reach only handlers of this event.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ScopeType;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;

public class DashboardV2ModuleSwitchEvent extends GwtEvent<DashboardV2ModuleSwitchEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onSwitch(DashboardV2ModuleSwitchEvent event);
	}
	
	public static final GwtEvent.Type<DashboardV2ModuleSwitchEvent.Handler> TYPE = new GwtEvent.Type<DashboardV2ModuleSwitchEvent.Handler>();
	
	private DashboardV2ScopeType scopeType;
	/**
	 * Must be set before the event is passed to DashboardV2ModuleSwitchForwardEvent.from, which
	 * switches on it; a null value makes that switch throw NullPointerException.
	 */
	private DashboardV2ObjectType objectType;
	private Content contentType;
	private ChartType chartType;
	/**
	 * The descriptive string fields below are free text with no checks, and each is null until
	 * set.
	 */
	private String nodeType;
	private String view;
	private String measure;
	private String unit;
	private String trafficType;
	private String tagName;
	
	/**
	 * The two ids are kept as strings; nothing here parses or validates them.
	 */
	private String firstID;
	private String secondId;
	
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
	public String getFirstID() {
		return firstID;
	}

	public void setFirstID(String firstID) {
		this.firstID = firstID;
	}

	public String getSecondId() {
		return secondId;
	}

	public void setSecondId(String secondId) {
		this.secondId = secondId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getTrafficType() {
		return trafficType;
	}

	public void setTrafficType(String trafficType) {
		this.trafficType = trafficType;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

}
