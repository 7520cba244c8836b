/*
 * Builds Elasticsearch search requests and aggregations over flow records for one RestRequest held
 * as `request`. setQuery must run first: it calls prepareRequest, which can replace the request's
 * exporter addresses, and getSubnetSetCondition can switch the view to SUBNET. It then adds a
 * filter query chosen by configuration type. setTermsAggregation and getDateHistogramAggregation
 * read the view for the bucket name and terms field, so they must run after setQuery. The
 * getNumeric* methods return metric sub-aggregations built from inline scripts. Those scripts pick
 * source or destination columns by the initiator flag and divide by the grain field to turn totals
 * into rates.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.InlineScript;
import co.elastic.clients.elasticsearch._types.Script;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;
import co.elastic.clients.elasticsearch._types.aggregations.AverageAggregation;
import co.elastic.clients.elasticsearch._types.aggregations.FieldDateMath;
import co.elastic.clients.elasticsearch._types.aggregations.MaxAggregation;
import co.elastic.clients.elasticsearch._types.aggregations.MinAggregation;
import co.elastic.clients.elasticsearch._types.aggregations.SumAggregation;
import co.elastic.clients.elasticsearch._types.aggregations.TermsAggregation;
import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch._types.query_dsl.TermQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.TermsQuery;
import co.elastic.clients.elasticsearch.core.SearchRequest;
import co.elastic.clients.util.NamedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.device.TagManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

/**
 * Each getNumeric* method returns an AggregationBuilder8x pairing a name with an Aggregation. The
 * two bucket builders use those names as map keys when attaching them as sub-aggregations.
 */
public class NetflowAggregationBuilder8x extends Builder8x {

	/**
	 * Constructor without sample interval
	 * 
	 * @param request
	 */

	public NetflowAggregationBuilder8x(RestRequest request) {
		super(request);
	}

	public NetflowAggregationBuilder8x(RestRequest request, int minSampleInterval) {
		super(request, minSampleInterval);
	}

	/**
	 * Responder-side value of a split column. When the source initiated the flow, the responder is
	 * the destination, so the script reads field_dst, otherwise field_src. For field "bytes" with
	 * the flag true it reads doc['bytes_dst'].
	 */
	private Script getResFieldScript(String field) {
		return Script.of(b -> b.inline(c -> c.source(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? doc['" + field + "_dst'].value : doc['" + field +
						"_src'].value")));
	}

	/**
	 * For records that already store the responder total in field_resp, no initiator branch is
	 * needed. The isOldData false paths use this.
	 */
	private Script getResFieldCompoundedScript(String field) {
		return Script.of(b -> b.inline(c -> c.source("doc['" + field + "_resp'].value")));
	}

	/**
	 * Responder total of four directional columns. With the flag true it adds _src_out and
	 * _dst_out, otherwise _src_in and _dst_in. This is the mirror of getIniTwoFieldScript.
	 */
	private Script getResTwoFieldScript(String field) {
		return Script.of(b -> b.inline(c -> c.source(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? (doc['" + field + "_src_out'].value + doc['" + field +
						"_dst_out'].value) : (doc['" + field + "_src_in'].value + doc['" + field + "_dst_in'].value)")));
	}

	/**
	 * Initiator-side rate. The flag true gives field_src / grain, otherwise field_dst / grain,
	 * each built by getDividedByGrainString so the division is done in double.
	 */
	private Script getIniDividedByGrainScript(String field) {
		return Script.of(b -> b.inline(c -> c.source(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? " +
						getDividedByGrainString(field + "_src") + " : " +
						getDividedByGrainString(field + "_dst")))
		);
	}

	/**
	 * Rate of the precomputed initiator column field_init. Both getNumericIniAggregation and
	 * getNumericTwoIniAggregation use it for MAX on records with isOldData false.
	 */
	private Script getIniDividedByGrainCompoundedScript(String field) {
		return Script.of(b -> b.inline(c -> c.source(getDividedByGrainString(field + "_init"))));
	}

	/**
	 * The (double) cast is applied to the summed pair before dividing by grain. For example, in 3
	 * + 4 = 7 over grain 2, the result is 3.5 rather than the truncated 3 that integer division
	 * would give.
	 */
	private Script getTwoIniDividedByGrainScript(String field) {
		return Script.of(b -> b.inline(c -> c.source(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? (double)(doc['" + field + "_src_in'].value + doc['" + field + "_dst_in'].value) / doc['" + GRAIN + "'].value : (double)" +
						"(doc['" + field + "_src_out'].value + doc['" + field + "_dst_out'].value) / doc['" + GRAIN + "'].value")));
	}

	/**
	 * Same shape as getIniDividedByGrainScript with the branches swapped, so the flag true reads
	 * field_dst.
	 */
	private Script getResDividedByGrainScript(String field) {
		return Script.of(b -> b.inline(c -> c.source(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? " +
						getDividedByGrainString(field + "_dst") + " : " +
						getDividedByGrainString(field + "_src"))));
	}

	/**
	 * Two-column responder rate. The flag true uses the _out pair, otherwise the _in pair, each
	 * sum cast to double before dividing by grain.
	 */
	private Script getTwoResDividedByGrainScript(String field) {
		return Script.of(b -> b.inline(c -> c.source(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? " +
						"(double)(doc['" + field + "_src_out'].value + doc['" + field + "_dst_out'].value)" +
						" / doc['" + GRAIN + "'].value : " +
						"(double)(doc['" + field + "_src_in'].value + doc['" + field + "_dst_in'].value)" +
						" / doc['" + GRAIN + "'].value"))
		);
	}

	//
	// Query builders
	//

	protected Query getSubnetSetCondition() {
		// In SET view, set ids take priority. Only when they are empty are subnet ids tried. When
		// neither applies, the filter matches the single SET id taken from secondId.
		if (request.getView() == TabPanelView.SET) {
			List<FieldValue> setChildrenIds = createListOfLongFieldValues(request.getSetIds());
			if (CollectionUtils.isNotEmpty(setChildrenIds)) {
				return TermsQuery.of(b -> b.terms(c -> c.value(setChildrenIds)).field(SET))._toQuery();
			} else {
				List<FieldValue> subnetChildrenIds = createListOfLongFieldValues(
						request.getSubnetIds());
				if (CollectionUtils.isNotEmpty(subnetChildrenIds)) {
					// This changes the request's view as a side effect. The later
					// setTermsAggregation or getDateHistogramAggregation then names its bucket
					// after SUBNET, and terms on the SUBNET field, instead of SET.
					request.setView(TabPanelView.SUBNET);
					return TermsQuery.of(b -> b.terms(c -> c.value(subnetChildrenIds)).field(SUBNET))._toQuery();
				}
			}
		}
		return TermQuery.of(b -> b.field(SET).value(request.getSecondId()))._toQuery();
	}

	/**
	 * With SUBNET view and a non-empty subnet id list, this matches any of those subnets.
	 * Otherwise it matches only the subnet in secondId.
	 */
	protected Query getSubnetCondition() {
		if (request.getView() == TabPanelView.SUBNET && CollectionUtils.isNotEmpty(request.getSubnetIds())) {
			List<FieldValue> subnetIds = createListOfLongFieldValues(request.getSubnetIds());
			return TermsQuery.of(b -> b.field(SUBNET).terms(c -> c.value(subnetIds)))._toQuery();
		}
		return TermQuery.of(b -> b.field(SUBNET).value(request.getSecondId()))._toQuery();
	}

	/**
	 * Subnet ids are used in SUBNET view and set ids in SET view. Otherwise the filter keeps only
	 * documents that have neither a SUBNET nor a SET field, meaning records that belong to the
	 * pattern itself.
	 */
	protected Query getPatternCondition() {
		if (request.getView() == TabPanelView.SUBNET && CollectionUtils.isNotEmpty(request.getSubnetIds())) {
			return TermsQuery.of(b -> b.field(SUBNET)
					.terms(c -> c.value(createListOfLongFieldValues(request.getSubnetIds()))))
					._toQuery();
		} else if (request.getView() == TabPanelView.SET && CollectionUtils.isNotEmpty(request.getSetIds())) {
			return TermsQuery.of(b -> b.field(SET).terms(c -> c.value(createListOfLongFieldValues(request.getSetIds()))))._toQuery();
		}
		// Two mustNot exists clauses: a document passes only when both fields are absent.
		return BoolQuery.of(b -> b.mustNot(c -> c.exists(d -> d.field(SUBNET))).mustNot(c -> c.exists(d -> d.field(SET))))._toQuery();
	}

	/**
	 * Runs only for ALL_EXPORTERS or ALL_INTERFACES with a non-null, non-empty tag name. The null
	 * check comes first so equals is never called on null. It resolves the tag to devices, then to
	 * all their exporter addresses, and writes them into the request. setQuery filters on them
	 * when the request is grouped by tag.
	 */
	private void prepareRequest() {
		if (request.getTagName() != null && (request.getConfigurationType().equals(ConfigurationType.ALL_EXPORTERS) ||
				request.getConfigurationType().equals(ConfigurationType.ALL_INTERFACES))
				&& !request.getTagName().equals(""))
				{
			String tagName = request.getTagName();
			// A dedicated EntityManager is shared by both managers for the lookups and closed once
			// the addresses are collected.
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			DeviceManagerImpl deviceManager = new DeviceManagerImpl();
			TagManagerImpl tagManager = new TagManagerImpl();
			deviceManager.setEm(em);
			tagManager.setEm(em);
			List<Device> devices;
			// The literal "untagged" is not looked up as a tag name. It selects devices that have
			// no tag.
			if(tagName.equals("untagged")){
				devices = deviceManager.findDevicesOnNetworkWithoutTag();
			} else {
				Optional<Tag> tagDatabase = tagManager.findTagByName(tagName);
				// A tag name that no tag has selects no devices.
				Tag tag = tagDatabase.orElse(null);
				devices = tag != null ? deviceManager.findDevicesOnNetworkByTag(tag) : new ArrayList<Device>();
			}
			List<String> ipAddresses = new ArrayList<>();
			for (Device device: devices) {
				IPAddress ip = device.getIpAddress();
				// A device's own address is expanded to every exporter address the cache knows for
				// that device, so flows from any of its exporters match.
				Set<IPAddress> ips = ExporterInterfaceCache.get().getAllExporterAddressesForDeviceWithAddress(ip);
				List <String> stringIps = new ArrayList<>();
				for (IPAddress exporterIp: ips) {
					stringIps.add(exporterIp.toString());
				}
				ipAddresses.addAll(stringIps);
			}
			// This overwrites any exporter addresses already in the request. When no device
			// matches, the list is empty, so the later terms filter matches no documents.
			request.setExporterIps(ipAddresses);
			em.close();
		}
	}

	/**
	 * The bucket name is the view string plus "_agg". Buckets use a fixed interval of
	 * sampleInterval seconds (300 becomes "300s"). minDocCount 0 with extended bounds from start
	 * to end time returns empty buckets across the whole range, so the series has no gaps. The
	 * given metrics become sub-aggregations of each bucket.
	 */
	public AggregationBuilder8x getDateHistogramAggregation(List<AggregationBuilder8x> aggregations) {
		String dateHistogramAggName = request.getView().getTabPanelView() + "_agg";

		return AggregationBuilder8x.of(dateHistogramAggName,
				Aggregation.of(b -> b
						.dateHistogram(c -> c.field(
								DATE_FIELD).format("yyyy-MM-dd'T'HH:mm:ss").minDocCount(0).extendedBounds(d -> d
										.min(FieldDateMath.of(e -> e.expr(getStartTime())))
										.max(FieldDateMath.of(e -> e.expr(
												getEndTime())))
								).fixedInterval(d -> d.time(sampleInterval + "s")))
						.aggregations(getSubAggregations(aggregations))));
	}

	/**
	 * The raw sum of two columns per document. SUM aggregations use it, with no division by grain.
	 */
	private Script getSumScript(String field1, String field2) {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source(
				"doc['" + field1 + "'].value + doc['" + field2 + "'].value"))));
	}

	/**
	 * The four-column form of the raw sum, used by the SUM case of the four-field
	 * getNumericAggregation.
	 */
	private Script getSumScript(String field1, String field2, String field3, String field4) {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source(
				"doc['" + field1 + "'].value + doc['" + field2 + "'].value + doc['" + field3 + "'].value + doc['" + field4 + "'].value"))));
	}

	/**
	 * Per-document rate of one column. The cast to double keeps the fraction that integer division
	 * would drop.
	 */
	private Script getDividedByGrainScript(String field1) {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source(
				"(double)doc['" + field1 + "'].value / doc['" + GRAIN + "'].value"))));
	}

	/**
	 * Returns the same expression as getDividedByGrainScript as plain text, so it can be embedded
	 * in the branches of the initiator ternary scripts.
	 */
	private String getDividedByGrainString(String field1) {
		return "(double)doc['" + field1 + "'].value / doc['" + GRAIN + "'].value";
	}


	/**
	 * The two columns are summed first and then divided by grain, so the rate is of the total.
	 */
	private Script getSumDividedByGrainScript(String field1, String field2) {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source(
				"(double)(doc['" + field1 + "'].value + doc['" + field2 + "'].value)" + " / doc['" + GRAIN + "'].value"))));
	}

	/**
	 * The four-column form of getSumDividedByGrainScript, used by the AVG, MAX and MIN cases of
	 * the four-field getNumericAggregation.
	 */
	private Script getSumDividedByGrainScript(String field1, String field2, String field3, String field4) {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source(
				"(double)(doc['" + field1 + "'].value + doc['" + field2 + "'].value + doc['" + field3 + "'].value + doc['" + field4 + "'].value)" +
						" / doc['" + GRAIN + "'].value"))));
	}


	/**
	 * The conversation key always puts the initiator first. With source A, destination B, service
	 * s and protocol p, the flag true yields "A <=> B : s : p" and false yields "B <=> A : s : p".
	 * Flows in both directions therefore fall into one bucket only when their flags place the same
	 * endpoint first.
	 */
	private Script getConversationTermKeyScript() {
		String resultScript =  new StringBuilder()
				.append("doc['")
				.append(IS_SOURCE_INITIATOR)
				.append("'].value ? ")
				.append("doc['source'].value + ' <=> ' + doc['destination'].value + ' : ' + doc['service'].value + ' : ' + doc['protocol'].value")
				.append(" : ")
				.append("doc['destination'].value + ' <=> ' + doc['source'].value + ' : ' + doc['service'].value + ' : ' + doc['protocol'].value")
				.toString();
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source(resultScript))));
	}

	/**
	 * The key joins exporter and interface with a dash, so the same interface number on different
	 * exporters gives different buckets.
	 */
	private Script getAllInterfacesTermScript() {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source("doc['exporter'].value + '-' + doc['interface'].value"))));
	}

	/**
	 * Initiator-side raw value. The flag true reads field_src, otherwise field_dst.
	 */
	private Script getIniFieldScript(String field) {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? doc['" + field + "_src'].value : doc['" + field + "_dst'].value"))));
	}

	/**
	 * Reads the precomputed initiator column directly. SUM paths use it when isOldData is false.
	 */
	private Script getIniFieldCompoundedScript(String field) {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source("doc['" + field + "_init'].value"))));
	}

	/**
	 * Initiator total of four columns. The flag true adds the _in pair, otherwise the _out pair.
	 */
	private Script getIniTwoFieldScript(String field) {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source(
				"doc['" + IS_SOURCE_INITIATOR + "'].value ? (doc['" + field + "_src_in'].value + doc['" + field +
						"_dst_in'].value) : (doc['" + field + "_src_out'].value + doc['" + field + "_dst_out'].value)"))));
	}

	/**
	 * Rate of the precomputed responder column field_resp. The MAX cases of both responder
	 * aggregations use it for new data.
	 */
	private Script getResDividedByGrainCompoundedScript(String field) {
		return Script.of(s -> s.inline(InlineScript.of(i -> i.source(getDividedByGrainString(field + "_resp")))));
	}

	/**
	 * Each Long is unboxed to a long FieldValue for terms queries on numeric fields. An empty
	 * input list gives an empty list.
	 */
	private List<FieldValue> createListOfLongFieldValues(List<Long> list) {
		return list.stream().map(item -> FieldValue.of(item.longValue())).collect(Collectors.toList());
	}

	/**
	 * The string counterpart, used for exporter addresses in terms filters.
	 */
	private List<FieldValue> createListOfStringFieldValues(List<String> list) {
		return list.stream().map(item -> FieldValue.of(item)).collect(Collectors.toList());
	}

	/**
	 * Each case filters on the time range, the tenant id (sent as a string term) and the given
	 * index tag, plus conditions specific to that configuration type.
	 */
	public SearchRequest.Builder setQuery(String indexTag) {

		SearchRequest.Builder searchSourceBuilder = new SearchRequest.Builder();
		// Must run before the switch so the ALL_EXPORTERS and ALL_INTERFACES case sees the
		// tag-derived exporter addresses.
		prepareRequest();
		switch (request.getConfigurationType()) {
			// Matches any of the request's exporter addresses.
			case EXPORTER:
				searchSourceBuilder
						.query(BoolQuery.of(b -> b
								.filter(c -> c.range(getRangeQuery()))
								.filter(c -> c.terms(d -> d.field(EXPORTER).terms(e -> e.value(
										createListOfStringFieldValues(request.getExporterIps())))))
								.filter(c -> c.term(d -> d.field(TENANT_ID).value(
										Integer.toString(request.getTenantId()))))
								.filter(c -> c.term(d -> d.field(INDEX_TAG).value(indexTag))))
								._toQuery());
				break;
			// Like EXPORTER, but also narrowed to the interface held in secondId.
			case INTERFACE:
				searchSourceBuilder
						.query(BoolQuery.of(b -> b
								.filter(c -> c.range(getRangeQuery()))
								.filter(c -> c.terms(d -> d.field(EXPORTER).terms(e -> e.value(
										createListOfStringFieldValues(request.getExporterIps())))))
								.filter(c -> c.term(d -> d.field(INTERFACE).value(request.getSecondId())))
								.filter(c -> c.term(d -> d.field(TENANT_ID).value(
										Integer.toString(request.getTenantId()))))
								.filter(c -> c.term(d -> d.field(INDEX_TAG).value(indexTag))))
								._toQuery());
				break;
			// firstId holds the pattern. getPatternCondition chooses between subnet ids, set ids,
			// or pattern-only records.
			case PATTERN:
				searchSourceBuilder
						.query(BoolQuery.of(b -> b
								.filter(c -> c.range(getRangeQuery()))
								.filter(c -> c.term(d -> d.field(PATTERN).value(request.getFirstId())))
								.filter(getPatternCondition())
								.filter(c -> c.term(d -> d.field(TENANT_ID).value(
										Integer.toString(request.getTenantId()))))
								.filter(c -> c.term(d -> d.field(INDEX_TAG).value(indexTag))))
								._toQuery());
				break;
			// getSubnetSetCondition is evaluated here and may switch the view to SUBNET before the
			// aggregations are built.
			case SUBNET_SET:
				searchSourceBuilder
						.query(BoolQuery.of(b -> b
								.filter(c -> c.range(getRangeQuery()))
								.filter(c -> c.term(d -> d.field(PATTERN).value(request.getFirstId())))
								.filter(getSubnetSetCondition())
								.filter(c -> c.term(d -> d.field(TENANT_ID).value(
										Integer.toString(request.getTenantId()))))
								.filter(c -> c.term(d -> d.field(INDEX_TAG).value(indexTag))))
								._toQuery());
				break;
			// Documents that carry a SET field are excluded, so only subnet-level records are
			// counted.
			case SUBNET:
				searchSourceBuilder
						.query(BoolQuery.of(b -> b
								.filter(c -> c.range(getRangeQuery()))
								.filter(c -> c.term(d -> d.field(PATTERN).value(request.getFirstId())))
								.filter(getSubnetCondition())
								.filter(c -> c.bool(d -> d.mustNot(e -> e.exists(f -> f.field(SET)))))
								.filter(c -> c.term(d -> d.field(TENANT_ID).value(
										Integer.toString(request.getTenantId()))))
								.filter(c -> c.term(d -> d.field(INDEX_TAG).value(indexTag))))
								._toQuery());
				break;
			// firstId is used as the user id here.
			case END_USER:
				searchSourceBuilder
						.query(BoolQuery.of(b -> b
								.filter(c -> c.range(getRangeQuery()))
								.filter(c -> c.term(d -> d.field(USER_ID).value(request.getFirstId())))
								.filter(c -> c.term(d -> d.field(TENANT_ID).value(
										Integer.toString(request.getTenantId()))))
								.filter(c -> c.term(d -> d.field(INDEX_TAG).value(indexTag))))
								._toQuery());
				break;
			case ALL_USERS:
				searchSourceBuilder
						.query(BoolQuery.of(b -> b
								.filter(c -> c.range(getRangeQuery()))
								.filter(c -> c.term(d -> d.field(TENANT_ID).value(
										Integer.toString(request.getTenantId()))))
								.filter(c -> c.term(d -> d.field(INDEX_TAG).value(indexTag))))
								._toQuery());

				break;
			// A builder is used so the exporter filter can be added conditionally. It is added
			// only when the request is grouped by tag. Otherwise all exporters of the tenant
			// match.
			case ALL_EXPORTERS:
			case ALL_INTERFACES:
				BoolQuery.Builder boolBuilder = new BoolQuery.Builder();
				boolBuilder.filter(c -> c.range(getRangeQuery()))
						.filter(c -> c.term(d -> d.field(TENANT_ID)
								.value(Integer.toString(request.getTenantId()))))
						.filter(c -> c.term(d -> d.field(INDEX_TAG).value(indexTag)));
				if (request.isGroupedByTag()) {
					boolBuilder.filter(b -> b.terms(d -> d.field(EXPORTER)
							.terms(e -> e.value(createListOfStringFieldValues(request.getExporterIps())))));
				}
				searchSourceBuilder
						.query(boolBuilder.build()._toQuery());
				break;
			// Matches any of the request's user ids.
			case DOMAIN:
				searchSourceBuilder
						.query(BoolQuery.of(b -> b
								.filter(c -> c.range(getRangeQuery()))
								.filter(c -> c.terms(d -> d.field(USER_ID)
										.terms(e -> e.value(createListOfLongFieldValues(request.getUserIds())))))
								.filter(c -> c.term(d -> d.field(TENANT_ID)
										.value(Integer.toString(request.getTenantId()))))
								.filter(c -> c.term(d -> d.field(INDEX_TAG)
										.value(indexTag))))
								._toQuery());
				break;
			// Other configuration types leave the builder without a query.
			default:
				break;
		}

		return searchSourceBuilder;
	}

	/**
	 * Adds a top-N terms aggregation named after the view plus "_agg" to the search request, with
	 * the given metrics as its sub-aggregations. The returned wrapper holds the terms aggregation
	 * itself; the sub-aggregations are attached only in the request.
	 */
	public AggregationBuilder8x setTermsAggregation(
			SearchRequest.Builder searchSourceBuilder, List<AggregationBuilder8x> aggregations,
			String orderName) {
		TabPanelView view = request.getView();
		String termAggName = view.getTabPanelView() + "_agg";

		List<NamedValue<SortOrder>> list = new ArrayList<>();
		// Buckets are sorted descending by orderName. Elasticsearch requires this to be a
		// sub-aggregation name, such as "sum_bytes" from getNumericAggregation, or a built-in key
		// such as "_count".
		list.add(NamedValue.of(orderName, SortOrder.Desc));
		TermsAggregation termAggregation;
		// CONVERSATION and ALL_INTERFACES bucket on a scripted key. Every other view buckets on
		// the document field whose name is the view string.
		if (view.equals(TabPanelView.CONVERSATION)) {
			Script script = getConversationTermKeyScript();
			termAggregation = TermsAggregation.of(b -> b
					.script(script)
					.size(request.getTopN())
					.order(list));
		} else if (view.equals(TabPanelView.ALL_INTERFACES)) {
			Script script = getAllInterfacesTermScript();
			termAggregation = TermsAggregation.of(b -> b
					.script(script)
					.size(request.getTopN())
					.order(list));
		} else {
			termAggregation = TermsAggregation.of(b ->
					b.field(view.getTabPanelView())
							.size(request.getTopN())
							.order(list));
		}

		Map<String, Aggregation> subAggregations = getSubAggregations(aggregations);

		searchSourceBuilder
				.aggregations(termAggName, b -> b.terms(termAggregation).aggregations(subAggregations));

		return AggregationBuilder8x.of(termAggName, termAggregation._toAggregation(), termAggregation);
	}

	/**
	 * For fieldName "bytes", AVG gives "avg_bytes" over bytes / grain. MAX and MIN use the same
	 * rate. SUM gives "sum_bytes" over the raw field. Any other type throws
	 * UnsupportedOperationException.
	 */
	public AggregationBuilder8x getNumericAggregation(String fieldName, AggregationType type){
		switch (type) {
			case AVG:
				Script script = getDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("avg_" + fieldName,
						AverageAggregation.of(b -> b.script(script))._toAggregation());
			case MAX:
				Script scriptMax = getDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("max_" + fieldName,
						MaxAggregation.of(b -> b.script(scriptMax))._toAggregation());
			case MIN:
				Script scriptMin = getDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("min_" + fieldName,
						MinAggregation.of(b -> b.script(scriptMin))._toAggregation());
			case SUM:
				return AggregationBuilder8x.of("sum_" + fieldName,
						SumAggregation.of(b -> b.field(fieldName))._toAggregation());
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * AVG and MIN always use the branching initiator rate script, whatever isOldData is. Only MAX
	 * and SUM switch to the precomputed _init column when isOldData is false. Names carry the
	 * "ini_" infix, for example "max_ini_bytes".
	 */
	public AggregationBuilder8x getNumericIniAggregation(String fieldName, AggregationType type, Boolean isOldData){
		switch (type) {
			case AVG:
				Script script = getIniDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("avg_ini_" + fieldName,
						AverageAggregation.of(b -> b.script(script))._toAggregation());
			case MAX:
				Script scriptMax;
				if (isOldData) {
					scriptMax = getIniDividedByGrainScript(fieldName);
				} else {
					scriptMax = getIniDividedByGrainCompoundedScript(fieldName);
				}
				return AggregationBuilder8x.of("max_ini_" + fieldName,
						MaxAggregation.of(b -> b.script(scriptMax))._toAggregation());
			case MIN:
				Script scriptMin = getIniDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("min_ini_" + fieldName,
						MinAggregation.of(b -> b.script(scriptMin))._toAggregation());
			case SUM:
				Script scriptSum;
					if (isOldData) {
						scriptSum = getIniFieldScript(fieldName);
					} else {
						scriptSum = getIniFieldCompoundedScript(fieldName);
					}
				return AggregationBuilder8x.of("sum_ini_" + fieldName,
						SumAggregation.of(b -> b.script(scriptSum))._toAggregation());
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * For old data the scripts add the _in or _out column pair chosen by the initiator flag. For
	 * new data MAX and SUM fall back to the same single _init column as getNumericIniAggregation,
	 * with names prefixed "two_ini_".
	 */
	public AggregationBuilder8x getNumericTwoIniAggregation(String fieldName, AggregationType type, Boolean isOldData){
		switch (type) {
			case AVG:
				Script script = getTwoIniDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("avg_two_ini_" + fieldName,
						AverageAggregation.of(b -> b.script(script))._toAggregation());
			case MAX:
				Script scriptMax;
				if (isOldData) {
					scriptMax = getTwoIniDividedByGrainScript(fieldName);
				} else {
					scriptMax = getIniDividedByGrainCompoundedScript(fieldName);
				}
				return AggregationBuilder8x.of("max_two_ini_" + fieldName,
						MaxAggregation.of(b -> b.script(scriptMax))._toAggregation());
			case MIN:
				Script scriptMin = getTwoIniDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("min_two_ini_" + fieldName,
						MinAggregation.of(b -> b.script(scriptMin))._toAggregation());
			case SUM:
				Script scriptSum;
				if (isOldData) {
					scriptSum = getIniTwoFieldScript(fieldName);
				} else {
					scriptSum = getIniFieldCompoundedScript(fieldName);
				}
				return AggregationBuilder8x.of("sum_two_ini_" + fieldName,
						SumAggregation.of(b -> b.script(scriptSum))._toAggregation());
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * Mirrors getNumericIniAggregation on the responder side. MAX and SUM use the _resp column
	 * when isOldData is false, and AVG and MIN always branch on the flag.
	 */
	public AggregationBuilder8x getNumericResAggregation(String fieldName, AggregationType type, Boolean isOldData){
		switch (type) {
			case AVG:
				Script script = getResDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("avg_res_" + fieldName,
						AverageAggregation.of(b -> b.script(script))._toAggregation());
			case MAX:
				Script scriptMax;
				if (isOldData) {
					scriptMax = getResDividedByGrainScript(fieldName);
				} else {
					scriptMax = getResDividedByGrainCompoundedScript(fieldName);
				}
				return AggregationBuilder8x.of("max_res_" + fieldName,
						MaxAggregation.of(b -> b.script(scriptMax))._toAggregation());
			case MIN:
				Script scriptMin = getResDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("min_res_" + fieldName,
						MinAggregation.of(b -> b.script(scriptMin))._toAggregation());
			case SUM:
				Script scriptSum;
				if (isOldData) {
					scriptSum = getResFieldScript(fieldName);
				} else {
					scriptSum = getResFieldCompoundedScript(fieldName);
				}
				return AggregationBuilder8x.of("sum_res_" + fieldName,
						SumAggregation.of(b -> b.script(scriptSum))._toAggregation());
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * Responder counterpart of getNumericTwoIniAggregation. New-data MAX and SUM read the single
	 * _resp column, and names carry "two_res_".
	 */
	public AggregationBuilder8x getNumericTwoResAggregation(String fieldName, AggregationType type, Boolean isOldData){
		switch (type) {
			case AVG:
				Script script = getTwoResDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("avg_two_res_" + fieldName,
						AverageAggregation.of(b -> b.script(script))._toAggregation());
			case MAX:
				Script scriptMax;
				if (isOldData) {
					scriptMax = getTwoResDividedByGrainScript(fieldName);
				} else {
					scriptMax = getResDividedByGrainCompoundedScript(fieldName);
				}
				return AggregationBuilder8x.of("max_two_res_" + fieldName,
						MaxAggregation.of(b -> b.script(scriptMax))._toAggregation());
			case MIN:
				Script scriptMin = getTwoResDividedByGrainScript(fieldName);
				return AggregationBuilder8x.of("min_two_res_" + fieldName,
						MinAggregation.of(b -> b.script(scriptMin))._toAggregation());
			case SUM:
				Script scriptSum;
				if (isOldData) {
					scriptSum = getResTwoFieldScript(fieldName);
				} else {
					scriptSum = getResFieldCompoundedScript(fieldName);
				}
				return AggregationBuilder8x.of("sum_two_res_" + fieldName,
						SumAggregation.of(b -> b.script(scriptSum))._toAggregation());
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * Names join both fields, so "a" and "b" with AVG give "avg_a_b". AVG, MAX and MIN work on the
	 * per-grain rate of the sum, and SUM on the raw sum.
	 */
	public AggregationBuilder8x getNumericAggregation(String fieldName1, String fieldName2, AggregationType type){
		switch (type) {
			case AVG:
				Script script = getSumDividedByGrainScript(fieldName1, fieldName2);
				return AggregationBuilder8x.of("avg_" + fieldName1 + "_" + fieldName2,
						AverageAggregation.of(b -> b.script(script))._toAggregation());
			case MAX:
				Script scriptMax = getSumDividedByGrainScript(fieldName1, fieldName2);
				return AggregationBuilder8x.of("max_" + fieldName1 + "_" + fieldName2,
						MaxAggregation.of(b -> b.script(scriptMax))._toAggregation());
			case MIN:
				Script scriptMin = getSumDividedByGrainScript(fieldName1, fieldName2);
				return AggregationBuilder8x.of("min_" + fieldName1 + "_" + fieldName2,
						MinAggregation.of(b -> b.script(scriptMin))._toAggregation());
			case SUM:
				Script scriptSum = getSumScript(fieldName1, fieldName2);
				return AggregationBuilder8x.of("sum_" + fieldName1 + "_" + fieldName2,
						SumAggregation.of(b -> b.script(scriptSum))._toAggregation());
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * The four-field form names buckets like "sum_a_b_c_d", using the same rate-versus-raw split
	 * as the two-field form.
	 */
	public AggregationBuilder8x getNumericAggregation(String fieldName1, String fieldName2, String fieldName3,
													  String fieldName4, AggregationType type){
		switch (type) {
			case AVG:
				Script script = getSumDividedByGrainScript(fieldName1, fieldName2, fieldName3, fieldName4);
				return AggregationBuilder8x.of(
						"avg_" + fieldName1 + "_" + fieldName2 +
								"_" + fieldName3 + "_" + fieldName4,
						AverageAggregation.of(b -> b.script(script))._toAggregation());
			case MAX:
				Script scriptMax = getSumDividedByGrainScript(fieldName1, fieldName2, fieldName3, fieldName4);
				return AggregationBuilder8x.of(
						"max_" + fieldName1 + "_" + fieldName2 +
								"_" + fieldName3 + "_" + fieldName4,
						MaxAggregation.of(b -> b.script(scriptMax))._toAggregation());
			case MIN:
				Script scriptMin = getSumDividedByGrainScript(fieldName1, fieldName2, fieldName3, fieldName4);
				return AggregationBuilder8x.of(
						"min_" + fieldName1 + "_" + fieldName2 +
								"_" + fieldName3 + "_" + fieldName4,
						MinAggregation.of(b -> b.script(scriptMin))._toAggregation());
			case SUM:
				Script scriptSum = getSumScript(fieldName1, fieldName2, fieldName3, fieldName4);
				return AggregationBuilder8x.of(
						"sum_" + fieldName1 + "_" + fieldName2 +
								"_" + fieldName3 + "_" + fieldName4,
						SumAggregation.of(b -> b.script(scriptSum))._toAggregation());
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * Builds a map keyed by each builder's name. An empty list gives an empty map, and with
	 * duplicate names the later aggregation replaces the earlier one.
	 */
	private Map<String, Aggregation> getSubAggregations(List<AggregationBuilder8x> aggregations) {
		Map<String, Aggregation> subAggregations = new HashMap<>();
		for (int i = 0; i < aggregations.size(); i++) {
			subAggregations.put(aggregations.get(i).getName(), aggregations.get(i).getAggregation());
		}
		return subAggregations;
	}
}
