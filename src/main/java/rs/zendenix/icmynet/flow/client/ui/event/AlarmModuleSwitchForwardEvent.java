/*
 * GWT event that forwards an alarm-module selection to each Handler through onSwitch. It carries a
 * content type, scope and object types, a string key, a CommonDisplayItem and a fireEvent flag.
 * All values are set once by the public constructor and only read afterwards.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmObjectType;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.utility.CommonDisplayItem;

public class AlarmModuleSwitchForwardEvent extends GwtEvent<AlarmModuleSwitchForwardEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onSwitch(AlarmModuleSwitchForwardEvent event);
	}
	public static final GwtEvent.Type<AlarmModuleSwitchForwardEvent.Handler> TYPE = new GwtEvent.Type<AlarmModuleSwitchForwardEvent.Handler>();
	private Content contentType;
	private NetflowAlarmScopeType scopeType;
	private NetflowAlarmObjectType objectType;
	private CommonDisplayItem userObject;
	private String key;
	/**
	 * Carried for handlers to read; the event itself never consults it.
	 */
	private boolean fireEvent;
	
	protected AlarmModuleSwitchForwardEvent() {
	}
	
	/**
	 * The parameter order (content, scope, object, flag, key, item) differs from the field order,
	 * so callers must follow this signature.
	 */
	public AlarmModuleSwitchForwardEvent(Content contentType, NetflowAlarmScopeType scopeType, NetflowAlarmObjectType objectType, boolean fireEvent, String key, CommonDisplayItem userObject) {
		this.contentType = contentType;
		this.scopeType = scopeType;
		this.objectType = objectType;
		this.fireEvent = fireEvent;
		this.key = key;
		this.userObject = userObject;
	}
	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}
	@Override
	protected void dispatch(Handler handler) {
		handler.onSwitch(this);
	}

	/**
	 * Static form of TYPE, so handlers can register without an event instance; it returns the same
	 * object as getAssociatedType.
	 */
	public static Type<Handler> getType() {
		return TYPE;
	}
	public boolean isFireEvent() {
		return fireEvent;
	}
	public NetflowAlarmScopeType getScopeType() {
		return scopeType;
	}
	public NetflowAlarmObjectType getObjectType() {
		return objectType;
	}
	public String getKey() {
		return key;
	}
	public CommonDisplayItem getUserObject() {
		return userObject;
	}
	public Content getContentType() {
		return contentType;
	}

}
