/*
 * Serves the end-user flow statistics endpoints by turning an incoming RestRequest into a fully
 * set query and handing it to one Elastic DAO per tab. Each public method mutates the request in
 * place, pins the tenant to 1 and stamps a view and configuration type on it. Every tab except the
 * overview also asks the inherited getTopN for a row limit and resolves a sort order, falling back
 * to one default for throughput and another for volume. Each method then calls one of four DAO
 * operations: throughput table, volume table, throughput chart or volume chart. Conversation tabs
 * also load the user's IP addresses, and domain tabs the user ids of a domain, each through a
 * short-lived EntityManager.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import com.google.common.collect.Table;

import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.flow.server.elastic.dao.usermapping.ElasticAllUsersDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.usermapping.ElasticUserMappingAsDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.usermapping.ElasticUserMappingConversationDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.usermapping.ElasticUserMappingDomainDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.usermapping.ElasticUserMappingHostDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.usermapping.ElasticUserMappingOverviewDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.usermapping.ElasticUserMappingProtocolDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.usermapping.ElasticUserMappingQosDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.usermapping.ElasticUserMappingServiceDao;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

// TODO fiksirani na tenantid = 1
public class ElasticUserMappingService extends Service {

	//User mapping overview tab
	//------------------------------------------------------------

	public Table<String, TableHeaders, Double> getOverviewThroughput(RestRequest req) throws Exception {
		// Validation runs before any field is overwritten, so in the overview and per-user tabs it
		// checks the request as the client sent it. The all-users and domain methods further down
		// call it last instead.
		validateRequest(req);
		// Every method in this class overwrites the tenant with 1, whatever tenant the request
		// carried.
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);
		// The DAO receives only the request and an order value, so view and configuration type
		// reach it solely through these two fields. The overview uses END_USER, like the other
		// per-user tabs.
		req.setView(TabPanelView.OVERVIEW);
		req.setConfigurationType(ConfigurationType.END_USER);

		// A new DAO is built on every call, so no DAO state is shared between requests. The order
		// argument is null because the overview sets neither a top-N limit nor a sort order.
		ElasticUserMappingOverviewDao elasticUserMappingDao = new ElasticUserMappingOverviewDao();
		return elasticUserMappingDao.getThroughput(req, null);
	}

	/**
	 * Follows the same steps as getOverviewThroughput but asks the overview DAO for volume
	 * figures. There is still no top-N limit and the order passed is null.
	 */
	public Table<String, TableHeaders, Double> getOverviewVolume(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);
		req.setView(TabPanelView.OVERVIEW);
		req.setConfigurationType(ConfigurationType.END_USER);

		ElasticUserMappingOverviewDao elasticUserMappingDao = new ElasticUserMappingOverviewDao();
		return elasticUserMappingDao.getVolume(req, null);
	}

	/**
	 * Returns the overview throughput as date-histogram buckets for the chart, using the same
	 * tenant, view and configuration as the overview tables.
	 */
	public List<NetflowExporterDateHistogramBucket> getOverviewThroughputChart(RestRequest req) throws Exception{
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);
		req.setView(TabPanelView.OVERVIEW);
		req.setConfigurationType(ConfigurationType.END_USER);

		ElasticUserMappingOverviewDao elasticUserMappingDao = new ElasticUserMappingOverviewDao();
		return elasticUserMappingDao.getThroughputChart(req, null);
	}

	/**
	 * Differs from getOverviewThroughputChart only in the DAO call, which returns volume buckets
	 * instead of date-histogram buckets.
	 */
	public List<NetflowExporterVolumeBucket> getOverviewVolumeChart(RestRequest req) throws Exception{
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);
		req.setView(TabPanelView.OVERVIEW);
		req.setConfigurationType(ConfigurationType.END_USER);

		ElasticUserMappingOverviewDao elasticUserMappingDao = new ElasticUserMappingOverviewDao();
		return elasticUserMappingDao.getVolumeChart(req, null);
	}

	//User mapping protocol tab
	//------------------------------------------------------------
	public Table<String, TableHeaders, Double> getProtocolThroughput(RestRequest req) throws Exception {
		// Builds the protocol throughput table for the user identified by firstId, limited to the
		// top N rows and sorted by the requested column.
		validateRequest(req);

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		// The limit is looked up from firstId, a null second argument, the PROTOCOL type and
		// END_USER configuration, so changing any of these selects a different stored limit.
		// getTopN gets all its inputs as arguments, so it does not depend on the tenant set just
		// above.
		int topN = getTopN(req.getFirstId(), null, Type.PROTOCOL, ConfigurationType.END_USER);
		req.setTopN(topN);

		// An order string the enum does not match, or no order at all, gives null here and falls
		// back to TOTAL_AVG. Every throughput method in the class uses that fallback, while every
		// volume method uses TOTAL_SUM.
		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		// These two fields must be set before the DAO call because the DAO receives nothing else
		// besides the request and the order.
		req.setView(TabPanelView.PROTOCOL);
		req.setConfigurationType(ConfigurationType.END_USER);


		// The protocol DAO returns a table keyed by row label and TableHeaders column, with Double
		// cells.
		ElasticUserMappingProtocolDao elasticUserMappingDao = new ElasticUserMappingProtocolDao();
		return elasticUserMappingDao.getThroughput(req, orderVal);
	}

	/**
	 * Follows the same steps as getProtocolThroughput, but the fallback order is TOTAL_SUM and the
	 * DAO returns volumes.
	 */
	public Table<String, TableHeaders, Double> getProtocolVolume(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.PROTOCOL, ConfigurationType.END_USER);
		req.setTopN(topN);

		// If the order is missing or unrecognised, the rows are ranked by TOTAL_SUM.
		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.PROTOCOL);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingProtocolDao elasticUserMappingDao = new ElasticUserMappingProtocolDao();
		return elasticUserMappingDao.getVolume(req, orderVal);
	}

	/**
	 * Returns protocol throughput buckets for the chart, limited to the same top N as the table.
	 */
	public List<NetflowExporterDateHistogramBucket> getProtocolThroughputChart(RestRequest req) throws Exception {
		validateRequest(req);

		// In the chart methods getTopN runs before the tenant is set. The outcome is unchanged
		// because getTopN never receives the request.
		int topN = getTopN(req.getFirstId(), null, Type.PROTOCOL, ConfigurationType.END_USER);
		req.setTopN(topN);

		// The tenant is still set before the DAO call, which is the only step that receives the
		// request.
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.PROTOCOL);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingProtocolDao elasticUserMappingDao = new ElasticUserMappingProtocolDao();
		return elasticUserMappingDao.getThroughputChart(req, orderVal);
	}

	/**
	 * Returns protocol volume buckets for the chart. The top-N limit and the TOTAL_SUM fallback
	 * order match getProtocolVolume, so the chart and the table can rank the same protocols.
	 */
	public List<NetflowExporterVolumeBucket> getProtocolVolumeChart(RestRequest req) throws Exception {
		validateRequest(req);

		int topN = getTopN(req.getFirstId(), null, Type.PROTOCOL, ConfigurationType.END_USER);
		req.setTopN(topN);

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);
		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		req.setView(TabPanelView.PROTOCOL);
		req.setConfigurationType(ConfigurationType.END_USER);

		ElasticUserMappingProtocolDao elasticUserMappingDao = new ElasticUserMappingProtocolDao();
		return elasticUserMappingDao.getVolumeChart(req, orderVal);
	}

	// User Mapping QoS tab
	//------------------------------------------------------------

	public Table<String, TableHeaders, Double> getQosThroughput(RestRequest req) throws Exception {
		// Builds the QoS throughput table for the user in firstId. It follows the protocol steps
		// but passes Type.QOS to getTopN, sets the QOS view and uses the QoS DAO.
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);
		int topN = getTopN(req.getFirstId(), null, Type.QOS, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.QOS);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingQosDao elasticUserMappingDao = new ElasticUserMappingQosDao();
		return elasticUserMappingDao.getThroughput(req, orderVal);
	}

	/**
	 * Builds the QoS volume table. Unless the request names a recognised order, the rows are
	 * ranked by TOTAL_SUM.
	 */
	public Table<String, TableHeaders, Double> getQosVolume(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);
		int topN = getTopN(req.getFirstId(), null, Type.QOS, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.QOS);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingQosDao elasticUserMappingDao = new ElasticUserMappingQosDao();
		return elasticUserMappingDao.getVolume(req, orderVal);
	}

	/**
	 * Returns QoS throughput buckets for the chart. Here top N is resolved before the tenant is
	 * set, which does not change the limit.
	 */
	public List<NetflowExporterDateHistogramBucket> getQosThroughputChart(RestRequest req) throws Exception {
		validateRequest(req);

		int topN = getTopN(req.getFirstId(), null, Type.QOS, ConfigurationType.END_USER);
		req.setTopN(topN);

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.QOS);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingQosDao elasticUserMappingDao = new ElasticUserMappingQosDao();
		return elasticUserMappingDao.getThroughputChart(req, orderVal);
	}

	/**
	 * Returns QoS volume buckets for the chart, with the same limit lookup as the QoS tables.
	 */
	public List<NetflowExporterVolumeBucket> getQosVolumeChart(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.QOS, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.QOS);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingQosDao elasticUserMappingDao = new ElasticUserMappingQosDao();
		return elasticUserMappingDao.getVolumeChart(req, orderVal);
	}

	// User Mapping AS tab
	//------------------------------------------------------------

	public Table<String, TableHeaders, Double> getAsThroughput(RestRequest req) throws Exception {
		// Builds the AS throughput table for the user in firstId. The limit is looked up with
		// Type.AS and the rows fall back to TOTAL_AVG ordering.
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.AS, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.AS);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingAsDao elasticUserMappingDao = new ElasticUserMappingAsDao();
		return elasticUserMappingDao.getThroughput(req, orderVal);
	}

	/**
	 * Builds the AS volume table, with TOTAL_SUM as the fallback order.
	 */
	public Table<String, TableHeaders, Double> getAsVolume(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.AS, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.AS);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingAsDao elasticUserMappingDao = new ElasticUserMappingAsDao();
		return elasticUserMappingDao.getVolume(req, orderVal);
	}

	/**
	 * Returns AS throughput buckets for the chart. The steps match getAsThroughput apart from the
	 * DAO method called.
	 */
	public List<NetflowExporterDateHistogramBucket> getAsThroughputChart(RestRequest req) throws Exception {
		validateRequest(req);
		int topN = getTopN(req.getFirstId(), null, Type.AS, ConfigurationType.END_USER);
		req.setTopN(topN);

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.AS);
		req.setConfigurationType(ConfigurationType.END_USER);

		ElasticUserMappingAsDao elasticUserMappingDao = new ElasticUserMappingAsDao();
		return elasticUserMappingDao.getThroughputChart(req, orderVal);
	}

	/**
	 * Returns AS volume buckets for the chart, using the same Type.AS limit and TOTAL_SUM fallback
	 * as the AS volume table.
	 */
	public List<NetflowExporterVolumeBucket> getAsVolumeChart(RestRequest req) throws Exception {
		validateRequest(req);
		int topN = getTopN(req.getFirstId(), null, Type.AS, ConfigurationType.END_USER);
		req.setTopN(topN);

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.AS);
		req.setConfigurationType(ConfigurationType.END_USER);

		ElasticUserMappingAsDao elasticUserMappingDao = new ElasticUserMappingAsDao();
		return elasticUserMappingDao.getVolumeChart(req, orderVal);
	}

	// User Mapping host tab
	//------------------------------------------------------------

	public Table<String, TableHeaders, Double> getHostVolume(RestRequest req) throws Exception {
		// Builds the host volume table for the user in firstId. The limit is looked up with
		// Type.HOST.
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.HOST, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.HOST);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingHostDao elasticUserMappingDao = new ElasticUserMappingHostDao();
		return elasticUserMappingDao.getVolume(req, orderVal);
	}

	/**
	 * Builds the host throughput table. A missing or unmatched order becomes TOTAL_AVG.
	 */
	public Table<String, TableHeaders, Double> getHostThroughput(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.HOST, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.HOST);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingHostDao elasticUserMappingDao = new ElasticUserMappingHostDao();
		return elasticUserMappingDao.getThroughput(req, orderVal);
	}

	/**
	 * Returns host throughput buckets for the chart, using the same limit lookup as the host
	 * tables.
	 */
	public List<NetflowExporterDateHistogramBucket> getHostThroughputChart(RestRequest req) throws Exception {
		validateRequest(req);
		int topN = getTopN(req.getFirstId(), null, Type.HOST, ConfigurationType.END_USER);
		req.setTopN(topN);

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.HOST);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingHostDao elasticUserMappingDao = new ElasticUserMappingHostDao();
		return elasticUserMappingDao.getThroughputChart(req, orderVal);
	}

	/**
	 * Returns host volume buckets for the chart, with TOTAL_SUM as the fallback order.
	 */
	public List<NetflowExporterVolumeBucket> getHostVolumeChart(RestRequest req) throws Exception {
		validateRequest(req);
		int topN = getTopN(req.getFirstId(), null, Type.HOST, ConfigurationType.END_USER);
		req.setTopN(topN);

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.HOST);
		req.setConfigurationType(ConfigurationType.END_USER);

		ElasticUserMappingHostDao elasticUserMappingDao = new ElasticUserMappingHostDao();
		return elasticUserMappingDao.getVolumeChart(req, orderVal);
	}

	// User Mapping service tab
	//------------------------------------------------------------

	public Table<String, TableHeaders, Double> getServiceVolume(RestRequest req) throws Exception {
		// Builds the service volume table for the user in firstId. The limit is looked up with
		// Type.SERVICE under END_USER configuration.
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.SERVICE, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.SERVICE);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingServiceDao elasticUserMappingDao = new ElasticUserMappingServiceDao();
		return elasticUserMappingDao.getVolume(req, orderVal);
	}

	/**
	 * Builds the service throughput table. Its steps match getServiceVolume apart from the
	 * TOTAL_AVG fallback and the DAO method.
	 */
	public Table<String, TableHeaders, Double> getServiceThroughput(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.SERVICE, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.SERVICE);
		req.setConfigurationType(ConfigurationType.END_USER);


		ElasticUserMappingServiceDao elasticUserMappingDao = new ElasticUserMappingServiceDao();
		return elasticUserMappingDao.getThroughput(req, orderVal);
	}

	/**
	 * Returns service throughput buckets for the chart.
	 */
	public List<NetflowExporterDateHistogramBucket> getServiceThroughputChart(RestRequest req) throws Exception {
		validateRequest(req);
		int topN = getTopN(req.getFirstId(), null, Type.SERVICE, ConfigurationType.END_USER);
		req.setTopN(topN);

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.SERVICE);
		req.setConfigurationType(ConfigurationType.END_USER);

		ElasticUserMappingServiceDao elasticUserMappingDao = new ElasticUserMappingServiceDao();
		return elasticUserMappingDao.getThroughputChart(req, orderVal);
	}

	/**
	 * Returns service volume buckets for the chart, ranked by TOTAL_SUM unless the request asks
	 * otherwise.
	 */
	public List<NetflowExporterVolumeBucket> getServiceVolumeChart(RestRequest req) throws Exception {
		validateRequest(req);
		int topN = getTopN(req.getFirstId(), null, Type.SERVICE, ConfigurationType.END_USER);
		req.setTopN(topN);

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.SERVICE);
		req.setConfigurationType(ConfigurationType.END_USER);

		ElasticUserMappingServiceDao elasticUserMappingDao = new ElasticUserMappingServiceDao();
		return elasticUserMappingDao.getVolumeChart(req, orderVal);
	}

	// User Mapping conversation tab
	//------------------------------------------------------------

	public Table<String, TableHeaders, Double> getConversationVolume(RestRequest req) throws Exception {
		// Builds the conversation volume table for one user. Unlike the other user tabs, it also
		// resolves that user's IP addresses for the requested time window and puts them on the
		// request before calling the DAO.
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		// At this point firstId is still passed to getTopN as a string. Only further down is it
		// converted to a number.
		int topN = getTopN(req.getFirstId(), null, Type.CONVERSATION, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.CONVERSATION);
		req.setConfigurationType(ConfigurationType.END_USER);

		// firstId must parse as a long; a non-numeric value, or a null one, makes Long.valueOf
		// throw NumberFormatException before any query runs. For example "42" gives user id 42,
		// while "abc" aborts the call.
		Long userId = Long.valueOf(req.getFirstId());
		// The lookup uses the raw from and to strings of the request. If it fails for any reason
		// it returns an empty list instead of throwing, so the DAO is still called.
		List<IPAddress> userIps = getUserIps(userId, req.getFromTime(), req.getToTime());
		req.setUserIps(userIps);
		// The conversation DAO receives the IP list only through req.setUserIps, so the setter
		// must run before this call.
		ElasticUserMappingConversationDao elasticUserMappingDao = new ElasticUserMappingConversationDao();
		return elasticUserMappingDao.getVolume(req, orderVal);
	}

	/**
	 * Builds the conversation throughput table, resolving the user's IPs the same way as
	 * getConversationVolume, with TOTAL_AVG as the fallback order.
	 */
	public Table<String, TableHeaders, Double> getConversationThroughput(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.CONVERSATION, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.CONVERSATION);
		req.setConfigurationType(ConfigurationType.END_USER);

		Long userId = Long.valueOf(req.getFirstId());
		List<IPAddress> userIps = getUserIps(userId, req.getFromTime(), req.getToTime());
		req.setUserIps(userIps);
		ElasticUserMappingConversationDao elasticUserMappingDao = new ElasticUserMappingConversationDao();
		return elasticUserMappingDao.getThroughput(req, orderVal);
	}

	/**
	 * Returns conversation volume buckets for the chart. It performs its own IP lookup, so each
	 * chart request runs a separate database query.
	 */
	public List<NetflowExporterVolumeBucket> getConversationVolumeChart(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.CONVERSATION, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.CONVERSATION);
		req.setConfigurationType(ConfigurationType.END_USER);

		Long userId = Long.valueOf(req.getFirstId());
		List<IPAddress> userIps = getUserIps(userId, req.getFromTime(), req.getToTime());
		req.setUserIps(userIps);
		ElasticUserMappingConversationDao elasticUserMappingDao = new ElasticUserMappingConversationDao();
		return elasticUserMappingDao.getVolumeChart(req, orderVal);
	}

	/**
	 * Returns conversation throughput buckets for the chart. The IP list is recomputed from the
	 * request's time window on every call.
	 */
	public List<NetflowExporterDateHistogramBucket> getConversationThroughputChart(RestRequest req) throws Exception {
		validateRequest(req);
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.CONVERSATION, ConfigurationType.END_USER);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.CONVERSATION);
		req.setConfigurationType(ConfigurationType.END_USER);

		Long userId = Long.valueOf(req.getFirstId());
		List<IPAddress> userIps = getUserIps(userId, req.getFromTime(), req.getToTime());
		req.setUserIps(userIps);
		ElasticUserMappingConversationDao elasticUserMappingDao = new ElasticUserMappingConversationDao();
		return elasticUserMappingDao.getThroughputChart(req, orderVal);
	}

	// All End Users
	//-----------------------------------------------------------------------------

	public Table<String, TableHeaders, Double> getAllEndUsersVolume(RestRequest req) throws Exception {
		// Builds the volume table across all end users, so getTopN gets no id, Type.TOTAL and the
		// ALL_USERS configuration.
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		// With both ids null, the limit does not depend on anything the client sent.
		int topN = getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_USERS);
		req.setTopN(topN);

		// The order still comes from the client and falls back to TOTAL_SUM when missing or
		// unmatched.
		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		// Here view and configuration type are both ALL_USERS, and they must be set before
		// validation because this path validates last.
		req.setView(TabPanelView.ALL_USERS);
		req.setConfigurationType(ConfigurationType.ALL_USERS);


		// Validation runs after tenant, top N, view and configuration type are set, so it sees the
		// request in the state the DAO will receive it.
		validateRequest(req);

		ElasticAllUsersDao elasticUserMappingDao = new ElasticAllUsersDao();
		return elasticUserMappingDao.getVolume(req, orderVal);
	}

	/**
	 * Builds the throughput table across all end users. It follows getAllEndUsersVolume apart from
	 * the TOTAL_AVG fallback and the DAO method.
	 */
	public Table<String, TableHeaders, Double> getAllEndUsersThroughput(RestRequest req) throws Exception {

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_USERS);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.ALL_USERS);
		req.setConfigurationType(ConfigurationType.ALL_USERS);


		validateRequest(req);

		ElasticAllUsersDao elasticUserMappingDao = new ElasticAllUsersDao();
		return elasticUserMappingDao.getThroughput(req, orderVal);
	}

	/**
	 * Returns volume buckets across all end users for the chart, validating only after every field
	 * is set.
	 */
	public List<NetflowExporterVolumeBucket> getAllEndUsersVolumeChart(RestRequest req) throws Exception {

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_USERS);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}

		req.setView(TabPanelView.ALL_USERS);
		req.setConfigurationType(ConfigurationType.ALL_USERS);


		validateRequest(req);

		ElasticAllUsersDao elasticUserMappingDao = new ElasticAllUsersDao();
		return elasticUserMappingDao.getVolumeChart(req, orderVal);
	}

	/**
	 * Returns throughput buckets across all end users for the chart, using the same limit and late
	 * validation as the all-users tables.
	 */
	public List<NetflowExporterDateHistogramBucket> getAllEndUsersThroughputChart(RestRequest req) throws Exception {
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_USERS);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}

		req.setView(TabPanelView.ALL_USERS);
		req.setConfigurationType(ConfigurationType.ALL_USERS);


		validateRequest(req);

		ElasticAllUsersDao elasticUserMappingDao = new ElasticAllUsersDao();
		return elasticUserMappingDao.getThroughputChart(req, orderVal);
	}
	
	// end User Domain 
	//-----------------------------------------------------------------------------
	
	public Table<String, TableHeaders, Double> getDomainVolume(RestRequest req) throws Exception {

		// Builds the volume table for the end users of one domain. Here firstId holds the domain,
		// and it is used both for the limit lookup and for finding the member users.
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);
		// The limit is looked up with the domain as its id, Type.TOTAL and DOMAIN configuration.
		int topN = getTopN(req.getFirstId(), null, Type.TOTAL, ConfigurationType.DOMAIN);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		// The user ids are resolved before validation. A failed lookup gives an empty list instead
		// of an exception, so validation and the DAO call still run.
		List<Long> userIds = getUsersInDomain(req.getFirstId());
		req.setUserIds(userIds);
		// The view is ALL_USERS while the configuration type is DOMAIN, so the two fields differ
		// here, unlike every other tab in this class.
		req.setView(TabPanelView.ALL_USERS);
		req.setConfigurationType(ConfigurationType.DOMAIN);

		// This validates the request with the tenant, limit, user ids, view and configuration
		// already applied.
		validateRequest(req);

		ElasticUserMappingDomainDao elasticUserMappingDao = new ElasticUserMappingDomainDao();
		return elasticUserMappingDao.getVolume(req, orderVal);
	}
	
	/**
	 * Builds the throughput table for the users of the domain in firstId, with TOTAL_AVG as the
	 * fallback order.
	 */
	public Table<String, TableHeaders, Double> getDomainThroughput(RestRequest req) throws Exception {
		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.TOTAL, ConfigurationType.DOMAIN);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		List<Long> userIds = getUsersInDomain(req.getFirstId());
		req.setUserIds(userIds);
		req.setView(TabPanelView.ALL_USERS);
		req.setConfigurationType(ConfigurationType.DOMAIN);

		validateRequest(req);

		ElasticUserMappingDomainDao elasticUserMappingDao = new ElasticUserMappingDomainDao();
		return elasticUserMappingDao.getThroughput(req, orderVal);
	}
	
	/**
	 * Returns volume buckets for the chart for the users of one domain, using the same user-id
	 * lookup as the domain tables.
	 */
	public List<NetflowExporterVolumeBucket> getDomainVolumeChart(RestRequest req) throws Exception {

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);

		int topN = getTopN(req.getFirstId(), null, Type.TOTAL, ConfigurationType.DOMAIN);
		req.setTopN(topN);

		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		List<Long> userIds = getUsersInDomain(req.getFirstId());
		req.setUserIds(userIds);
		req.setView(TabPanelView.ALL_USERS);
		req.setConfigurationType(ConfigurationType.DOMAIN);

		validateRequest(req);

		ElasticUserMappingDomainDao elasticUserMappingDao = new ElasticUserMappingDomainDao();
		return elasticUserMappingDao.getVolumeChart(req, orderVal);
	}

	/**
	 * Returns throughput buckets for the chart for the users of one domain.
	 */
	public List<NetflowExporterDateHistogramBucket> getDomainThroughputChart(RestRequest req) throws Exception {

		int defaultTenant = 1;
		req.setTenantId(defaultTenant);


		int topN = getTopN(req.getFirstId(), null, Type.TOTAL, ConfigurationType.DOMAIN);
		req.setTopN(topN);


		TableOrderValue orderVal = TableOrderValue.getEnumVal(req.getOrder());
		if (orderVal == null) {
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		// Each domain method repeats this database lookup, so the list reflects the domain
		// membership at the time of each request.
		List<Long> userIds = getUsersInDomain(req.getFirstId());
		req.setUserIds(userIds);

		req.setView(TabPanelView.ALL_USERS);
		req.setConfigurationType(ConfigurationType.DOMAIN);

		validateRequest(req);

		ElasticUserMappingDomainDao elasticUserMappingDao = new ElasticUserMappingDomainDao();
		return elasticUserMappingDao.getThroughputChart(req, orderVal);
	}

	/**
	 * Looks up the IP addresses the user mapping store holds for one user between two
	 * client-supplied times. Any failure, including an unparseable time, is logged, and an empty
	 * list is returned.
	 */
	private List<IPAddress> getUserIps(Long userId, String fromTime, String toTime) {
		// Each call opens its own EntityManager, which this method owns and closes in the finally
		// block whether the lookup succeeds or fails.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			UserMappingManager mngr = new UserMappingManager();
			mngr.setEm(em);

			// Both client time strings are converted to UTC instants before the query, and a
			// conversion failure is handled by the catch below.
			Instant from = ElasticTimeUtil.getUTCInstantFromClientTime(fromTime);
			Instant to = ElasticTimeUtil.getUTCInstantFromClientTime(toTime);

			// The manager takes java.util.Date bounds. Date.from throws IllegalArgumentException
			// for an instant outside the Date range, and that case also ends in the catch.
			Date startDate = Date.from(from);
			Date endDate = Date.from(to);
			// Returning from inside try still runs the finally block, so the EntityManager is
			// closed only after the result list has been produced.
			return mngr.getAllIpAddressesInTimewindow(userId, startDate, endDate);
		} catch (Exception e) {
			// The exception is logged and not rethrown, so callers cannot tell a failed lookup
			// from a user with no addresses.
			logger.error("Error getting end-user IPs", e);
		} finally {
			em.close();
		}

		// This line is reached only after an exception, and it returns the immutable shared empty
		// list from Collections.
		return Collections.emptyList();
	}
	
	/**
	 * Collects the ids of all mapped users belonging to the given domain, using the same
	 * EntityManager pattern and error handling as getUserIps.
	 */
	private List<Long> getUsersInDomain(String domain) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			UserMappingManager userManager = new UserMappingManager();
			userManager.setEm(em);
			// The manager result is returned as it stands; the finally block closes the
			// EntityManager before control reaches the caller.
			return userManager.getAllUserIdsForDomain(domain);

		} catch (Exception e) {
			// Errors are logged and swallowed, so a lookup failure looks like a domain with no
			// users.
			logger.error("Error getting end-user IDs", e);
		} finally {
			em.close();
		}

		// This line runs only after an exception, and callers receive an immutable empty list.
		return Collections.emptyList();
	}
}
