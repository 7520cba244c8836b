package rs.zendenix.icmynet.model.netflow.alarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.Transient;

import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.login.User;

/**
 * Stand-in for the host platform's traffic alarm definition: what it watches (scope type and id,
 * the kind of traffic and the objects included or excluded), when it fires (a volume threshold
 * over a period, or a throughput criterion), its level and message, and the users mailed.
 */
@Entity
public class NetflowAlarm implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String name;
	private String message;
	private int level;
	private boolean volumeAlarm;
	@Enumerated(EnumType.STRING)
	private VolumeAlarmPeriod alarmPeriod;
	@Enumerated(EnumType.STRING)
	private NetflowAlarmScopeType scopeType;
	private String scopeId;
	@Transient
	private String scopeText;
	@Enumerated(EnumType.STRING)
	private NetflowAlarmObjectType objectType;
	private String includedObjectIds;
	private String excludedObjectIds;
	@Lob
	@Basic(fetch = FetchType.EAGER)
	private Criterion criterion;
	@ManyToMany
	private List<User> users = new ArrayList<User>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public boolean isVolumeAlarm() {
		return volumeAlarm;
	}

	public void setVolumeAlarm(boolean volumeAlarm) {
		this.volumeAlarm = volumeAlarm;
	}

	/** An alarm that is not a volume alarm tests throughput with its criterion. */
	public boolean isThroughputAlarm() {
		return !volumeAlarm;
	}

	public VolumeAlarmPeriod getAlarmPeriod() {
		return alarmPeriod;
	}

	public void setAlarmPeriod(VolumeAlarmPeriod alarmPeriod) {
		this.alarmPeriod = alarmPeriod;
	}

	public NetflowAlarmScopeType getScopeType() {
		return scopeType;
	}

	public void setScopeType(NetflowAlarmScopeType scopeType) {
		this.scopeType = scopeType;
	}

	public String getScopeId() {
		return scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	public String getScopeText() {
		return scopeText;
	}

	public void setScopeText(String scopeText) {
		this.scopeText = scopeText;
	}

	public NetflowAlarmObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(NetflowAlarmObjectType objectType) {
		this.objectType = objectType;
	}

	public String getIncludedObjectIds() {
		return includedObjectIds;
	}

	public void setIncludedObjectIds(String includedObjectIds) {
		this.includedObjectIds = includedObjectIds;
	}

	public String getExcludedObjectIds() {
		return excludedObjectIds;
	}

	public void setExcludedObjectIds(String excludedObjectIds) {
		this.excludedObjectIds = excludedObjectIds;
	}

	public Criterion getCriterion() {
		return criterion;
	}

	public void setCriterion(Criterion criterion) {
		this.criterion = criterion;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	/** A copy to edit (GWT has no Object.clone): the same fields, its own list of users. */
	public NetflowAlarm clone() {
		NetflowAlarm copy = new NetflowAlarm();
		copy.id = id;
		copy.name = name;
		copy.message = message;
		copy.level = level;
		copy.volumeAlarm = volumeAlarm;
		copy.alarmPeriod = alarmPeriod;
		copy.scopeType = scopeType;
		copy.scopeId = scopeId;
		copy.scopeText = scopeText;
		copy.objectType = objectType;
		copy.includedObjectIds = includedObjectIds;
		copy.excludedObjectIds = excludedObjectIds;
		copy.criterion = criterion;
		copy.users = users == null ? null : new ArrayList<User>(users);
		return copy;
	}
}
