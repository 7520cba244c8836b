/*
 * Turns one netflow chart request into chart datasets and ranked summary rows. load fetches
 * per-series samples, and in some cases aggregate total samples, through SmartDataLoadManager.
 * processSampleData folds those samples into per-category series maps and per-key SummaryElement
 * rows, which load then ranks, trims to top N, tags with event summaries, extends with Others and
 * Total rows, resamples and enriches with DNS and WHOIS data. DNS and WHOIS lookups are fired
 * asynchronously before the series are assembled and are collected only at the end. Everything is
 * written into one DataLoaderResult, which getResult and isSuccess expose after load has run.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.client.ui.common.SampleDataCategory;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.flow.shared.TableNamesBuilder;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.manager.event.EventManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SmartDataLoadManager;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.manager.netflow.UserTranslateCache;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.event.EventSummary;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotal;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotal;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.OrderingOp;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.TotalRequest;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Holds the state for a single request: the constructor stores the inputs and load fills the
 * result. load also writes top N and the sample count into the request object it was given.
 */
public class LegacyDataLoader implements DataLoader {
	/**
	 * Key of the Others summary row, and the series key under which every total-pass sample is
	 * collected.
	 */
	private static final String OTHERS_KEY = "#OT#";
	/**
	 * Key of the synthesized Total row, and of the leaf total unless the element is
	 * PATTERN_SUBNET. It differs from the plain "TOTAL" key that processSampleData uses inside the
	 * volume map.
	 */
	private static final String TOTAL_KEY = "#TO#";
	/**
	 * Opacity applied to every series, regular and total alike.
	 */
	private static final double REDUCED_OPACITY = 1.0;
	private static Logger logger = LogManager.getLogger(LegacyDataLoader.class);
	private SmartRequest request;
	/**
	 * Target point count for datasets of the requested content. It is also sent as the fetch
	 * sample count for both the series query and the total query.
	 */
	private int mainSampleCount;
	/**
	 * Target point count used when resampling datasets of the other contents.
	 */
	private int auxSampleCount;
	private boolean checkForEvents;
	private DataLoaderResult result;
	/**
	 * Becomes true only when load reaches its end. Exceptions inside processSampleData are logged
	 * and swallowed, so a run whose sample processing failed can still report success. Any other
	 * exception leaves this false.
	 */
	private boolean success = false;

	public LegacyDataLoader(SmartRequest smartRequest, int mainSampleCnt, int auxSampleCnt,
			boolean checkEvents) {
		// Nothing is fetched here. All database and lookup work waits for load.
		result = new DataLoaderResult();
		request = smartRequest;
		mainSampleCount = mainSampleCnt;
		auxSampleCount = auxSampleCnt;
		checkForEvents = checkEvents;
	}

	@Override
	public void load(EntityManager em) {
		// The measured intervals below only feed the debug performance log at the end of load.
		// They have no effect on the result.
		long handleStart = System.currentTimeMillis();

		long measurementStart = System.currentTimeMillis();
		SmartDataLoadManager manager = new SmartDataLoadManager();
		manager.setEm(em);
		long measurementEnd = System.currentTimeMillis();
		long initialization = measurementEnd - measurementStart;

		measurementStart = System.currentTimeMillis();
		// The top N value is decided per request by the cache. It is written both into the
		// request, so the sample query is limited to it, and into the result.
		int topN = TopNValueCache.getInstance().getTopN(request);
		measurementEnd = System.currentTimeMillis();
		long determineTopN = measurementEnd - measurementStart;
		request.setN(topN);
		request.setSampleCount(mainSampleCount);
		result.setTopN(topN);
		// Plus-plus mode keeps secondary series positive instead of giving them their category's
		// sign. See isPlusPlus for the cases that switch it on.
		result.setPlusPlus(isPlusPlus(request));

		// this data will be used for the totals
		TotalRequest totalRequest = createTotalRequest(request);
		// Totals use the same sample count as the main series, so both sets cover the time axis
		// with matching resolution.
		totalRequest.setSampleCount(mainSampleCount);
		List<CommonEntity> samplesTotal = null;

		measurementStart = System.currentTimeMillis();

		long otherMeasurementStart = System.currentTimeMillis();
		List<CommonEntity> samples = manager.getSamples(request);
		measurementEnd = System.currentTimeMillis();
		long seriesFetching = measurementEnd - measurementStart;
		long totalFetching = 0;
		// Totals are fetched only for pattern, exporter-address or user requests, or for a TOTAL
		// tab that has a domain. In every other case samplesTotal stays null: no "TOTAL" volume
		// row is built, every row gets setNullTotal, and no total series are produced.
		boolean domainOverview = request.getType() == Type.TOTAL && request.getDomain() != null;
		if (request.getPatternId() != null || request.getExporterAddresses() != null || request.getUserId() != null
				|| domainOverview) {
			measurementStart = System.currentTimeMillis();
			samplesTotal = manager.getTotalSamples(totalRequest);
			measurementEnd = System.currentTimeMillis();
			totalFetching = measurementEnd - measurementStart;
		}
		long otherMeasurementEnd = System.currentTimeMillis();
		long fetching = otherMeasurementEnd - otherMeasurementStart;

		// series data HashMap
		HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>> data = new HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>>();
		// summary data
		HashMap<String, SummaryElement> volume = new HashMap<String, SummaryElement>();

		// generate total and other data
		measurementStart = System.currentTimeMillis();
		otherMeasurementStart = System.currentTimeMillis();
		// The primary pass uses the first selector group. It creates one summary row per series id
		// and fills the positive categories.
		processSampleData(data, volume, samples, getSampleSelectors(request, true), getRequestContent(request),
				getVolumeSelectors(request), true, false, result.isPlusPlus());
		measurementEnd = System.currentTimeMillis();
		long primaryProcess = measurementEnd - measurementStart;
		// The secondary pass walks the same samples with the second selector group. The rows it
		// would touch already exist in volume after the primary pass, so it only adds series to
		// the negative categories and leaves the sums untouched.
		boolean hasSecondary = !request.getFieldSelectors().getSelectorsWithoutContent().isEmpty();
		long secondaryProcess = 0;
		if (hasSecondary) {
			measurementStart = System.currentTimeMillis();
			processSampleData(data, volume, samples, getSampleSelectors(request, false), getRequestContent(request),
					getVolumeSelectors(request), false, false, result.isPlusPlus());
			measurementEnd = System.currentTimeMillis();
			secondaryProcess = measurementEnd - measurementStart;
		}
		long totalProcess = 0;
		// In the total passes processSampleData folds every sample into one "TOTAL" row and one
		// OTHERS_KEY series per total category. The branches below only choose which volume field
		// suffixes count as the positive side and which as the negative side.
		if (samplesTotal != null) {
			measurementStart = System.currentTimeMillis();
			List<String[]> volumeSelectors = new ArrayList<String[]>();
			// For users, source traffic is the positive side and destination traffic is the
			// negative side.
			if (request.getElement() == Element.USER) {
				volumeSelectors.add(new String[] { Selector.SRC.getFieldValue() });
				volumeSelectors.add(new String[] { Selector.DST.getFieldValue() });
				processSampleData(data, volume, samplesTotal, volumeSelectors.get(0), getRequestContent(request),
						volumeSelectors, true, true, result.isPlusPlus());
				processSampleData(data, volume, samplesTotal, volumeSelectors.get(1), getRequestContent(request),
						volumeSelectors, false, true, result.isPlusPlus());
			} else if (totalRequest.getElement() == Element.EXPORTER) {
				// An empty suffix makes the field name just the content field value. The second
				// pass only adds negative total series, because the "TOTAL" row already exists by
				// then.
				volumeSelectors.add(new String[] { "" });
				volumeSelectors.add(new String[] { "" });
				processSampleData(data, volume, samplesTotal, volumeSelectors.get(0), getRequestContent(request),
						volumeSelectors, true, true, result.isPlusPlus());
				if (request.getType() == Type.SERVICE || request.getType() == Type.TOTAL || result.isPlusPlus()) {
					processSampleData(data, volume, samplesTotal, volumeSelectors.get(0), getRequestContent(request),
							volumeSelectors, false, true, result.isPlusPlus());
				}
			} else if (request.getFieldSelectors().getGrouping().contains(Selector.SRC)
					&& (request.getType() == Type.HOST || request.getType() == Type.AS
							|| request.getType() == Type.SERVICE)) {
				// With exactly one summarizing selector, that selector's field is used for both
				// sides. Otherwise OUT and IN are summed together into a single volume on each
				// side.
				if (request.getFieldSelectors().getSummarizing().size() == 1) {
					volumeSelectors.add(new String[] { request.getFieldSelectors().getSummarizing().get(0).getFieldValue() });
					volumeSelectors.add(new String[] { request.getFieldSelectors().getSummarizing().get(0).getFieldValue() });
					processSampleData(data, volume, samplesTotal, volumeSelectors.get(0), getRequestContent(request),
							volumeSelectors, true, true, result.isPlusPlus());
					processSampleData(data, volume, samplesTotal, volumeSelectors.get(0), getRequestContent(request),
							volumeSelectors, false, true, result.isPlusPlus());
				} else {
					volumeSelectors.add(new String[] { Selector.OUT.getFieldValue(), Selector.IN.getFieldValue() });
					volumeSelectors.add(new String[] { Selector.OUT.getFieldValue(), Selector.IN.getFieldValue() });
					processSampleData(data, volume, samplesTotal, volumeSelectors.get(0), getRequestContent(request),
							volumeSelectors, true, true, result.isPlusPlus());
					if (request.getType() == Type.SERVICE || result.isPlusPlus()) {
						processSampleData(data, volume, samplesTotal, volumeSelectors.get(0), getRequestContent(request),
								volumeSelectors, false, true, result.isPlusPlus());
					}
				}
			} else { // in OUT
				// Default case: OUT traffic is positive and IN traffic is negative.
				volumeSelectors.add(new String[] { Selector.OUT.getFieldValue() });
				volumeSelectors.add(new String[] { Selector.IN.getFieldValue() });
				processSampleData(data, volume, samplesTotal, volumeSelectors.get(0), getRequestContent(request),
						volumeSelectors, true, true, result.isPlusPlus());
				processSampleData(data, volume, samplesTotal, volumeSelectors.get(1), getRequestContent(request),
						volumeSelectors, false, true, result.isPlusPlus());
			}
			measurementEnd = System.currentTimeMillis();
			totalProcess = measurementEnd - measurementStart;
		}
		otherMeasurementEnd = measurementEnd;
		long process = otherMeasurementEnd - otherMeasurementStart;

		measurementStart = System.currentTimeMillis();

		// create summary for main Series
		// volume.get("TOTAL") should be the total
		SummaryElement total = volume.remove("TOTAL");
		List<SummaryElement> rows = new ArrayList<SummaryElement>(volume.values());
		for (SummaryElement row : rows) {
			if (total != null) {
				row.setTotalMaxPositive(total.getMaxPositive());
				// A maximum is only recorded for the row's own content, so it can still be null.
				// Null maxima are stored as 0 so that later comparisons and subtractions have a
				// value.
				if (row.getTotalMaxPositive() == null)
					row.setTotalMaxPositive(new Long(0L));
				row.setTotalMaxNegative(total.getMaxNegative());
				if (row.getTotalMaxNegative() == null)
					row.setTotalMaxNegative(new Long(0L));
				row.setTotalMaxBoth(total.getMaxBoth());
				if (row.getTotalMaxBoth() == null)
					row.setTotalMaxBoth(new Long(0L));
				// The total sums are copied for every content, not only the requested one.
				for (Content cnt : Content.values()) {
					row.setTotalSumPositive(cnt, total.getSumPositive(cnt));
					row.setTotalSumNegative(cnt, total.getSumNegative(cnt));
					row.setTotalSumBoth(cnt, total.getSumBoth(cnt));
				}
			} else {
				row.setNullTotal();
			}
		}
		// The sort key follows the request ordering. Ordering by the first selector ranks on the
		// positive side, by the second selector on the negative side, and otherwise on both sides.
		// The ordering op picks sum or maximum.
		SummaryElement.CompareType compareType = null;
		if (request.getFieldSelectors().isOrderedByFirstSelector()) {
			if (request.getFieldSelectors().getOrderingOp() == OrderingOp.SUM)
				compareType = SummaryElement.CompareType.SUMPOS;
			else
				compareType = SummaryElement.CompareType.MAXPOS;
		} else if (request.getFieldSelectors().isOrderedBySecondSelector()) {
			if (request.getFieldSelectors().getOrderingOp() == OrderingOp.SUM)
				compareType = SummaryElement.CompareType.SUMNEG;
			else
				compareType = SummaryElement.CompareType.MAXNEG;
		} else {
			if (request.getFieldSelectors().getOrderingOp() == OrderingOp.SUM)
				compareType = SummaryElement.CompareType.SUMTOT;
			else
				compareType = SummaryElement.CompareType.MAXTOT;
		}
		for (SummaryElement row : rows)
			row.setCompareType(compareType);

		// Sort and remove entries beyond "top N".
		if (request.getType() == Type.TOTAL || request.getType() == Type.CONVERSATION) {
			Collections.sort(rows, Collections.reverseOrder());
			int cnt = 0;
			for (SummaryElement row : rows) {
				result.addSummary(row);
				if (shouldTranslateUsers()) {
					translateUserIdToFullString(row);
				}
				if (++cnt == topN)
					break;
			}
		} else {
			result.setSummary(rows);
		}

		// For CONVERSATION tabs this maps a conversation row key to the IPs that were looked up
		// for it. collectDnsAndWhoIs reads it back.
		Map<String, List<IPAddress>> foreginIpCache = null;
		DNSWhoisRequestProxy proxy = null;
		if (shouldPerformDnsAndWhois()) {
			foreginIpCache = new HashMap<String, List<IPAddress>>();
			// Requests are fired now, while the rows still hold only series keys. Others and Total
			// rows are added later. The lookups run in the background while datasets are built and
			// are collected near the end of load.
			proxy = sendRequestsForDnsAndWhois(result.getSummary(), foreginIpCache);
		}

		// create summary for total Series
		if (total != null && result.getSummary().isEmpty()) {
			total.copyValuesToTotal();
			// For patterns the leaf key names the most specific entity present: subnet first, then
			// set, then pattern. That key produces the same name and description that a series row
			// for that entity would get.
			if (request.getElement() == Element.PATTERN_SUBNET) {
				Pattern patt = totalRequest.getPatternId() != null
						? em.find(Pattern.class, totalRequest.getPatternId())
						: null;
				Subnet sub = totalRequest.getSubnetId() != null
						? em.find(Subnet.class, totalRequest.getSubnetId())
						: null;
				SubnetSet set = totalRequest.getSetId() != null
						? em.find(SubnetSet.class, totalRequest.getSetId())
						: null;
				String recreatedKey = recreateLeafKey(patt, sub, set);
				TableNamesBuilder builder = TableNamesBuilder.create(recreatedKey, request);
				total.setName(builder.getName());
				total.setDescription(builder.getDescription());
				total.setKey(recreatedKey);
			} else {
				total.setKey(TOTAL_KEY);
				total.setName("Total");
			}
			result.setLeafTotal(total);
		}

		// add the series to the result dataset collection
		// it is ordered according to the summary geometry so that the
		// series are added in order as well
		Collections.sort(result.getSummary(), Collections.reverseOrder());

		// set events to each SummaryElement
		if (checkForEvents) {
			// This entity manager is separate from the one passed in and is closed once all row
			// lookups are done.
			EventManager eventManager = new EventManagerImpl();
			EntityManager em2 = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			eventManager.setEm(em2);
			for (SummaryElement row : result.getSummary()) {
				String sourceDescription = getRowSourceDescriptor(row.getKey());
				List<Event> eventsForRow = new ArrayList<Event>(
						eventManager.findAllActiveEventsDescribedBy(sourceDescription));

				// For an exporter TOTAL tab, events raised on any of the exporter's interfaces
				// also count toward the exporter's row. They are matched by a description prefix
				// built from the interface element, the row key and a trailing dash.
				if (request.getElement() == Element.EXPORTER && request.getType() == Type.TOTAL) {
					String interfaceOfExporterDescription = Element.INTERFACE.toString() + "(" + row.getKey() + "-";
					eventsForRow.addAll(eventManager.findAllActiveEventsDescribedBy(interfaceOfExporterDescription));
				}
				// Element and type are stamped on every row, whether or not it has events.
				row.setElement(request.getElement());
				row.setType(request.getType());
				if (eventsForRow != null && !eventsForRow.isEmpty()) {
					// The summary takes its source IP and activator condition from the first event
					// only. It is marked active if any event has no end time, and every event's
					// level is counted.
					String sourceIp = null;
					if (eventsForRow.get(0).getSourceIP() != null)
						sourceIp = eventsForRow.get(0).getSourceIP().toString();
					EventSummary eventSummary = new EventSummary(sourceDescription, sourceIp);
					eventSummary.setCondition(eventsForRow.get(0).getActivatorCondition());
					for (Event event : eventsForRow) {
						eventSummary.countLevel(event.getLevel());
						if (event.getEndTime() == null)
							eventSummary.setActive(true);
					}
					row.setEvents(eventSummary);
				}
			}
			// The leaf total is looked up by its own key. It is not part of the summary list, so
			// the loop above did not visit it.
			if (result.getLeafTotal() != null) {
				String sourceDescription = getRowSourceDescriptor(result.getLeafTotal().getKey());
				List<Event> eventsForRow = eventManager.findAllActiveEventsDescribedBy(sourceDescription);
				if (eventsForRow != null && !eventsForRow.isEmpty()) {
					EventSummary events = new EventSummary(sourceDescription);
					events.setCondition(eventsForRow.get(0).getActivatorCondition());
					for (Event event : eventsForRow) {
						events.countLevel(event.getLevel());
						if (event.getEndTime() == null)
							events.setActive(true);
					}
					result.getLeafTotal().setEvents(events);
				}
			}
			em2.close();
		}

		// first will be both inputs
		for (int i = 0; i < 3; i++) {
			SampleDataCategory category = SampleDataCategory.values()[i * 2];
			addSeries(result, category, data.remove(category), 0);
			if (hasSecondary) {
				category = SampleDataCategory.values()[i * 2 + 1];
				addSeries(result, category, data.remove(category), 0);
			}
		}

		// set down and up "ostali"/"others"
		setOthersAndTotalSummary(result);
		// set event summary to total
		if (checkForEvents && !result.getSummary().isEmpty()
				&& TOTAL_KEY.equals(result.getSummary().get(result.getSummary().size() - 1).getKey())) {
			EventManager eventManager = new EventManagerImpl();
			// This entity manager is closed after the lookup.
			EntityManager em3 = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			eventManager.setEm(em3);
			// The Total row is matched by a descriptor built from the total request, because its
			// key is not an entity id.
			String sourceDescription = getTotalRowSourceDescriptor(totalRequest);
			List<Event> eventsForRow = eventManager.findAllActiveEventsDescribedBy(sourceDescription);
			if (eventsForRow != null && !eventsForRow.isEmpty()) {
				EventSummary events = new EventSummary(sourceDescription);
				events.setCondition(eventsForRow.get(0).getActivatorCondition());
				for (Event event : eventsForRow) {
					events.countLevel(event.getLevel());
					if (event.getEndTime() == null)
						events.setActive(true);
				}
				result.getSummary().get(result.getSummary().size() - 1).setEvents(events);
			}
			em3.close();
		}

		// The categories still left in data are added as gray or leaf-colored total datasets.
		if (request.isOthersWanted()) {
			for (SampleDataCategory category : data.keySet())
				addTotalSeries(result, category, new ArrayList<XYSeries>(data.get(category).values()), 0);
		}
		data.clear();
		volume.clear();
		measurementEnd = System.currentTimeMillis();
		long responseCompile = measurementEnd - measurementStart;
		measurementStart = System.currentTimeMillis();
		// Virtual points are appended after resampling, so the resampler never merges them into
		// neighboring points.
		resampleSeries(result, mainSampleCount, auxSampleCount, request.getFieldSelectors().getContent());
		appendVirtualDatapoint(result);
		measurementEnd = System.currentTimeMillis();
		long resampling = measurementEnd - measurementStart;

		// ask for DNS and WhoIs, but the information should not owerwrite the
		// current result, it shoud be apped to it.
		measurementStart = System.currentTimeMillis();
		if (shouldPerformDnsAndWhois()) {
			// Blocks until the lookups fired earlier have finished. Only names, descriptions,
			// hostnames and WHOIS lists of existing rows are changed.
			collectDnsAndWhoIs(proxy, result.getSummary(), foreginIpCache);
		}
		measurementEnd = System.currentTimeMillis();
		long dnsWhoIs = measurementEnd - measurementStart;

		long handleEnd = System.currentTimeMillis();
		long handleTotal = handleEnd - handleStart;
		logger.debug("Data handler performance");
		logger.debug("\tInitialization = " + initialization + "ms");
		logger.debug("\tTopN calculation = " + determineTopN + "ms");
		logger.debug("\tData fetching = " + fetching + "ms");
		logger.debug("\t\tSERIES = " + seriesFetching + "ms");
		logger.debug("\t\tTOTAL = " + totalFetching + "ms");
		logger.debug("\tData processing = " + process + "ms");
		logger.debug("\t\tPRIMARY = " + primaryProcess + "ms");
		logger.debug("\t\tSECONDARY = " + secondaryProcess + "ms");
		logger.debug("\t\tTOTAL = " + totalProcess + "ms");
		logger.debug("\tResponse generation = " + responseCompile + "ms");
		logger.debug("\tResampling = " + resampling + "ms");
		logger.debug("\tDNS and WhoIs collecting = " + dnsWhoIs + "ms");
		logger.debug("Total handling time: " + handleTotal + "ms");
		// Reached only when no exception escaped load.
		success = true;
	}

	/**
	 * Prefers subnet, then set, then pattern. For example, a subnet with id 7 gives "sub(7)". When
	 * subnet and set are both null, the pattern must not be null.
	 */
	private String recreateLeafKey(Pattern patt, Subnet sub, SubnetSet set) {
		String recreatedKey = null;
		if (sub != null)
			recreatedKey = "sub(" + sub.getId() + ")";
		else if (set != null)
			recreatedKey = "set(" + set.getId() + ")";
		else
			recreatedKey = "pat(" + patt.getId() + ")";
		return recreatedKey;
	}

	private void translateUserIdToFullString(SummaryElement row) {
		String translated = null;
		if (request.getDomain() == null) {
			// Without a domain the full user name is shown. With a domain only the short user name
			// is shown. Both name and description receive the translated text.
			translated = UserTranslateCache.get().getFullUsername(row.getKey());
		} else {
			translated = UserTranslateCache.get().getUsername(row.getKey());
		}
		row.setName(translated);
		row.setDescription(translated);
	}

	private boolean shouldTranslateUsers() {
		// User name translation applies only to the user TOTAL tab.
		return request.getElement() == Element.USER && request.getType() == Type.TOTAL;
	}

	private DNSWhoisRequestProxy sendRequestsForDnsAndWhois(List<SummaryElement> rows,
			Map<String, List<IPAddress>> foreginIpCache) {
		// TODO check if topN limit works here
		Collection<IPAddress> requestedIps = new HashSet<IPAddress>();
		// AS rows are keyed by AS number. Keys that do not parse are logged and skipped, and only
		// an ASN WHOIS request is fired, so the proxy returned has no per-IP DNS or WHOIS data.
		if (request.getType() == Type.AS) {
			ArrayList<Integer> asnList = new ArrayList<Integer>();

			for (SummaryElement row : rows) {
				String rowKey = row.getKey();
				try {
					asnList.add(Integer.parseInt(rowKey));
				} catch (NumberFormatException e) {
					logger.error("Error formating number", e);
				}
			}
			// Prepare and fire WHOIS request
			DNSWhoisRequestProxy proxy = new DNSWhoisRequestProxy(asnList);
			proxy.fireAsnWhoIsAsync();
			return proxy;
		} else if (request.getType() == Type.CONVERSATION) {
			for (SummaryElement row : rows) {
				String rowKey = row.getKey();
				List<IPAddress> foreignIps = null;
				if (request.getElement() == Element.USER) {
					foreignIps = new LinkedList<IPAddress>();
					foreignIps.add(
							getAnotherIpFromUserspointOfView(
									DataLoaderUtils.extractIpsFromConversationKey(rowKey),
									getAllUserIpsForTimewindow()));
				} else {
					foreignIps = DataLoaderUtils.extractIpsFromConversationKey(rowKey);
				}
				if (!foreignIps.isEmpty()) {
					requestedIps.addAll(foreignIps);
					foreginIpCache.put(rowKey, foreignIps);
				}
			}
		} else {
			// Any other tab treats each row key as a single IP address. The HashSet drops
			// duplicate addresses across rows.
			for (SummaryElement row : rows)
				requestedIps.add(IPAddressFactory.createAddress(row.getKey()));
		}

		// Prepare and fire WHOIS request
		DNSWhoisRequestProxy proxy = new DNSWhoisRequestProxy(requestedIps);
		ReverseDNSConfigurationProvider dns = ReverseDNSConfigurationProvider.getInstance();
		// Reverse DNS is added only when the DNS settings enable it. Otherwise only WHOIS is
		// requested.
		if (dns.shouldReverseDNSlookup()) {
			proxy.fireBothAsync();
		} else {
			proxy.fireWhoIsAsync();
		}
		return proxy;
	}

	private void collectDnsAndWhoIs(DNSWhoisRequestProxy proxy, List<SummaryElement> rows,
			Map<String, List<IPAddress>> foreginIpCache) {
		// Collect the DNS and WHOIS results
		if (request.getType() == Type.AS) {
			Map<Integer, WhoisResponse> asnWhoIsMap = proxy.getAsnWhois();
			for (SummaryElement row : rows) {
				String rowKey = row.getKey();
				// Others and Total rows have synthetic keys, so they get no lookup result.
				if (TOTAL_KEY.equals(rowKey) || OTHERS_KEY.equals(rowKey)) {
					// do nothing, still no whois and DNS
				} else {
					Integer rowKeyInt = null;
					try {
						rowKeyInt = Integer.parseInt(rowKey);
					} catch (NumberFormatException ex) {
						logger.error("Error formating number", ex);
						continue;
					}
					// this is needed for search help
					row.setDescription(rowKey);
					WhoisResponse whoisResponse = asnWhoIsMap.get(rowKeyInt);
					LinkedList<WhoisResponse> whoisList = new LinkedList<WhoisResponse>();
					// The response is copied before the ASN is prepended, so the shared proxy
					// result is not modified. An ASN without a response gets an empty list.
					if (whoisResponse != null) {
						whoisResponse = new WhoisResponse(whoisResponse);
						prependPropertyToAsWhoisMap(rowKey, whoisResponse);
						whoisList.add(whoisResponse);
					}
					row.setWhoisResponseList(whoisList);
				}
			}
		} else {
			Map<IPAddress, String> dns = proxy.getDns();
			// Conversation rows are renamed in the WHOIS loop below instead, because their keys
			// hold two addresses.
			if (request.getType() != Type.CONVERSATION) {
				for (SummaryElement row : rows) {
					String rowKey = row.getKey();
					row.setDescription(rowKey); 
					if (TOTAL_KEY.equals(rowKey) || OTHERS_KEY.equals(rowKey)) {
						// do nothing, still no whois and DNS
					} else {
						// Name and hostname take whatever the DNS map holds for the row's address.
						// The description keeps the raw key.
						String hostName = dns.get(IPAddressFactory.createAddress(rowKey));
						row.setHostname(hostName);
						row.setName(hostName);
					}
				}
			}

			// do the same thing for whois
			Map<IPAddress, WhoisResponse> whois = proxy.getWhois();
			for (SummaryElement row : rows) {
				List<IPAddress> keyIps = new LinkedList<IPAddress>();
				String rowKey = row.getKey();
				if (request.getType() != Type.CONVERSATION) {
					if (TOTAL_KEY.equals(rowKey) || OTHERS_KEY.equals(rowKey)) {
						// do nothing, still no whois and DNS
					} else {
						keyIps.add(IPAddressFactory.createAddress(rowKey));
					}
				} else {
					// Conversation rows with no cached IPs are skipped completely, so their WHOIS
					// list is left as it was.
					if (!foreginIpCache.containsKey(rowKey))
						continue;
					else {
						keyIps = foreginIpCache.get(rowKey);
						if (!keyIps.isEmpty()) {
							// this is needed for search help
							row.setDescription(keyIps.toString());
							// For users only the peer's hostname is placed into the name. For
							// other conversations both endpoints are replaced, which needs at
							// least two cached IPs.
							if (request.getElement() == Element.USER) {
								row.setName(DataLoaderUtils.createEndUserConversationString(dns.get(keyIps.get(0)),
										row.getName()));
							} else {
								row.setName(DataLoaderUtils.replaceConversationIpsWithHostnames(dns.get(keyIps.get(0)),
										dns.get(keyIps.get(1)), row.getName()));
							}
						}
					}
				}
				LinkedList<WhoisResponse> whoisList = new LinkedList<WhoisResponse>();
				// Each WHOIS response is copied before it is changed, so the proxy's shared map is
				// never altered. The hostname is prepended only when DNS returned something other
				// than the address text itself.
				for (IPAddress keyIp : keyIps) {
					WhoisResponse whoisResponse = whois.get(keyIp);
					if (whoisResponse != null) {
						String hostname = dns.get(keyIp);
						whoisResponse = new WhoisResponse(whoisResponse);
						if (hostname != null && !hostname.equalsIgnoreCase(keyIp.toString()))
							prependPropertyToWhoisMap(hostname, whoisResponse);
						whoisList.add(whoisResponse);
					}					
				}
				row.setWhoisResponseList(whoisList);
			}
		}
	}
	
	/**
	 * Returns the first conversation IP that is not one of the user's own IPs. For example, with
	 * conversation IPs [A, B] and user IPs [A], it returns B. If all of them belong to the user,
	 * it falls back to the first IP, so the list must not be empty.
	 */
	private IPAddress getAnotherIpFromUserspointOfView(List<IPAddress> conversationIps, List<IPAddress> userIps) {
		for (IPAddress ip : conversationIps) {
			if (!userIps.contains(ip))
				return ip;
		}
		return conversationIps.get(0);
	}

	private List<IPAddress> getAllUserIpsForTimewindow() {
		// The window is widened by 7 minutes on each side of the request timeframe. Every call
		// opens its own entity manager and runs one query, and the finally block closes it even if
		// the query fails.
		long ONE_MINUTE = 60000;
		Date start = new Date(request.getTimeframeFrom().getTime() - 7*ONE_MINUTE);
		Date end = new Date(request.getTimeframeTo().getTime() + 7*ONE_MINUTE);
		UserMappingManager mngr = new UserMappingManager();
		// The entity manager created here is closed by this method.
		EntityManager userEm = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		mngr.setEm(userEm);
		try {
			return mngr.getAllIpAddressesInTimewindow(request.getUserId(), start, end);
		} finally {
			userEm.close();
		}
	}

	private void prependPropertyToWhoisMap(String hostname, WhoisResponse whoisResponse) {
		// A LinkedHashMap keeps the Hostname entry first, ahead of the original WHOIS properties,
		// which follow in their own order.
		Map<String, String> newProperties = new LinkedHashMap<String, String>();
		whoisResponse.setContainsDnsInfo(true);
		newProperties.put("Hostname", hostname);
		newProperties.putAll(whoisResponse.getWhoisDataProperties());
		whoisResponse.setWhoisDataProperties(newProperties);
	}
	
	private void prependPropertyToAsWhoisMap(String asn, WhoisResponse whoisResponse) {
		// Same as the hostname version, but puts the AS number first.
		Map<String, String> newProperties = new LinkedHashMap<String, String>();
		whoisResponse.setContainsDnsInfo(true);
		newProperties.put("ASN", asn);
		newProperties.putAll(whoisResponse.getWhoisDataProperties());
		whoisResponse.setWhoisDataProperties(newProperties);
	}

	private boolean shouldPerformDnsAndWhois() {
		Type tab = request.getType();
		// Only HOST, CONVERSATION and AS tabs have rows keyed by addresses or AS numbers, which
		// are the keys the lookups need.
		return tab == Type.HOST || tab == Type.CONVERSATION || tab == Type.AS;
	}

	private void appendVirtualDatapoint(DataLoaderResult result) {
		List<XYDataset> datasets = result.getDatasets();
		long timeframeFrom = request.getTimeframeFrom().getTime();
		long timeframeTo = request.getTimeframeTo().getTime();
		for (XYDataset dataset : datasets) {
			for (XYSeries series : dataset.getAllSeries()) {
				if (series.getValueCount() > 0) {
					XYSample headDataPoint = series.getValue(0);
					XYSample tailDatapoint = series.getValue(series.getValueCount() - 1);
					// If the first sample starts within one delta of the timeframe start, a point
					// is inserted at that start with the same value. This extends the line to the
					// left edge. For example, with the timeframe starting at 0, delta 60000 and x
					// 60000: 0 <= 60000, so a point is inserted at 0.
					if (headDataPoint.getX() - headDataPoint.getDelta() <= timeframeFrom + headDataPoint.getDelta()) {
						series.insertValue(0, new XYSample(
								(long) (headDataPoint.getX() - headDataPoint.getDelta()), headDataPoint.getDelta(),
								headDataPoint.getY()));
					}
					// Likewise at the right edge: if the last sample ends within two deltas of the
					// timeframe end, one point is added at that sample's end and another at the
					// new point's own end, both carrying the last value.
					if (tailDatapoint.getSampleEnd() + tailDatapoint.getDelta() >= timeframeTo - tailDatapoint.getDelta()) {
						tailDatapoint = new XYSample(tailDatapoint.getSampleEnd(), tailDatapoint.getDelta(),
								tailDatapoint.getY());
						series.addValue(tailDatapoint);
						series.addValue(new XYSample(tailDatapoint.getSampleEnd(), tailDatapoint.getDelta(),
								tailDatapoint.getY()));
					}
				}
			}
		}
	}

	private boolean isPlusPlus(SmartRequest request) {
		// Conversations are plus-plus when initiator grouping is used. Exporters are plus-plus on
		// HOST and AS tabs. Other elements are plus-plus only on HOST or AS tabs grouped by source
		// with exactly two summarizing selectors.
		if (request.getType() == Type.CONVERSATION)
			return request.getFieldSelectors().getGrouping().contains(Selector.INI);
		else if (request.getElement() == Element.EXPORTER)
			return request.getType() == Type.HOST || request.getType() == Type.AS;
		else if (request.getType() != Type.HOST && request.getType() != Type.AS)
			return false;
		else
			return request.getFieldSelectors().getGrouping().contains(Selector.SRC)
					&& request.getFieldSelectors().getSummarizing().size() == 2;
	}

	private TotalRequest createTotalRequest(SmartRequest request) {
		TotalRequest total = new TotalRequest();
		// An interface TOTAL tab asks for exporter totals, which also sends the total passes in
		// load into the exporter branch.
		if (request.getElement() == Element.INTERFACE && request.getType() == Type.TOTAL)
			total.setElement(Element.EXPORTER);
		else
			total.setElement(request.getElement());
		total.setContent(request.getFieldSelectors().getContent());
		// Summarizing is only set for interfaces and pattern subnets whose two summarizing
		// selectors are exactly IN and OUT.
		if (total.getElement() == Element.INTERFACE || total.getElement() == Element.PATTERN_SUBNET) {
			List<Selector> summarizing = request.getFieldSelectors().getSummarizing();
			if (summarizing.size() == 2 && summarizing.contains(Selector.IN) && summarizing.contains(Selector.OUT))
				total.setSummarize(true);
		}
		// Only the identifying and timeframe fields are copied. The caller sets the sample count
		// afterwards.
		total.setExporterId(request.getExporterId());
		total.setExporterAddresses(request.getExporterAddresses());
		total.setInterfaceId(request.getInterfaceId());
		total.setPatternId(request.getPatternId());
		total.setSubnetId(request.getSubnetId());
		total.setSetId(request.getSetId());
		total.setTimeframeFrom(request.getTimeframeFrom());
		total.setTimeframeTo(request.getTimeframeTo());
		total.setUserId(request.getUserId());
		total.setUserDomain(request.getDomain());
		return total;
	}

	private void processSampleData(HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>> data,
			HashMap<String, SummaryElement> summary, List<CommonEntity> samples, String[] sampleSelectors,
			Content content, List<String[]> volumeSelectors, boolean isPrimary, boolean isTotal, boolean isPlusPlus) {
		// Any exception is logged and swallowed. Rows built so far in local are then dropped, but
		// series already added to data remain, and load continues.
		try {
			// New rows collect here and are merged into summary only at the end. Because each
			// update first checks summary, a key already present from an earlier call is never
			// updated again; later calls for the same key only add series.
			HashMap<String, SummaryElement> local = new HashMap<>();
			// For exporter and interface TOTAL tabs, each sample's exporter id is refreshed from
			// the interface cache by exporter address before the samples are read. Any sample that
			// is not an ExporterDeviceTotal is treated as an ExporterInterfaceTotal.
			if ((request.getElement() == Element.EXPORTER || request.getElement() == Element.INTERFACE)
					&& request.getType() == Type.TOTAL && samples.size() > 0) {
				for (CommonEntity sample : samples) {
					IPAddress ip = (sample instanceof ExporterDeviceTotal)
							? ((ExporterDeviceTotal) sample).getExporterAddress()
							: ((ExporterInterfaceTotal) sample).getExporterAddress();
					Long id = ExporterInterfaceCache.get().getDevice(ip).getId();
					if (id != null) {
						if (sample instanceof ExporterDeviceTotal)
							((ExporterDeviceTotal) sample).setExporterId(id);
						else
							((ExporterInterfaceTotal) sample).setExporterId(id);
					}
				}
			}
			for (CommonEntity sample : samples) {
				// Each sample is visited once per content, so every content gets both summary sums
				// and its own series category, not only the requested content.
				for (Content cnt : Content.values()) {
					// In a total pass every sample folds into the single "TOTAL" row.
					String key = (isTotal) ? "TOTAL" : sample.getSeriesId().toString();
					if (!summary.containsKey(key)) {
						SummaryElement row = local.get(key);
						if (row == null) {
							row = new SummaryElement();
							row.setKey(key);
							if (key.equals("TOTAL")) {
								row.setName(key);
							} else {
								TableNamesBuilder builder = TableNamesBuilder.create(key, request);
								row.setName(builder.getName());
								row.setDescription(builder.getDescription());
							}
							// The interval is the request span in seconds. For example, a one-hour
							// timeframe gives 3600.
							row.setInterval((request.getTimeframeTo().getTime()
									- request.getTimeframeFrom().getTime()) / 1000);
							row.setContent(content);
							local.put(key, row);
						}
						// scale down samples that start before the requested timeframe
						double factor = 1.0;
						// Durations are stored in minutes. offset is how far the sample's start,
						// its time minus its duration, falls before the timeframe start. For
						// example, a 5-minute sample (300000 ms) that starts 3 minutes early has
						// offset 180000, which gives factor 0.4. Only volumes are scaled;
						// throughput is computed before scaling.
						long sampleDuration = sample.getDuration() * 60000;
						long offset = request.getTimeframeFrom().getTime()
								- (sample.getTime().getTime() - sampleDuration);
						if (offset > 0) {
							factor = ((double) (sampleDuration - offset)) / sampleDuration;
						}
						// Without selectors only the positive and both sums grow, and the negative
						// side is left untouched.
						if (volumeSelectors.isEmpty()) {
							double volume = sample.getVolume(new String[] { cnt.getFieldValue() });
							// Throughput is volume per second, with bytes turned into bits. For
							// example, 7500 bytes over a 1-minute sample gives 7500 * 8 / 60 =
							// 1000.
							double throughput = volume * getContentFactor(cnt) / (sample.getDuration() * 60);
							volume *= factor;
							row.setSumPositive(cnt, (long) volume + row.getSumPositive(cnt));
							row.setSumBoth(cnt, (long) volume + row.getSumBoth(cnt));
							// Maxima are only tracked for the row's own content. Other contents
							// only accumulate sums.
							if (cnt == row.getContent()
									&& (row.isMaxPositiveNull() || throughput > row.getMaxPositive().longValue()))
								row.setMaxPositive((long) throughput);
							if (cnt == row.getContent()
									&& (row.isMaxBothNull() || throughput > row.getMaxBoth().longValue()))
								row.setMaxBoth((long) (throughput));
						} else {
							// Each field name is the content field value followed by a selector
							// suffix. Volumes of several suffixes are combined by getVolume.
							String[] f = new String[volumeSelectors.get(0).length];
							for (int i = 0; i < volumeSelectors.get(0).length; i++)
								f[i] = cnt.getFieldValue() + volumeSelectors.get(0)[i];
							// remove bias
							double volume = sample.getVolume(f);
							double throughput = volume * getContentFactor(cnt) / (sample.getDuration() * 60);
							volume *= factor;
							double volumeBoth = volume;
							double throughputBoth = throughput;
							row.setSumPositive(cnt, (long) volume + row.getSumPositive(cnt));
							if (cnt == row.getContent()
									&& (row.isMaxPositiveNull() || throughput > row.getMaxPositive().longValue()))
								row.setMaxPositive((long) throughput);
							// Reset so that the negative side adds 0 when there is only one
							// selector group.
							volume = 0;
							throughput = 0;
							// The second group is read only when exactly two groups exist. The
							// both-side values then combine the volumes and throughputs of the two
							// groups.
							if (volumeSelectors.size() == 2) {
								f = new String[volumeSelectors.get(1).length];
								for (int i = 0; i < volumeSelectors.get(1).length; i++)
									f[i] = cnt.getFieldValue() + volumeSelectors.get(1)[i];
								volume = sample.getVolume(f);
								throughput = volume * getContentFactor(cnt) / (sample.getDuration() * 60);
								volume *= factor;
								volumeBoth += volume;
								throughputBoth += throughput;
							}
							row.setSumNegative(cnt, (long) volume + row.getSumNegative(cnt));
							if (cnt == row.getContent()
									&& (row.isMaxNegativeNull() || throughput > row.getMaxNegative().longValue()))
								row.setMaxNegative((long) throughput);
							row.setSumBoth(cnt, (long) volumeBoth + row.getSumBoth(cnt));
							if (cnt == row.getContent()
									&& (row.isMaxBothNull() || throughputBoth > row.getMaxBoth().longValue()))
								row.setMaxBoth((long) throughputBoth);
						}
					}
					// add the throughput
					SampleDataCategory category = getCategory(cnt, isPrimary, isTotal);
					LinkedHashMap<String, XYSeries> map = data.get(category);
					if (map == null) {
						map = new LinkedHashMap<>();
						data.put(category, map);
					}
					XYSample dp;
					// Without selectors the point carries the plain content throughput with a
					// positive sign.
					if (sampleSelectors == null || sampleSelectors.length == 0) {
						dp = new XYSample(sample.getStartTime(), sample.getDuration() * (60 * 1000),
								sample.getThroughput((cnt == Content.BYTES ? 8 : 1), new String[] { cnt.getFieldValue() }));
					} else {
						// Negative categories flip the values below the axis unless plus-plus mode
						// keeps both sides positive.
						double sign = (isPlusPlus) ? 1 : category.sign();
						String[] fields = new String[sampleSelectors.length];
						for (int i = 0; i < sampleSelectors.length; i++)
							fields[i] = cnt.getFieldValue() + sampleSelectors[i];
						dp = new XYSample(sample.getStartTime(), sample.getDuration() * (60 * 1000),
								sample.getThroughput((cnt == Content.BYTES ? 8 : 1), fields) * sign);
					}
					// In a total pass all samples land in one OTHERS_KEY series per category,
					// which is why the total datasets hold a single aggregate line.
					String seriesKey = (isTotal) ? OTHERS_KEY : sample.getSeriesId().toString();
					XYSeries ds = map.get(seriesKey);
					if (ds == null) {
						ds = new XYSeries(seriesKey);
						map.put(seriesKey, ds);
					}
					ds.addValue(dp);
				}
			}
			summary.putAll(local);
		} catch (Exception e) {
			logger.error("Error processing sample data", e);
		}
	}

	private int getContentFactor(Content cnt) {
		// Bytes are counted as 8 bits each, so byte rates come out in bits per second. Packets and
		// flows are unscaled.
		return cnt == Content.BYTES ? 8 : 1;
	}

	private String[] getSampleSelectors(SmartRequest request, boolean isPrimary) {
		// Returns null when there are no selector groups. The primary pass takes the first group
		// and the secondary pass the second, so a secondary call needs at least two groups.
		List<String[]> list = request.getFieldSelectors().getSelectorsWithoutContent();
		if (list == null || list.isEmpty())
			return null;
		else
			return isPrimary ? list.get(0) : list.get(1);
	}

	private Content getRequestContent(SmartRequest request) {
		return request.getFieldSelectors().getContent();
	}

	/**
	 * The same groups are passed whole as volume selectors: the first for the positive side and an
	 * optional second for the negative side.
	 */
	private List<String[]> getVolumeSelectors(SmartRequest request) {
		return request.getFieldSelectors().getSelectorsWithoutContent();
	}

	/**
	 * Chooses between positive and negative by isPrimary, and between the total and series variant
	 * by isTotal. It returns null only for a content other than the three handled.
	 */
	private SampleDataCategory getCategory(Content cnt, boolean isPrimary, boolean isTotal) {
		switch (cnt) {
		case BYTES:
			if (isPrimary)
				return (isTotal) ? SampleDataCategory.TOTAL_BYTE_POSITIVE : SampleDataCategory.BYTE_POSITIVE;
			else
				return (isTotal) ? SampleDataCategory.TOTAL_BYTE_NEGATIVE : SampleDataCategory.BYTE_NEGATIVE;
		case PACKETS:
			if (isPrimary)
				return (isTotal) ? SampleDataCategory.TOTAL_PACK_POSITIVE : SampleDataCategory.PACK_POSITIVE;
			else
				return (isTotal) ? SampleDataCategory.TOTAL_PACK_NEGATIVE : SampleDataCategory.PACK_NEGATIVE;
		case FLOWS:
			if (isPrimary)
				return (isTotal) ? SampleDataCategory.TOTAL_FLOW_POSITIVE : SampleDataCategory.FLOW_POSITIVE;
			else
				return (isTotal) ? SampleDataCategory.TOTAL_FLOW_NEGATIVE : SampleDataCategory.FLOW_NEGATIVE;
		default:
			return null;
		}
	}

	private void resampleSeries(DataLoaderResult result, int mainSampleCount, int auxSampleCount, Content cnt) {
		// Every dataset is reduced with the max strategy. Datasets of the requested content get
		// the main count and all others get the aux count.
		DatasetSampler resampler = new DatasetSampler(new MaxDatasetSamplerStrategy());
		List<XYDataset> original = result.getDatasets();
		List<XYDataset> sampled = new ArrayList<XYDataset>(original.size());
		for (XYDataset originalDataset : original) {
			int targetSampleCount;
			if (isMainDataset(originalDataset.getKey().toString(), cnt)) {
				targetSampleCount = mainSampleCount;
			} else {
				targetSampleCount = auxSampleCount;
			}
			sampled.add(resampler.simpleProcess(originalDataset, targetSampleCount));
		}
		result.setDatasets(sampled);
	}

	private boolean isMainDataset(String key, Content cnt) {
		String content = null;
		switch (cnt) {
		case BYTES:
			content = "BYTE";
			break;
		case PACKETS:
			content = "PACK";
			break;
		case FLOWS:
			content = "FLOW";
			break;
		default:
			content = cnt.toString();
		}
		// Matches by substring of the dataset key's text. For example, with BYTES any key
		// containing BYTE counts as main, total categories included.
		if (key.contains(content))
			return true;
		else
			return false;
	}

	private void addSeries(DataLoaderResult result, SampleDataCategory category,
			LinkedHashMap<String, XYSeries> seriesMap, int strokeWidth) {
		XYDataset dataset = new XYDataset(category);
		// Series are added in summary order. A series with no matching summary row, such as one
		// beyond top N, is left out.
		for (SummaryElement summary : result.getSummary()) {
			XYSeries s = seriesMap.get(summary.getKey());
			if (s != null)
				dataset.addSeriesWithProperties(s, getSeriesProperties(s, strokeWidth));
		}
		result.addDataset(dataset);
	}

	private void addTotalSeries(DataLoaderResult result, SampleDataCategory category, List<XYSeries> series,
			int strokeWidth) {
		XYDataset totalDataset = new XYDataset(category);
		for (XYSeries s : series) {
			// Every total series gets the same properties, derived from the leaf total.
			totalDataset.addSeriesWithProperties(s, getTotalSeriesProperties(s, result.getLeafTotal(), strokeWidth));
		}
		result.addDataset(totalDataset);
	}

	private void setOthersAndTotalSummary(DataLoaderResult result) {
		SummaryElement others = new SummaryElement();
		others.setName("Others");
		others.setKey(OTHERS_KEY);
		SummaryElement total = new SummaryElement();
		total.setName("Total");
		total.setKey(TOTAL_KEY);
		long sumPositive = 0, sumNegative = 0, sumBoth = 0;
		Long totalPositive = null, totalNegative = null, totalBoth = null;
		// Totals are read from the first row, since load copied the same totals onto every row.
		// Without a first row or its totals, no Others or Total row is added.
		if (!result.getSummary().isEmpty() && result.getSummary().get(0).getTotalSumPositive() != null) {
			others.setContent(result.getSummary().get(0).getContent());
			total.setContent(result.getSummary().get(0).getContent());
			others.setInterval(result.getSummary().get(0).getInterval());
			total.setInterval(result.getSummary().get(0).getInterval());
			totalPositive = result.getSummary().get(0).getTotalSumPositive();
			totalNegative = result.getSummary().get(0).getTotalSumNegative();
			totalBoth = result.getSummary().get(0).getTotalSumBoth();
			others.setTotalSumPositive(result.getSummary().get(0).getTotalSumPositive());
			others.setTotalSumNegative(result.getSummary().get(0).getTotalSumNegative());
			others.setTotalSumBoth(result.getSummary().get(0).getTotalSumBoth());
			others.setTotalMaxPositive(result.getSummary().get(0).getTotalMaxPositive());
			others.setTotalMaxNegative(result.getSummary().get(0).getTotalMaxNegative());
			others.setTotalMaxBoth(result.getSummary().get(0).getTotalMaxBoth());
			total.setSumPositive(result.getSummary().get(0).getTotalSumPositive());
			total.setSumNegative(result.getSummary().get(0).getTotalSumNegative());
			total.setSumBoth(result.getSummary().get(0).getTotalSumBoth());
			total.setTotalSumPositive(result.getSummary().get(0).getTotalSumPositive());
			total.setTotalSumNegative(result.getSummary().get(0).getTotalSumNegative());
			total.setTotalSumBoth(result.getSummary().get(0).getTotalSumBoth());
			total.setMaxPositive(result.getSummary().get(0).getTotalMaxPositive());
			total.setMaxNegative(result.getSummary().get(0).getTotalMaxNegative());
			total.setMaxBoth(result.getSummary().get(0).getTotalMaxBoth());
			total.setTotalMaxPositive(result.getSummary().get(0).getTotalMaxPositive());
			total.setTotalMaxNegative(result.getSummary().get(0).getTotalMaxNegative());
			total.setTotalMaxBoth(result.getSummary().get(0).getTotalMaxBoth());
		}
		// The summary holds only series rows at this point. Null negative or both sums are
		// skipped, while the positive sum is always added.
		for (SummaryElement row : result.getSummary()) {
			sumPositive += row.getSumPositive();
			if (row.getSumNegative() != null)
				sumNegative += row.getSumNegative();
			if (row.getSumBoth() != null)
				sumBoth += row.getSumBoth();
		}
		if (!result.getSummary().isEmpty() && result.getSummary().get(0).getTotalSumPositive() != null) {
			// Others is whatever the shown rows do not cover. For example, a total positive of
			// 1000 with rows summing to 700 gives 300. Others is added only if it is non-zero;
			// Total is always added once totals are known.
			others.setSumPositive(totalPositive - sumPositive);
			if (totalNegative != null)
				others.setSumNegative(totalNegative - sumNegative);
			if (totalBoth != null)
				others.setSumBoth(totalBoth - sumBoth);
			if (!others.isZero())
				result.getSummary().add(others);
			result.getSummary().add(total);
		}
	}

	private RenderProperties getSeriesProperties(XYSeries series, int stroke) {
		RenderProperties properties = new RenderProperties();
		// A series always gets the same palette color, chosen from the hash of its key, with black
		// as the fallback.
		String color = Colors.getInstance().get(Math.abs(series.getKey().hashCode()));
		if (color == null)
			color = "#000000";
		// Exporter and interface views without exporter addresses, and the user TOTAL tab without
		// a domain, are drawn as lines with no fill. All other views are filled.
		boolean shouldBeLineChart = (request.getElement() == Element.EXPORTER
				|| request.getElement() == Element.INTERFACE) && request.getExporterAddresses() == null;
		shouldBeLineChart |= (request.getElement() == Element.USER && request.getType() == Type.TOTAL && request.getDomain() == null);
		properties.setStrokeColor(color);
		properties.setStrokeWidth(stroke);
		properties.setFillColor((shouldBeLineChart) ? null : color);
		properties.setOpacity(REDUCED_OPACITY);
		return properties;
	}

	private RenderProperties getTotalSeriesProperties(XYSeries series, SummaryElement leaf, int stroke) {
		RenderProperties properties = new RenderProperties();
		String color = null;
		// A leaf total with a real entity key colors the total series in that entity's palette
		// color. Otherwise they are gray.
		if (leaf != null && leaf.getKey() != null && !leaf.getKey().equals(OTHERS_KEY) && !leaf.getKey().equals(TOTAL_KEY))  {
			color = Colors.getInstance().get(Math.abs(leaf.getKey().hashCode()));
		}
		if (color == null)
			color = "#A0A0A0";
		properties.setStrokeColor(color);
		properties.setStrokeWidth(stroke);
		properties.setFillColor(color);
		properties.setOpacity(REDUCED_OPACITY);
		return properties;
	}

	@Override
	public DataLoaderResult getResult() {
		// Holds data only after load has run. Before that it is the empty result created by the
		// constructor.
		return result;
	}

	@Override
	public boolean isSuccess() {
		return success;
	}

	/**
	 * Builds the description that events are stored under, in the form element(id), followed for
	 * non-TOTAL tabs by -type(key), so active events can be matched to a row.
	 */
	private String getRowSourceDescriptor(String rowKey) {
		StringBuffer sb = new StringBuffer();
		if (request.getElement() != Element.PATTERN_SUBNET)
			sb.append(request.getElement());
		else {
			// For pattern subnets the request ids decide first, and the row key prefix is the
			// fallback for rows keyed "sub(...)" or "set(...)".
			if (request.getSubnetId() != null || rowKey.startsWith("sub"))
				sb.append("SUBNET");
			else if (request.getSetId() != null || rowKey.startsWith("set"))
				sb.append("SET");
			else
				sb.append("PATTERN");
		}

		sb.append("(");
		if (request.getElement() == Element.EXPORTER) {
			if (request.getExporterId() != null)
				sb.append(request.getExporterId());
			else
				sb.append(rowKey);
		} else if (request.getElement() == Element.INTERFACE) {
			if (request.getExporterId() != null && request.getInterfaceId() != null) {
				sb.append(request.getExporterId());
				sb.append("-");
				sb.append(request.getInterfaceId());
			} else
				sb.append(rowKey);
		} else if (request.getElement() == Element.USER) {
			// For a user conversation the descriptor is complete as soon as the peer IP is known.
			// It appends the peer IP and the row key from its first colon onward, with spaces
			// removed, and returns early. The key must contain a colon.
			if (request.getUserId() == null || request.getType() == Type.CONVERSATION) {
				if (request.getUserId() != null && request.getType() == Type.CONVERSATION) {
					IPAddress userIp = getAnotherIpFromUserspointOfView(
							DataLoaderUtils.extractIpsFromConversationKey(rowKey), getAllUserIpsForTimewindow());
					sb.append(request.getUserId());
					sb.append(")-");
					sb.append(Type.CONVERSATION.name());
					sb.append("(");
					sb.append(userIp.toString());
					sb.append(rowKey.substring(rowKey.indexOf(':')).replace(" ", ""));
					sb.append(")");
					return sb.toString();
				} else
					sb.append(rowKey);
			} else {
				sb.append(request.getUserId());
			}

		} else if (request.getType() == Type.TOTAL) {
			// On a pattern TOTAL tab the row key has the form "sub(12)" or "set(12)". Dropping the
			// first four characters and the last one leaves "12", so with pattern id 3 the result
			// is SUBNET(12-3).
			sb.append(rowKey.substring(4, rowKey.length() - 1));
			sb.append("-");
			sb.append(request.getPatternId());
		} else if (request.getSubnetId() != null) {
			sb.append(request.getSubnetId());
			sb.append("-");
			sb.append(request.getPatternId());
		} else if (request.getSetId() != null) {
			sb.append(request.getSetId());
			sb.append("-");
			sb.append(request.getPatternId());
		} else
			sb.append(request.getPatternId().toString());
		sb.append(")");

		// Non-TOTAL tabs add the type and the row key, with spaces removed and "<=>" replaced by a
		// dash.
		if (request.getType() != Type.TOTAL) {
			sb.append("-");
			sb.append(request.getType().toString());
			sb.append("(");
			sb.append(rowKey.replace(" ", "").replace("<=>", "-"));
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * Mirrors the row descriptor but takes every id from the total request and always ends with
	 * the TOTAL type, matching how events on the aggregate are described.
	 */
	private String getTotalRowSourceDescriptor(TotalRequest request) {
		StringBuilder sb = new StringBuilder();
		if (request.getElement() != Element.PATTERN_SUBNET)
			sb.append(request.getElement());
		else {
			if (request.getSubnetId() != null)
				sb.append("SUBNET");
			else if (request.getSetId() != null)
				sb.append("SET");
			else
				sb.append("PATTERN");
		}

		sb.append("(");
		if (request.getElement() == Element.EXPORTER) {
			sb.append(request.getExporterId());
		} else if (request.getElement() == Element.INTERFACE) {
			sb.append(request.getExporterId());
			sb.append("-");
			sb.append(request.getInterfaceId());
		} else if (request.getElement() == Element.USER)
			sb.append(request.getUserId());
		else if (request.getSubnetId() != null) {
			sb.append(request.getSubnetId());
			sb.append("-");
			sb.append(request.getPatternId());
		} else if (request.getSetId() != null) {
			sb.append(request.getSetId());
			sb.append("-");
			sb.append(request.getPatternId());
		} else
			sb.append(request.getPatternId());

		sb.append(")-");
		sb.append(Type.TOTAL.toString());
		return sb.toString();
	}

	@Override
	public String getRelatedImage(SmartRequest req) {
		// Always null: this loader has no related image.
		return null;
	}

	@Override
	public boolean isDoubleChart(SmartRequest req) {
		// Always false: results are never shown as a double chart.
		return false;
	}
}
