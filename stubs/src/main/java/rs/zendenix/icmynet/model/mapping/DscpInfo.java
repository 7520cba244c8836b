package rs.zendenix.icmynet.model.mapping;

import java.io.Serializable;

/**
 * Stand-in for the host platform's name of a DSCP code point (the QoS field).
 */
public class DscpInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dscpName;

	public String getDscpName() {
		return dscpName;
	}

	public void setDscpName(String dscpName) {
		this.dscpName = dscpName;
	}

	@Override
	public String toString() {
		return dscpName;
	}
}
