/*
 * Builds Elasticsearch search requests for flow statistics. setQuery turns the request's
 * configuration type into a bool filter on time range, tenant, index tag and a scope.
 * setTermsAggregation or getDateHistogramAggregation then supplies the top-level bucketing, and
 * the numeric methods build metric sub-aggregations that the caller attaches and may sort by with
 * setOrderAggregation. Metrics other than plain SUM divide by the document's grain field through
 * Painless scripts, and the initiator and responder variants pick per document between source and
 * destination fields. setQuery must run before the terms aggregation is built, because it can
 * refill exporter addresses from the device database and can switch the request's view from set to
 * subnet.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.script.Script;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.LongBounds;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.netflow.IndexFields;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.device.TagManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

/**
 * Takes the request, the time bounds, the sample interval and the date field from Builder. Each
 * instance works on one request, which setQuery and the condition methods both read and change.
 */
public class NetflowAggregationBuilder extends Builder {

	// common terms
	private static final String CONV_TERM_SRC_INI = "doc['source'].value + ' <=> ' + doc['destination'].value + ' : ' + doc['service'].value + ' : ' + doc['protocol'].value";
	private static final String CONV_TERM_DST_INI = "doc['destination'].value + ' <=> ' + doc['source'].value + ' : ' + doc['service'].value + ' : ' + doc['protocol'].value";
	private static final String ALL_INTERFACES_TERM = "doc['exporter'].value + '-' + doc['interface'].value";

	// common fields
	private static final String EXPORTER = IndexFields.EXPORTER.getFieldName();
	/**
	 * Field names are resolved once from IndexFields, so the queries and scripts below use the
	 * index's own names. GRAIN holds the divisor for the rate scripts, and IS_SOURCE_INITIATOR
	 * holds the flag that picks the initiator side.
	 */
	private static final String INTERFACE = IndexFields.INTERFACE.getFieldName();
	private static final String PATTERN = IndexFields.PATTERN.getFieldName();
	private static final String SUBNET = IndexFields.SUBNET.getFieldName();
	private static final String SET = IndexFields.SET.getFieldName();
	private static final String USER_ID = IndexFields.USER_ID.getFieldName();
	private static final String INDEX_TAG = IndexFields.INDEX_TAG.getFieldName();
	private static final String TENANT_ID = IndexFields.TENANT_ID.getFieldName();
	private static final String GRAIN = IndexFields.GRAIN.getFieldName();
	private static final String IS_SOURCE_INITIATOR = IndexFields.IS_SOURCE_INITIATOR.getFieldName();

	public NetflowAggregationBuilder(RestRequest request) {
		super(request);
	}

	/**
	 * minSampleInterval is handed unchanged to Builder.
	 */
	public NetflowAggregationBuilder(RestRequest request, int minSampleInterval) {
		super(request, minSampleInterval);
	}

	/**
	 * Set filter in search parameters and add terms query to aggregation
	 * 
	 * @param indexTag
	 * @return
	 */
	public SearchSourceBuilder setQuery(String indexTag) {
		// The returned builder carries only the query. Aggregations are added afterwards through
		// setTermsAggregation or by the caller.
		SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
		
		// Must come before the switch. For ALL_EXPORTERS or ALL_INTERFACES with a tag name, it
		// replaces the exporter IPs that the EXPORTER filters below read.
		prepareRequest();

		// Every listed case filters on the range from getRangeQuery, on the tenant id converted to
		// a string and on the given index tag. The cases differ only in how the scope is narrowed.
		switch (this.request.getConfigurationType()) {

		// exporter -> get data from specified exporters
		case EXPORTER:

			// Limits results to the exporter addresses the request carries.
			searchSourceBuilder
					.query(QueryBuilders.boolQuery().filter(getRangeQuery())
							.filter(QueryBuilders.termsQuery(EXPORTER, this.request.getExporterIps()))
							.filter(QueryBuilders.termsQuery(TENANT_ID,
									new String[] { Integer.toString(this.request.getTenantId()) }))
							.filter(QueryBuilders.termsQuery(INDEX_TAG, new String[] { indexTag })));
			break;

		// interface -> get data from specified interface
		case INTERFACE:

			// getSecondId supplies the interface to match, on top of the exporter filter.
			searchSourceBuilder.query(QueryBuilders.boolQuery().filter(getRangeQuery())
					.filter(QueryBuilders.termsQuery(EXPORTER, this.request.getExporterIps()))
					.filter(QueryBuilders.termsQuery(INTERFACE, new String[] { this.request.getSecondId() }))
					.filter(QueryBuilders.termsQuery(TENANT_ID,
							new String[] { Integer.toString(this.request.getTenantId()) }))
					.filter(QueryBuilders.termsQuery(INDEX_TAG, new String[] { indexTag })));
			break;

		// pattern -> get data from all exporters
		case PATTERN:

			// getFirstId names the pattern. getPatternCondition then chooses subnets, sets or
			// documents with neither, depending on the view.
			searchSourceBuilder
					.query(QueryBuilders.boolQuery().filter(getRangeQuery())
							.filter(QueryBuilders.termsQuery(PATTERN, new String[] { this.request.getFirstId() }))
							.filter(getPatternCondition())
							.filter(QueryBuilders.termsQuery(TENANT_ID,
									new String[] { Integer.toString(this.request.getTenantId()) }))
							.filter(QueryBuilders.termsQuery(INDEX_TAG, new String[] { indexTag })));
			break;

		// subnet set -> get data from all exporters
		case SUBNET_SET:

			// Same pattern filter as above. getSubnetSetCondition may switch the request's view to
			// SUBNET, and the terms aggregation built later then buckets on that field.
			searchSourceBuilder
					.query(QueryBuilders.boolQuery().filter(getRangeQuery())
							.filter(QueryBuilders.termsQuery(PATTERN, new String[] { this.request.getFirstId() }))
							.filter(getSubnetSetCondition())
							.filter(QueryBuilders.termsQuery(TENANT_ID,
									new String[] { Integer.toString(this.request.getTenantId()) }))
							.filter(QueryBuilders.termsQuery(INDEX_TAG, new String[] { indexTag })));
			break;

		// subnet -> get data from all exporters
		case SUBNET:

			// Besides the subnet condition, documents that carry a SET field are excluded, so only
			// records without a set count under the subnet.
			searchSourceBuilder
					.query(QueryBuilders
							.boolQuery().filter(getRangeQuery())
							.filter(QueryBuilders.termsQuery(PATTERN, new String[] { this.request.getFirstId() }))
							.filter(getSubnetCondition())
							.filter(QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(SET)))
							.filter(QueryBuilders.termsQuery(TENANT_ID,
									new String[] { Integer.toString(this.request.getTenantId()) }))
							.filter(QueryBuilders.termsQuery(INDEX_TAG, new String[] { indexTag })));
			break;

		// specific host -> get data from all exporters
		case END_USER:

			// getFirstId is matched against the user id field.
			searchSourceBuilder
					.query(QueryBuilders.boolQuery().filter(getRangeQuery())
							.filter(QueryBuilders.termsQuery(USER_ID, new String[] { this.request.getFirstId() }))
							.filter(QueryBuilders.termsQuery(TENANT_ID,
									new String[] { Integer.toString(this.request.getTenantId()) }))
							.filter(QueryBuilders.termsQuery(INDEX_TAG, new String[] { indexTag })));
			break;

		// all users -> get data from all exporters
		case ALL_USERS:

			// Only range, tenant and index tag are applied, so every user of the tenant is
			// included.
			searchSourceBuilder.query(QueryBuilders.boolQuery().filter(getRangeQuery())
					.filter(QueryBuilders.termsQuery(TENANT_ID,
							new String[] { Integer.toString(this.request.getTenantId()) }))
					.filter(QueryBuilders.termsQuery(INDEX_TAG, new String[] { indexTag })));
			break;

		case ALL_EXPORTERS:
		case ALL_INTERFACES:
			// Without grouping by tag, all exporters of the tenant match. The cast below is needed
			// because the variable is typed as QueryBuilder.
			QueryBuilder queryBuilder = QueryBuilders.boolQuery().filter(getRangeQuery())
					.filter(QueryBuilders.termsQuery(TENANT_ID,
							new String[] { Integer.toString(this.request.getTenantId()) }))
					.filter(QueryBuilders.termsQuery(INDEX_TAG, new String[] { indexTag }));

			// When grouped by tag, the exporter list is added as a filter. prepareRequest fills
			// that list when a tag name is present.
			if (this.request.isGroupedByTag()) {
				((BoolQueryBuilder) queryBuilder).filter(QueryBuilders.termsQuery(EXPORTER, this.request.getExporterIps()));
			}

			searchSourceBuilder.query(queryBuilder);
			break;
			
		case DOMAIN:
			// Matches any of the user ids from getUserIds rather than a single one.
			searchSourceBuilder.query(QueryBuilders.boolQuery().filter(getRangeQuery())
					.filter(QueryBuilders.termsQuery(USER_ID, this.request.getUserIds()))
					.filter(QueryBuilders.termsQuery(TENANT_ID,
							new String[] { Integer.toString(this.request.getTenantId()) }))
					.filter(QueryBuilders.termsQuery(INDEX_TAG, new String[] { indexTag })));
			break;

		// Other types leave the builder without a query, so this method applies no range, tenant
		// or tag filter for them.
		default:
			break;

		}

		return searchSourceBuilder;
	}

	/**
	 * Set terms agg name and size
	 * 
	 * @param searchSourceBuilder
	 *            Aggregation holder object
	 * @return TermsAggregationBuilder that contains terms aggregation search
	 *         parameters
	 */
	@SuppressWarnings("deprecation")
	public TermsAggregationBuilder setTermsAggregation(SearchSourceBuilder searchSourceBuilder) {
		// The view decides both the bucket key and the name. The name is the view string plus
		// _agg, and the caller must use it to read the buckets back.
		TabPanelView view = this.request.getView();
		String termAggName = view.getTabPanelView() + "_agg";
		TermsAggregationBuilder termAggregation;

		// Conversation buckets use a script key built from the initiator flag, so both directions
		// of one exchange land in the same bucket.
		if (view.equals(TabPanelView.CONVERSATION)) {
			Script script = getConversationTermKeyScript();
			termAggregation = AggregationBuilders.terms(termAggName).script(script).size(this.request.getTopN());
		} else if (view.equals(TabPanelView.ALL_INTERFACES)) {
			// Keys combine exporter and interface through ALL_INTERFACES_TERM.
			Script script = getAllInterfacesTermScript();
			termAggregation = AggregationBuilders.terms(termAggName).script(script).size(this.request.getTopN());
		} else {
			// Any other view uses its string directly as the index field to bucket on, so that
			// string must be a field name in the index.
			termAggregation = AggregationBuilders.terms(termAggName).field(view.getTabPanelView())
					.size(this.request.getTopN());
		}
		
		// Attached to the search here and also returned. Sub-aggregations and ordering added to
		// the returned object therefore still end up in this request.
		searchSourceBuilder.aggregation(termAggregation);

		return termAggregation;
	}

	/**
	 * Create date histogram agg
	 * 
	 * @return date histogram builder that contains date histogram agg search
	 *         parameters
	 */
	@SuppressWarnings("deprecation")
	public DateHistogramAggregationBuilder getDateHistogramAggregation() {
		// Named like the terms aggregation: the view string plus _agg.
		String dateHistogramAggName = this.request.getView().getTabPanelView() + "_agg";
		
		// minDocCount 0 together with extended bounds from start to end time yields a bucket for
		// every interval, empty ones included. sampleInterval is in seconds, so 300 gives
		// five-minute buckets.
		return AggregationBuilders.dateHistogram(dateHistogramAggName).field(DATE_FIELD).format("strict_date_optional_time").minDocCount(0)
				.extendedBounds(new LongBounds(getStartTime(), getEndTime()))
				.fixedInterval(DateHistogramInterval.seconds(sampleInterval));
	}

	/**
	 * Create one numeric field aggregation
	 * 
	 * @param fieldName
	 *            Name of field that should be aggregated
	 * @param type
	 *            Aggregation type
	 * @return Aggregation object
	 */
	public AggregationBuilder getNumericAggregation(String fieldName, AggregationType type) {
		// AVG, MAX and MIN work on the per-document value divided by grain: a document with 6000
		// in the field and a grain of 60 contributes 100.0. SUM adds the raw field. Names are the
		// type prefix plus the field, like avg_bytes, which is the name setOrderAggregation
		// expects.
		switch (type) {
		case AVG:
			Script script = getDividedByGrainScript(fieldName);
			return AggregationBuilders.avg("avg_" + fieldName).script(script);
		case MAX:
			Script scriptMax = getDividedByGrainScript(fieldName);
			return AggregationBuilders.max("max_" + fieldName).script(scriptMax);
		case MIN:
			Script scriptMin = getDividedByGrainScript(fieldName);
			return AggregationBuilders.min("min_" + fieldName).script(scriptMin);
		case SUM:
			return AggregationBuilders.sum("sum_" + fieldName).field(fieldName);

		default:
			// Any AggregationType value without a case here throws.
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Create initiator fieldname aggregation
	 * 
	 * @param fieldName
	 *            Name of field that should be aggregated
	 * @param type
	 *            Aggregation type
	 * @param isOldData
	 *            Indicating whether we are using old data to aggregation or new
	 *            data
	 * @return Aggregation object
	 */
	public AggregationBuilder getNumericIniAggregation(String fieldName, AggregationType type, Boolean isOldData) {
		// AVG and MIN always choose per document between the _src and _dst field by the initiator
		// flag. Only MAX and SUM look at isOldData.
		switch (type) {
		case AVG:
			Script script = getIniDividedByGrainScript(fieldName);
			return AggregationBuilders.avg("avg_ini_" + fieldName).script(script);
		case MAX:
			Script scriptMax;
			// isOldData is unboxed here, so it must not be null for MAX. True uses the per-side
			// fields, and false uses the precomputed _init field divided by grain.
			if (isOldData)
				scriptMax = getIniDividedByGrainScript(fieldName);
			else
				scriptMax = getIniDividedByGrainCompoundedScript(fieldName);

			return AggregationBuilders.max("max_ini_" + fieldName).script(scriptMax);
		case MIN:
			Script scriptMin = getIniDividedByGrainScript(fieldName);
			return AggregationBuilders.min("min_ini_" + fieldName).script(scriptMin);
		case SUM:
			Script scriptSum;

			// For sums, old data picks _src or _dst per document. New data reads field_init
			// directly, with no grain division.
			if (isOldData)
				scriptSum = getIniFieldScript(fieldName);
			else
				scriptSum = getIniFieldCompoundedScript(fieldName);

			return AggregationBuilders.sum("sum_ini_" + fieldName).script(scriptSum);

		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Create initiator two fields aggregation
	 * 
	 * @param fieldName
	 *            In and Out field name that should be aggregated
	 * @param type
	 *            Aggregation type
	 * @param isOldData
	 *            Indicating whether we are using old data to aggregation or new
	 *            data
	 * @return Aggregation object
	 */
	public AggregationBuilder getNumericTwoIniAggregation(String fieldName, AggregationType type, Boolean isOldData) {
		// For AVG and MIN, and for old data, source-initiated documents add the _src_in and
		// _dst_in fields and all others add the _out pair, then divide by grain.
		switch (type) {
		case AVG:
			Script script = getTwoIniDividedByGrainScript(fieldName);
			return AggregationBuilders.avg("avg_two_ini_" + fieldName).script(script);
		case MAX:
			Script scriptMax;
			// For new data, the same single field_init value that getNumericIniAggregation uses is
			// divided by grain.
			if (isOldData)
				scriptMax = getTwoIniDividedByGrainScript(fieldName);
			else
				scriptMax = getIniDividedByGrainCompoundedScript(fieldName);

			return AggregationBuilders.max("max_two_ini_" + fieldName).script(scriptMax);
		case MIN:
			Script scriptMin = getTwoIniDividedByGrainScript(fieldName);
			return AggregationBuilders.min("min_two_ini_" + fieldName).script(scriptMin);
		case SUM:
			Script scriptSum;

			// New-data sums also read field_init, so for new data only the aggregation name
			// differs from the single-field variant.
			if (isOldData)
				scriptSum = getIniTwoFieldScript(fieldName);
			else
				scriptSum = getIniFieldCompoundedScript(fieldName);

			return AggregationBuilders.sum("sum_two_ini_" + fieldName).script(scriptSum);

		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Create responder fieldname aggregation
	 * 
	 * @param fieldName
	 *            Name of field that should be aggregated
	 * @param type
	 *            Aggregation type
	 * @param isOldData
	 *            Indicating whether we are using old data to aggregation or new
	 *            data
	 * @return Aggregation object
	 */
	public AggregationBuilder getNumericResAggregation(String fieldName, AggregationType type, Boolean isOldData) {
		// Mirror of the initiator form. The flag picks _dst when the source initiated and _src
		// otherwise, and new data uses the precomputed _resp field.
		switch (type) {
		case AVG:
			Script script = getResDividedByGrainScript(fieldName);
			return AggregationBuilders.avg("avg_res_" + fieldName).script(script);
		case MAX:
			Script scriptMax;
			// isOldData is unboxed for MAX and SUM here too, so it must not be null for those
			// types.
			if (isOldData)
				scriptMax = getResDividedByGrainScript(fieldName);
			else
				scriptMax = getResDividedByGrainCompoundedScript(fieldName);

			return AggregationBuilders.max("max_res_" + fieldName).script(scriptMax);
		case MIN:
			Script scriptMin = getResDividedByGrainScript(fieldName);
			return AggregationBuilders.min("min_res_" + fieldName).script(scriptMin);
		case SUM:
			Script scriptSum;

			if (isOldData)
				scriptSum = getResFieldScript(fieldName);
			else
				scriptSum = getResFieldCompoundedScript(fieldName);

			return AggregationBuilders.sum("sum_res_" + fieldName).script(scriptSum);

		default:
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Create responder two fields aggregation
	 * 
	 * @param fieldName
	 *            In and Out field name that should be aggregated
	 * @param type
	 *            Aggregation type
	 * @param isOldData
	 *            Indicating whether we are using old data to aggregation or new
	 *            data
	 * @return Aggregation object
	 */
	public AggregationBuilder getNumericTwoResAggregation(String fieldName, AggregationType type, Boolean isOldData) {
		// Responder traffic for source-initiated documents is the _out pair, the reverse of
		// getNumericTwoIniAggregation. New data reads field_resp.
		switch (type) {
		case AVG:
			Script script = getTwoResDividedByGrainScript(fieldName);
			return AggregationBuilders.avg("avg_two_res_" + fieldName).script(script);
		case MAX:
			Script scriptMax;
			if (isOldData)
				scriptMax = getTwoResDividedByGrainScript(fieldName);
			else
				scriptMax = getResDividedByGrainCompoundedScript(fieldName);

			return AggregationBuilders.max("max_two_res_" + fieldName).script(scriptMax);
		case MIN:
			Script scriptMin = getTwoResDividedByGrainScript(fieldName);
			return AggregationBuilders.min("min_two_res_" + fieldName).script(scriptMin);
		case SUM:
			Script scriptSum;

			if (isOldData)
				scriptSum = getResTwoFieldScript(fieldName);
			else
				scriptSum = getResFieldCompoundedScript(fieldName);

			return AggregationBuilders.sum("sum_two_res_" + fieldName).script(scriptSum);

		default:
			throw new UnsupportedOperationException();
		}
	}

	/***
	 * Create agg of two fieldnames
	 * 
	 * @param fieldName1
	 *            fieldName1
	 * @param fieldName2
	 *            fieldName2
	 * @param type
	 *            aggregation type
	 * @return Aggregation object
	 */
	public AggregationBuilder getNumericAggregation(String fieldName1, String fieldName2, AggregationType type) {
		// The two fields are added per document before any grain division: 4000 and 2000 with a
		// grain of 60 give 100.0. The name joins both fields, like avg_a_b.
		switch (type) {
		case AVG:
			Script script = getSumDividedByGrainScript(fieldName1, fieldName2);
			return AggregationBuilders.avg("avg_" + fieldName1 + "_" + fieldName2).script(script);
		case MAX:
			Script scriptMax = getSumDividedByGrainScript(fieldName1, fieldName2);
			return AggregationBuilders.max("max_" + fieldName1 + "_" + fieldName2).script(scriptMax);
		case MIN:
			Script scriptMin = getSumDividedByGrainScript(fieldName1, fieldName2);
			return AggregationBuilders.min("min_" + fieldName1 + "_" + fieldName2).script(scriptMin);
		case SUM:
			Script scriptSum = getSumScript(fieldName1, fieldName2);
			return AggregationBuilders.sum("sum_" + fieldName1 + "_" + fieldName2).script(scriptSum);

		default:
			throw new UnsupportedOperationException();
		}
	}

	/***
	 * Create agg of four fieldnames
	 * 
	 * @param fieldName1
	 *            fieldName1
	 * @param fieldName2
	 *            fieldName2
	 * @param fieldName3
	 *            fieldName3
	 * @param fieldName4
	 *            fieldName4
	 * @param type
	 *            Aggregation type
	 * @return Aggregation object
	 */
	public AggregationBuilder getNumericAggregation(String fieldName1, String fieldName2, String fieldName3,
			String fieldName4, AggregationType type) {
		// Works like the two-field form but sums four fields. The name joins all four in the order
		// given.
		switch (type) {
		case AVG:
			Script script = getSumDividedByGrainScript(fieldName1, fieldName2, fieldName3, fieldName4);
			return AggregationBuilders
					.avg("avg_" + fieldName1 + "_" + fieldName2 + "_" + fieldName3 + "_" + fieldName4).script(script);
		case MAX:
			Script scriptMax = getSumDividedByGrainScript(fieldName1, fieldName2, fieldName3, fieldName4);
			return AggregationBuilders
					.max("max_" + fieldName1 + "_" + fieldName2 + "_" + fieldName3 + "_" + fieldName4).script(scriptMax);
		case MIN:
			Script scriptMin = getSumDividedByGrainScript(fieldName1, fieldName2, fieldName3, fieldName4);
			return AggregationBuilders
					.min("min_" + fieldName1 + "_" + fieldName2 + "_" + fieldName3 + "_" + fieldName4).script(scriptMin);
		case SUM:
			Script scriptSum = getSumScript(fieldName1, fieldName2, fieldName3, fieldName4);
			return AggregationBuilders
					.sum("sum_" + fieldName1 + "_" + fieldName2 + "_" + fieldName3 + "_" + fieldName4)
					.script(scriptSum);

		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Set order aggregation
	 * 
	 * @param orderAggName
	 *            Name of agg by which we will order
	 * @param termsAggregationBuilder
	 *            TermsAggregationBuilder that is expanded with order
	 *            aggregation
	 */
	public void setOrderAggregation(String orderAggName, TermsAggregationBuilder termsAggregationBuilder) {
		// Sorts the terms buckets in descending order by the named metric sub-aggregation. That
		// sub-aggregation must be attached to this terms aggregation under exactly that name, such
		// as sum_bytes.
		termsAggregationBuilder.order(BucketOrder.aggregation(orderAggName, false));
	}

	private Script getSumScript(String field1, String field2) {
		// Built as inline script source, with the field names spliced in as given.
		return new Script("doc['" + field1 + "'].value + doc['" + field2 + "'].value");
	}

	private Script getSumScript(String field1, String field2, String field3, String field4) {
		return new Script("doc['" + field1 + "'].value + doc['" + field2 + "'].value + doc['" + field3 + "'].value + doc['" + field4 + "'].value");
	}

	private Script getDividedByGrainScript(String field1) {
		// The cast to double keeps this from being integer division: 59 over a grain of 60 gives
		// about 0.983 instead of 0.
		return new Script("(double)doc['" + field1 + "'].value / doc['" + GRAIN + "'].value");
	}
	
	/**
	 * Plain string form of the script above, so it can be embedded in the conditional scripts
	 * below.
	 */
	private String getDividedByGrainString(String field1) {
		return "(double)doc['" + field1 + "'].value / doc['" + GRAIN + "'].value";
	}

	private Script getSumDividedByGrainScript(String field1, String field2) {
		// The parentheses make the fields add up before the division.
		return new Script("(double)(doc['" + field1 + "'].value + doc['" + field2 + "'].value) / doc['" + GRAIN + "'].value");
	}

	private Script getSumDividedByGrainScript(String field1, String field2, String field3, String field4) {
		return new Script("(double)(doc['" + field1 + "'].value + doc['" + field2 + "'].value + doc['" + field3 + "'].value + doc['" + field4 + "'].value) / doc['" + GRAIN + "'].value");
	}

	private Script getConversationTermKeyScript() {
		StringBuilder resultScript = new StringBuilder();

		// The resulting script has the form: flag ? source-first key : destination-first key.
		resultScript.append("doc['" + IS_SOURCE_INITIATOR + "'].value ? ");
		resultScript.append(CONV_TERM_SRC_INI);
		resultScript.append(" : ");
		resultScript.append(CONV_TERM_DST_INI);

		return new Script(resultScript.toString());
	}

	private Script getAllInterfacesTermScript() {
		return new Script(ALL_INTERFACES_TERM);
	}

	private Script getIniFieldScript(String field) {
		// A source-initiated document reads field_src, and any other document reads field_dst.
		return new Script("doc['" + IS_SOURCE_INITIATOR + "'].value ? doc['" + field + "_src'].value : doc['" + field
				+ "_dst'].value");
	}

	private Script getIniFieldCompoundedScript(String field) {
		// Reads one precomputed initiator field, with no flag test.
		return new Script("doc['" + field + "_init'].value");
	}

	private Script getIniTwoFieldScript(String field) {
		// Source-initiated documents sum the _in pair, and all others sum the _out pair, with no
		// grain division.
		return new Script("doc['" + IS_SOURCE_INITIATOR + "'].value ? (doc['" + field + "_src_in'].value + doc['" + field
				+ "_dst_in'].value) : (doc['" + field + "_src_out'].value + doc['" + field + "_dst_out'].value)");
	}

	private Script getResFieldScript(String field) {
		// The responder side is the opposite of getIniFieldScript: field_dst when the source
		// initiated.
		return new Script("doc['" + IS_SOURCE_INITIATOR + "'].value ? doc['" + field + "_dst'].value : doc['" + field
				+ "_src'].value");
	}

	private Script getResFieldCompoundedScript(String field) {
		return new Script("doc['" + field + "_resp'].value");
	}

	private Script getResTwoFieldScript(String field) {
		// Pairs the opposite way to getIniTwoFieldScript: the _out pair for source-initiated
		// documents.
		return new Script("doc['" + IS_SOURCE_INITIATOR + "'].value ? (doc['" + field + "_src_out'].value + doc['" + field
				+ "_dst_out'].value) : (doc['" + field + "_src_in'].value + doc['" + field + "_dst_in'].value)");
	}

	/**
	 * Each branch divides by grain on its own, so the result is field_src over grain or field_dst
	 * over grain, depending on the flag.
	 */
	private Script getIniDividedByGrainScript(String field) {
		return new Script(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? " + getDividedByGrainString(field+"_src") + " : " + getDividedByGrainString(field+"_dst"));
	}

	private Script getIniDividedByGrainCompoundedScript(String field) {
		return new Script(getDividedByGrainString(field + "_init"));
	}

	private Script getTwoIniDividedByGrainScript(String field) {
		// Each branch sums its pair and then divides by grain. With 300 and 300 and a grain of 60,
		// the value is 10.0.
		return new Script(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? (double)(doc['" + field + "_src_in'].value + doc['" + field
						+ "_dst_in'].value) / doc['" + GRAIN + "'].value : (double)(doc['" + field + "_src_out'].value + doc['" + field
						+ "_dst_out'].value) / doc['" + GRAIN + "'].value");
	}

	private Script getResDividedByGrainScript(String field) {
		return new Script(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? " +  getDividedByGrainString(field + "_dst") + 
						" : " +  getDividedByGrainString(field + "_src"));
	}

	private Script getResDividedByGrainCompoundedScript(String field) {
		return new Script(getDividedByGrainString(field + "_resp"));
	}

	/**
	 * Same shape as the initiator two-field script, with the _out and _in pairs swapped between
	 * the branches.
	 */
	private Script getTwoResDividedByGrainScript(String field) {
		return new Script(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? (double)(doc['" + field + "_src_out'].value + doc['" + field
						+ "_dst_out'].value) / doc['" + GRAIN + "'].value : (double)(doc['" + field + "_src_in'].value + doc['" + field
						+ "_dst_in'].value) / doc['" + GRAIN + "'].value");
	}

	/**
	 * Method that defines filter conditions for set configuration type.
	 * Depending on their children, view will be set to set or subnet, in order
	 * to display proper children.
	 * 
	 * @return filter condition
	 */
	protected QueryBuilder getSubnetSetCondition() {
		// Only the SET view looks at children. Set children take precedence. If there are none,
		// subnet children are used, and the view is switched to SUBNET so the later terms
		// aggregation buckets on subnets.
		if (this.request.getView() == TabPanelView.SET) {
			List<Long> setChildrenIds = this.request.getSetIds();
			if (CollectionUtils.isNotEmpty(setChildrenIds)) {
				return QueryBuilders.termsQuery(SET, setChildrenIds);
			} else {
				List<Long> subnetChildrenIds = this.request.getSubnetIds();
				if (CollectionUtils.isNotEmpty(subnetChildrenIds)) {
					this.request.setView(TabPanelView.SUBNET);
					return QueryBuilders.termsQuery(SUBNET, subnetChildrenIds);
				}

			}
		}
		// Any other view, or a SET view with no children of either kind, filters on the set given
		// by getSecondId.
		return QueryBuilders.termsQuery(SET, new String[] { this.request.getSecondId() });
	}
	
	/**
	 * Method that defines filter conditions for subnet configuration type.
	 * Filters by the subnet children when the view is subnet and they exist,
	 * otherwise by the requested subnet.
	 * 
	 * @return filter condition
	 */
	protected QueryBuilder getSubnetCondition() {
		// The subnet children list is used only in the SUBNET view and only when it is non-empty.
		if (this.request.getView() == TabPanelView.SUBNET) {
			List<Long> subnetChildrenIds = this.request.getSubnetIds();
			if (CollectionUtils.isNotEmpty(subnetChildrenIds)) {
				return QueryBuilders.termsQuery(SUBNET, subnetChildrenIds);
			}
		}
		// Otherwise the filter falls back to the single subnet from getSecondId.
		return QueryBuilders.termsQuery(SUBNET, new String[] { this.request.getSecondId() });
	}

	/**
	 * Method that defines filter conditions for pattern configuration type.
	 * Depending on the view and available children, filters by subnets, by
	 * sets, or by documents without subnet and set.
	 * 
	 * @return filter condition
	 */
	protected QueryBuilder getPatternCondition() {
		// Subnet or set children are used only when the view matches and the list is non-empty.
		if (this.request.getView() == TabPanelView.SUBNET && CollectionUtils.isNotEmpty(this.request.getSubnetIds())){
			return QueryBuilders.termsQuery(SUBNET, this.request.getSubnetIds());
		}
		else if (this.request.getView() == TabPanelView.SET && CollectionUtils.isNotEmpty(this.request.getSetIds())){
			return QueryBuilders.termsQuery(SET, this.request.getSetIds());
		}
		else {
			// Otherwise only documents that have neither a subnet nor a set field match.
			return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(SUBNET)).mustNot(QueryBuilders.existsQuery(SET));
		}
	}

	/**
	 * Resolves exporter IP addresses of devices with the requested tag and
	 * sets them on the request object
	 */
	private void prepareRequest() {
		// Runs only for ALL_EXPORTERS or ALL_INTERFACES with a non-null, non-empty tag name. For
		// any other request, the exporter IPs stay as the request carries them.
		if (this.request.getTagName() != null && 
			    (this.request.getConfigurationType().equals(ConfigurationType.ALL_EXPORTERS) || this.request.getConfigurationType().equals(ConfigurationType.ALL_INTERFACES)) && !this.request.getTagName().equals("")) {
			String tagName = this.request.getTagName();

			// A fresh EntityManager is shared by both managers and closed after the lookup.
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			DeviceManagerImpl deviceManager = new DeviceManagerImpl();
			TagManagerImpl tagManager = new TagManagerImpl();
			deviceManager.setEm(em);
			tagManager.setEm(em);
			List<Device> devices;

			// The literal name untagged selects devices that have no tag, instead of a tag with
			// that name.
			if (tagName.equals("untagged")) {
				devices = deviceManager.findDevicesOnNetworkWithoutTag();
			} 
			else {
				Optional<Tag> tagDatabase = tagManager.findTagByName(tagName);
				Tag tag = tagDatabase.orElse(null);
				// An unknown tag name yields no devices, so the exporter list set below is empty.
				devices = tag != null ? deviceManager.findDevicesOnNetworkByTag(tag) : new ArrayList<Device>();
			}

			List<String> ipAddresses = new ArrayList<>();
			for (Device device : devices) {
				// Each device address can expand to several exporter addresses from the cache, and
				// all of them are added. The list can therefore be longer than the device list,
				// and it may repeat an address that several devices share.
				IPAddress ip = device.getIpAddress();
				// retrieving from cache and inserting all Device and ExporterDevice IP addresses
				Set<IPAddress> ips = ExporterInterfaceCache.get().getAllExporterAddressesForDeviceWithAddress(ip);
				// converting to string as queryBuilder doesnt support IPAddress object
				List<String> stringIps = new ArrayList<>();
				for (IPAddress exporterIp : ips)
					stringIps.add(exporterIp.toString());
				ipAddresses.addAll(stringIps);
			}
			// Replaces whatever exporter IPs the request held, so the tag lookup alone decides the
			// EXPORTER filter in setQuery.
			this.request.setExporterIps(ipAddresses);
			em.close();

		}
	}

}
