package rs.zendenix.icmynet.manager.netflow.dataloader;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.netflow.TrafficGrainManager;
import rs.zendenix.icmynet.model.netflow.IndicatorsData;
import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingTotal;

/**
 * Stand-in for the host platform's reader of an end user's traffic in a period (records that end
 * within it, from the grain kept at its start, by time) and of its overview figures, where what
 * the user sent (upload) counts as out and what it received as in. No records give no figures.
 */
public class EndUserDataManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	@SuppressWarnings("unchecked")
	public List<UserMappingTotal> getSamples(Date start, Date end, Long userId) {
		String entity = "UserMappingTotal" + new TrafficGrainManager().getGrainToRead(start).getName().toUpperCase();
		return em.createQuery("SELECT e FROM " + entity + " e WHERE e.userId = :user AND e.time > :start AND e.time <= :end"
				+ " ORDER BY e.time").setParameter("user", userId).setParameter("start", start)
				.setParameter("end", end).getResultList();
	}

	public Optional<IndicatorsData> getIndicatorsData(Date start, Date end, Date now, Long userId) {
		List<UserMappingTotal> samples = getSamples(start, end, userId);
		if (samples.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(IndicatorsData.from(samples.stream().map(UserMappingTotal::getBytesSrc).collect(Collectors.toList()),
				samples.stream().map(UserMappingTotal::getBytesDst).collect(Collectors.toList()),
				samples.stream().map(UserMappingTotal::getDuration).collect(Collectors.toList()),
				(Math.min(end.getTime(), now.getTime()) - start.getTime()) / 1000.0));
	}
}
