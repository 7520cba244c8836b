package rs.zendenix.icmynet.model.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the host platform's XML form of the module's configuration: an alarm definition; a pattern, subnet or set scope refers to its id in the file, recipients by user name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AlarmNode {

	private String name;
	private String message;
	private int level;
	private boolean volumeAlarm;
	private String alarmPeriod;
	private String scopeType;
	private String scopeId;
	private String objectType;
	private String includedObjectIds;
	private String excludedObjectIds;
	private CriterionNode criterion;
	@XmlElement(name = "recipient")
	private List<String> recipients;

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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean getVolumeAlarm() {
		return volumeAlarm;
	}

	public void setVolumeAlarm(boolean volumeAlarm) {
		this.volumeAlarm = volumeAlarm;
	}

	public String getAlarmPeriod() {
		return alarmPeriod;
	}

	public void setAlarmPeriod(String alarmPeriod) {
		this.alarmPeriod = alarmPeriod;
	}

	public String getScopeType() {
		return scopeType;
	}

	public void setScopeType(String scopeType) {
		this.scopeType = scopeType;
	}

	public String getScopeId() {
		return scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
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

	public CriterionNode getCriterion() {
		return criterion;
	}

	public void setCriterion(CriterionNode criterion) {
		this.criterion = criterion;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<String> recipients) {
		this.recipients = recipients;
	}
}
