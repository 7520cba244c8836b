/*
 * Turns a caller's RestRequest into an interface traffic query and hands it to a DAO for one view:
 * overview, protocol, QoS, conversation, host, AS, service or all interfaces. Per-interface
 * methods first validate the request. They then swap the raw exporter and interface ids for an
 * exporter address and interface index, attach the exporter address list, force the tenant to 1,
 * and set the view and configuration type. All views except overview also fetch a top-N limit and
 * pick a TableOrderValue; conversation, host, AS and service also default the traffic type.
 * All-interfaces methods skip id translation and validate last.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import com.google.common.collect.Table;

import java.util.List;

import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface.ElasticAllInterfacesDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface.ElasticInterfaceAsDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface.ElasticInterfaceConversationDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface.ElasticInterfaceHostDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface.ElasticInterfaceOverviewDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface.ElasticInterfaceProtocolDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface.ElasticInterfaceQosDao;
import rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface.ElasticInterfaceServiceDao;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.params.Type;

/**
 * Holds no fields and only orchestrates; the helpers it calls through this (validateRequest,
 * getExporterAddress, getExporterInterfaceIndex, getExporterAddresses, getTopN) come from Service
 * or above. Every public method writes into the RestRequest it receives, so a caller that reuses
 * the object afterwards sees the resolved ids, tenant 1, the view, configuration type and any
 * defaulted traffic type rather than what it sent.
 */
public class ElasticInterfaceService extends Service {

	/**
	 * Nothing to initialise, since this class declares no fields; whatever state an instance
	 * carries lives in Service.
	 */
	public ElasticInterfaceService() {
	}
	
	
	// OVERVIEW
	public Table<String, TableHeaders, Double> getOverviewThroughput(RestRequest request) throws Exception{
		//      1      -           2
		//exporterIdStr-interfaceIdxStr
		this.validateRequest(request);
		// The exporter address is computed from the raw first id, and the interface lookup just
		// below also reads the raw first id, so both lookups must run before the setters overwrite
		// it; once setFirstId runs, getFirstId returns the address instead of the original
		// exporter id.
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		// The interface index is resolved from the pair of raw ids, the exporter id and the
		// interface id together, not from the already translated address.
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		// The address list is derived from the resolved address, so it can only be fetched after
		// the first id has been translated.
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		
		// The tenant is always set to 1, replacing any tenant id the request arrived with.
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		// Overview methods set no topN, order or traffic type, so the DAO receives whatever the
		// request already held for those fields.
		request.setView(TabPanelView.OVERVIEW);
		request.setConfigurationType(ConfigurationType.INTERFACE);

		// A new DAO is created for each call, and any exception from the lookups or the DAO
		// propagates unchanged to the caller; the returned table maps a row key and a column
		// header to a numeric value.
		ElasticInterfaceOverviewDao elasticInterfaceDao = new ElasticInterfaceOverviewDao();
		return elasticInterfaceDao.getThroughput(request);
	}

	/**
	 * Identical preparation to overview throughput; only the DAO call differs, asking for volume.
	 */
	public Table<String, TableHeaders, Double> getOverviewVolume(RestRequest request) throws Exception{
		//      1      -           2
		//exporterIdStr-interfaceIdxStr
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		request.setView(TabPanelView.OVERVIEW);
		request.setConfigurationType(ConfigurationType.INTERFACE);

		ElasticInterfaceOverviewDao elasticInterfaceDao = new ElasticInterfaceOverviewDao();
		// Overview DAO calls take the request alone, with no ordering argument, unlike every other
		// view in this class.
		return elasticInterfaceDao.getVolume(request);
	}



	/**
	 * Returns time-bucketed throughput for a chart instead of the aggregated table, built from a
	 * request prepared exactly as for the table, so both describe the same exporter and interface.
	 */
	public List<NetflowExporterDateHistogramBucket> getOverviewThroughputChart(RestRequest request) throws Exception{
		//      1      -           2
		//exporterIdStr-interfaceIdxStr
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		request.setView(TabPanelView.OVERVIEW);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		ElasticInterfaceOverviewDao elasticInterfaceDao = new ElasticInterfaceOverviewDao();
		return elasticInterfaceDao.getThroughputChart(request);
	}

	/**
	 * Volume chart for the overview, prepared exactly like the other three overview methods and
	 * returning volume buckets.
	 */
	public List<NetflowExporterVolumeBucket> getOverviewVolumeChart(RestRequest request) throws Exception{
		//      1      -           2
		//exporterIdStr-interfaceIdxStr
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		request.setView(TabPanelView.OVERVIEW);
		request.setConfigurationType(ConfigurationType.INTERFACE);

		ElasticInterfaceOverviewDao elasticInterfaceDao = new ElasticInterfaceOverviewDao();
		// The result is the list of volume buckets the DAO builds from the prepared request.
		return elasticInterfaceDao.getVolumeChart(request);
	}

	// PROTOCOL
	public Table<String, TableHeaders, Double> getProtocolThroughput(RestRequest request) throws Exception{

		// Validation runs on the request as received, before any id is rewritten, so it sees the
		// caller's raw exporter and interface ids.
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		// The limit is fetched after the ids were replaced, so getTopN receives the exporter
		// address and interface index, paired with Type.PROTOCOL and the INTERFACE configuration.
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.PROTOCOL, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		// PROTOCOL view with INTERFACE configuration, set after the order is chosen; neither step
		// reads the other's result.
		request.setView(TabPanelView.PROTOCOL);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceProtocolDao elasticInterfaceDao = new ElasticInterfaceProtocolDao();
		// The chosen order travels to the DAO as a separate argument; it is not stored back on the
		// request.
		return elasticInterfaceDao.getThroughput(request, orderVal);
	}
	/**
	 * Volume twin of protocol throughput; preparation differs only in the order fallback.
	 */
	public Table<String, TableHeaders, Double> getProtocolVolume(RestRequest request) throws Exception{

		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.PROTOCOL, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			// For volume the fallback is TOTAL_SUM: a request whose order maps to null gets
			// totals, where the throughput method would have averaged.
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		request.setView(TabPanelView.PROTOCOL);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceProtocolDao elasticInterfaceDao = new ElasticInterfaceProtocolDao();
		return elasticInterfaceDao.getVolume(request, orderVal);
	}

	/**
	 * Chart form of protocol throughput, with the same topN and the same TOTAL_AVG fallback as the
	 * table.
	 */
	public List<NetflowExporterDateHistogramBucket> getProtocolThroughputChart(RestRequest request) throws Exception{
		
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.PROTOCOL, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		request.setView(TabPanelView.PROTOCOL);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceProtocolDao elasticInterfaceDao = new ElasticInterfaceProtocolDao();
		// The DAO gets the request and the resolved order and returns time-histogram buckets.
		return elasticInterfaceDao.getThroughputChart(request, orderVal);
	}

	/**
	 * Chart form of protocol volume: same steps, with TOTAL_SUM as the order fallback.
	 */
	public List<NetflowExporterVolumeBucket> getProtocolVolumeChart(RestRequest request) throws Exception{
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.PROTOCOL, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		request.setView(TabPanelView.PROTOCOL);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceProtocolDao elasticInterfaceDao = new ElasticInterfaceProtocolDao();
		// The result is the list of volume buckets built from the request and the resolved order.
		return elasticInterfaceDao.getVolumeChart(request, orderVal);
	}

	// QOS
	public Table<String, TableHeaders, Double> getQosThroughput(RestRequest request) throws Exception{

		// QoS methods repeat the protocol preparation step for step, swapping in Type.QOS for the
		// limit lookup and the QOS view.
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		// Type.QOS selects the QoS top-N limit for this exporter address and interface index,
		// which are already resolved at this point.
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.QOS, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		// No usable order gives TOTAL_AVG for QoS throughput.
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		request.setView(TabPanelView.QOS);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		// A fresh QoS DAO per call; no DAO instance is cached between requests.
		ElasticInterfaceQosDao elasticInterfaceDao = new ElasticInterfaceQosDao();
		return elasticInterfaceDao.getThroughput(request, orderVal);
	}
	/**
	 * QoS volume table; fallback order is TOTAL_SUM.
	 */
	public Table<String, TableHeaders, Double> getQosVolume(RestRequest request) throws Exception{
		
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.QOS, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			// Volume sums by default, matching every other volume method in this class.
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		request.setView(TabPanelView.QOS);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceQosDao elasticInterfaceDao = new ElasticInterfaceQosDao();
		return elasticInterfaceDao.getVolume(request, orderVal);
	}

	/**
	 * QoS throughput chart, defaulting to TOTAL_AVG like the QoS throughput table.
	 */
	public List<NetflowExporterDateHistogramBucket> getQosThroughputChart(RestRequest request) throws Exception{
		
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.QOS, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		request.setView(TabPanelView.QOS);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceQosDao elasticInterfaceDao = new ElasticInterfaceQosDao();
		return elasticInterfaceDao.getThroughputChart(request, orderVal);
	}

	/**
	 * QoS volume chart, defaulting to TOTAL_SUM like the QoS volume table.
	 */
	public List<NetflowExporterVolumeBucket> getQosVolumeChart(RestRequest request) throws Exception{

		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.QOS, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		request.setView(TabPanelView.QOS);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceQosDao elasticInterfaceDao = new ElasticInterfaceQosDao();
		return elasticInterfaceDao.getVolumeChart(request, orderVal);
	}

	// CONVERSATION
	public Table<String, TableHeaders, Double> getConversationVolume(RestRequest request) throws Exception{

		// Conversation methods add a traffic-type default on top of the protocol-style
		// preparation, and use Type.CONVERSATION for the limit.
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		// The limit is looked up with the resolved exporter address and interface index and
		// Type.CONVERSATION.
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.CONVERSATION, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		// A missing traffic type becomes INIRES for conversations, while host, AS and service use
		// SRCDST; a traffic type the caller set is kept.
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.INIRES); //default value
		}
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			// Conversation volume defaults to TOTAL_SUM when getEnumVal returns null.
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		// The view is set last, after all defaults are filled in, just before the DAO call.
		request.setView(TabPanelView.CONVERSATION);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceConversationDao elasticExporterDao = new ElasticInterfaceConversationDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}
	/**
	 * Conversation throughput; same preparation, but the order fallback is TOTAL_AVG.
	 */
	public Table<String, TableHeaders, Double> getConversationThroughput(RestRequest request) throws Exception{
		
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.CONVERSATION, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.INIRES); //default value
		}
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		request.setView(TabPanelView.CONVERSATION);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceConversationDao elasticExporterDao = new ElasticInterfaceConversationDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * Conversation volume chart: INIRES traffic default and TOTAL_SUM order fallback.
	 */
	public List<NetflowExporterVolumeBucket> getConversationVolumeChart(RestRequest request) throws Exception{

		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.CONVERSATION, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.INIRES); //default value
		}
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		request.setView(TabPanelView.CONVERSATION);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceConversationDao elasticExporterDao = new ElasticInterfaceConversationDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * Conversation throughput chart: INIRES traffic default and TOTAL_AVG order fallback.
	 */
	public List<NetflowExporterDateHistogramBucket> getConversationThroughputChart(RestRequest request) throws Exception{

		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.CONVERSATION, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.INIRES); //default value
		}
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		request.setView(TabPanelView.CONVERSATION);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceConversationDao elasticExporterDao = new ElasticInterfaceConversationDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}


	// HOST
	public Table<String, TableHeaders, Double> getHostVolume(RestRequest request) throws Exception{

		// Host preparation matches conversation except that traffic type defaults to SRCDST and is
		// filled in after the order is chosen; getEnumVal reads only the order, so the two steps
		// do not depend on each other.
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		// Type.HOST selects the host limit for the resolved exporter address and interface index.
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.HOST, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		// A request without a traffic type is treated as SRCDST; one that carries a value keeps
		// it.
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.HOST);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		// The variable name says exporter, but the object is the interface host DAO created for
		// this call.
		ElasticInterfaceHostDao elasticExporterDao = new ElasticInterfaceHostDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}
	/**
	 * Host throughput: SRCDST traffic default and TOTAL_AVG order fallback.
	 */
	public Table<String, TableHeaders, Double> getHostThroughput(RestRequest request) throws Exception{

		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.HOST, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.HOST);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceHostDao elasticExporterDao = new ElasticInterfaceHostDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * Host volume chart: SRCDST traffic default and TOTAL_SUM order fallback.
	 */
	public List<NetflowExporterVolumeBucket> getHostVolumeChart(RestRequest request) throws Exception{

		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.HOST, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.HOST);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceHostDao elasticExporterDao = new ElasticInterfaceHostDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * Host throughput chart: SRCDST traffic default and TOTAL_AVG order fallback.
	 */
	public List<NetflowExporterDateHistogramBucket> getHostThroughputChart(RestRequest request) throws Exception{
		
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.HOST, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.HOST);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceHostDao elasticExporterDao = new ElasticInterfaceHostDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	// AS
	public Table<String, TableHeaders, Double> getAsVolume(RestRequest request) throws Exception{

		// AS methods follow the host pattern, with Type.AS for the limit and the AS view.
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		// The limit for AS rows, fetched with the already resolved exporter address and interface
		// index.
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.AS, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		// AS shares the SRCDST default with host and service.
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.AS);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceAsDao elasticExporterDao = new ElasticInterfaceAsDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}
	/**
	 * AS throughput: TOTAL_AVG fallback, SRCDST traffic default.
	 */
	public Table<String, TableHeaders, Double> getAsThroughput(RestRequest request) throws Exception{

		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.AS, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.AS);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceAsDao elasticExporterDao = new ElasticInterfaceAsDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * AS volume chart: TOTAL_SUM fallback, SRCDST traffic default.
	 */
	public List<NetflowExporterVolumeBucket> getAsVolumeChart(RestRequest request) throws Exception{

		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.AS, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.AS);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceAsDao elasticExporterDao = new ElasticInterfaceAsDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * AS throughput chart: TOTAL_AVG fallback, SRCDST traffic default.
	 */
	public List<NetflowExporterDateHistogramBucket> getAsThroughputChart(RestRequest request) throws Exception{
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.AS, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.AS);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceAsDao elasticExporterDao = new ElasticInterfaceAsDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}

	// SERVICE
	public Table<String, TableHeaders, Double> getServiceVolume(RestRequest request) throws Exception{
		// Service methods follow the host pattern, with Type.SERVICE for the limit and the SERVICE
		// view.
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		// Type.SERVICE picks the service limit for the resolved exporter address and interface
		// index.
		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.SERVICE, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		// SRCDST is the default traffic type for service views as well.
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.SERVICE);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceServiceDao elasticExporterDao = new ElasticInterfaceServiceDao();
		return elasticExporterDao.getVolume(request, orderVal);
	}
	/**
	 * Service throughput: TOTAL_AVG fallback, SRCDST traffic default.
	 */
	public Table<String, TableHeaders, Double> getServiceThroughput(RestRequest request) throws Exception{
		
		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.SERVICE, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.SERVICE);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceServiceDao elasticExporterDao = new ElasticInterfaceServiceDao();
		return elasticExporterDao.getThroughput(request, orderVal);
	}

	/**
	 * Service volume chart: TOTAL_SUM fallback, SRCDST traffic default.
	 */
	public List<NetflowExporterVolumeBucket> getServiceVolumeChart(RestRequest request) throws Exception{


		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.SERVICE, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.SERVICE);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceServiceDao elasticExporterDao = new ElasticInterfaceServiceDao();
		return elasticExporterDao.getVolumeChart(request, orderVal);
	}

	/**
	 * Service throughput chart: TOTAL_AVG fallback, SRCDST traffic default.
	 */
	public List<NetflowExporterDateHistogramBucket> getServiceThroughputChart(RestRequest request) throws Exception{

		this.validateRequest(request);
		String updatedFirstId = this.getExporterAddress(request.getFirstId());
		String updatedSecondId = this.getExporterInterfaceIndex(request.getFirstId(), request.getSecondId());
		request.setFirstId(updatedFirstId);
		request.setSecondId(updatedSecondId);
		request.setExporterIps(this.getExporterAddresses(updatedFirstId));
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);

		int topN = this.getTopN(request.getFirstId(), request.getSecondId(), Type.SERVICE, ConfigurationType.INTERFACE);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		if(request.getTrafficType() == null){
			request.setTrafficType(TrafficType.SRCDST); //default value
		}
		request.setView(TabPanelView.SERVICE);
		request.setConfigurationType(ConfigurationType.INTERFACE);
		
		ElasticInterfaceServiceDao elasticExporterDao = new ElasticInterfaceServiceDao();
		return elasticExporterDao.getThroughputChart(request, orderVal);
	}





	/**
	 * Spans all interfaces, so no exporter or interface id is resolved and no exporter address
	 * list is attached. Validation comes last here, after tenant, topN, order, view and
	 * configuration type are set, so it sees the rewritten request instead of the raw one.
	 */
	public Table<String, TableHeaders, Double> getAllInterfacesVolume(RestRequest request) throws Exception{
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		// Both ids are passed as null, with Type.TOTAL and ALL_INTERFACES, since no single
		// exporter or interface is involved.
		int topN = this.getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_INTERFACES);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			// With no usable order, all-interfaces volume sums, as the per-interface volume
			// methods do.
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		request.setView(TabPanelView.ALL_INTERFACES);
		request.setConfigurationType(ConfigurationType.ALL_INTERFACES);
		// Because validation follows the setters, a request that fails it has already been
		// changed; the caller's object keeps tenant 1, the topN, the view and the configuration
		// type even when an exception is thrown.
		this.validateRequest(request);

		// The all-interfaces DAO gets the request and the resolved order, as in the other ordered
		// views.
		ElasticAllInterfacesDao elasticInterfaceDao = new ElasticAllInterfacesDao();
		return elasticInterfaceDao.getVolume(request, orderVal);
	}
	/**
	 * All-interfaces throughput: same steps as the volume method, with TOTAL_AVG as the fallback
	 * order.
	 */
	public Table<String, TableHeaders, Double> getAllInterfacesThroughput(RestRequest request) throws Exception{
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_INTERFACES);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		request.setView(TabPanelView.ALL_INTERFACES);
		request.setConfigurationType(ConfigurationType.ALL_INTERFACES);
		// As in the other all-interfaces methods, validation sees the request only after every
		// setter above has run.
		this.validateRequest(request);

		ElasticAllInterfacesDao elasticInterfaceDao = new ElasticAllInterfacesDao();
		return elasticInterfaceDao.getThroughput(request, orderVal);
	}

	/**
	 * All-interfaces volume chart: TOTAL_SUM fallback, validated after the request is filled in.
	 */
	public List<NetflowExporterVolumeBucket> getAllInterfacesVolumeChart(RestRequest request) throws Exception{
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_INTERFACES);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_SUM;
		}
		request.setView(TabPanelView.ALL_INTERFACES);
		request.setConfigurationType(ConfigurationType.ALL_INTERFACES);
		this.validateRequest(request);

		ElasticAllInterfacesDao elasticInterfaceDao = new ElasticAllInterfacesDao();
		return elasticInterfaceDao.getVolumeChart(request, orderVal);
	}

	/**
	 * All-interfaces throughput chart: TOTAL_AVG fallback, validated after the request is filled
	 * in.
	 */
	public List<NetflowExporterDateHistogramBucket> getAllInterfacesThroughputChart(RestRequest request) throws Exception{
		int defaultTenantId = 1;
		request.setTenantId(defaultTenantId);
		int topN = this.getTopN(null, null, Type.TOTAL, ConfigurationType.ALL_INTERFACES);
		request.setTopN(topN);
		//uses order to determine if we want the avergage value or total value
		TableOrderValue orderVal = TableOrderValue.getEnumVal(request.getOrder());
		if(orderVal == null){
			orderVal = TableOrderValue.TOTAL_AVG;
		}
		request.setView(TabPanelView.ALL_INTERFACES);
		request.setConfigurationType(ConfigurationType.ALL_INTERFACES);
		this.validateRequest(request);

		ElasticAllInterfacesDao elasticInterfaceDao = new ElasticAllInterfacesDao();
		// The DAO returns time-histogram buckets for all interfaces.
		return elasticInterfaceDao.getThroughputChart(request, orderVal);
	}


}
