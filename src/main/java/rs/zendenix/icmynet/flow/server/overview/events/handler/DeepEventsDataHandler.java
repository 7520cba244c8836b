/*
 * Builds event statistics for an overview data request; LoadEventsDataHandler runs it as a visitor
 * after an alarm definition has been found. Each visit turns the requested node into source
 * descriptor strings with DeepSourceDescriptorGenerator, keyed by scope type and ids. It then
 * passes those strings, together with the request's end date, to
 * EventStatisticsManager.getEventsStatistics. The constructor's EntityManager is shared by the
 * statistics manager and by every descriptor generator. Exporter and interface requests find their
 * device by address in ExporterInterfaceCache, while pattern, subnet, set and user requests use
 * ids carried by the request.
 */
package rs.zendenix.icmynet.flow.server.overview.events.handler;

import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.EXPORTER;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.INTERFACE;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.PATTERN;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.SET;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.SUBNET;
import static rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType.USER;

import java.util.Date;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.shared.overview.events.EventsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.request.EndUserDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;
import rs.zendenix.icmynet.flow.server.overview.EmHolder;
import rs.zendenix.icmynet.manager.event.EventStatisticsManager;
import rs.zendenix.icmynet.manager.event.descriptor.DeepSourceDescriptorGenerator;
import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.utility.shared.EventStatistics;

public class DeepEventsDataHandler extends EmHolder implements
                                                    EventsDataRequestHandler{

    /**
     * One statistics manager serves every visit; it is bound to the EntityManager in the
     * constructor.
     */
    private EventStatisticsManager manager = new EventStatisticsManager();
    /**
     * Built with its own StructureManagerImpl and used only by the exporter and interface visits;
     * the other visits build a local generator.
     */
    private DeepSourceDescriptorGenerator srcDescrGen;

    public DeepEventsDataHandler(EntityManager em) {
        super(em);
        manager.setEm(em);
        srcDescrGen = new DeepSourceDescriptorGenerator(
                new StructureManagerImpl(), em
        );
    }

    @Override
    public EventStatistics visit(InterfaceDataRequest request) {
        // No null check follows. If the cache has no device for the address, exporter.getId()
        // throws, and LoadEventsDataHandler reports that as an unsuccessful response.
        Device exporter = ExporterInterfaceCache.get()
                .getDevice(request.getExporterAddress());
        int interfaceIndex = request.getInterfaceIndex();
        Date endDate = request.getEndDate();
        // For an interface the descriptor arguments are the scope type, the exporter id and the
        // interface index. For exporter 7 and index 3 this is the same pair that
        // DeepAlarmDefinitionsHandler joins into the scope id "7-3".
        String srcDescrp[] = srcDescrGen.createSourceDescriptorsFor(
                INTERFACE, exporter.getId(), interfaceIndex
        );
        return manager.getEventsStatistics(endDate, srcDescrp);
    }

    @Override
    public EventStatistics visit(ExporterDataRequest request) {
        Device exporter = ExporterInterfaceCache.get()
                .getDevice(request.getExporterAddress());
        Date endDate = request.getEndDate();
        Long exporterId = exporter.getId();
        // Only the exporter id is passed; the interface level is not named here.
        String srcDescrp[] = srcDescrGen.createSourceDescriptorsFor(
                EXPORTER, exporterId
        );
        return manager.getEventsStatistics(endDate, srcDescrp);
    }

    @Override
    public EventStatistics visit(TrafficPatternDataRequest request) {
        return visitPatternImpl(request, new StructureManagerImpl());
    }

    /**
     * Package-private variant that takes the StructureManager as a parameter. The public visit
     * supplies a new StructureManagerImpl, and other callers in the package can pass a different
     * implementation.
     */
    EventStatistics visitPatternImpl(
            TrafficPatternDataRequest request,
            StructureManager structureManager
    ) {
        Date endDate = request.getEndDate();
        Long patternId = request.getPatternId();
        // This local generator shadows the field so that descriptors are built with the given
        // structureManager rather than the field's own StructureManagerImpl.
        DeepSourceDescriptorGenerator srcDescrGen
                = new DeepSourceDescriptorGenerator(structureManager, em);
        String srcDescrp[] = srcDescrGen.createSourceDescriptorsFor(
                PATTERN, patternId
        );
        return manager.getEventsStatistics(endDate, srcDescrp);
    }

    @Override
    public EventStatistics visit(SubnetDataRequest request) {
        return visitSubnetImpl(request, new StructureManagerImpl());
    }

    /**
     * Same shape as visitPatternImpl, but the subnet id follows the pattern id in the descriptor
     * arguments, in the same pattern-then-subnet order the request supplies.
     */
    EventStatistics visitSubnetImpl(
            SubnetDataRequest request,
            StructureManagerImpl structureManager
    ) {
        Date endDate = request.getEndDate();
        Long patternId = request.getPatternId();
        Long subnetId = request.getSubnetId();
        DeepSourceDescriptorGenerator srcDescrGen
                = new DeepSourceDescriptorGenerator(structureManager, em);
        String srcDescrp[] = srcDescrGen.createSourceDescriptorsFor(
                SUBNET, patternId, subnetId
        );
        return manager.getEventsStatistics(endDate, srcDescrp);
    }

    @Override
    public EventStatistics visit(SubnetSetDataRequest request) {
        return visitSubnetSetImpl(request, new StructureManagerImpl());
    }

    /**
     * Same as visitSubnetImpl, but with SET scope and the subnet set id as the last descriptor
     * argument.
     */
    EventStatistics visitSubnetSetImpl(
            SubnetSetDataRequest request,
            StructureManagerImpl structureManager
    ) {
        Date endDate = request.getEndDate();
        Long patternId = request.getPatternId();
        Long subnetSetId = request.getSubnetSetId();
        DeepSourceDescriptorGenerator srcDescrGen
                = new DeepSourceDescriptorGenerator(structureManager, em);
        String srcDescrp[] = srcDescrGen.createSourceDescriptorsFor(
                SET, patternId, subnetSetId
        );
        return manager.getEventsStatistics(endDate, srcDescrp);
    }

    @Override
    public EventStatistics visit(EndUserDataRequest request) {
        Date endDate = request.getEndDate();
        Long endUserId = request.getEndUserId();
        // Builds its own generator with a new StructureManagerImpl instead of using the field, and
        // passes only the user id as the descriptor argument.
        DeepSourceDescriptorGenerator srcDescrGen
                = new DeepSourceDescriptorGenerator(
                        new StructureManagerImpl(), em
        );
        String srcDescrp[] = srcDescrGen.createSourceDescriptorsFor(
                USER, endUserId
        );
        return manager.getEventsStatistics(endDate, srcDescrp);
    }

}
