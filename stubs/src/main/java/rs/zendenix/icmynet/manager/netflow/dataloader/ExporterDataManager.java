package rs.zendenix.icmynet.manager.netflow.dataloader;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.netflow.TrafficGrainManager;
import rs.zendenix.icmynet.model.netflow.IndicatorsData;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotal;

/**
 * Stand-in for the host platform's reader of an exporter's total traffic in a period (records that
 * end within it, from the grain kept at its start, by time) and of its overview figures, where
 * the exporter's traffic counts as out. No records give no figures.
 */
public class ExporterDataManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	@SuppressWarnings("unchecked")
	public List<ExporterDeviceTotal> getSamples(Date start, Date end, IPAddress exporterAddress) {
		String entity = "ExporterDeviceTotal" + new TrafficGrainManager().getGrainToRead(start).getName().toUpperCase();
		return em.createQuery("SELECT e FROM " + entity + " e WHERE e.exporterAddress = :exporter AND e.time > :start AND e.time <= :end"
				+ " ORDER BY e.time").setParameter("exporter", exporterAddress).setParameter("start", start)
				.setParameter("end", end).getResultList();
	}

	public Optional<IndicatorsData> getIndicatorsData(Date start, Date end, Date now, IPAddress exporterAddress) {
		List<ExporterDeviceTotal> samples = getSamples(start, end, exporterAddress);
		if (samples.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(IndicatorsData.from(samples.stream().map(ExporterDeviceTotal::getBytes).collect(Collectors.toList()),
				samples.stream().map(sample -> 0L).collect(Collectors.toList()),
				samples.stream().map(ExporterDeviceTotal::getDuration).collect(Collectors.toList()),
				(Math.min(end.getTime(), now.getTime()) - start.getTime()) / 1000.0));
	}
}
