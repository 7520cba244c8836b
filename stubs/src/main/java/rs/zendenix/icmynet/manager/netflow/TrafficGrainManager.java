package rs.zendenix.icmynet.manager.netflow;

import java.util.Date;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.TrafficGrain;

/**
 * Stand-in for the host platform's choice of the grain that traffic from a time on is read from:
 * the finest grain still kept at that time (see TrafficGrain).
 */
public class TrafficGrainManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public TrafficGrain getGrainToRead(Date from) {
		return TrafficGrain.keptAt(from.getTime(), System.currentTimeMillis());
	}
}
