package rs.zendenix.icmynet.model.netflow;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Stand-in for the host platform's record of one write of aggregated traffic into the database:
 * when it ended and how long it took.
 */
@Entity
public class DatabaseWriteTime {

	@Id
	@GeneratedValue
	private long id;
	@Temporal(TemporalType.TIMESTAMP)
	private Date writeTime;
	private long durationMillis;

	public DatabaseWriteTime() {
	}

	public DatabaseWriteTime(Date writeTime, long durationMillis) {
		this.writeTime = writeTime;
		this.durationMillis = durationMillis;
	}
}
