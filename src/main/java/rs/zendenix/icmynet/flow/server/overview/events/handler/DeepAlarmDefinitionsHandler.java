package rs.zendenix.icmynet.flow.server.overview.events.handler;

import static java.util.Arrays.asList;
import static java.util.Objects.requireNonNull;
import static java.util.stream.Collectors.toList;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.EXPORTER;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.INTERFACE;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.PATTERN;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.SET;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.SUBNET;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.USER;
import static rs.zendenix.icmynet.utility.server.StreamUtil.recursiveFlattening;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import rs.zendenix.icmynet.flow.shared.overview.events.AlarmDefinitionHandler;
import rs.zendenix.icmynet.flow.shared.overview.request.EndUserDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;
import rs.zendenix.icmynet.flow.server.overview.EmHolder;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl.EndsWith;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl.StartsWith;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm_;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;

/**
 * Checks if any of the filters specified by a data request, or part of a data
 * request, have alarm definitions associated with them. Deep meaning that it
 * is not known in advance how deep the data request tree is. Alarm definition
 * checks are done only while visits to the top data request happen. Child
 * requests (for example of {@linkplain TrafficPatternDataRequest}) will not be
 * visited directly.
 *
 */
public class DeepAlarmDefinitionsHandler extends EmHolder implements
                                                          AlarmDefinitionHandler {

    private NetflowAlarmManagerImpl alarmManager = new NetflowAlarmManagerImpl();


    public DeepAlarmDefinitionsHandler(EntityManager em) {
        super(em);
        alarmManager.setEm(em);
    }

    @Override
    public boolean visit(InterfaceDataRequest request) {
        // The exporter is resolved by address through the shared cache; a cache miss leaves
        // exporterDevice null, so no alarm definition can apply.
        Device exporterDevice = ExporterInterfaceCache
                .get().getDevice(request.getExporterAddress());
        if (exporterDevice == null) {
            return false;
        }
        int interfaceIndex = request.getInterfaceIndex();
        return visitInterface(exporterDevice.getId(), interfaceIndex);
    }

    /**
     * Visits an interface data request as the top level request (ie as opposed
     * to the child request of a parent request; parent request here being
     * request for an exporter.)
     *
     * @param exporterId
     *            id of the exporter where the interface in the request is
     * @param interfaceIndex
     *            index of the interface in the request
     * @return {@code true} if there was at least one alarm definition on the
     *         interface scope, and {@code false} otherwise
     */
    boolean visitInterface(Long exporterId, int interfaceIndex) {
        requireNonNull(exporterId, "Parameter exporterId can not be null");
        // Interface scope ids have the form "exporterId-interfaceIndex", e.g. exporter 12,
        // interface 3 gives "12-3".
        String scopeId = exporterId + "-" + interfaceIndex;
        return !alarmManager.getAlarmsForScopeNullable(INTERFACE, scopeId)
                .isEmpty();
    }

    @Override
    public boolean visit(ExporterDataRequest request) {
        Device exporterDevice = ExporterInterfaceCache
                .get().getDevice(request.getExporterAddress());
        if (exporterDevice == null) {
            return false;
        }
        return visitExporter(exporterDevice.getId());
    }

    /**
     * Visits an exporter data request as the top level request.
     *
     * @param exporterId
     *            id of the exporter in the request
     * @return {@code true} if there was at least one alarm definition on the
     *         exporter scope or its child scopes, and {@code false} otherwise
     */
    boolean visitExporter(Long exporterId) {
        requireNonNull(exporterId, "Parameter exporterId can not be null");
        List<NetflowAlarmScopeType> possibleScopeTypes
                = asList(EXPORTER, INTERFACE);
        String exporterIdString = String.valueOf(exporterId);
        // Matches EXPORTER and INTERFACE alarms whose scope id starts with the exporter id, so
        // interface scopes such as "12-3" count for exporter 12; the true flag is passed as the
        // manager expects and is not interpreted here.
        return !alarmManager.getAlarmsForScopeIdOrAnyScopeIdAndScopeTypeList(
                possibleScopeTypes,
                exporterIdString,
                new StartsWith(),
                true
        ).isEmpty();
    }

    @Override
    public boolean visit(TrafficPatternDataRequest request) {
        Long patternId = request.getPatternId();
        List<NetflowAlarmScopeType> acceptableScopeTypes
                = asList(PATTERN, SUBNET, SET);
        // Pattern, subnet and set scope ids end with the pattern id (subnet and set ids are
        // "childId-patternId"), so an EndsWith match finds alarms on the pattern and on anything
        // inside it.
        return !alarmManager.getAlarmsForScopeIdOrAnyScopeIdAndScopeTypeList(
                acceptableScopeTypes,
                String.valueOf(patternId),
                new EndsWith(),
                true
        ).isEmpty();
    }

    @Override
    public boolean visit(SubnetDataRequest request) {
        return visitSubnet(request, new StructureManagerImpl());
    }

    /**
     * Visits a traffic pattern subnet request as the top level request (ie as
     * opposed to the child request of a parent request; parent request here
     * being request for a traffic pattern)
     *
     * @param request
     *            request to visit
     * @param structureManager
     *            structure manager that provides data like hierarchical
     *            structure of subnets/subnet sets
     * @return {@code true} if there was at least one alarm definition on the
     *         subnet scope or subnet matching scope, and {@code false}
     *         otherwise
     */
    private boolean visitSubnet(
            SubnetDataRequest request, StructureManagerImpl structureManager
    ) {
        // The structure manager is created per call and needs the handler's EntityManager before
        // the subnet hierarchy can be read.
        structureManager.setEm(em);
        CriteriaBuilder builder = em.getCriteriaBuilder();
        CriteriaQuery<NetflowAlarm> query
                = builder.createQuery(NetflowAlarm.class);
        Root<NetflowAlarm> root = query.from(NetflowAlarm.class);
        query.select(root);

        Path<NetflowAlarmScopeType> scopeTypeColumn
                = root.get(NetflowAlarm_.scopeType);
        Predicate scopeTypeIsSubnet
                = builder.equal(scopeTypeColumn, SUBNET);
        Path<String> scopeIdColumn = root.get(NetflowAlarm_.scopeId);
        Predicate scopeIdIsNull
                = builder.isNull(scopeIdColumn);

        Long patternId = request.getPatternId();
        Long subnetId = request.getSubnetId();

        List<String> scopeIds
                = scopeIdsForSubnetAndChildren(
                        structureManager, patternId, subnetId
        );

        // A SUBNET alarm with a null scope id applies to every subnet, so it matches alongside
        // those whose scope id names this subnet or one of its descendants.
        query.where(builder.and(scopeTypeIsSubnet,
                        builder.or(scopeIdIsNull, scopeIdColumn.in(scopeIds))
                )
        );

        TypedQuery<NetflowAlarm> emQuery = em.createQuery(query);
        // Only existence matters, so a single row is enough.
        emQuery.setMaxResults(1);
        return !emQuery.getResultList().isEmpty();
    }

    @Override
    public boolean visit(SubnetSetDataRequest request) {
        return visitSet(request, new StructureManagerImpl());
    }

    /**
     * Visits a traffic pattern subnet set request as the top level request (ie
     * as opposed to the child request of a parent request; parent request here
     * being request for a traffic pattern).
     *
     * @param request
     *            request to visit
     * @param structureManager
     *            structure manager that provides data like hierarchical
     *            structure of subnets/subnet sets
     * @return {@code true} if there was at least one alarm definition on the
     *         subnet set scope or subnet matching scope, and {@code false}
     *         otherwise
     */
    boolean visitSet(
            SubnetSetDataRequest request, StructureManagerImpl structureManager
    ) {
        structureManager.setEm(em);
        CriteriaBuilder builder = em.getCriteriaBuilder();
        CriteriaQuery<NetflowAlarm> query
                = builder.createQuery(NetflowAlarm.class);
        Root<NetflowAlarm> root = query.from(NetflowAlarm.class);
        query.select(root);

        Path<NetflowAlarmScopeType> scopeTypeColumn
                = root.get(NetflowAlarm_.scopeType);
        List<NetflowAlarmScopeType> possibleScopeTypes
                = asList(SUBNET, SET);
        // An alarm of type SUBNET or SET with a null scope id covers every subnet or set, so it
        // always matches a set request.
        Predicate scopeTypeIn = scopeTypeColumn.in(possibleScopeTypes);
        Path<String> scopeIdColumn = root.get(NetflowAlarm_.scopeId);
        Predicate scopeIdIsNull
                = builder.isNull(scopeIdColumn);
        Predicate firstCondition = builder.and(scopeTypeIn, scopeIdIsNull);

        Long patternId = request.getPatternId();
        Long subnetSetId = request.getSubnetSetId();


        Optional<StructureSubnetSet>
                subnetSetStruct = structureManager
                .getStructureSubnetSetFor(patternId, subnetSetId);
        List<Predicate> secondCondition = new LinkedList<>();

        // Collects the set and all its nested child sets; an unknown set yields an empty list,
        // leaving only the null-scope condition.
        List<StructureSubnetSet> allRelevantSubnetSets = subnetSetStruct
                .map(set -> recursiveFlattening(
                        set, s -> s.getChildren().stream()
                ))
                .orElse(Stream.empty())
                .collect(toList());
        Predicate scopeTypeEqualsSet = builder.equal(scopeTypeColumn, SET);
        // Each relevant set contributes a SET alarm match on "setId-patternId", e.g. set 5 in
        // pattern 2 gives "5-2".
        allRelevantSubnetSets.stream()
                .map(set -> set.getSubnetSetId())
                .map(setId -> setId + "-" + patternId)
                .map(scopeId -> builder.equal(scopeIdColumn, scopeId))
                .map(scopeIdPredicate -> builder.and(
                        scopeTypeEqualsSet, scopeIdPredicate)
                )
                .forEach(secondCondition::add);

        Predicate scopeTypeEqualsSubnet = builder.equal(
                scopeTypeColumn, SUBNET
        );
        // Every subnet held by those sets, and each subnet nested under it, contributes a SUBNET
        // alarm match on "subnetId-patternId".
        allRelevantSubnetSets.stream()
                .flatMap(set -> set.getSubnets().stream())
                .map(subnet -> subnet.getSubnetId())
                .flatMap(
                        subnetId -> scopeIdsForSubnetAndChildren(
                                structureManager, patternId, subnetId
                        ).stream()
                )
                .map(scopeId -> builder.equal(scopeIdColumn, scopeId))
                .map(scopeIdPredicate -> builder.and(
                        scopeTypeEqualsSubnet, scopeIdPredicate)
                )
                .forEach(secondCondition::add);

        // When secondCondition is empty the inner or gets no predicates; per JPA an empty
        // disjunction is false, so only firstCondition can match.
        query.where(builder.or(
                firstCondition,
                builder.or(secondCondition.toArray(new Predicate[0]))
        ));

        TypedQuery<NetflowAlarm> emQuery = em.createQuery(query);
        emQuery.setMaxResults(1);
        return !emQuery.getResultList().isEmpty();
    }

    /**
     * Returns scope ids for the subnet and all its descendant subnets as "subnetId-patternId",
     * e.g. subnet 7 with child 9 in pattern 2 gives "7-2" and "9-2"; an unknown subnet gives an
     * empty list.
     */
    private List<String> scopeIdsForSubnetAndChildren(
            StructureManagerImpl structureManager, Long patternId, Long subnetId
    ) {
        Optional<StructureSubnet>
                subnetStruct = structureManager
                .getStructureSubnetFor(patternId, subnetId);
        return subnetStruct
                .map(subnet -> recursiveFlattening(
                        subnet, s -> s.getChildren().stream()
                )).orElse(Stream.empty())
                .map(StructureSubnet::getSubnetId)
                .map(innerSubnetId -> innerSubnetId + "-" + patternId)
                .collect(toList());
    }

    @Override
    public boolean visit(EndUserDataRequest request) {
        Long userId = request.getEndUserId();
        // User scope ids are the plain end user id, e.g. user 42 gives "42".
        String scopeId = String.valueOf(userId);
        return !alarmManager.getAlarmsForScopeNullable(USER, scopeId).isEmpty();
    }
}
