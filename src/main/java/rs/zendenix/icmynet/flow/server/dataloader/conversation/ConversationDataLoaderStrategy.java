/*
 * Turns preloaded flow sample entities into a ranked chart result: load runs processSampleData
 * once for the primary direction and optionally again for the secondary direction. Those passes
 * fill per-category XY series and per-key summary rows; concrete subclasses add the total samples.
 * The summary rows are then ranked, cut to the top N and given events, DNS and whois data, plus
 * synthetic Others and Total rows. The series are then grouped into datasets in summary order,
 * resampled and padded at the timeframe edges. DNS and whois lookups are fired right after the
 * top-N rows are chosen and collected only at the end, so they overlap the rest of the work. The
 * request, result and success fields are shared state; processSampleData reads the request field
 * directly, so a request must be set before it runs.
 */
package rs.zendenix.icmynet.flow.server.dataloader.conversation;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.client.ui.common.SampleDataCategory;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.server.dataloader.DNSWhoisRequestProxy;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoader;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderResult;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderUtils;
import rs.zendenix.icmynet.flow.server.dataloader.DatasetSampler;
import rs.zendenix.icmynet.flow.server.dataloader.MaxDatasetSamplerStrategy;
import rs.zendenix.icmynet.flow.server.dataloader.TopNValueCache;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.flow.shared.TableNamesBuilder;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.manager.event.EventManagerImpl;
import rs.zendenix.icmynet.manager.netflow.TrafficGrainManager;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.manager.netflow.UserTranslateCache;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.event.EventSummary;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.TrafficGrain;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotal;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotal;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.OrderingOp;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.TotalRequest;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Base loader that subclasses extend by supplying the selector suffixes, the secondary-pass
 * decision and the handling of total samples. The subclass then calls load with the entities it
 * fetched.
 */
public abstract class ConversationDataLoaderStrategy implements DataLoader {

    /**
     * Read both through getRequest and directly by processSampleData; load writes the top N and
     * the sample count into this object, so the changes are visible to anyone else holding it.
     */
    private SmartRequest request;
    /**
     * Target point count for datasets whose category matches the requested content in
     * resampleSeries; auxSampleCount is the target for every other dataset.
     */
    private int mainSampleCount;
    private int auxSampleCount;
    /**
     * When true, load opens its own EntityManager to attach active events to each summary row and
     * to the Total row.
     */
    private boolean checkForEvents;

    /**
     * Replaced with a fresh instance at the start of every load, so getResult only reflects the
     * most recent call.
     */
    private DataLoaderResult result;

    /**
     * Set to true only when load runs to its end; nothing here resets it to false before a later
     * load.
     */
    private boolean success = false;

    /**
     * Sentinel key for the synthetic Others row. processSampleData also uses it as the series key
     * for every data point built from total samples.
     */
    public static final String OTHERS_KEY = "#OT#";
    /**
     * Sentinel key for the synthetic Total row and for a total that is promoted to leaf total when
     * no ordinary rows remain.
     */
    public static final String TOTAL_KEY = "#TO#";
    /**
     * Applied as opacity to both ordinary and total series render properties.
     */
    public static final double REDUCED_OPACITY = 1.0d;

    private static Logger logger = LogManager.getLogger(ConversationDataLoaderStrategy.class);


    /**
     * Matches dotted IPv4 addresses whose four parts are each 0 to 255. It is used to find the two
     * addresses in an event descriptor so they can be swapped for a second lookup.
     */
    Pattern IP_V4_PATTERN = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");

    /**
     * Reassigned to the summary map at the end of every processSampleData call. Because load later
     * clears that same map, it is empty once load returns.
     */
    public HashMap<String,SummaryElement> volumeForTest;

    /**
     * The result created here is discarded by load, which creates a new one. Until load runs,
     * getResult returns this empty instance.
     */
    public ConversationDataLoaderStrategy(SmartRequest request, int mainSampleCount, int auxSampleCount, boolean checkForEvents) {
        result = new DataLoaderResult();
        setRequest(request);
        setMainSampleCount(mainSampleCount);
        setAuxSampleCount(auxSampleCount);
        setCheckForEvents(checkForEvents);
        volumeForTest = new HashMap<>();
    }

    /**
     * Processes the samples used for retrieving totals, implemented in concrete instance.
     *
     * @param samplesTotal
     * @param data
     * @param volume
     * @param request
     * @param result
     */
    protected abstract void processSamplesTotal(List<CommonEntity> samplesTotal,
                                                HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>> data,
                                                HashMap<String, SummaryElement> volume,
                                                SmartRequest request,
                                                DataLoaderResult result);

    protected abstract boolean isSourceInitiator(CommonEntity sample);

    /**
     * Returns the suffixes appended to each content field name to build a composite data point;
     * null or an empty array makes processSampleData emit one plain throughput point per content
     * type.
     */
    protected abstract String[] getSampleSelectors(SmartRequest request, boolean isPrimary);

    /**
     * Returns zero, one or two suffix arrays. The first feeds the positive sums and maxima, and
     * the second, if present, feeds the negative ones. An empty list means the plain content
     * volume goes to positive and both.
     */
    protected abstract List<String[]> getVolumeSelectors(SmartRequest request);

    /**
     * Decides whether load runs the secondary pass and adds the odd-indexed categories to the
     * result.
     */
    protected abstract boolean hasSecondary(SmartRequest request);

    @Override
    public boolean isSuccess() {
        return success;
    }

    /**
     * Must be called with non-null lists; samplesTotal is checked with isEmpty. The order matters:
     * the sample passes build rows, the total is folded in, rows are ranked and trimmed, and
     * lookups are started. Then events are attached, series are added in row order, Others/Total
     * rows are appended, and the series are resampled and padded before DNS/whois results are
     * collected.
     */
    protected void load(List<CommonEntity> samples, List<CommonEntity> samplesTotal) {
        result = new DataLoaderResult();
        SmartRequest request = getRequest();
        long t1 = System.currentTimeMillis();

        long s, e;
        s = System.currentTimeMillis();
        // The cached top-N value limits how many summary rows survive. It is also stored on the
        // request, together with the main sample count, for later consumers.
        int n = TopNValueCache.getInstance().getTopN(request);
        request.setN(n);
        request.setSampleCount(getMainSampleCount());
        e = System.currentTimeMillis();
        long tInitialize = e - s;

        s = System.currentTimeMillis();
        e = System.currentTimeMillis();
        long tCalculateTopN = e - s;

        result.setTopN(n);
        // Plus-plus mode makes processSampleData keep composite values positive instead of
        // applying the category sign.
        result.setPlusPlus(isDoubleChart(request));

        // gather data
        s = System.currentTimeMillis();
        long t5 = System.currentTimeMillis();
        e = System.currentTimeMillis();
        long tCalculateSamples = e - s;
        long tCalculateTotal = 0;
        long t9 = System.currentTimeMillis();
        long tFetchData = t9 - t5;

        HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>> data = new HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>>();
        HashMap<String, SummaryElement> volume = new HashMap<String, SummaryElement>();
        s = System.currentTimeMillis();
        long t3 = System.currentTimeMillis();
        // The primary pass creates a summary row for each new series key and fills the positive
        // (even-indexed) categories.
        processSampleData(data,
                volume,
                samples,
                getSampleSelectors(request, true),
                request.getFieldSelectors().getContent(),
                getVolumeSelectors(request),
                true,
                false,
                result.isPlusPlus(),
                logger);
        e = System.currentTimeMillis();
        long tProcessPrimary = e - s;

        // if second data set requested, process it
        boolean hasSecondary = hasSecondary(request);
        long tProcessSecondary = 0;
        // The secondary pass walks the same samples. Every key now already exists in volume, so it
        // skips the summary accounting and only adds data points to the negative categories.
        if (hasSecondary) {
            s = System.currentTimeMillis();
            processSampleData(data,
                    volume,
                    samples,
                    getSampleSelectors(request, false),
                    request.getFieldSelectors().getContent(),
                    getVolumeSelectors(request),
                    false,
                    false,
                    result.isPlusPlus(),
                    logger);
            e = System.currentTimeMillis();
            tProcessSecondary = e - s;
        }

        // total data
        if (!samplesTotal.isEmpty())
            processSamplesTotal(samplesTotal, data, volume, request, result);

        long tProcessTotal = 0;

        long tProcessData = e - t3;
        s = System.currentTimeMillis();

        // calculate totals and create sorted table, respecting max elements (topN) setting
        SummaryElement total = volume.remove("TOTAL");

        List<SummaryElement> rows = new ArrayList<SummaryElement>(volume.values());
        // Null total maxima are replaced with 0 so comparisons and later arithmetic see a number.
        // Per-content sums are copied as they are. Without a total, every row is marked with
        // setNullTotal.
        for (SummaryElement row : rows) {
            if (total != null) {
                row.setTotalMaxPositive(total.getMaxPositive());
                if (row.getTotalMaxPositive() == null)
                    row.setTotalMaxPositive(new Long(0));
                row.setTotalMaxNegative(total.getMaxNegative());
                if (row.getTotalMaxNegative() == null)
                    row.setTotalMaxNegative(new Long(0));
                row.setTotalMaxBoth(total.getMaxBoth());
                if (row.getTotalMaxBoth() == null)
                    row.setTotalMaxBoth(new Long(0));


                for (Content cnt : Content.values()) {
                    row.setTotalSumPositive(cnt, total.getSumPositive(cnt));
                    row.setTotalSumNegative(cnt, total.getSumNegative(cnt));
                    row.setTotalSumBoth(cnt, total.getSumBoth(cnt));
                }
            } else {
                row.setNullTotal();
            }
        }

        // The compare type follows the ordering settings. Ordering by the first selector with SUM
        // ranks on SUMPOS, by the second with MAX on MAXNEG, and with neither selector on SUMTOT
        // or MAXTOT.
        SummaryElement.CompareType compareType = null;
        if (request.getFieldSelectors().isOrderedByFirstSelector()) {
            if (request.getFieldSelectors().getOrderingOp() == OrderingOp.SUM) {
                compareType = SummaryElement.CompareType.SUMPOS;
            } else {
                compareType = SummaryElement.CompareType.MAXPOS;
            }
        } else if (request.getFieldSelectors().isOrderedBySecondSelector()) {
            if (request.getFieldSelectors().getOrderingOp() == OrderingOp.SUM) {
                compareType = SummaryElement.CompareType.SUMNEG;
            } else {
                compareType = SummaryElement.CompareType.MAXNEG;
            }
        } else {
            if (request.getFieldSelectors().getOrderingOp() == OrderingOp.SUM) {
                compareType = SummaryElement.CompareType.SUMTOT;
            } else {
                compareType = SummaryElement.CompareType.MAXTOT;
            }
        }

        for (SummaryElement row : rows) {
            row.setCompareType(compareType);
        }

        // Reverse of the natural order, so the largest value under the chosen compare type comes
        // first.
        Collections.sort(rows, Collections.reverseOrder());

        int cnt = 0;
        // Keeps the first n rows of the ranking. With n of 0 or less the counter never equals n
        // after its first increment, so every row is kept.
        for (SummaryElement row : rows) {
            result.addSummary(row);
            // User names are translated only for USER elements of type TOTAL, where the row key is
            // a user id.
            if (shouldTranslateUsers(request))
                translateUserIdToFullString(row, request);
            cnt++;
            if (cnt == n)
                break;
        }

        // ask for dns and who is if necessary
        Map<String, List<IPAddress>> foreginIpCache = null;
        DNSWhoisRequestProxy proxy = null;

        // The lookups start asynchronously here so they run while events, series and resampling
        // are processed. foreginIpCache records the IPs requested per conversation row for
        // collectDnsAndWhoIs.
        foreginIpCache = new HashMap<>();
        proxy = sendRequestsForDnsAndWhois(result.getSummary(), foreginIpCache, request);

        //if data is empty, set total as leafTotal (needed by getTotalSeriesProperties method)
        if (total != null && result.getSummary().isEmpty()) {
            total.setKey(TOTAL_KEY);
            total.setName("Total");
            result.setLeafTotal(total);
        }

        // Sorts the kept rows again in descending order, after user translation has renamed some
        // of them.
        Collections.sort(result.getSummary(), Collections.reverseOrder());

        // A single EntityManager serves all row lookups and is closed after the loop.
        if (checkForEvents) {
            EventManager eventManager = new EventManagerImpl();
            EntityManager em2 = EntityManagerProvider.empInstance.getEmf().createEntityManager();
            eventManager.setEm(em2);
            for (SummaryElement row : result.getSummary()) {
                String sourceDescription = getRowSourceDescriptor(row.getKey(), request);
                List<Event> eventsForRow = new ArrayList<Event>(eventManager.findAllActiveEventsDescribedBy(sourceDescription));
                if (eventsForRow.isEmpty()) {
                    Matcher matcher = IP_V4_PATTERN.matcher(sourceDescription);
                    ArrayList<String> listOfAddresses = new ArrayList<>();
                    while (matcher.find()) {
                        listOfAddresses.add(matcher.group());
                    }
                    if (listOfAddresses.size() == 2) {
                        sourceDescription = sourceDescription.replaceFirst(listOfAddresses.get(1), listOfAddresses.get(0));
                        sourceDescription = sourceDescription.replaceFirst(listOfAddresses.get(0), listOfAddresses.get(1));
                        eventsForRow = new ArrayList<>(eventManager.findAllActiveEventsDescribedBy(sourceDescription));
                    }

                }
                // Element and type are stamped on every kept row, whether or not it has events.
                row.setElement(request.getElement());
                row.setType(request.getType());
                // The first event supplies the source IP and the activator condition. Levels are
                // counted over all events, and the summary is active if any event lacks an end
                // time.
                if (!(eventsForRow == null) && !eventsForRow.isEmpty()) {

                    String sourceIp = null;
                    if (eventsForRow.get(0).getSourceIP() != null) {
                        sourceIp = eventsForRow.get(0).getSourceIP().toString();
                    }

                    EventSummary eventSummary = new EventSummary(sourceDescription, sourceIp);
                    eventSummary.setCondition(eventsForRow.get(0).getActivatorCondition());
                    for (Event event : eventsForRow) {
                        eventSummary.countLevel(event.getLevel());
                        if (event.getEndTime() == null) {
                            eventSummary.setActive(true);
                        }
                    }
                    row.setEvents(eventSummary);


                }
            }

            em2.close();
        }


        // add series to result in proper order
        for (int i = 0; i < 3; i++) {
            // primary series
            SampleDataCategory category = SampleDataCategory.values()[i * 2];
            // Takes entries 0, 2 and 4 of SampleDataCategory.values() as primary and 1, 3 and 5 as
            // secondary. Removing them from data leaves only the remaining categories for the
            // Others step below. addSeries orders the series by the current summary, before
            // Others/Total rows exist.
            addSeries(result, category, data.remove(category), 0, request);
            if (hasSecondary) {
                // secondary series
                category = SampleDataCategory.values()[i * 2 + 1];
                addSeries(result, category, data.remove(category), 0, request);
            }
        }
        // Appends Others, if it is non-zero, and Total only when the rows carry totals. The check
        // below relies on Total then being the last row.
        setOthersAndTotalSummary(result);

        if (checkForEvents) {
            // Runs only if setOthersAndTotalSummary appended the Total row; the descriptor comes
            // from the request alone, since Total has no row key of its own.
            if (!result.getSummary().isEmpty() && TOTAL_KEY.equals(result.getSummary().get(result.getSummary().size() - 1).getKey())) {
                EventManager eventManager = new EventManagerImpl();
                EntityManager em3 = EntityManagerProvider.empInstance.getEmf().createEntityManager();
                eventManager.setEm(em3);
                String sourceDescription = getTotalRowSourceDescriptor(request);
                List<Event> eventsForRow = eventManager.findAllActiveEventsDescribedBy(sourceDescription);
                if (!(eventsForRow == null) && !eventsForRow.isEmpty()) {
                    EventSummary events = new EventSummary(sourceDescription);
                    events.setCondition(eventsForRow.get(0).getActivatorCondition());
                    for (Event event : eventsForRow) {
                        events.countLevel(event.getLevel());
                        if (event.getEndTime() == null) {
                            events.setActive(true);
                        }
                    }
                    result.getSummary().get(result.getSummary().size() - 1).setEvents(events);
                }
                em3.close();
            }
        }


        //add total series if needed to result in proper order
        if (request.isOthersWanted()) {
            for (SampleDataCategory category : data.keySet()) {
                addTotalSeries(result, category, new ArrayList<>(data.get(category).values()), 0);
            }
        }
        // Clearing volume also empties volumeForTest, which refers to the same map.
        data.clear();
        volume.clear();
        e = System.currentTimeMillis();
        long tCalculation = e - s;

        // result is ready except last datapoint, resample needs to be run first
        s = System.currentTimeMillis();
        // Resampling must run before the virtual points are added, or the padding points would be
        // merged away.
        resampleSeries(result, getMainSampleCount(), getAuxSampleCount(), request.getFieldSelectors().getContent());
        appendVirtualDatapoint(result, request);
        e = System.currentTimeMillis();
        long tResampling = e - s;

        s = System.currentTimeMillis();
        // Fills in hostnames, descriptions and whois lists using the proxy started earlier and the
        // per-row IPs cached then.
        collectDnsAndWhoIs(proxy, result.getSummary(), foreginIpCache, request);

        e = System.currentTimeMillis();
        long tDnsAndWhois = e - s;

        // we are done with this
        long t14 = System.currentTimeMillis();
        long tDataHandlerTotal = t14 - t1;
        logger.debug("Data handler performance");
        logger.debug("\tInitialization = " + tInitialize + "ms");
        logger.debug("\tTopN calculation = " + tCalculateTopN + "ms");
        logger.debug("\tData fetching = " + tFetchData + "ms");
        logger.debug("\t\tSERIES = " + tCalculateSamples + "ms");
        logger.debug("\t\tTOTAL = " + tCalculateTotal + "ms");
        logger.debug("\tData processing = " + tProcessData + "ms");
        logger.debug("\t\tPRIMARY = " + tProcessPrimary + "ms");
        logger.debug("\t\tSECONDARY = " + tProcessSecondary + "ms");
        logger.debug("\t\tTOTAL = " + tProcessTotal + "ms");
        logger.debug("\tResponse generation = " + tCalculation + "ms");
        logger.debug("\tResampling = " + tResampling + "ms");
        logger.debug("\tDNS and WhoIs collecting = " + tDnsAndWhois + "ms");
        logger.debug("Total handling time: " + tDataHandlerTotal + "ms");

        success = true;

    }

    /**
     * Creates a total request for the provided request.
     *
     * @param request
     * @return
     */
    protected TotalRequest createTotalRequest(SmartRequest request) {
        // Copies the request's scope onto a total request; only the element and the summarize flag
        // are derived rather than copied.
        TotalRequest total = new TotalRequest();

        // determine element
        if (request.getElement() == Element.INTERFACE && request.getType() == Type.TOTAL) {
            // special case, if interface was requested as total, realm of total has to be whole exporter
            total.setElement(Element.EXPORTER);
        } else {
            // Any element other than an INTERFACE total keeps its own realm.
            total.setElement(request.getElement());
        }

        // determine content
        total.setContent(request.getFieldSelectors().getContent());

        // determine composite summarizing
        if (total.getElement() == Element.INTERFACE || total.getElement() == Element.PATTERN_SUBNET) {
            // Summarizing is switched on only when the selectors are exactly IN and OUT: [IN, OUT]
            // enables it, while [IN] or [IN, IN] does not.
            List<Selector> summarizing = request.getFieldSelectors().getSummarizing();
            if (summarizing.size() == 2 && summarizing.contains(Selector.IN) && summarizing.contains(Selector.OUT)) {
                total.setSummarize(true);
            }
        }

        // set remaining request parameters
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
        // Keeps a link back to the originating request next to the copied fields.
        total.setSmartRequest(request);

        return total;
    }

    /**
     * Reads the request field, not a parameter, for element, type, timeframe and naming. Any
     * exception is logged and swallowed. In that case the rows built in local are not merged into
     * summary, but points already added to data stay there.
     */
    public void processSampleData(HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>> data,
                                  HashMap<String, SummaryElement> summary,
                                  List<CommonEntity> samples,
                                  String[] sampleSelectors,
                                  Content content,
                                  List<String[]> volumeSelectors,
                                  boolean isPrimary,
                                  boolean isTotal,
                                  boolean isPlusPlus,
                                  Logger logger) {
        // process entities, each entity represents one component of a series
        try {
            // Rows for keys new to summary collect here first and are merged only after every
            // sample has been processed.
            HashMap<String, SummaryElement> local = new HashMap<String, SummaryElement>();

            // For exporter or interface totals, each sample's exporter ID is looked up from its
            // exporter address. In this case every sample must be an ExporterDeviceTotal or an
            // ExporterInterfaceTotal, or the cast fails.
            if ((request.getElement() == Element.EXPORTER || request.getElement() == Element.INTERFACE) && request.getType() == Type.TOTAL && samples.size() > 0) {
                for (CommonEntity es : samples) {
                    IPAddress ip = (es instanceof ExporterDeviceTotal) ? ((ExporterDeviceTotal) es).getExporterAddress() : ((ExporterInterfaceTotal) es).getExporterAddress();
                    Long id = ExporterInterfaceCache.get().getDevice(ip).getId();
                    if (id != null) {
                        if (es instanceof ExporterDeviceTotal) {
                            ((ExporterDeviceTotal) es).setExporterId(id);
                        } else {
                            ((ExporterInterfaceTotal) es).setExporterId(id);
                        }
                    }
                }
            }

            for (CommonEntity sample : samples) {

                // extract series ID
                String key = isTotal ? "TOTAL" : sample.getSeriesId().toString();

                // iterate through all content types
                SummaryElement row = null;

                // Sums are collected for every content type, but maxima only for the row's own
                // content, so one row holds the volumes of all three content types.
                for (Content cnt : Content.values()) {
                    // process summary table only for keys not yet present in the summary
                    if (!summary.containsKey(key)) {
                        row = local.get(key);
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
                            // Interval is the timeframe length in seconds; a one-hour timeframe
                            // gives 3600.
                            row.setInterval((request.getTimeframeTo().getTime() - request.getTimeframeFrom().getTime()) / 1000);
                            row.setContent(content);
                            local.put(key, row);
                        }
                        // The sample time is treated as the sample's end, so start equals time
                        // minus duration. A 5-minute sample (300000 ms) ending 2 minutes after
                        // timeframeFrom starts 180000 ms early, and its factor is
                        // (300000-180000)/300000 = 0.4.
                        double factor = 1.0;
                        long sampleDuration = (sample.getDuration() * 60 * 1000);

                        // scale the volume of a sample that starts before the requested timeframe
                        long offset = request.getTimeframeFrom().getTime() - (sample.getTime().getTime() - sampleDuration);
                        if (offset > 0) {
                            factor = (double) (sampleDuration - offset) / (double) (sampleDuration);
                        }
                        // Without volume selectors the plain content volume feeds positive and
                        // both, and the negative sums and maxima stay untouched.
                        if (volumeSelectors.isEmpty()) {
                            double volume = (double) sample.getVolume(new String[]{cnt.getFieldValue()});


                            // Throughput is per second and is computed before the timeframe
                            // scaling, so partial samples keep their full rate. For bytes it is in
                            // bits, so 7,500,000 bytes over 5 minutes gives 7,500,000 × 8 / 300 =
                            // 200,000. The division is done in double, so a zero duration yields
                            // an infinite or NaN value rather than an exception.
                            double throughput = volume * getContentFactor(cnt) / (sample.getDuration() * 60);

                            volume *= factor;


                            // Casting to long truncates each sample's scaled volume before it is
                            // added to the running sum.
                            row.setSumPositive(cnt, (long) volume + row.getSumPositive(cnt));
                            row.setSumBoth(cnt, (long) volume + row.getSumBoth(cnt));

                            // A row's maximum is the highest single-sample throughput for its own
                            // content type, not a sum over time.
                            if (cnt == row.getContent() && (row.isMaxPositiveNull() || throughput > row.getMaxPositive())) {
                                row.setMaxPositive((long) throughput);
                            }
                            if (cnt == row.getContent() && (row.isMaxBothNull() || throughput > row.getMaxBoth())) {
                                row.setMaxBoth((long) throughput);
                            }
                        } else {
                            // process primary volume
                            String[] f = new String[volumeSelectors.get(0).length];
                            // Field names are the content field value followed by each suffix of
                            // the first selector array.
                            for (int i = 0; i < volumeSelectors.get(0).length; i++) {
                                f[i] = cnt.getFieldValue() + volumeSelectors.get(0)[i];
                            }
                            double volume = (double) sample.getVolume(f);

                            double throughput = volume * getContentFactor(cnt) / (sample.getDuration() * 60);
                            volume *= factor;
                            // The both figures start from the primary values and gain the
                            // secondary ones below. For example, 100 positive and 40 negative give
                            // a both sum of 140.
                            double volumeBoth = volume;
                            double throughputBoth = throughput;
                            row.setSumPositive(cnt, (long) volume + row.getSumPositive(cnt));
                            if (cnt == row.getContent() && (row.isMaxPositiveNull() || throughput > row.getMaxPositive())) {
                                row.setMaxPositive((long) throughput);
                            }
                            // process secondary volume
                            volume = 0;
                            throughput = 0;
                            // With only one selector array, zero is added to the negative sum, and
                            // a still-null negative maximum becomes 0.
                            if (volumeSelectors.size() == 2) {
                                f = new String[volumeSelectors.get(1).length];
                                for (int i = 0; i < volumeSelectors.get(1).length; i++) {
                                    f[i] = cnt.getFieldValue() + volumeSelectors.get(1)[i];
                                }
                                volume = (double) sample.getVolume(f);
                                throughput = volume * getContentFactor(cnt) / (sample.getDuration() * 60);

                                volume *= factor;
                                volumeBoth += volume;
                                throughputBoth += throughput;
                            }
                            row.setSumNegative(cnt, (long) volume + row.getSumNegative(cnt));
                            if (cnt == row.getContent() && (row.isMaxNegativeNull() || throughput > row.getMaxNegative())) {
                                row.setMaxNegative((long) throughput);
                            }

                            // Each max compares the summed throughput of one sample, not the sum
                            // of the separate positive and negative maxima.
                            row.setSumBoth(cnt, (long) volumeBoth + row.getSumBoth(cnt));
                            if (cnt == row.getContent() && (row.isMaxBothNull() || throughputBoth > row.getMaxBoth())) {
                                row.setMaxBoth((long) throughputBoth);
                            }
                        }
                    }


                    // create data point, positive or negative, based on data category
                    SampleDataCategory category = getCategory(cnt, isPrimary, isTotal);
                    // Every sample adds one point per content type, including samples whose keys
                    // skipped the summary accounting above.
                    LinkedHashMap<String, XYSeries> map = data.get(category);
                    if (map == null) {
                        map = new LinkedHashMap<String, XYSeries>();
                        data.put(category, map);
                    }

                    XYSample dp = null;
                    // The single-point path applies no sign, so the value stays positive even in a
                    // secondary category. Bytes are scaled by 8 here too.
                    if (sampleSelectors == null || sampleSelectors.length == 0) {

                        // we make only one single data point
                        dp = new XYSample(sample.getStartTime(), sample.getDuration() * 60 * 1000, sample.getThroughput(cnt == Content.BYTES ? 8 : 1, new String[]{cnt.getFieldValue()}));

                    } else {
                        // we build a data point with a composite value

                        double sign = isPlusPlus ? 1d : category.sign();
                        // build value fields
                        String[] fields = new String[sampleSelectors.length];
                        // Each composite field is the content field value followed by the selector
                        // suffix. The value is multiplied by the category's sign unless plus-plus
                        // mode keeps it positive.
                        for (int i = 0; i < sampleSelectors.length; i++) {
                            fields[i] = cnt.getFieldValue() + sampleSelectors[i];
                        }
                        dp = new XYSample(sample.getStartTime(), sample.getDuration() * 60 * 1000, sample.getThroughput(cnt == Content.BYTES ? 8 : 1, fields) * sign);

                    }

                    // add data point to appropriate series set based on sample context
                    String seriesKey = isTotal ? OTHERS_KEY : sample.getSeriesId().toString();
                    // Points collect into one series per series ID; every total sample feeds the
                    // single OTHERS_KEY series of its category.
                    XYSeries ds = map.get(seriesKey);
                    if (ds == null) {
                        ds = new XYSeries(seriesKey);
                        map.put(seriesKey, ds);
                    }
                    ds.addValue(dp);
                }
            }
            // Rows merge only for keys that were absent from summary when this call began.
            summary.putAll(local);
        } catch (Exception e) {
            logger.error("Error processing sample data", e);
        }
        volumeForTest = summary;
    }

    /**
     * Converts byte counts to bits for throughput; packets and flows stay unscaled.
     */
    private int getContentFactor(Content cnt) {
        if (cnt == Content.BYTES)
            return 8;
        return 1;
    }

    /**
     * Selects the positive category for the primary pass and the negative one for the secondary
     * pass, with TOTAL_ variants for total samples. It returns null for any content value other
     * than the three handled.
     */
    private SampleDataCategory getCategory(Content cnt, boolean isPrimary, boolean isTotal) {
        switch (cnt) {
            case BYTES:
                if (isPrimary) {
                    return isTotal ? SampleDataCategory.TOTAL_BYTE_POSITIVE : SampleDataCategory.BYTE_POSITIVE;
                } else {
                    return isTotal ? SampleDataCategory.TOTAL_BYTE_NEGATIVE : SampleDataCategory.BYTE_NEGATIVE;
                }
            case PACKETS:
                if (isPrimary) {
                    return isTotal ? SampleDataCategory.TOTAL_PACK_POSITIVE : SampleDataCategory.PACK_POSITIVE;
                } else {
                    return isTotal ? SampleDataCategory.TOTAL_PACK_NEGATIVE : SampleDataCategory.PACK_NEGATIVE;
                }
            case FLOWS:
                if (isPrimary) {
                    return isTotal ? SampleDataCategory.TOTAL_FLOW_POSITIVE : SampleDataCategory.FLOW_POSITIVE;
                } else {
                    return isTotal ? SampleDataCategory.TOTAL_FLOW_NEGATIVE : SampleDataCategory.FLOW_NEGATIVE;
                }

            default:
                // unexpected code branch
                return null;
        }


    }

    /**
     * Conversation rows request the IPs parsed from their key. For USER elements only the one
     * address not mapped to the user is requested, which queries user mappings once per row. Other
     * types parse the row key itself as an address. The set removes duplicate IPs. Whois is always
     * fired, and reverse DNS only if configured.
     */
    private DNSWhoisRequestProxy sendRequestsForDnsAndWhois(List<SummaryElement> rows, Map<String, List<IPAddress>> foreginIpCache, SmartRequest request) {
        Collection<IPAddress> requestedIps = new HashSet<>();

        if (request.getType() == Type.CONVERSATION) {
            for (SummaryElement row : rows) {
                String rowKey = row.getKey();
                List<IPAddress> foreignIps = null;
                // for user conversations only the ip on the other side of the user is requested
                if (request.getElement() == Element.USER) {

                    foreignIps = new LinkedList<>();
                    foreignIps.add(getAnotherIpFromUserspointOfView(DataLoaderUtils.extractIpsFromConversationKey(rowKey), getAllUserIpsForTimewindow(request)));
                } else {
                    foreignIps = DataLoaderUtils.extractIpsFromConversationKey(rowKey);
                }
                // Rows whose key yields no IPs stay out of the cache, so collectDnsAndWhoIs later
                // skips them.
                if (!foreignIps.isEmpty()) {
                    requestedIps.addAll(foreignIps);
                    foreginIpCache.put(rowKey, foreignIps);
                }
            }
        } else {
            for (SummaryElement row : rows) {
                requestedIps.add(IPAddressFactory.createAddress(row.getKey()));
            }
        }

        DNSWhoisRequestProxy proxy = new DNSWhoisRequestProxy(requestedIps);
        ReverseDNSConfigurationProvider dns = ReverseDNSConfigurationProvider.getInstance();
        if (dns.shouldReverseDNSlookup()) {
            proxy.fireBothAsync();
        } else {
            proxy.fireWhoIsAsync();
        }
        return proxy;
    }

    /**
     * Widens the timeframe by 7 minutes on each side, so a one-hour request is matched against 74
     * minutes of user-to-IP mappings.
     */
    private List<IPAddress> getAllUserIpsForTimewindow(SmartRequest request) {
        long ONE_MINUTE = 60 * 1000;
        Date start = new Date(request.getTimeframeFrom().getTime() - 7 * ONE_MINUTE);
        Date end = new Date(request.getTimeframeTo().getTime() + 7 * ONE_MINUTE);

        UserMappingManager mngr = new UserMappingManager();
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        mngr.setEm(em);
        try {
            return mngr.getAllIpAddressesInTimewindow(request.getUserId(), start, end);
        } finally {
            // The EntityManager is closed in finally, even if the query fails.
            em.close();
        }
    }

    /**
     * Returns the first conversation IP not mapped to the user, or the first IP if all are the
     * user's. The list must be non-empty.
     */
    private IPAddress getAnotherIpFromUserspointOfView(List<IPAddress> conversationIps, List<IPAddress> userIps) {
        for (IPAddress ip : conversationIps) {
            if (!userIps.contains(ip)) {
                return ip;
            }
        }
        return conversationIps.get(0);
    }

    /**
     * Pads each non-empty series with copies of its edge values so the chart reaches the timeframe
     * edges. Given delta 300000 and timeframeFrom 0, a head point at x = 300000 passes the check
     * (0 <= 300000), and a copy is inserted at x = 0.
     */
    private void appendVirtualDatapoint(DataLoaderResult result, SmartRequest request) {
        List<XYDataset> datasets = result.getDatasets();
        long timeframeFrom = request.getTimeframeFrom().getTime();
        long timeframeTo = request.getTimeframeTo().getTime();
        for (XYDataset dataset : datasets) {
            for (XYSeries series : dataset.getAllSeries()) {
                if (series.getValueCount() > 0) {
                    XYSample headDataPoint = series.getValue(0);
                    XYSample tailDatapoint = series.getValue(series.getValueCount() - 1);

                    if (headDataPoint.getX() - headDataPoint.getDelta() <= timeframeFrom + headDataPoint.getDelta()) {
                        series.insertValue(0, new XYSample((long) (headDataPoint.getX() - headDataPoint.getDelta()), headDataPoint.getDelta(), headDataPoint.getY()));
                    }

                    // Near the end, two points with the tail's Y are appended: one at the old
                    // tail's getSampleEnd(), and one at that new point's getSampleEnd().
                    if (tailDatapoint.getSampleEnd() + tailDatapoint.getDelta() >= timeframeTo - tailDatapoint.getDelta()) {
                        tailDatapoint = new XYSample(tailDatapoint.getSampleEnd(), tailDatapoint.getDelta(), tailDatapoint.getY());
                        series.addValue(tailDatapoint);
                        series.addValue(new XYSample(tailDatapoint.getSampleEnd(), tailDatapoint.getDelta(), tailDatapoint.getY()));
                    }
                }
            }
        }
    }

    /**
     * Only user totals have a user id as row key, which is what translation expects.
     */
    private boolean shouldTranslateUsers(SmartRequest request) {
        return request.getElement() == Element.USER && request.getType() == Type.TOTAL;
    }

    /**
     * Without a domain the full user name is used, otherwise the plain name. It becomes both the
     * row's name and its description.
     */
    private void translateUserIdToFullString(SummaryElement row, SmartRequest request) {
        String translated = null;
        if (request.getDomain() == null) {
            translated = UserTranslateCache.get().getFullUsername(row.getKey());
        } else {
            translated = UserTranslateCache.get().getUsername(row.getKey());
        }
        row.setName(translated);
        row.setDescription(translated);
    }

    /**
     * Non-conversation rows get their key as description and a hostname from the reverse-DNS map.
     * Conversation rows get their cached IP list as description, and hostnames replace the IPs in
     * their name. Every row not skipped gets a whois list for its IPs.
     */
    private void collectDnsAndWhoIs(DNSWhoisRequestProxy proxy, List<SummaryElement> rows,
                                    Map<String, List<IPAddress>> foreginIpCache, SmartRequest request) {

        final Map<IPAddress, String> dns = proxy.getDns();

        if (request.getType() != Type.CONVERSATION) {

            for (SummaryElement row : rows) {
                String rowKey = row.getKey();
                // The key overwrites the description on every row here, synthetic Others and Total
                // rows included; only real rows get a hostname.
                row.setDescription(rowKey);
                if (!TOTAL_KEY.equals(rowKey) && !OTHERS_KEY.equals(rowKey)) {
                    row.setHostname(dns.get(IPAddressFactory.createAddress(rowKey)));
                }
            }
        }
        final Map<IPAddress, WhoisResponse> whois = proxy.getWhois();
        for (SummaryElement row : rows) {
            List<IPAddress> keyIps = new LinkedList<>();
            String rowKey = row.getKey();
            if (request.getType() != Type.CONVERSATION) {
                if (!TOTAL_KEY.equals(rowKey) && !OTHERS_KEY.equals(rowKey)) {
                    keyIps.add(IPAddressFactory.createAddress(rowKey));
                }
            } else {
                // Others and Total rows were added after the cache was built, so they are always
                // skipped here.
                if (!foreginIpCache.containsKey(rowKey)) {
                    continue;
                }
                keyIps = foreginIpCache.get(rowKey);
                if (!keyIps.isEmpty()) {
                    row.setDescription(keyIps.toString());
                    if (request.getElement() == Element.USER) {
                        // User rows hold one far-end IP, so only that hostname goes into the name.
                        // Other conversation rows need two IPs, for the two hostnames.
                        row.setName(DataLoaderUtils.createEndUserConversationString(dns.get(keyIps.get(0)), row.getName()));
                    } else {
                        row.setName(DataLoaderUtils.replaceConversationIpsWithHostnames(dns.get(keyIps.get(0)), dns.get(keyIps.get(1)), row.getName()));
                    }
                }
            }

            LinkedList<WhoisResponse> whoisList = new LinkedList<>();
            for (IPAddress keyIp : keyIps) {
                WhoisResponse whoisResponse = whois.get(keyIp);
                if (whoisResponse != null) {
                    String hostname = dns.get(keyIp);
                    // The WhoisResponse built from the fetched one is what receives the hostname
                    // and goes into the row's list.
                    whoisResponse = new WhoisResponse(whoisResponse);
                    // The hostname is prepended only when DNS returned a name that differs,
                    // ignoring case, from the address text.
                    if (hostname != null && !hostname.equalsIgnoreCase(keyIp.toString())) {
                        prependPropertyToWhoisMap(hostname, whoisResponse);
                    }
                    whoisList.add(whoisResponse);
                }

            }
            row.setWhoisResponseList(whoisList);
        }
    }

    /**
     * Prepends hostname to start of map, first as property  "Hostname".
     *
     * @param hostname
     * @param whoisResponse
     */
    private void prependPropertyToWhoisMap(String hostname, WhoisResponse whoisResponse) {
        // LinkedHashMap keeps insertion order, so "Hostname" stays first. If the whois data
        // already has a "Hostname" key, putAll overwrites its value without moving it.
        Map<String, String> newProperties = new LinkedHashMap<String, String>();
        whoisResponse.setContainsDnsInfo(true);
        newProperties.put("Hostname", hostname);
        newProperties.putAll(whoisResponse.getWhoisDataProperties());
        whoisResponse.setWhoisDataProperties(newProperties);
    }

    /**
     * Puts every series of one category into a single dataset, all with the colour derived from
     * the leaf total.
     */
    private void addTotalSeries(DataLoaderResult result, SampleDataCategory category, List<XYSeries> series, int strokeWidth) {
        XYDataset totalDataset = new XYDataset(category);
        for (XYSeries s : series) {
            totalDataset.addSeriesWithProperties(s, getTotalSeriesProperties(s, result.getLeafTotal(), strokeWidth));
        }
        result.addDataset(totalDataset);
    }

    private RenderProperties getTotalSeriesProperties(XYSeries series, SummaryElement leaf, int stroke) {
        RenderProperties properties = new RenderProperties();
        String color = null;
        // The colour comes from the hash of the leaf key. A missing leaf, a sentinel key or an
        // unmapped colour gives grey "#A0A0A0".
        if (leaf != null && leaf.getKey() != null && !leaf.getKey().equals(OTHERS_KEY) && !leaf.getKey().equals(TOTAL_KEY)) {

            color = Colors.getInstance().get(Math.abs(leaf.getKey().hashCode()));
        }
        if (color == null) {
            color = "#A0A0A0";
        }
        properties.setStrokeColor(color);
        properties.setStrokeWidth(stroke);
        properties.setFillColor(color);
        properties.setOpacity(REDUCED_OPACITY);
        return properties;
    }

    /**
     * Datasets whose key text contains the content tag are resampled to mainSampleCount, and all
     * others to auxSampleCount. With BYTES, a key containing "BYTE" is main, while one containing
     * "PACK" is aux.
     */
    private void resampleSeries(DataLoaderResult result, int mainSampleCount, int auxSampleCount, Content content) {
        DatasetSampler resampler = new DatasetSampler(new MaxDatasetSamplerStrategy());
        List<XYDataset> original = result.getDatasets();
        List<XYDataset> sampled = new ArrayList<>(original.size());
        for (XYDataset originalDataset : original) {
            // get appropriate sample count
            int targetSampleCount = 0;
            if (isMainDataset(originalDataset.getKey().toString(), content)) {
                targetSampleCount = mainSampleCount;
            } else {
                targetSampleCount = auxSampleCount;
            }
            // sample and save
            sampled.add(resampler.simpleProcess(originalDataset, targetSampleCount));
        }
        result.setDatasets(sampled);
    }

    /**
     * Substring match, so a TOTAL_ variant of the requested content counts as main as well.
     */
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
                break;
        }
        if (key.contains(content)) {
            return true;
        }
        return false;
    }

    /**
     * Calculates sums and adds virtual entries (others, if not zero, and total) to result summary
     *
     * @param result
     */
    private void setOthersAndTotalSummary(DataLoaderResult result) {
        SummaryElement others = new SummaryElement();
        others.setName("Others");
        others.setKey(OTHERS_KEY);

        SummaryElement total = new SummaryElement();
        total.setName("Total");
        total.setKey(TOTAL_KEY);

        long sumPositive = 0;
        long sumNegative = 0;
        long sumBoth = 0;

        Long totalPositive = null;
        Long totalNegative = null;
        Long totalBoth = null;

        // Totals are read from the first row because load copied the same totals onto every row.
        // Rows without totals produce no synthetic entries at all.
        if (!result.getSummary().isEmpty() && (result.getSummary().get(0).getTotalSumPositive() != null)) {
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
        // The positive sum is unboxed directly and must be non-null. Negative and both sums may be
        // null and are then skipped.
        for (SummaryElement row : result.getSummary()) {
            sumPositive += row.getSumPositive();
            if (row.getSumNegative() != null) {
                sumNegative += row.getSumNegative();
            }
            if (row.getSumBoth() != null) {
                sumBoth += row.getSumBoth();
            }
        }

        if (!result.getSummary().isEmpty() && result.getSummary().get(0).getTotalSumPositive() != null) {
            // Others is the total minus the sum of the rows shown: a total of 1000 with rows of
            // 600 and 300 leaves 100.
            others.setSumPositive(totalPositive - sumPositive);
            if (totalNegative != null) {
                others.setSumNegative(totalNegative - sumNegative);
            }
            if (totalBoth != null) {
                others.setSumBoth(totalBoth - sumBoth);
            }

            // Others is added only when not zero, while Total is always appended here, so Total
            // ends up last in the summary.
            if (!others.isZero()) {
                result.getSummary().add(others);
            }
            result.getSummary().add(total);
        }
    }

    /**
     * Series follow the order of the summary rows, so datasets list series in ranking order.
     * Series whose key is not a kept row are dropped, and rows without a series are skipped.
     */
    private void addSeries(DataLoaderResult result, SampleDataCategory category, LinkedHashMap<String, XYSeries> series, int strokeWidth, SmartRequest request) {
        XYDataset dataset = new XYDataset(category);
        for (SummaryElement s : result.getSummary()) {
            XYSeries ds = series.get(s.getKey());
            if (ds != null) {
                dataset.addSeriesWithProperties(ds, getSeriesProperties(ds, strokeWidth, request));
            }
        }
        result.addDataset(dataset);
    }

    private RenderProperties getSeriesProperties(XYSeries series, int stroke, SmartRequest request) {
        RenderProperties properties = new RenderProperties();
        // The colour is derived from the hash of the series key, so a given key gets the same
        // colour each time; black is the fallback.
        String color = Colors.getInstance().get(Math.abs(series.getKey().hashCode()));

        if (color == null) {
            color = "#000000";
        }
        // Exporter or interface views without exporter addresses, and user totals without a
        // domain, get no fill colour and are drawn as lines.
        boolean shouldBeLineChart = (request.getElement() == Element.EXPORTER || request.getElement() == Element.INTERFACE) && request.getExporterAddresses() == null;
        shouldBeLineChart |= ((request.getElement() == Element.USER && request.getType() == Type.TOTAL) && request.getDomain() == null);
        properties.setStrokeColor(color);
        properties.setStrokeWidth(stroke);
        properties.setFillColor(shouldBeLineChart ? null : color);
        properties.setOpacity(REDUCED_OPACITY);
        return properties;
    }

    private String getRowSourceDescriptor(String rowKey, SmartRequest request) {
        // <description of source>(<id>)-<direction>(<conversation>)
        StringBuffer sb = new StringBuffer();

        if (request.getElement() != Element.PATTERN_SUBNET) {
            sb.append(request.getElement());
        } else {
            // For PATTERN_SUBNET the label is SUBNET or SET, taken from the request IDs or,
            // failing those, from the row key's prefix.
            if (request.getSubnetId() != null || rowKey.startsWith("sub")) {
                sb.append("SUBNET");
            } else if (request.getSetId() != null || rowKey.startsWith("set")) {
                sb.append("SET");
            } else {
                sb.append("PATTERN");
            }

        }

        sb.append("(");
        // determine ID portion of description
        if (request.getElement() == Element.EXPORTER) {
            if (request.getExporterId() != null) {
                sb.append(request.getExporterId());
            } else {
                sb.append(rowKey);
            }
        } else if (request.getElement() == Element.INTERFACE) {
            if (request.getExporterId() != null && request.getInterfaceId() != null) {
                sb.append(request.getExporterId());
                sb.append("-");
                sb.append(request.getInterfaceId());
            } else {
                sb.append(rowKey);
            }
        } else if (request.getElement() == Element.USER) {
            if (request.getUserId() != null && request.getType() != Type.CONVERSATION) {
                sb.append(request.getUserId());
            } else if (request.getUserId() != null && request.getType() == Type.CONVERSATION) {
                // User conversations use the far-end IP plus the key's text from its first ':'
                // onward, with spaces removed, and return early without the generic suffix. The
                // key must contain ':'.
                IPAddress userIp = getAnotherIpFromUserspointOfView(DataLoaderUtils.extractIpsFromConversationKey(rowKey), getAllUserIpsForTimewindow(request));
                sb.append(request.getUserId());
                sb.append(")-");
                sb.append(Type.CONVERSATION.name());
                sb.append("(");
                sb.append(userIp.toString());
                sb.append(rowKey.substring(rowKey.indexOf(':')).replace(" ", ""));
                sb.append(")");
                return sb.toString();
            } else {
                sb.append(rowKey);
            }
        } else {
            // for totals, the id is taken from the row key
            if (request.getType() == Type.TOTAL) {
                // Total keys are stripped of their first four characters and last character, so
                // "sub(12)" gives "12", followed by "-" and the pattern ID.
                sb.append(rowKey.substring(4, rowKey.length() - 1));
                sb.append("-");
                sb.append(request.getPatternId());
            } else {
                if (request.getSubnetId() != null) {
                    sb.append(request.getSubnetId());
                    sb.append("-");
                    sb.append(request.getPatternId());
                } else if (request.getSetId() != null) {
                    sb.append(request.getSetId());
                    sb.append("-");
                    sb.append(request.getPatternId());
                } else {
                    sb.append(request.getPatternId().toString());
                }
            }
        }
        sb.append(")");

        // Non-total types append the type and the row key, with spaces removed and "<=>" turned
        // into "-".
        if (request.getType() != Type.TOTAL) {
            // add conversation
            sb.append("-");
            sb.append(request.getType().toString());
            sb.append("(");
            sb.append(rowKey.replace(" ", "").replace("<=>", "-"));
            sb.append(")");
        }

        return sb.toString();
    }

    @Override
    public DataLoaderResult getResult() {
        return result;
    }


    public SmartRequest getRequest() {
        return request;
    }

    public void setRequest(SmartRequest request) {
        this.request = request;
    }

    public int getMainSampleCount() {
        return mainSampleCount;
    }

    public void setMainSampleCount(int mainSampleCount) {
        this.mainSampleCount = mainSampleCount;
    }

    public int getAuxSampleCount() {
        return auxSampleCount;
    }

    public void setAuxSampleCount(int auxSampleCount) {
        this.auxSampleCount = auxSampleCount;
    }


    public boolean isCheckForEvents() {
        return checkForEvents;
    }

    public void setCheckForEvents(boolean checkForEvents) {
        this.checkForEvents = checkForEvents;
    }


    /**
     * Built from the request alone, in the same layout as the row descriptor, and always ending in
     * ")-TOTAL", for example "USER(42)-TOTAL".
     */
    private String getTotalRowSourceDescriptor(SmartRequest request) {
        StringBuilder sb = new StringBuilder();
        if (request.getElement() != Element.PATTERN_SUBNET) {
            sb.append(request.getElement());
        } else {
            if (request.getSubnetId() != null) {
                sb.append("SUBNET");
            } else if (request.getSetId() != null) {
                sb.append("SET");
            } else {
                sb.append("PATTERN");
            }

        }

        sb.append("(");
        // determine ID portion of description
        if (request.getElement() == Element.EXPORTER) {
            sb.append(request.getExporterId());
        } else if (request.getElement() == Element.INTERFACE) {
            sb.append(request.getExporterId());
            sb.append("-");
            sb.append(request.getInterfaceId());
        } else if (request.getElement() == Element.USER) {
            sb.append(request.getUserId());
        } else {
            if (request.getSubnetId() != null) {
                sb.append(request.getSubnetId());
                sb.append("-");
                sb.append(request.getPatternId());
            } else if (request.getSetId() != null) {
                sb.append(request.getSetId());
                sb.append("-");
                sb.append(request.getPatternId());
            } else {
                sb.append(request.getPatternId());
            }
        }
        sb.append(")-");
        sb.append(Type.TOTAL.toString());

        return sb.toString();
    }

    /**
     * The caller owns the EntityManager: it is attached to the grain manager only for the lookup
     * and detached again, not closed.
     */
    public TrafficGrain getGrain(EntityManager em, Date timeframeFrom) {
        TrafficGrainManager grainManager = new TrafficGrainManager();
        grainManager.setEm(em);
        TrafficGrain grain = grainManager.getGrainToRead(timeframeFrom);
        grainManager.setEm(null);
        return grain;
    }
}
