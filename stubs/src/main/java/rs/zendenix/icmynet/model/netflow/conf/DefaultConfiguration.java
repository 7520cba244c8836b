package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Stand-in for the host platform's default Top-N rule of an object type: the number of values of
 * each counter kept for objects that have no rule of their own.
 */
@Entity
public class DefaultConfiguration implements Configuration {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	@Enumerated(EnumType.STRING)
	private ConfigurationType type;
	private int trackAs;
	private int trackChildren;
	private int trackConversation;
	private int trackHost;
	private int trackProtocol;
	private int trackQos;
	private int trackService;

	public DefaultConfiguration() {
	}

	public DefaultConfiguration(ConfigurationType type) {
		this.type = type;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public String getName() {
		return type == null ? null : type.getDisplayName();
	}

	@Override
	public ConfigurationType getType() {
		return type;
	}

	public void setType(ConfigurationType type) {
		this.type = type;
	}

	@Override
	public boolean doesTrackChildren() {
		return trackChildren > 0;
	}

	public int getValuesToKeep(CounterType counter) {
		switch (counter) {
		case AS:
			return trackAs;
		case CHILDREN:
			return trackChildren;
		case CONVERSATION:
			return trackConversation;
		case HOST:
			return trackHost;
		case PROTOCOL:
			return trackProtocol;
		case QOS:
			return trackQos;
		default:
			return trackService;
		}
	}

	public int getTrackAs() {
		return trackAs;
	}

	public void setTrackAs(int trackAs) {
		this.trackAs = trackAs;
	}

	public int getTrackChildren() {
		return trackChildren;
	}

	public void setTrackChildren(int trackChildren) {
		this.trackChildren = trackChildren;
	}

	public int getTrackConversation() {
		return trackConversation;
	}

	public void setTrackConversation(int trackConversation) {
		this.trackConversation = trackConversation;
	}

	public int getTrackHost() {
		return trackHost;
	}

	public void setTrackHost(int trackHost) {
		this.trackHost = trackHost;
	}

	public int getTrackProtocol() {
		return trackProtocol;
	}

	public void setTrackProtocol(int trackProtocol) {
		this.trackProtocol = trackProtocol;
	}

	public int getTrackQos() {
		return trackQos;
	}

	public void setTrackQos(int trackQos) {
		this.trackQos = trackQos;
	}

	public int getTrackService() {
		return trackService;
	}

	public void setTrackService(int trackService) {
		this.trackService = trackService;
	}
}
