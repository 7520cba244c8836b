package rs.zendenix.icmynet.manager.netflow.dataloader;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.zendenix.icmynet.manager.netflow.TrafficGrainManager;
import rs.zendenix.icmynet.model.netflow.IndicatorsData;
import rs.zendenix.icmynet.model.netflow.patterns.PatternSubnetTotal;

/**
 * Stand-in for the host platform's reader of a traffic-pattern node's traffic in a period (records
 * that end within it, from the grain kept at its start, by time) and of its overview figures. No
 * records give no figures.
 */
public class PatternSubnetDataManager {

	/** A pattern node: the pattern itself, or one of its subnets or subnet sets. */
	public static class PatternSubnetRequest {

		private final Long patternId;
		private final Long subnetId;
		private final Long setId;

		private PatternSubnetRequest(Long patternId, Long subnetId, Long setId) {
			this.patternId = patternId;
			this.subnetId = subnetId;
			this.setId = setId;
		}

		public static PatternSubnetRequest fetchPattern(Long patternId) {
			return new PatternSubnetRequest(patternId, null, null);
		}

		public static PatternSubnetRequest fetchSubnet(Long patternId, Long subnetId) {
			return new PatternSubnetRequest(patternId, subnetId, null);
		}

		public static PatternSubnetRequest fetchSubnetSet(Long patternId, Long setId) {
			return new PatternSubnetRequest(patternId, null, setId);
		}
	}

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	@SuppressWarnings("unchecked")
	public List<PatternSubnetTotal> getSamples(Date start, Date end, PatternSubnetRequest request) {
		String entity = "PatternSubnetTotal" + new TrafficGrainManager().getGrainToRead(start).getName().toUpperCase();
		Query query = em.createQuery("SELECT e FROM " + entity + " e WHERE e.patternId = :pattern"
				+ (request.subnetId != null ? " AND e.subnetId = :subnet" : " AND e.subnetId IS NULL")
				+ (request.setId != null ? " AND e.setId = :set" : " AND e.setId IS NULL")
				+ " AND e.time > :start AND e.time <= :end ORDER BY e.time");
		query.setParameter("pattern", request.patternId).setParameter("start", start).setParameter("end", end);
		if (request.subnetId != null) {
			query.setParameter("subnet", request.subnetId);
		}
		if (request.setId != null) {
			query.setParameter("set", request.setId);
		}
		return query.getResultList();
	}

	public Optional<IndicatorsData> getIndicatorsData(Date start, Date end, Date now, PatternSubnetRequest request) {
		List<PatternSubnetTotal> samples = getSamples(start, end, request);
		if (samples.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(IndicatorsData.from(samples.stream().map(PatternSubnetTotal::getBytesOut).collect(Collectors.toList()),
				samples.stream().map(PatternSubnetTotal::getBytesIn).collect(Collectors.toList()),
				samples.stream().map(PatternSubnetTotal::getDuration).collect(Collectors.toList()),
				(Math.min(end.getTime(), now.getTime()) - start.getTime()) / 1000.0));
	}
}
