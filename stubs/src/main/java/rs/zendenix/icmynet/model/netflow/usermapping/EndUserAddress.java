package rs.zendenix.icmynet.model.netflow.usermapping;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Stand-in for the host platform's record of an address an end user held, from start until end
 * (null while the user still holds it).
 */
@Embeddable
public class EndUserAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	@Temporal(TemporalType.TIMESTAMP)
	private Date start;
	@Temporal(TemporalType.TIMESTAMP)
	private Date end;

	public EndUserAddress() {
	}

	public EndUserAddress(String address, Date start, Date end) {
		this.address = address;
		this.start = start;
		this.end = end;
	}
}
