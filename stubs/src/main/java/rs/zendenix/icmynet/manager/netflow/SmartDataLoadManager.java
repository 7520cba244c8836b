package rs.zendenix.icmynet.manager.netflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.TrafficGrain;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.TotalRequest;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;

/**
 * Stand-in for the host platform's reader of the traffic records behind a Top-N view, from the
 * grain kept at the start of the window (records that end within it), ordered by time. A view
 * reads the object's records of its type (ExporterInterfaceConversationG1, ...); the total view
 * of a pattern node reads its child nodes (the subnets or the subnet sets under it); a
 * conversation view keeps the N conversations with the most traffic of the view's measure. The
 * total of a view is the Total record of its object; for a view by initiator and responder it is
 * the sum of the object's conversations at each time, split into what their initiators and their
 * responders sent (into the interface, for an interface).
 */
public class SmartDataLoadManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public List<CommonEntity> getSamples(SmartRequest request) {
		TrafficGrain grain = new TrafficGrainManager().getGrainToRead(request.getTimeframeFrom());
		Map<String, Object> parameters = new HashMap<String, Object>();
		String where;
		if (request.getElement() == Element.PATTERN_SUBNET && request.getType() == Type.TOTAL && request.getPatternId() != null) {
			where = childNodes(request, parameters);
			if (where == null) {
				return new ArrayList<CommonEntity>();
			}
		} else {
			where = node(request.getElement(), request.getExporterAddresses(), request.getInterfaceId(), request.getPatternId(),
					request.getSubnetId(), request.getSetId(), request.getUserId(), request.getDomain(), parameters);
		}
		List<CommonEntity> samples = query(request.getEntityClassName(grain), where, request.getTimeframeFrom(),
				request.getTimeframeTo(), parameters);
		if (request.getType() == Type.CONVERSATION && request.getN() > 0) {
			String[] fields = request.getElement() == Element.EXPORTER || request.getElement() == Element.USER
					? new String[] { "Src", "Dst" } : new String[] { "SrcIn", "DstIn", "SrcOut", "DstOut" };
			for (int i = 0; i < fields.length; i++) {
				fields[i] = request.getFieldSelectors().getContent().getFieldValue() + fields[i];
			}
			Map<Object, Long> volumes = new HashMap<Object, Long>();
			for (CommonEntity sample : samples) {
				volumes.merge(sample.getSeriesId(), sample.getVolume(fields), Long::sum);
			}
			Set<Object> top = volumes.entrySet().stream().sorted(Map.Entry.<Object, Long> comparingByValue().reversed())
					.limit(request.getN()).map(Map.Entry::getKey).collect(Collectors.toSet());
			samples.removeIf(sample -> !top.contains(sample.getSeriesId()));
		}
		return samples;
	}

	public List<CommonEntity> getTotalSamples(TotalRequest request) {
		TrafficGrain grain = new TrafficGrainManager().getGrainToRead(request.getTimeframeFrom());
		Map<String, Object> parameters = new HashMap<String, Object>();
		String where = node(request.getElement(), request.getExporterAddresses(), request.getInterfaceId(), request.getPatternId(),
				request.getSubnetId(), request.getSetId(), request.getUserId(), request.getUserDomain(), parameters);
		SmartRequest view = request.getSmartRequest();
		if (view != null && view.getFieldSelectors().getGrouping().contains(Selector.INI)) {
			return initiatorTotals(view.getEntityClassName(grain), where, request, parameters);
		}
		SmartRequest entity = new SmartRequest();
		entity.setElement(request.getElement());
		entity.setType(Type.TOTAL);
		return query(entity.getEntityClassName(grain), where, request.getTimeframeFrom(), request.getTimeframeTo(), parameters);
	}

	private List<CommonEntity> initiatorTotals(String entity, String where, TotalRequest request, Map<String, Object> parameters) {
		String side = request.getElement() == Element.EXPORTER ? "" : "In";
		StringBuilder select = new StringBuilder("SELECT e.time");
		for (Content content : Content.values()) {
			for (String[] roles : new String[][] { { "Src", "Dst" }, { "Dst", "Src" } }) {
				select.append(", SUM(CASE WHEN e.isSourceInitiator = true THEN e.").append(content.getFieldValue() + roles[0] + side)
						.append(" ELSE e.").append(content.getFieldValue() + roles[1] + side).append(" END)");
			}
		}
		TypedQuery<Object[]> query = em.createQuery(select + " FROM " + entity + " e WHERE e.time > :from AND e.time <= :to" + where
				+ " GROUP BY e.time ORDER BY e.time", Object[].class);
		query.setParameter("from", request.getTimeframeFrom()).setParameter("to", request.getTimeframeTo());
		parameters.forEach(query::setParameter);
		List<CommonEntity> totals = new ArrayList<CommonEntity>();
		try {
			Class<?> type = em.getMetamodel().getEntities().stream().filter(e -> e.getName().equals(entity)).findFirst().get().getJavaType();
			for (Object[] row : query.getResultList()) {
				CommonEntity total = (CommonEntity) type.getConstructor().newInstance();
				total.setTime((Date) row[0]);
				int column = 1;
				for (Content content : Content.values()) {
					for (String role : new String[] { "Init", "Resp" }) {
						String setter = "set" + Character.toUpperCase(content.getFieldValue().charAt(0)) + content.getFieldValue().substring(1) + role;
						type.getMethod(setter, Long.class).invoke(total, row[column++]);
					}
				}
				totals.add(total);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return totals;
	}

	@SuppressWarnings("unchecked")
	private List<CommonEntity> query(String entity, String where, Date from, Date to, Map<String, Object> parameters) {
		Query query = em.createQuery("SELECT e FROM " + entity + " e WHERE e.time > :from AND e.time <= :to" + where + " ORDER BY e.time");
		query.setParameter("from", from).setParameter("to", to);
		parameters.forEach(query::setParameter);
		return new ArrayList<CommonEntity>(query.getResultList());
	}

	/** The records of the object itself. */
	private String node(Element element, Collection<?> exporterAddresses, Integer interfaceId, Long patternId, Long subnetId,
			Long setId, Long userId, String domain, Map<String, Object> parameters) {
		StringBuilder where = new StringBuilder();
		if (element == Element.EXPORTER || element == Element.INTERFACE) {
			if (exporterAddresses != null) {
				where.append(" AND e.exporterAddress IN :addresses");
				parameters.put("addresses", exporterAddresses);
			}
			if (element == Element.INTERFACE && interfaceId != null) {
				where.append(" AND e.interfaceNumber = :interface");
				parameters.put("interface", interfaceId);
			}
		} else if (element == Element.PATTERN_SUBNET) {
			if (patternId != null) {
				where.append(" AND e.patternId = :pattern");
				parameters.put("pattern", patternId);
			}
			where.append(subnetId != null ? " AND e.subnetId = :subnet" : " AND e.subnetId IS NULL");
			where.append(setId != null ? " AND e.setId = :set" : " AND e.setId IS NULL");
			if (subnetId != null) {
				parameters.put("subnet", subnetId);
			}
			if (setId != null) {
				parameters.put("set", setId);
			}
		} else if (userId != null) {
			where.append(" AND e.userId = :user");
			parameters.put("user", userId);
		} else if (domain != null) {
			where.append(" AND e.userId IN (SELECT u.userId FROM EndUser u WHERE u.domain = :domain)");
			parameters.put("domain", domain);
		}
		return where.toString();
	}

	/** The records of the pattern node's children, or null when it has none. */
	private String childNodes(SmartRequest request, Map<String, Object> parameters) {
		StructureManager structure = new StructureManagerImpl();
		structure.setEm(em);
		List<Long> subnets = new ArrayList<Long>();
		List<Long> sets = new ArrayList<Long>();
		if (request.getSetId() != null) {
			structure.getSetDirectDescendantsFor(request.getPatternId(), request.getSetId()).forEach(set -> sets.add(set.getSubnetSetId()));
			structure.getStructureSubnetSetFor(request.getPatternId(), request.getSetId()).map(StructureSubnetSet::getSubnets)
					.ifPresent(list -> list.forEach(subnet -> subnets.add(subnet.getSubnetId())));
		} else if (request.getSubnetId() != null || request.isAddressSpace()) {
			structure.getSubnetDirectDescendantsFor(request.getPatternId(), request.getSubnetId())
					.forEach(subnet -> subnets.add(subnet.getSubnetId()));
		} else {
			structure.getSetDirectDescendantsFor(request.getPatternId(), null).forEach(set -> sets.add(set.getSubnetSetId()));
		}
		if (subnets.isEmpty() && sets.isEmpty()) {
			return null;
		}
		parameters.put("pattern", request.getPatternId());
		parameters.put("subnets", subnets.isEmpty() ? List.of(-1L) : subnets);
		parameters.put("sets", sets.isEmpty() ? List.of(-1L) : sets);
		return " AND e.patternId = :pattern AND (e.subnetId IN :subnets OR e.setId IN :sets)";
	}
}
