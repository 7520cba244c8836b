package rs.zendenix.icmynet.model.netflow;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Stand-in for the host platform's record of the collector's own work over one aggregation
 * interval that ended at time: UDP packets received and discarded; flows stored and missed by the
 * collector, taken, dropped and filtered by the aggregator; its counters and nodes; seconds spent
 * writing, compacting, checking alarms and sending e-mail; heap in use afterwards. Rates are per
 * second of the interval.
 */
@Entity
@NamedQuery(name = "Performance.getPerformanceForTW",
		query = "SELECT p FROM Performance p WHERE p.time > :start AND p.time <= :end ORDER BY p.time")
public class Performance {

	@Id
	@GeneratedValue
	private long id;
	@Temporal(TemporalType.TIMESTAMP)
	private Date time;
	private int durationInMinutes;
	private long packets;
	private long discards;
	private long stored;
	private long missed;
	private long taken;
	private long dropped;
	private long filtered;
	private long counted;
	private long nodes;
	private double writesInSeconds;
	private double aggregateInSeconds;
	private double alarmInSeconds;
	private double emailTimeInSeconds;
	private long heapInBytes;

	public Performance() {
	}

	public Performance(Date time, int durationInMinutes, long[] packetsDiscardsStoredMissedTakenDroppedFiltered, long counted,
			long nodes, double[] writesAggregateAlarmEmailInSeconds, long heapInBytes) {
		this.time = time;
		this.durationInMinutes = durationInMinutes;
		packets = packetsDiscardsStoredMissedTakenDroppedFiltered[0];
		discards = packetsDiscardsStoredMissedTakenDroppedFiltered[1];
		stored = packetsDiscardsStoredMissedTakenDroppedFiltered[2];
		missed = packetsDiscardsStoredMissedTakenDroppedFiltered[3];
		taken = packetsDiscardsStoredMissedTakenDroppedFiltered[4];
		dropped = packetsDiscardsStoredMissedTakenDroppedFiltered[5];
		filtered = packetsDiscardsStoredMissedTakenDroppedFiltered[6];
		this.counted = counted;
		this.nodes = nodes;
		writesInSeconds = writesAggregateAlarmEmailInSeconds[0];
		aggregateInSeconds = writesAggregateAlarmEmailInSeconds[1];
		alarmInSeconds = writesAggregateAlarmEmailInSeconds[2];
		emailTimeInSeconds = writesAggregateAlarmEmailInSeconds[3];
		this.heapInBytes = heapInBytes;
	}

	private double perSecond(long count) {
		return count / (durationInMinutes * 60.0);
	}

	public Date getTime() {
		return time;
	}

	public long getPackets() {
		return packets;
	}

	public double getPacketsPerSecond() {
		return perSecond(packets);
	}

	public long getDiscards() {
		return discards;
	}

	public double getDiscardsPerSecond() {
		return perSecond(discards);
	}

	public long getStored() {
		return stored;
	}

	public double getStoredPerSecond() {
		return perSecond(stored);
	}

	public long getMissed() {
		return missed;
	}

	public double getMissedPerSecond() {
		return perSecond(missed);
	}

	public long getTaken() {
		return taken;
	}

	public double getTakenPerSecond() {
		return perSecond(taken);
	}

	public long getDropped() {
		return dropped;
	}

	public double getDroppedPerSecond() {
		return perSecond(dropped);
	}

	public long getFiltered() {
		return filtered;
	}

	public double getFilteredPerSecond() {
		return perSecond(filtered);
	}

	public double getCounted() {
		return counted;
	}

	public double getNodes() {
		return nodes;
	}

	public double getWritesInSeconds() {
		return writesInSeconds;
	}

	public double getAggregateInSeconds() {
		return aggregateInSeconds;
	}

	public double getAlarmInSeconds() {
		return alarmInSeconds;
	}

	public double getEmailTimeInSeconds() {
		return emailTimeInSeconds;
	}

	public double getHeapInBytes() {
		return heapInBytes;
	}
}
