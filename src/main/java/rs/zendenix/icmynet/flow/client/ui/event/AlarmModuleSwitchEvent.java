/*
 * GWT event that carries an alarm-module target to each registered Handler through onSwitch: a
 * scope type with its ids, an object type, id and address, and a content type. One public
 * constructor spreads two positional ids over all the scope fields. The other stores an end-user
 * id instead and leaves the scope ids and object address null. There are no setters, so every
 * value is fixed when the event is built.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmObjectType;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.params.Content;

public class AlarmModuleSwitchEvent extends GwtEvent<AlarmModuleSwitchEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onSwitch(AlarmModuleSwitchEvent event);
	}
	public static final GwtEvent.Type<AlarmModuleSwitchEvent.Handler> TYPE = new GwtEvent.Type<AlarmModuleSwitchEvent.Handler>();
	/**
	 * Each scope id field below is filled from the same positional arguments, so a reader should
	 * use only the getter that fits getScopeType.
	 */
	private NetflowAlarmScopeType scopeType;
	private Long scopeExporterId;
	private Integer scopeInterfaceIndex;
	private Long scopePatternId;
	private Long scopeSubnetSetId;
	private Long endUserId;
	private NetflowAlarmObjectType objectType;
	private String objectId;
	private IPAddress objectAddress;
	private Content contentType;
	
	/**
	 * Protected no-argument constructor that leaves every field null.
	 */
	protected AlarmModuleSwitchEvent() {
	}
	public AlarmModuleSwitchEvent(NetflowAlarmScopeType scopeType, Long scopeFirstId, Long scopeSecondId, NetflowAlarmObjectType objectType, String objectId, IPAddress objectAddress, Content contentType) {
		this.scopeType = scopeType;
		// for subnet and set scopes the two ids arrive in reverse order
		if ((scopeType == NetflowAlarmScopeType.SUBNET || scopeType == NetflowAlarmScopeType.SET) && scopeFirstId != null && scopeSecondId != null) {
			Long temp = scopeFirstId;
			scopeFirstId = scopeSecondId;
			scopeSecondId = temp;
		}
		// The ids go to every scope field whatever the scope type. For example, SUBNET with (5, 9)
		// swaps to give exporter and pattern id 9, subnet-set id 5 and interface index 5.
		this.scopeExporterId = scopeFirstId;
		this.scopePatternId = scopeFirstId;
		this.scopeSubnetSetId = scopeSecondId;
		// The interface index is the second id narrowed with intValue, and it stays null when the
		// second id is null.
		this.scopeInterfaceIndex = scopeSecondId != null ? scopeSecondId.intValue() : null;
		this.objectType = objectType;
		this.objectId = objectId;
		this.objectAddress = objectAddress;
		this.contentType = contentType;
	}
	/**
	 * Used for user-based targets: endUserId is set, while the scope ids, interface index and
	 * object address remain null.
	 */
	public AlarmModuleSwitchEvent(NetflowAlarmScopeType scopeType, Long userId, NetflowAlarmObjectType objectType, String objectId, Content contentType) {
		this.scopeType = scopeType;
		this.endUserId = userId;
		this.objectType = objectType;
		this.objectId = objectId;
		this.contentType = contentType;
	}
	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}
	@Override
	protected void dispatch(Handler handler) {
		handler.onSwitch(this);
	}

	public NetflowAlarmScopeType getScopeType() {
		return scopeType;
	}
	public Long getScopeExporterId() {
		return scopeExporterId;
	}
	public Integer getScopeInterfaceIndex() {
		return scopeInterfaceIndex;
	}
	public Long getScopePatternId() {
		return scopePatternId;
	}
	public Long getScopeSubnetSetId() {
		return scopeSubnetSetId;
	}
	public NetflowAlarmObjectType getObjectType() {
		return objectType;
	}
	public String getObjectId() {
		return objectId;
	}
	public IPAddress getObjectAddress() {
		return objectAddress;
	}
	public Content getContentType() {
		return contentType;
	}
	public Long getEndUserId() {
		return endUserId;
	}

}
