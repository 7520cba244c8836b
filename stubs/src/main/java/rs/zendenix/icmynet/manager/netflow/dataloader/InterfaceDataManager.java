package rs.zendenix.icmynet.manager.netflow.dataloader;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.netflow.TrafficGrainManager;
import rs.zendenix.icmynet.model.netflow.IndicatorsData;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotal;

/**
 * Stand-in for the host platform's reader of an interface's traffic in a period (records that end
 * within it, from the grain kept at its start, by time) and of its overview figures. No records
 * give no figures.
 */
public class InterfaceDataManager {

	/** An interface: its exporter's address and its SNMP index. */
	public static class InterfaceDescriptor {

		private final IPAddress exporterAddress;
		private final int interfaceIndex;

		public InterfaceDescriptor(IPAddress exporterAddress, int interfaceIndex) {
			this.exporterAddress = exporterAddress;
			this.interfaceIndex = interfaceIndex;
		}
	}

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	@SuppressWarnings("unchecked")
	public List<ExporterInterfaceTotal> getSamples(Date start, Date end, InterfaceDescriptor descriptor) {
		String entity = "ExporterInterfaceTotal" + new TrafficGrainManager().getGrainToRead(start).getName().toUpperCase();
		return em.createQuery("SELECT e FROM " + entity + " e WHERE e.exporterAddress = :exporter AND e.interfaceNumber = :index"
				+ " AND e.time > :start AND e.time <= :end ORDER BY e.time")
				.setParameter("exporter", descriptor.exporterAddress).setParameter("index", descriptor.interfaceIndex)
				.setParameter("start", start).setParameter("end", end).getResultList();
	}

	public Optional<IndicatorsData> getIndicatorsData(Date start, Date end, Date now, InterfaceDescriptor descriptor) {
		List<ExporterInterfaceTotal> samples = getSamples(start, end, descriptor);
		if (samples.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(IndicatorsData.from(samples.stream().map(ExporterInterfaceTotal::getBytesOut).collect(Collectors.toList()),
				samples.stream().map(ExporterInterfaceTotal::getBytesIn).collect(Collectors.toList()),
				samples.stream().map(ExporterInterfaceTotal::getDuration).collect(Collectors.toList()),
				(Math.min(end.getTime(), now.getTime()) - start.getTime()) / 1000.0));
	}
}
