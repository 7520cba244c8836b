package rs.zendenix.icmynet.model.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the host platform's XML form of the module's configuration: the default Top-N rule of an object type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DefaultConfigNode {

	private String type;
	private int trackAs;
	private int trackChildren;
	private int trackConversation;
	private int trackHost;
	private int trackProtocol;
	private int trackQos;
	private int trackService;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
