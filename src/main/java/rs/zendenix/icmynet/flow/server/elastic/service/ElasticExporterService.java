/*
 * Prepares flow-statistics requests and hands each one to a query object for a single tab:
 * overview, interface, protocol, QoS, AS, host, service, conversation or all exporters. Every
 * public method changes the given RestRequest in place. It fills in the exporter id and address
 * list, the tenant, the top-N limit, the view and the configuration type. It then builds a new DAO
 * and returns that DAO's table or chart buckets as they are. Per-exporter methods validate the
 * request first, while the all-exporters methods fill in the request and validate it last. Tables
 * map a row key and a TableHeaders column to a Double, and charts are lists of date-histogram or
 * volume buckets.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import com.google.common.collect.Table;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporter.ElasticAllExportersDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporter.ElasticExporterAsDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporter.ElasticExporterConversationDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporter.ElasticExporterHostDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporter.ElasticExporterInterfaceDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporter.ElasticExporterOverviewDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporter.ElasticExporterProtocolDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporter.ElasticExporterQosDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporter.ElasticExporterServiceDao;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.params.Type;

/**
 * The class keeps no per-call state of its own, because every method builds its own DAO. The
 * RestRequest is the only thing carried between the steps of a call, and the caller sees it
 * modified after the method returns. Since fields are set one after another, an exception thrown
 * partway through leaves the request with only the fields set so far.
 */
public class ElasticExporterService extends Service {
    private static Logger logger = LogManager.getLogger(ElasticExporterService.class);

    /**
     * Builds the overview throughput table for one exporter. Unlike the tab methods, it sets no
     * top-N limit, so any value already on the request stays, and it passes a null order, so no
     * ordering is chosen at this layer.
     */
    public Table<String, TableHeaders, Double> getOverviewThroughput
            (RestRequest request)
            throws Exception {

        // Validation runs before the id is rewritten, so it checks the first id as the caller sent
        // it.
        validateRequest(request);

        // The rewritten id replaces the caller's value and is the input to the address-list lookup
        // on the next line, so these two lookups must stay in this order. If a request is reused
        // for a second call, the id that was already rewritten is fed back into
        // getExporterAddress.
        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        // The tenant is forced to 1 on every call, overwriting whatever the request carried.
        int defaultTenant = 1;
        request.setTenantId(defaultTenant);
        // The view and configuration type are written to the request just before the DAO call that
        // receives it.
        request.setView(TabPanelView.OVERVIEW);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterOverviewDao elasticExporterDao = new ElasticExporterOverviewDao();
        // The second argument is null, so the overview query gets no TableOrderValue from this
        // method.
        Table<String, TableHeaders, Double> table = elasticExporterDao.getThroughput(request, null);

        return table;
    }

    /**
     * Builds the overview volume table. The preparation matches the throughput table step for
     * step, and only the DAO method differs.
     */
    public Table<String, TableHeaders, Double> getOverviewVolume
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);
        request.setView(TabPanelView.OVERVIEW);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterOverviewDao elasticExporterDao = new ElasticExporterOverviewDao();
        // The order is null here as well, so neither overview table reads the request's order
        // string.
        Table<String, TableHeaders, Double> table = elasticExporterDao.getVolume(request, null);

        return table;
    }

    /**
     * Builds the overview throughput chart as date-histogram buckets. As with the other overview
     * methods, no top-N limit or order is derived here.
     */
    public List<NetflowExporterDateHistogramBucket> getOverviewThroughputChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);
        request.setView(TabPanelView.OVERVIEW);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterOverviewDao elasticExporterDao = new ElasticExporterOverviewDao();
        List<NetflowExporterDateHistogramBucket> list = elasticExporterDao.getThroughputChart(request, null);

        return list;
    }

    /**
     * Builds the overview volume chart as volume buckets, with the same request preparation and a
     * null order.
     */
    public List<NetflowExporterVolumeBucket> getOverviewVolumeChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);
        request.setView(TabPanelView.OVERVIEW);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterOverviewDao elasticExporterDao = new ElasticExporterOverviewDao();
        List<NetflowExporterVolumeBucket> list = elasticExporterDao.getVolumeChart(request, null);

        return list;
    }

    /**
     * Builds the interface volume table. The top-N limit is looked up with Type.TOTAL rather than
     * a type of its own, keyed by the rewritten exporter id. The caller's order string is mapped
     * to a TableOrderValue, with TOTAL_SUM as the fallback.
     */
    public Table<String, TableHeaders, Double> getInterfacesVolume
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        // getTopN receives the first id after it has been rewritten, so it must run after the
        // rewrite above. The second argument is null in every getTopN call in this class.
        int topN = getTopN(request.getFirstId(), null, Type.TOTAL, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        // When getEnumVal yields null, for example for an order string it does not map, the volume
        // query is ordered by TOTAL_SUM. A value it does map is passed on unchanged.
        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        // The resolved order is passed to the DAO as an argument and is not written back, so the
        // request still holds the caller's original order string after return.
        request.setView(TabPanelView.INTERFACE);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterInterfaceDao elasticExporterDao = new ElasticExporterInterfaceDao();
        return elasticExporterDao.getVolume(request, orderVal);
    }

    /**
     * Builds the interface throughput table. It is identical to the volume variant except that the
     * fallback order is TOTAL_AVG instead of TOTAL_SUM.
     */
    public Table<String, TableHeaders, Double> getInterfacesThroughput
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.TOTAL, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        // The same order string can therefore reach the volume and throughput queries with
        // different fallbacks: an unmapped value gives TOTAL_SUM for volume but TOTAL_AVG here.
        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.INTERFACE);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterInterfaceDao elasticExporterDao = new ElasticExporterInterfaceDao();
        return elasticExporterDao.getThroughput(request, orderVal);
    }

    /**
     * Builds the interface throughput chart with the same fallback as the throughput table,
     * TOTAL_AVG. With no usable order, the table and chart of this tab therefore rank by the same
     * value.
     */
    public List<NetflowExporterDateHistogramBucket> getInterfaceThroughputChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.TOTAL, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.INTERFACE);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterInterfaceDao elasticExporterDao = new ElasticExporterInterfaceDao();
        return elasticExporterDao.getThroughputChart(request, orderVal);
    }

    /**
     * Builds the interface volume chart. Its fallback is TOTAL_SUM, matching the interface volume
     * table.
     */
    public List<NetflowExporterVolumeBucket> getInterfaceVolumeChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.TOTAL, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        request.setView(TabPanelView.INTERFACE);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterInterfaceDao elasticExporterDao = new ElasticExporterInterfaceDao();
        return elasticExporterDao.getVolumeChart(request, orderVal);
    }

    /**
     * Builds the protocol throughput table. The top-N limit comes from Type.PROTOCOL and the
     * fallback order is MAX_DESC.
     */
    public Table<String, TableHeaders, Double> getProtocolThroughput
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        // Each tab passes its own Type to getTopN (PROTOCOL here, TOTAL for interfaces), so
        // different tabs can receive different limits for the same exporter.
        int topN = getTopN(request.getFirstId(), null, Type.PROTOCOL, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.MAX_DESC;
        }

        request.setView(TabPanelView.PROTOCOL);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterProtocolDao elasticExporterDao = new ElasticExporterProtocolDao();
        return elasticExporterDao.getThroughput(request, orderVal);
    }

    /**
     * Builds the protocol volume table. No order is derived here, so the request's order string is
     * not read and the DAO receives null.
     */
    public Table<String, TableHeaders, Double> getProtocolVolume
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.PROTOCOL, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        request.setView(TabPanelView.PROTOCOL);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterProtocolDao elasticExporterDao = new ElasticExporterProtocolDao();
        return elasticExporterDao.getVolume(request, null);
    }

    /**
     * Builds the protocol throughput chart with fallback MAX_DESC. Here top-N is set before the
     * tenant. This does not change the limit, because getTopN receives only the id, the type and
     * the configuration type, not the request.
     */
    public List<NetflowExporterDateHistogramBucket> getProtocolThroughputChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int topN = getTopN(request.getFirstId(), null, Type.PROTOCOL, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        // This fallback matches the protocol throughput table, so both rank by MAX_DESC when
        // getEnumVal yields null.
        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.MAX_DESC;
        }

        request.setView(TabPanelView.PROTOCOL);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterProtocolDao elasticExporterDao = new ElasticExporterProtocolDao();
        return elasticExporterDao.getThroughputChart(request, orderVal);
    }

    /**
     * Builds the protocol volume chart. Like the protocol volume table, it passes a null order and
     * does not read the request's order string.
     */
    public List<NetflowExporterVolumeBucket> getProtocolVolumeChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int topN = getTopN(request.getFirstId(), null, Type.PROTOCOL, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        request.setView(TabPanelView.PROTOCOL);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterProtocolDao elasticExporterDao = new ElasticExporterProtocolDao();
        return elasticExporterDao.getVolumeChart(request, null);
    }

    /**
     * Builds the QoS throughput table. The top-N limit comes from Type.QOS, and AVG_DESC is used
     * when getEnumVal yields null.
     */
    public Table<String, TableHeaders, Double> getQosThroughput
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.QOS, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.AVG_DESC;
        }

        request.setView(TabPanelView.QOS);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterQosDao elasticExporterDao = new ElasticExporterQosDao();
        return elasticExporterDao.getThroughput(request, orderVal);
    }

    /**
     * Builds the QoS volume table. It passes a null order, so the caller's order string has no
     * effect on this query.
     */
    public Table<String, TableHeaders, Double> getQosVolume
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.QOS, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        request.setView(TabPanelView.QOS);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterQosDao elasticExporterDao = new ElasticExporterQosDao();
        return elasticExporterDao.getVolume(request, null);
    }

    /**
     * Builds the QoS throughput chart. Its fallback is MAX_DESC, not the AVG_DESC used by the QoS
     * throughput table, so with an unmapped order the table and chart receive different orderings.
     */
    public List<NetflowExporterDateHistogramBucket> getQosThroughputChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int topN = getTopN(request.getFirstId(), null, Type.QOS, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        // The request's order is still read here, so a value that getEnumVal maps reaches this
        // chart and the QoS throughput table alike.
        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.MAX_DESC;
        }

        request.setView(TabPanelView.QOS);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterQosDao elasticExporterDao = new ElasticExporterQosDao();
        return elasticExporterDao.getThroughputChart(request, orderVal);
    }

    /**
     * Builds the QoS volume chart. Like the QoS volume table, it hands the DAO a null order.
     */
    public List<NetflowExporterVolumeBucket> getQosVolumeChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.QOS, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        request.setView(TabPanelView.QOS);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterQosDao elasticExporterDao = new ElasticExporterQosDao();
        return elasticExporterDao.getVolumeChart(request, null);
    }

    /**
     * Builds the AS throughput table. The top-N limit comes from Type.AS and the fallback order is
     * TOTAL_AVG.
     */
    public Table<String, TableHeaders, Double> getAsThroughput
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.AS, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.AS);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterAsDao elasticExporterDao = new ElasticExporterAsDao();
        return elasticExporterDao.getThroughput(request, orderVal);
    }

    /**
     * Builds the AS volume table with fallback TOTAL_SUM. Unlike the protocol and QoS volume
     * tables, it does pass a derived order to the DAO.
     */
    public Table<String, TableHeaders, Double> getAsVolume
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.AS, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        request.setView(TabPanelView.AS);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterAsDao elasticExporterDao = new ElasticExporterAsDao();
        return elasticExporterDao.getVolume(request, orderVal);
    }

    /**
     * Builds the AS throughput chart with fallback TOTAL_AVG. The top-N limit is set before the
     * tenant, which leaves both values the same as in the table variant.
     */
    public List<NetflowExporterDateHistogramBucket> getAsThroughputChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int topN = getTopN(request.getFirstId(), null, Type.AS, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.AS);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterAsDao elasticExporterDao = new ElasticExporterAsDao();
        return elasticExporterDao.getThroughputChart(request, orderVal);
    }

    /**
     * Builds the AS volume chart. Unlike the protocol and QoS volume charts, it resolves an order
     * from the request, falling back to TOTAL_SUM.
     */
    public List<NetflowExporterVolumeBucket> getAsVolumeChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int topN = getTopN(request.getFirstId(), null, Type.AS, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        request.setView(TabPanelView.AS);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterAsDao elasticExporterDao = new ElasticExporterAsDao();
        return elasticExporterDao.getVolumeChart(request, orderVal);
    }

    /**
     * Builds the host volume table. The top-N limit comes from Type.HOST and the fallback order is
     * TOTAL_SUM.
     */
    public Table<String, TableHeaders, Double> getHostVolume
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.HOST, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        request.setView(TabPanelView.HOST);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterHostDao elasticExporterDao = new ElasticExporterHostDao();
        return elasticExporterDao.getVolume(request, orderVal);
    }

    /**
     * Builds the host throughput table with fallback TOTAL_AVG. The rest of the preparation
     * matches the host volume table.
     */
    public Table<String, TableHeaders, Double> getHostThroughput
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.HOST, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.HOST);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterHostDao elasticExporterDao = new ElasticExporterHostDao();
        return elasticExporterDao.getThroughput(request, orderVal);
    }

    /**
     * Builds the host throughput chart with fallback TOTAL_AVG, the same as the host throughput
     * table.
     */
    public List<NetflowExporterDateHistogramBucket> getHostThroughputChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int topN = getTopN(request.getFirstId(), null, Type.HOST, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.HOST);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterHostDao elasticExporterDao = new ElasticExporterHostDao();
        return elasticExporterDao.getThroughputChart(request, orderVal);
    }

    /**
     * Builds the host volume chart with fallback TOTAL_SUM, the same as the host volume table.
     */
    public List<NetflowExporterVolumeBucket> getHostVolumeChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int topN = getTopN(request.getFirstId(), null, Type.HOST, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        request.setView(TabPanelView.HOST);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterHostDao elasticExporterDao = new ElasticExporterHostDao();
        return elasticExporterDao.getVolumeChart(request, orderVal);
    }

    /**
     * Builds the service volume table. The top-N limit comes from Type.SERVICE and the fallback
     * order is TOTAL_SUM.
     */
    public Table<String, TableHeaders, Double> getServiceVolume
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.SERVICE, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        request.setView(TabPanelView.SERVICE);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterServiceDao elasticExporterDao = new ElasticExporterServiceDao();
        return elasticExporterDao.getVolume(request, orderVal);
    }

    /**
     * Builds the service throughput table with fallback TOTAL_AVG.
     */
    public Table<String, TableHeaders, Double> getServiceThroughput
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.SERVICE, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.SERVICE);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterServiceDao elasticExporterDao = new ElasticExporterServiceDao();
        return elasticExporterDao.getThroughput(request, orderVal);
    }

    /**
     * Builds the service throughput chart with fallback TOTAL_AVG. The top-N limit is set ahead of
     * the tenant, as in the other chart methods of this shape.
     */
    public List<NetflowExporterDateHistogramBucket> getServiceThroughputChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int topN = getTopN(request.getFirstId(), null, Type.SERVICE, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.SERVICE);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterServiceDao elasticExporterDao = new ElasticExporterServiceDao();
        return elasticExporterDao.getThroughputChart(request, orderVal);
    }

    /**
     * Builds the service volume chart with fallback TOTAL_SUM, matching the service volume table.
     */
    public List<NetflowExporterVolumeBucket> getServiceVolumeChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int topN = getTopN(request.getFirstId(), null, Type.SERVICE, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        request.setView(TabPanelView.SERVICE);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterServiceDao elasticExporterDao = new ElasticExporterServiceDao();
        return elasticExporterDao.getVolumeChart(request, orderVal);
    }

    /**
     * Builds the conversation volume table. Besides the usual steps, it gives a missing traffic
     * type the value TOTAL before the query runs.
     */
    public Table<String, TableHeaders, Double> getConversationVolume
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.CONVERSATION, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        // Only a null traffic type is replaced, and a value the caller set is kept. For example, a
        // request with no traffic type and an unmapped order reaches the DAO with traffic TOTAL,
        // order TOTAL_SUM, tenant 1 and view CONVERSATION.
        if(request.getTrafficType() == null) {
            request.setTrafficType(TrafficType.TOTAL);
        }

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        request.setView(TabPanelView.CONVERSATION);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterConversationDao elasticExporterDao = new ElasticExporterConversationDao();
        return elasticExporterDao.getVolume(request, orderVal);
    }

    /**
     * Builds the conversation throughput table. Traffic type defaults to TOTAL and the fallback
     * order is TOTAL_AVG.
     */
    public Table<String, TableHeaders, Double> getConversationThroughput
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.CONVERSATION, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        // The traffic type is written back to the request, unlike the resolved order, so after
        // return the caller sees TOTAL where it had left the field null.
        if(request.getTrafficType() == null) {
            request.setTrafficType(TrafficType.TOTAL);
        }

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.CONVERSATION);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterConversationDao elasticExporterDao = new ElasticExporterConversationDao();
        return elasticExporterDao.getThroughput(request, orderVal);
    }

    /**
     * Builds the conversation volume chart with the same traffic-type default and fallback order
     * as the conversation volume table.
     */
    public List<NetflowExporterVolumeBucket> getConversationVolumeChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.CONVERSATION, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        if(request.getTrafficType() == null) {
            request.setTrafficType(TrafficType.TOTAL);
        }

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_SUM;
        }

        request.setView(TabPanelView.CONVERSATION);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterConversationDao elasticExporterDao = new ElasticExporterConversationDao();
        return elasticExporterDao.getVolumeChart(request, orderVal);
    }

    /**
     * Builds the conversation throughput chart. Traffic type defaults to TOTAL and the fallback
     * order is TOTAL_AVG, matching the conversation throughput table.
     */
    public List<NetflowExporterDateHistogramBucket> getConversationThroughputChart
            (RestRequest request)
            throws Exception {

        validateRequest(request);

        String updatedFirstId = getExporterAddress(request.getFirstId());
        request.setFirstId(updatedFirstId);
        request.setExporterIps(getExporterAddresses(updatedFirstId));

        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(request.getFirstId(), null, Type.CONVERSATION, ConfigurationType.EXPORTER);
        request.setTopN(topN);

        if(request.getTrafficType() == null) {
            request.setTrafficType(TrafficType.TOTAL);
        }

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.TOTAL_AVG;
        }

        request.setView(TabPanelView.CONVERSATION);
        request.setConfigurationType(ConfigurationType.EXPORTER);

        ElasticExporterConversationDao elasticExporterDao = new ElasticExporterConversationDao();
        return elasticExporterDao.getThroughputChart(request, orderVal);
    }

    /**
     * Builds the volume table across all exporters. No exporter id is rewritten and no address
     * list is set. The DAO receives a null order, so the request's order string is not read.
     */
    public Table<String, TableHeaders, Double> getAllExportersVolume(RestRequest request)
            throws Exception {
        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        // The id argument is null because no single exporter is selected. The limit is looked up
        // under ConfigurationType.ALL_EXPORTERS with Type.TOTAL.
        int topN = getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_EXPORTERS);
        request.setTopN(topN);

        request.setView(TabPanelView.ALL_EXPORTERS);
        request.setConfigurationType(ConfigurationType.ALL_EXPORTERS);

        // Validation runs after the request is filled in, so it sees tenant 1, the top-N limit and
        // the ALL_EXPORTERS view and configuration type. The per-exporter methods instead validate
        // the caller's request before changing it.
        validateRequest(request);

        ElasticAllExportersDao elasticExporterDao = new ElasticAllExportersDao();
        Table<String, TableHeaders, Double> table = elasticExporterDao.getVolume(request, null);

        return table;
    }

    /**
     * Builds the throughput table across all exporters. The fallback order is AVG_DESC, and top-N
     * is looked up with a null id as in the volume variant.
     */
    public Table<String, TableHeaders, Double> getAllExportersThroughput(RestRequest request)
            throws Exception {
        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_EXPORTERS);
        request.setTopN(topN);

        // The order is read from the request before validateRequest runs, so it is resolved even
        // for a request that validation then rejects.
        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.AVG_DESC;
        }

        request.setView(TabPanelView.ALL_EXPORTERS);
        request.setConfigurationType(ConfigurationType.ALL_EXPORTERS);

        validateRequest(request);

        ElasticAllExportersDao elasticExporterDao = new ElasticAllExportersDao();
        Table<String, TableHeaders, Double> table = elasticExporterDao.getThroughput(request, orderVal);

        return table;
    }

    /**
     * Builds the volume chart across all exporters. It passes a null order and validates only
     * after the tenant, top-N, view and configuration type are set.
     */
    public List<NetflowExporterVolumeBucket> getAllExportersVolumeChart(RestRequest request)
            throws Exception {
        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_EXPORTERS);
        request.setTopN(topN);

        request.setView(TabPanelView.ALL_EXPORTERS);
        request.setConfigurationType(ConfigurationType.ALL_EXPORTERS);

        validateRequest(request);

        ElasticAllExportersDao elasticExporterDao = new ElasticAllExportersDao();
        List<NetflowExporterVolumeBucket> list = elasticExporterDao.getVolumeChart(request, null);

        return list;
    }

    /**
     * Builds the throughput chart across all exporters with fallback AVG_DESC, the same as the
     * all-exporters throughput table.
     */
    public List<NetflowExporterDateHistogramBucket> getAllExportersThroughputChart
            (RestRequest request)
            throws Exception {
        int defaultTenant = 1;
        request.setTenantId(defaultTenant);

        int topN = getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_EXPORTERS);
        request.setTopN(topN);

        TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
        if(orderVal == null) {
            orderVal = TableOrderValue.AVG_DESC;
        }

        request.setView(TabPanelView.ALL_EXPORTERS);
        request.setConfigurationType(ConfigurationType.ALL_EXPORTERS);

        // As in the other all-exporters methods, validation comes last, just before the DAO is
        // built, so a rejected request has already been changed by the steps above.
        validateRequest(request);

        ElasticAllExportersDao elasticExporterDao = new ElasticAllExportersDao();
        List<NetflowExporterDateHistogramBucket> list = elasticExporterDao.getThroughputChart(request, orderVal);

        return list;
    }
}
