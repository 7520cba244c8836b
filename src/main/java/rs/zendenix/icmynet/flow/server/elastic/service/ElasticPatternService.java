/*
 * Serves the traffic-pattern screens: each public method takes a RestRequest, fills in the fields
 * the matching DAO reads, and returns that DAO's table or chart buckets. The steps run in a fixed
 * sequence: the inherited validateRequest runs first, then the tenant is forced to 1, a row limit
 * comes from the inherited getTopN, an order value is resolved with a per-method default, and the
 * view is stamped. Subnet and set views also collect child ids from the structure tree through
 * StructureManagerImpl before the DAO call. All per-call state travels in the request object,
 * which is changed in place.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern.ElasticPatternAsDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern.ElasticPatternConversationDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern.ElasticPatternHostDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern.ElasticPatternOverviewDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern.ElasticPatternProtocolDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern.ElasticPatternQosDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern.ElasticPatternServiceDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern.ElasticPatternSubnetDao;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;

/**
 * Has no fields, so an instance carries nothing between calls. Each method builds a fresh DAO and,
 * where needed, a fresh StructureManagerImpl. Callers should expect the passed RestRequest to come
 * back with tenant, view, topN, order-related ids and possibly traffic type overwritten.
 */
public class ElasticPatternService extends Service {

	/**
	 * Overview throughput table. Unlike the other views, the overview methods set no topN and
	 * resolve no order. The DAO gets a null order argument, so any order carried in the request is
	 * not turned into a TableOrderValue here.
	 */
	public Table<String, TableHeaders, Double> getOverviewThroughput(RestRequest request) throws Exception {
		validateRequest(request);
		
		// Overwrites whatever tenant the caller sent, so every query from this class runs against
		// tenant 1 regardless of input.
		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		// The view must be set before the DAO call because the same request type serves all views
		// and the DAO receives only the request and the order.
		request.setView(TabPanelView.OVERVIEW);
		
		final ElasticPatternOverviewDao elasticExporterDao = new ElasticPatternOverviewDao();
		// A null order is passed on purpose for the overview; the DAO must cope with it. Other
		// views never pass null because they fall back to a default.
		return elasticExporterDao.getThroughput(request, null);
	}
	
	/**
	 * Overview volume table. Same preparation as the throughput variant, differing only in the DAO
	 * method called.
	 */
	public Table<String, TableHeaders, Double> getOverviewVolume(RestRequest request) throws Exception {
		validateRequest(request);
		
		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		request.setView(TabPanelView.OVERVIEW);
		
		final ElasticPatternOverviewDao elasticExporterDao = new ElasticPatternOverviewDao();
		return elasticExporterDao.getVolume(request, null);
	}

	/**
	 * Overview throughput chart, returned as date-histogram buckets rather than a table. There is
	 * no topN or order, as with the other overview calls.
	 */
	public List<NetflowExporterDateHistogramBucket> getOverviewThroughputChart(RestRequest request) throws Exception {
		validateRequest(request);
		
		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		request.setView(TabPanelView.OVERVIEW);
		
		final ElasticPatternOverviewDao elasticExporterDao = new ElasticPatternOverviewDao();
		return elasticExporterDao.getThroughputChart(request, null);
	}

	/**
	 * Overview volume chart, returned as volume buckets. The preparation is identical to the other
	 * three overview methods.
	 */
	public List<NetflowExporterVolumeBucket> getOverviewVolumeChart(RestRequest request) throws Exception {
		validateRequest(request);
		
		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		request.setView(TabPanelView.OVERVIEW);
		
		final ElasticPatternOverviewDao elasticExporterDao = new ElasticPatternOverviewDao();
		return elasticExporterDao.getVolumeChart(request, null);
	}

	/**
	 * Subnet throughput table. Adds a row limit, an order and the list of child subnet ids to the
	 * request before querying the subnet DAO.
	 */
	public Table<String, TableHeaders, Double> getSubnetThroughput(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		// The request object is not handed to getTopN; only its first and second ids, the kind and
		// the configuration type are. Subnet and set views all pass Type.TOTAL as the kind.
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.TOTAL, request.getConfigurationType());
		request.setTopN(topN);

		// getEnumVal maps the request's order to the enum. A null result, from no usable order,
		// falls back to AVG_DESC for this table. Volume variants use TOTAL_SUM and the throughput
		// chart uses MAX_DESC.
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.AVG_DESC;
		}		
		
		request.setView(TabPanelView.SUBNET);

		// Must run after validateRequest, since it switches on the configuration type and parses
		// the ids from the request. The resulting list may be empty, for example when the
		// configuration type is none of PATTERN, SUBNET or SUBNET_SET.
		List<Long> subnets = getSubnetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSubnetIds(subnets);

		final ElasticPatternSubnetDao elasticExporterDao = new ElasticPatternSubnetDao();
		// The resolved order goes in as a separate argument and is not written back to the
		// request.
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * Subnet volume table. The same steps as the throughput table apply, but the default order is
	 * TOTAL_SUM.
	 */
	public Table<String, TableHeaders, Double> getSubnetVolume(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.TOTAL, request.getConfigurationType());
		request.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.SUBNET);

		List<Long> subnets = getSubnetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSubnetIds(subnets);
		
		final ElasticPatternSubnetDao elasticExporterDao = new ElasticPatternSubnetDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}

	/**
	 * Subnet throughput chart. Here getTopN runs before the tenant is set. Because getTopN
	 * receives only ids, kind and configuration type, this swapped sequence does not change its
	 * arguments.
	 */
	public List<NetflowExporterDateHistogramBucket> getSubnetThroughputChart(RestRequest request) throws Exception {
		validateRequest(request);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.TOTAL, request.getConfigurationType());
		request.setTopN(topN);
		
		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			// Charts of throughput default to the peak-based MAX_DESC order, while the throughput
			// table for this view defaults to AVG_DESC.
			orderVal = TableOrderValue.MAX_DESC;
		}		
		
		request.setView(TabPanelView.SUBNET);

		List<Long> subnets = getSubnetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSubnetIds(subnets);

		final ElasticPatternSubnetDao elasticExporterDao = new ElasticPatternSubnetDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	/**
	 * Subnet volume chart. It follows the subnet volume table step for step, including the
	 * TOTAL_SUM default, and ends in getVolumeChart.
	 */
	public List<NetflowExporterVolumeBucket> getSubnetVolumeChart(RestRequest request) throws Exception {
		validateRequest(request);
		
		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.TOTAL, request.getConfigurationType());
		request.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		request.setView(TabPanelView.SUBNET);

		List<Long> subnets = getSubnetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSubnetIds(subnets);
		
		final ElasticPatternSubnetDao elasticExporterDao = new ElasticPatternSubnetDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * Set throughput table. It is queried through ElasticPatternSubnetDao, like the subnet view,
	 * and is distinguished only by the SET view and the extra list of set ids.
	 */
	public Table<String, TableHeaders, Double> getSetThroughput(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.TOTAL, request.getConfigurationType());
		request.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.AVG_DESC;
		}
		request.setView(TabPanelView.SET);

		// Subnet ids are filled for the set view too, so the DAO receives both the direct child
		// subnets and the direct child sets of the selected node.
		List<Long> subnets = getSubnetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSubnetIds(subnets);
		
		// For SUBNET configurations this is always empty, because getSetIds returns an empty list
		// in that case.
		List<Long> sets = getSetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSetIds(sets);
		
		final ElasticPatternSubnetDao elasticExporterDao = new ElasticPatternSubnetDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * Set volume table. The default order is TOTAL_SUM; otherwise it matches getSetThroughput.
	 */
	public Table<String, TableHeaders, Double> getSetVolume(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.TOTAL, request.getConfigurationType());
		request.setTopN(topN);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.SET);

		List<Long> subnets = getSubnetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSubnetIds(subnets);
		
		List<Long> sets = getSetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSetIds(sets);
		
		final ElasticPatternSubnetDao elasticExporterDao = new ElasticPatternSubnetDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}

	/**
	 * Set throughput chart. The topN comes before the tenant, as in the other chart methods, and
	 * the default order is MAX_DESC.
	 */
	public List<NetflowExporterDateHistogramBucket> getSetThroughputChart(RestRequest request) throws Exception {
		validateRequest(request);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.TOTAL, request.getConfigurationType());
		request.setTopN(topN);
		
		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.MAX_DESC;
		}
		
		request.setView(TabPanelView.SET);

		List<Long> subnets = getSubnetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSubnetIds(subnets);
		
		List<Long> sets = getSetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSetIds(sets);
		
		final ElasticPatternSubnetDao elasticExporterDao = new ElasticPatternSubnetDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	/**
	 * Set volume chart. It carries both id lists into the subnet DAO's getVolumeChart with a
	 * TOTAL_SUM default.
	 */
	public List<NetflowExporterVolumeBucket> getSetVolumeChart(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.TOTAL, request.getConfigurationType());
		request.setTopN(topN);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.SET);

		List<Long> subnets = getSubnetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSubnetIds(subnets);
		
		List<Long> sets = getSetIds(request.getConfigurationType(), request.getFirstId(), request.getSecondId());
		request.setSetIds(sets);
		
		final ElasticPatternSubnetDao elasticExporterDao = new ElasticPatternSubnetDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * Protocol throughput table. No subnet or set ids are gathered for this view. Its throughput
	 * table defaults to MAX_DESC, unlike the subnet and set tables, which default to AVG_DESC.
	 */
	public Table<String, TableHeaders, Double> getProtocolThroughput(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		// Type.PROTOCOL is passed so the row limit is looked up for the protocol kind rather than
		// TOTAL.
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.PROTOCOL, request.getConfigurationType());
		request.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.MAX_DESC;
		}
		
		request.setView(TabPanelView.PROTOCOL);
		
		final ElasticPatternProtocolDao elasticExporterDao = new ElasticPatternProtocolDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * Protocol volume table. Here the view is stamped before the order is resolved. Order
	 * resolution reads only request.getOrder(), so this sequence is harmless.
	 */
	public Table<String, TableHeaders, Double> getProtocolVolume(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.PROTOCOL, request.getConfigurationType());
		request.setTopN(topN);

		request.setView(TabPanelView.PROTOCOL);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		final ElasticPatternProtocolDao elasticExporterDao = new ElasticPatternProtocolDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}

	/**
	 * Protocol throughput chart. Its MAX_DESC default matches the protocol throughput table.
	 */
	public List<NetflowExporterDateHistogramBucket> getProtocolThroughputChart(RestRequest request) throws Exception {
		validateRequest(request);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.PROTOCOL, request.getConfigurationType());
		request.setTopN(topN);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.MAX_DESC;
		}

		request.setView(TabPanelView.PROTOCOL);

		final ElasticPatternProtocolDao elasticExporterDao = new ElasticPatternProtocolDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	/**
	 * Protocol volume chart. It falls back to TOTAL_SUM and queries
	 * ElasticPatternProtocolDao.getVolumeChart.
	 */
	public List<NetflowExporterVolumeBucket> getProtocolVolumeChart(RestRequest request) throws Exception {
		validateRequest(request);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.PROTOCOL, request.getConfigurationType());
		request.setTopN(topN);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		request.setView(TabPanelView.PROTOCOL);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		final ElasticPatternProtocolDao elasticExporterDao = new ElasticPatternProtocolDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * QoS throughput table. It uses Type.QOS for the row limit and defaults to AVG_DESC, and no
	 * structure ids are attached.
	 */
	public Table<String, TableHeaders, Double> getQosThroughput(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.QOS, request.getConfigurationType());
		request.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.AVG_DESC;
		}

		request.setView(TabPanelView.QOS);
		
		final ElasticPatternQosDao elasticExporterDao = new ElasticPatternQosDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * QoS volume table, with a default order of TOTAL_SUM.
	 */
	public Table<String, TableHeaders, Double> getQosVolume(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.QOS, request.getConfigurationType());
		request.setTopN(topN);

		request.setView(TabPanelView.QOS);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		final ElasticPatternQosDao elasticExporterDao = new ElasticPatternQosDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}

	/**
	 * QoS throughput chart. As with subnet and set charts, the chart default (MAX_DESC) differs
	 * from the QoS table default (AVG_DESC).
	 */
	public List<NetflowExporterDateHistogramBucket> getQosThroughputChart(RestRequest request) throws Exception {
		validateRequest(request);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.QOS, request.getConfigurationType());
		request.setTopN(topN);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.MAX_DESC;
		}
		
		request.setView(TabPanelView.QOS);
		
		final ElasticPatternQosDao elasticExporterDao = new ElasticPatternQosDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	/**
	 * QoS volume chart, with TOTAL_SUM as the fallback order.
	 */
	public List<NetflowExporterVolumeBucket> getQosVolumeChart(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.QOS, request.getConfigurationType());
		request.setTopN(topN);

		request.setView(TabPanelView.QOS);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		final ElasticPatternQosDao elasticExporterDao = new ElasticPatternQosDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * AS throughput table. AS, host, service and conversation throughput calls default to
	 * TOTAL_AVG, for tables and charts alike.
	 */
	public Table<String, TableHeaders, Double> getAsThroughput(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.AS, request.getConfigurationType());
		request.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		
		request.setView(TabPanelView.AS);
		
		final ElasticPatternAsDao elasticExporterDao = new ElasticPatternAsDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * AS volume table, with a TOTAL_SUM default and Type.AS for the row limit.
	 */
	public Table<String, TableHeaders, Double> getAsVolume(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.AS, request.getConfigurationType());
		request.setTopN(topN);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.AS);
		
		final ElasticPatternAsDao elasticExporterDao = new ElasticPatternAsDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}

	/**
	 * AS throughput chart. It uses the same TOTAL_AVG fallback as the AS table.
	 */
	public List<NetflowExporterDateHistogramBucket> getAsThroughputChart(RestRequest request) throws Exception {
		validateRequest(request);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.AS, request.getConfigurationType());
		request.setTopN(topN);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		request.setView(TabPanelView.AS);
		
		final ElasticPatternAsDao elasticExporterDao = new ElasticPatternAsDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	/**
	 * AS volume chart. Here topN precedes the tenant assignment, and the default order is
	 * TOTAL_SUM.
	 */
	public List<NetflowExporterVolumeBucket> getAsVolumeChart(RestRequest request) throws Exception {
		validateRequest(request);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.AS, request.getConfigurationType());
		request.setTopN(topN);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.AS);
		
		final ElasticPatternAsDao elasticExporterDao = new ElasticPatternAsDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * Host volume table. It limits rows with Type.HOST and defaults to TOTAL_SUM.
	 */
	public Table<String, TableHeaders, Double> getHostVolume(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.HOST, request.getConfigurationType());
		request.setTopN(topN);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.HOST);
		
		final ElasticPatternHostDao elasticExporterDao = new ElasticPatternHostDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}

	/**
	 * Host throughput table, defaulting to TOTAL_AVG.
	 */
	public Table<String, TableHeaders, Double> getHostThroughput(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.HOST, request.getConfigurationType());
		request.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		
		request.setView(TabPanelView.HOST);
		
		final ElasticPatternHostDao elasticExporterDao = new ElasticPatternHostDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * Host throughput chart. It keeps the TOTAL_AVG default of the host throughput table.
	 */
	public List<NetflowExporterDateHistogramBucket> getHostThroughputChart(RestRequest request) throws Exception {
		validateRequest(request);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.HOST, request.getConfigurationType());
		request.setTopN(topN);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		request.setView(TabPanelView.HOST);
		
		final ElasticPatternHostDao elasticExporterDao = new ElasticPatternHostDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	/**
	 * Host volume chart, with TOTAL_SUM as the fallback order.
	 */
	public List<NetflowExporterVolumeBucket> getHostVolumeChart(RestRequest request) throws Exception {
		validateRequest(request);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.HOST, request.getConfigurationType());
		request.setTopN(topN);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.HOST);
		
		final ElasticPatternHostDao elasticExporterDao = new ElasticPatternHostDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}


	/**
	 * Service volume table. It uses Type.SERVICE for the row limit and queries
	 * ElasticPatternServiceDao.
	 */
	public Table<String, TableHeaders, Double> getServiceVolume(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.SERVICE, request.getConfigurationType());
		request.setTopN(topN);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.SERVICE);
		
		final ElasticPatternServiceDao elasticExporterDao = new ElasticPatternServiceDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}

	/**
	 * Service throughput table, defaulting to TOTAL_AVG.
	 */
	public Table<String, TableHeaders, Double> getServiceThroughput(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.SERVICE, request.getConfigurationType());
		request.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		
		request.setView(TabPanelView.SERVICE);
		
		final ElasticPatternServiceDao elasticExporterDao = new ElasticPatternServiceDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * Service throughput chart, with the same TOTAL_AVG default as the service table.
	 */
	public List<NetflowExporterDateHistogramBucket> getServiceThroughputChart(RestRequest request) throws Exception {
		validateRequest(request);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.SERVICE, request.getConfigurationType());
		request.setTopN(topN);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		request.setView(TabPanelView.SERVICE);
		
		final ElasticPatternServiceDao elasticExporterDao = new ElasticPatternServiceDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	/**
	 * Service volume chart, with TOTAL_SUM as the fallback order.
	 */
	public List<NetflowExporterVolumeBucket> getServiceVolumeChart(RestRequest request) throws Exception {
		validateRequest(request);

		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.SERVICE, request.getConfigurationType());
		request.setTopN(topN);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.SERVICE);
		
		final ElasticPatternServiceDao elasticExporterDao = new ElasticPatternServiceDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * Conversation volume table. It is the only view that also fills a traffic type before
	 * querying.
	 */
	public Table<String, TableHeaders, Double> getConversationVolume(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.CONVERSATION, request.getConfigurationType());
		request.setTopN(topN);
		// A caller-supplied traffic type is kept; only a missing one becomes TrafficType.TOTAL.
		// The conversation DAO therefore never sees a null traffic type from this class.
		if (request.getTrafficType() == null) {
			request.setTrafficType(TrafficType.TOTAL);
		}
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.CONVERSATION);
		
		final ElasticPatternConversationDao elasticExporterDao = new ElasticPatternConversationDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}

	/**
	 * Conversation throughput table. It applies the same traffic-type fallback and defaults to
	 * TOTAL_AVG.
	 */
	public Table<String, TableHeaders, Double> getConversationThroughput(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.CONVERSATION, request.getConfigurationType());
		request.setTopN(topN);
		if (request.getTrafficType() == null) {
			request.setTrafficType(TrafficType.TOTAL);
		}
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		
		request.setView(TabPanelView.CONVERSATION);
		
		final ElasticPatternConversationDao elasticExporterDao = new ElasticPatternConversationDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * Conversation volume chart. The traffic type falls back to TOTAL and the order falls back to
	 * TOTAL_SUM.
	 */
	public List<NetflowExporterVolumeBucket> getConversationVolumeChart(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.CONVERSATION, request.getConfigurationType());
		request.setTopN(topN);
		if (request.getTrafficType() == null) {
			request.setTrafficType(TrafficType.TOTAL);
		}
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		
		request.setView(TabPanelView.CONVERSATION);
		
		final ElasticPatternConversationDao elasticExporterDao = new ElasticPatternConversationDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * Conversation throughput chart. The traffic type falls back to TOTAL and the order falls back
	 * to TOTAL_AVG.
	 */
	public List<NetflowExporterDateHistogramBucket> getConversationThroughputChart(RestRequest request) throws Exception {
		validateRequest(request);

		int defaultTenant = 1;
		request.setTenantId(defaultTenant);
		
		int topN = getTopN(request.getFirstId(), request.getSecondId(), Type.CONVERSATION, request.getConfigurationType());
		request.setTopN(topN);
		if (request.getTrafficType() == null) {
			request.setTrafficType(TrafficType.TOTAL);
		}
		
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		
		request.setView(TabPanelView.CONVERSATION);
		
		final ElasticPatternConversationDao elasticExporterDao = new ElasticPatternConversationDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	/**
	 * Chooses which subnet ids to attach, based on where the selection sits. PATTERN takes the
	 * pattern's top-level subnets, SUBNET takes a subnet's direct children, and SUBNET_SET takes
	 * the subnets held by a set. Any other type yields an immutable empty list.
	 */
	private List<Long> getSubnetIds(ConfigurationType configType, String firstId, String secondId) {
		// The first id is always read as the pattern id. An unparsable or null value becomes null
		// here rather than throwing.
		Long patternId = parseLong(firstId);
		// Switching on a null enum throws NullPointerException, so configType must be non-null
		// when this is reached.
		switch(configType) {
			case PATTERN:
				// A null subnet id asks for the direct descendants at the pattern's top level.
				return getChildrensOfSubnet(patternId, null);
			case SUBNET:
				// If secondId does not parse, subnetId is null. For example, firstId "12" with
				// secondId "x" gives getChildrensOfSubnet(12, null), the same call PATTERN makes.
				Long subnetId = parseLong(secondId);
				return getChildrensOfSubnet(patternId, subnetId);
			case SUBNET_SET:
				Long setId = parseLong(secondId);
				// For a set, its member subnets are read from the set itself rather than through a
				// descendants query.
				return getSubnetChildrensOfSet(patternId, setId);
			default:
				return Collections.emptyList();
		}
	}

	/**
	 * Chooses which child set ids to attach. PATTERN takes the pattern's top-level sets,
	 * SUBNET_SET takes a set's direct child sets, and SUBNET gets none.
	 */
	private List<Long> getSetIds(ConfigurationType configType, String firstId, String secondId) {
		Long patternId = parseLong(firstId);
		switch(configType) {
			case PATTERN:
				return getSetChildrensOfSet(patternId, null);
			case SUBNET:
				// A subnet node has no child sets in this model, so nothing is queried.
				return Collections.emptyList();
			case SUBNET_SET:
				Long setId = parseLong(secondId);
				return getSetChildrensOfSet(patternId, setId);
			default:
				return Collections.emptyList();
		}
	}
	
	/**
	 * Collects the ids of the direct descendant subnets of a subnet. With a null subnetId, it
	 * collects those at the pattern's top level. The result is always a new mutable list, possibly
	 * empty.
	 */
	private List<Long> getChildrensOfSubnet(Long patternId, Long subnetId) {
		List<Long> ids = new ArrayList<Long>();
		
		// A new manager is created on every call, with no caching between calls.
		StructureManager mngr = new StructureManagerImpl();
		List<StructureSubnet> subnets = mngr.getSubnetDirectDescendantsFor(patternId, subnetId);
		// A null or empty result from the manager both produce an empty id list, so callers never
		// receive null.
		if (subnets != null && !subnets.isEmpty()) {
			for(StructureSubnet subnet : subnets) {
				// Each subnet id is boxed into a Long, so the output keeps the manager's order and
				// any duplicates it returns.
				ids.add(Long.valueOf(subnet.getSubnetId()));
			}
		}
		return ids;
	}
	
	/**
	 * Collects the ids of the direct descendant sets of a set, or those at the pattern's top level
	 * when setId is null. An empty list stands in for a null manager result.
	 */
	private List<Long> getSetChildrensOfSet(Long patternId, Long setId) {
		List<Long> ids = new ArrayList<Long>();

		StructureManager mngr = new StructureManagerImpl();
		List<StructureSubnetSet> sets = mngr.getSetDirectDescendantsFor(patternId, setId);
		if (sets != null && !sets.isEmpty()) {
			for(StructureSubnetSet set : sets) {
				ids.add(Long.valueOf(set.getSubnetSetId()));
			}
		}
		return ids;
	}

	/**
	 * Looks up one set and returns the ids of the subnets it contains. An absent set, or a set
	 * with null or empty subnets, gives an empty list.
	 */
	private List<Long> getSubnetChildrensOfSet(Long patternId, Long setId) {
		List<Long> ids = new ArrayList<Long>();

		StructureManager mngr = new StructureManagerImpl();
		// The manager returns an Optional here, unlike the list-returning descendant lookups, so
		// absence is checked with isPresent instead of a null test.
		Optional<StructureSubnetSet> subnetSet = mngr.getStructureSubnetSetFor(patternId, setId);
		if (subnetSet.isPresent()) {
			List<StructureSubnet> subnetChildrens = subnetSet.get().getSubnets();
			if (subnetChildrens != null && !subnetChildrens.isEmpty()) {
				for(StructureSubnet subnet : subnetChildrens) {
					ids.add(Long.valueOf(subnet.getSubnetId()));
				}
			}
		}

		return ids;
	}

	/**
	 * Returns null instead of throwing when the text is not a valid long. Callers pass that null
	 * on, which structure lookups treat the same as "no node given".
	 */
	private Long parseLong(String longString) {
		try {
			// Long.parseLong throws NumberFormatException for null as well as for malformed text
			// such as "" or "12a". Both therefore end in null, while "007" parses to 7.
			return Long.parseLong(longString);
		} catch (NumberFormatException nfe) {
			return null;
		}
	}
}
