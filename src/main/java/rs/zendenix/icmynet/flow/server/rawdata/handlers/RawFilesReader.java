package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.archiver.CompressedBuffer;
import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.FlowElement;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;
import rs.zendenix.icmynet.flow.server.dataloader.DNSWhoisRequestProxy;
import rs.zendenix.icmynet.flow.server.rawdata.RawColumnDescriptor;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filter;
import rs.zendenix.icmynet.flow.server.rawdata.filter.Filters;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.IPAddressInterpreter;
import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;

/**
 * Reads binary archive files for raw data.
 */
public class RawFilesReader {

    /**
     * 184 bytes is the estimated size of each tiny flow from flowList and from groupHash.
     */
    private static final int TINYFLOW_MEM = 184;
    /**
     * Free-memory floor for the full load: 150 * 0x100000 bytes = 150 MiB. Once free heap drops
     * below it after any chunk, the load is abandoned and the low memory message is set.
     */
    private static final float MEMORY_TRESHOLD = (float) (150 * 0x100000);
    private static final int COLLECTOR_DEFAULT_BUFFER_SIZE = 1000;
    private static final Logger logger = LogManager.getLogger(RawFilesReader.class);
    private static final long DNS_TIMEOUT = 350;
    private static final long WHOIS_TIMEOUT = 4 * DNS_TIMEOUT;
    private static final boolean SHOW_TOOLTIPS = true;
    private static String LOW_MEMORY_MESSAGE = "System running low on memory. Add more restrictive filter or group.";

    private List<TinyFlow> buffer = null; // buffer for all TinyFlow objects loaded
    private int pageSize = 25; // page size, default 25
    private boolean eof = true; // true when no more flows can be read from the files
    private boolean legacyFile = false; // true if a file being read is a legacy format file ('.zip' extension)
    private String legacyFileName; // name of the extracted legacy file

    private int currentFileIndex = -1; // current index of loaded file from a list of all files
    private int currentPage = -1; // current page of the buffer
    private String key;
    private ArrayList<String> fileNames;
    private List<FileInfo> fileInfos;
    private HashMap<String, RawColumnDescriptor> columnMap;
    private ObjectInputStream ois;
    private long lastUsed = Long.MAX_VALUE; // last use of this reader for session management
    private String errorMessage = null;
    private boolean needAllLoad = true; // flag that indicates that full reload is required
    private boolean allLoaded = false; // flag that indicates if all flows are loaded into buffer
    private final byte[] arrayOne = {0, 0, 0, 1};
    private ArrayList<TinyFlow> lastPage; // last loaded page in memory

    private Filters filters;
    private String groupBy; // columnname that flow are grouped by
    private String orderColumn; // columnname that flow are ordered by
    private int orderDirection;

    // boolean flag indicating whether domain name, ASN, organization (through Whois) and 
    // port name should be used in filter and displayed as a field value instead of IP address and port number.
    private boolean showNames = false;
    private boolean bidirectional = false;
    private Set<Integer> resolvedPages = new HashSet<>();

    public RawFilesReader(String key, List<FileInfo> files, List<RawColumnDescriptor> columnList, int pageSize) {
        this.key = key;
        this.fileInfos = files;
        fileNames = RawFilesReaderUtil.decodeFileNames(fileInfos);
        this.pageSize = pageSize;
        filters = new Filters();
        columnMap = new HashMap<>();
        for (RawColumnDescriptor rcd : columnList) {
            rcd.createFieldInterpreter();
            columnMap.put(rcd.getName(), rcd);
        }
        lastPage = new ArrayList<>();
    }

    public ArrayList<String> getFiles() {
        return fileNames;
    }

    public String getKey() {
        return key;
    }

    public void open() {
        currentPage = -1;
        buffer = new ArrayList<>();
        allLoaded = false;
        open(0);
    }

    /**
     * Open new file for reading.
     *
     * @param fileIndex
     */
    private void open(int fileIndex) {
        try {
            eof = false;
            String file = fileNames.get(fileIndex);
            legacyFile = file.endsWith(".zip");
            if (legacyFile) {
                legacyFileName = RawFilesReaderUtil.extractLegacyFile(file, key);
                ois = new IgnoreSUIDObjectInputStream(new FileInputStream(legacyFileName));
            } else {
                ois = new ObjectInputStream(new FileInputStream(file));
            }
            currentFileIndex = fileIndex;
            lastUsed = System.currentTimeMillis();
        } catch (FileNotFoundException e) {
            logger.fatal("FileNotFoundException for file: " + fileNames.get(fileIndex) + " - " + e.getMessage(), e);
            skip(fileIndex);
        } catch (IOException e) {
            logger.fatal("IOException for file: " + fileNames.get(fileIndex) + " - " + e.getMessage(), e);
            skip(fileIndex);
        }
    }

    /**
     * Skips a file that cannot be opened or read any further, as readAllFlowsFromFile does, and
     * opens the next one; eof is set when no file follows.
     */
    private void skip(int fileIndex) {
        currentFileIndex = fileIndex;
        if (fileIndex < fileNames.size() - 1) {
            open(fileIndex + 1);
        } else {
            eof = true;
        }
    }

    /**
     * Read next page
     *
     * @return
     */
    public ArrayList<FlowElement> next() {
        lastUsed = System.currentTimeMillis();
        currentPage++;
        lastPage.clear();
        // A page that starts past the end of the buffer needs new flows, unless every file has
        // been read. With pageSize 25, page 2 starts at flow 50, so a buffer of 50 or fewer
        // triggers a read.
        if (currentPage * pageSize >= buffer.size() && !eof) {
            // buffer is used up, read new flows
            List<TinyFlow> tempList = getNext();
            if (tempList.isEmpty()) {
                return getFlowElements();
            }
            addFilteredTinyFlowsToBuffer(tempList);
        }
        int i = 0;
        int currentFlow = currentPage * pageSize;
        // The page is filled one flow at a time. Whenever the buffer runs short, another chunk is
        // pulled in, so a page can span chunks and files. Filtering may drop whole chunks, so this
        // can take several reads.
        while (i < pageSize) {
            if (currentFlow + i < buffer.size()) {
                lastPage.add(buffer.get(currentFlow + i));
                i++;
            } else {
                if (!eof) {
                    List<TinyFlow> tempList = getNext();
                    if (tempList.isEmpty()) {
                        return getFlowElements();
                    }
                    addFilteredTinyFlowsToBuffer(tempList);
                } else {
                    return getFlowElements();
                }
            }
        }
        return getFlowElements();
    }

    private List<TinyFlow> getNext() {
        List<TinyFlow> list = null;
        try {
            if (legacyFile) {
                list = RawFilesReaderUtil.transformCFlowToTinyFlow((List) ois.readObject());
            } else {
                // when new format is used, a bulk of flows is read from a file
                CompressedBuffer buffer = (CompressedBuffer) ois.readObject();
                list = buffer.decompress();

            }
            // A chunk smaller than the collector buffer size (1000) is taken as the last one in
            // its file, so the next file is opened at once. A file whose last chunk is exactly
            // 1000 flows instead reaches EOFException on the next read.
            if (list.size() < COLLECTOR_DEFAULT_BUFFER_SIZE) {
                if (currentFileIndex < fileNames.size() - 1) {
                    closeReaderLogged();
                    open(currentFileIndex + 1);
                } else {
                    eof = true;
                }
            }
        } catch (EOFException e) {
            try {
                ois.close();
                ois = null;
            } catch (IOException e1) {
                logger.fatal("IOException while closing file: " + fileNames.get(currentFileIndex) + " - " + e1.getMessage(), e1);
            } finally {
                System.gc();
            }
            if (currentFileIndex < fileNames.size() - 1) {
                open(currentFileIndex + 1);
                // The next file is read in the same call, so the caller never gets an empty list
                // while files remain. Recursion depth grows by one for each file that ends on an
                // exact chunk boundary.
                return eof ? new ArrayList<>() : getNext();
            } else {
                eof = true;
                return new ArrayList<>();
            }
        } catch (ClassNotFoundException | IOException e) {
            logger.fatal("Exception while reading file: " + fileNames.get(currentFileIndex) + ", current Page: " + currentPage + " - " + e.getMessage(), e);
            // The rest of the file is skipped and reading goes on with the next file.
            closeReaderLogged();
            skip(currentFileIndex);
            return eof ? new ArrayList<>() : getNext();
        }
        return list;
    }

    /**
     * Read previous page
     *
     * @return
     */
    public ArrayList<FlowElement> prev() {
        lastUsed = System.currentTimeMillis();
        lastPage.clear();
        currentPage--;
        // Walking back only touches pages already in the buffer. They were filled before, so each
        // earlier page holds a full pageSize of flows.
        if (currentPage >= 0 && !buffer.isEmpty()) {
            int currentFlow = currentPage * pageSize;
            for (int i = 0; i < pageSize; i++) {
                lastPage.add(buffer.get(currentFlow + i));
            }
            return getFlowElements();
        }
        return getFlowElements();
    }

    public List<FlowElement> first() {
        lastUsed = System.currentTimeMillis();
        lastPage.clear();
        currentPage = 0;
        if (buffer.isEmpty()) {
            return getFlowElements();
        }
        int currentFlow = currentPage * pageSize;
        for (int i = 0; i < pageSize && currentFlow + i < buffer.size(); i++) {
            lastPage.add(buffer.get(currentFlow + i));
        }
        return getFlowElements();
    }

    /**
     * Adds flows to the buffer, skipping options flows and flows that do not pass the filters.
     * Filtering is skipped when grouping is active.
     * 
     * @param list
     */
    private void addFilteredTinyFlowsToBuffer(List<TinyFlow> list) {
        for (TinyFlow flow : list) {
            if (!flow.isOptions()) {
                // While grouping, filters are applied in readAllFlowsFromFile before flows are
                // merged. Filtering here too would test merged groups instead of single flows.
                if (filters.isEmpty() || groupBy != null || filters.pass(flow)) {
                    buffer.add(flow);
                }
            }
        }
    }

    /**
     * Closes this reader
     */
    public void close() {
        buffer.clear();
        buffer = null;
        if (ois != null) {
            closeReaderLogged();
        }
        // explicitly invoking GC
        System.gc();
    }

    /**
     * Prepare next processing, last load parameters should be set before with setParams()
     *
     * @return
     */
    public List<FlowElement> request() {
        //1. check if immediate return is necessary, i.e. no group by nor order by
        if ((groupBy != null || orderColumn != null)) {
            //2. determine if complete reload is required
            if (needAllLoad) {
                // Grouping or ordering with a full reload reads every file from the start. Close
                // and open reset the buffer and the paging state first.
                close();
                open();
                if (ois != null) {
                    closeReaderLogged();
                }
                readAllFlowsFromFile();
                if (errorMessage != null) {
                    return new ArrayList<>();
                }
            } else {
                // Filters were only narrowed, so the flows already in memory are filtered again
                // instead of reading the files.
                readFlowsFromBuffer();
                currentPage = -1;
            }
            if (orderColumn != null) {
                // sorting is not attempted if the buffer may not fit in free memory
                if (Runtime.getRuntime().freeMemory() < buffer.size() * TINYFLOW_MEM) {
                    buffer.clear();
                    orderColumn = null;
                    groupBy = null;
                    filters.clear();
                    // explicitly invoking GC
                    System.gc();
                    errorMessage = LOW_MEMORY_MESSAGE;
                    allLoaded = false;
                    return new ArrayList<>();
                }
                RawColumnDescriptor comparator = columnMap.get(orderColumn);
                comparator.setDirection(orderDirection);
                // The descriptor serves as the comparator, so its direction has to be set before
                // sorting.
                Collections.sort(buffer, comparator);
            }
        } else {
            // Without grouping or ordering, pages stream straight from the files. Reopening resets
            // the reader to the first page.
            close();
            open();
        }
        return next();
    }

    /**
     * Returns true if there are flows in buffer or more files to read
     *
     * @return
     */
    public boolean hasNext() {
        // Also true while later files remain, even after eof is set. Any pending error message
        // hides further pages.
        return (!eof || ((currentPage + 1) * pageSize < buffer.size()) || currentFileIndex < fileNames.size() - 1) && errorMessage == null;
    }

    /**
     * Returns true if it is possible to read previous page
     *
     * @return
     */
    public boolean hasPrev() {
        // Page 0 has no page before it. currentPage is -1 before the first page is shown.
        return currentPage > 0 && errorMessage == null;
    }

    /**
     * Method used for filtering only.
     */
    private void readFlowsFromBuffer() {
        List<TinyFlow> list;
        list = buffer;
        buffer = new ArrayList<>();
        addFilteredTinyFlowsToBuffer(list);
    }

    /**
     * Read all flows from flow files that is contained in this reader.
     */
    private void readAllFlowsFromFile() {
        buffer = new ArrayList<>();
        // we have to invoke GC explicitly
        System.gc();
        currentPage = -1;
        String file;
        int localPage;
        boolean localEOF;
        HashMap<CFlowField, TinyFlow> groupHash = groupBy == null ? null : new HashMap<CFlowField, TinyFlow>();
        Short groupType = groupBy == null ? null : columnMap.get(groupBy).getCFlowType().type();
        Short secondaryType = null;
        if (groupBy != null && columnMap.get(groupBy).getSecondaryCFlowType() != null) {
            secondaryType = columnMap.get(groupBy).getSecondaryCFlowType().type();
        }

        lastUsed = System.currentTimeMillis();

        // currentFileIndex is the loop variable here, so after the loop it equals the file count.
        for (currentFileIndex = 0; currentFileIndex < fileNames.size(); currentFileIndex++) {
            file = fileNames.get(currentFileIndex);
            localPage = -1;
            localEOF = false;

            try {
                legacyFile = file.endsWith(".zip");

                if (legacyFile) {
                    legacyFileName = RawFilesReaderUtil.extractLegacyFile(file, key);
                    ois = new IgnoreSUIDObjectInputStream(new FileInputStream(legacyFileName));
                } else {
                    ois = new ObjectInputStream(new FileInputStream(file));
                }

                while (!localEOF) {
                    // Each pass reads one chunk. The loop ends only when readObject throws
                    // EOFException, which is caught below.
                    localPage++; // keeps page count, may be used for debug

                    List<TinyFlow> list;
                    if (legacyFile) {
                        list = RawFilesReaderUtil.transformCFlowToTinyFlow((List) ois.readObject());
                    } else {
                        CompressedBuffer buffer = (CompressedBuffer) ois.readObject();
                        list = buffer.decompress();
                    }

                    if (groupBy == null) {
                        addFilteredTinyFlowsToBuffer(list);
                    } else {
                        // grouping can be performed
                        for (TinyFlow tFlow : list) {
                            if (tFlow.isOptions()) {
                                continue;
                            }
                            if (!filters.pass(tFlow)) {
                                //grouping with filtering, filter that are not passed are discarded
                                continue;
                            }

                            if (tFlow.createCFlowField(CFlowType.FLOWS.type()) == null) {
                                // A flow with no FLOWS field counts as one flow (big-endian 1), so
                                // joining groups adds up the flow counts.
                                tFlow.setField(new CFlowField(CFlowType.FLOWS.type(), arrayOne));
                            }

                            CFlowField field = tFlow.createCFlowField(groupType);
                            // If the primary group field is missing, the secondary type is tried.
                            // Flows with neither are left out of the grouped result.
                            if (field == null && secondaryType != null) {
                                field = tFlow.createCFlowField(secondaryType);
                            }

                            if (field == null) {
                                continue;
                            }

                            TinyFlow original = groupHash.get(field);

                            if (original == null) {
                                groupHash.put(field, tFlow);
                            } else {
                                // A new flow is built for each merge, so the first flow stored for
                                // a group is never changed in place.
                                TinyFlow joined = new TinyFlow(original.getFieldCount());

                                for (RawColumnDescriptor column : columnMap.values()) {
                                    CFlowField joinedField = column.getFieldInterpreter().join(
                                            original.createCFlowField(column.getCFlowType().type()),
                                            tFlow.createCFlowField(column.getCFlowType().type()), original, tFlow);
                                    if (joinedField != null) {
                                        joined.setField(joinedField);
                                    }
                                }
                                joined.setExporterAddress(original.getExporterAddress());
                                joined.setRelativeTime(original.getRelativeTime());
                                groupHash.put(field, joined);
                            }
                        }
                    }

                    // The check runs after every chunk. More than 10 consecutive major GCs also
                    // count as memory pressure. State is cleared so the next request starts from
                    // an unfiltered stream.
                    if ((Runtime.getRuntime().freeMemory() < MEMORY_TRESHOLD) || RawDataGetFlowElementHandler.getConsecutiveCallOfMajorGC() > 10) {
                        closeReader();
                        buffer.clear();
                        if (groupHash != null) {
                            groupHash.clear();
                        }
                        orderColumn = null;
                        groupBy = null;
                        filters.clear();
                        // explicitly invoking GC
                        System.gc();
                        errorMessage = LOW_MEMORY_MESSAGE;
                        allLoaded = false;
                        return;
                    }
                }
            } catch (EOFException e) {
                localEOF = true;
                try {
                    closeReader();
                } catch (IOException e1) {
                    logger.fatal("IOException while closing file: " + file + " - " + e1.getMessage(), e1);
                }
            } catch (IOException | ClassNotFoundException e) {
                logger.fatal("Exception for file: " + file + ", current Page: " + localPage + " - " + e.getMessage(), e);
            }
        }
        eof = true;
        if (groupBy != null) {
            // Grouped results are only in the map until now. They are moved into the buffer in map
            // order, and request sorts them afterwards.
            buffer.addAll(groupHash.values());
            groupHash.clear();
            groupHash = null;
        }
        allLoaded = true;
        // we have to invoke GC explicitly
        System.gc();
    }

    /**
     * Gets the current file info
     *
     * @return
     */
    public FileInfo getCurrentFileInfo() {
        if (currentFileIndex >= 0 && currentFileIndex < fileNames.size()) {
            return fileInfos.get(currentFileIndex);
        } else {
            return null;
        }
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getMesssage() {
        String mess = errorMessage;
        // Reading the message clears it, which lets hasNext and hasPrev report pages again.
        errorMessage = null;
        return mess;
    }

    public void setParams(HashMap<String, SortDirection> orderByMap, String singleGroupBy, HashMap<String, String> filterByMap) {
        resolvedPages.clear();
        ArrayList<Filter> list = new ArrayList<>();
        if (filterByMap.size() > 0) {
            Set<String> gridFilters = filterByMap.keySet();
            for (String key : gridFilters) {
                RawColumnDescriptor rcd = columnMap.get(key);
                list.add(rcd.getFieldInterpreter().getFilter(filterByMap.get(key), bidirectional));
            }
        }
        int difference = filters.getDifference(list);
        // A non-negative difference with no grouping before or after means the new filters only
        // add restrictions. In that case the flows in the buffer can be filtered again instead of
        // reloading.
        if (difference >= 0 && groupBy == null && singleGroupBy == null) {
            // only need to 'add' new filters
            needAllLoad = false;
            filters.setDifference(list);
        } else if (difference == 0 && groupBy != null && groupBy.equals(singleGroupBy)) {
            // only need to change ordering
            needAllLoad = false;
        } else {
            // require full reload
            needAllLoad = true;
            filters.clear();
            filters.addAll(list);
            groupBy = singleGroupBy;
        }
        if (orderByMap.size() == 0) {
            if (groupBy == null) {
                orderColumn = null;
                orderDirection = 0;
            } else { //no explicit orderBy , order by groupBy
                // Grouped results with no explicit sort are sorted by the group column in
                // direction 1.
                orderColumn = groupBy;
                orderDirection = 1;
            }
        } else {
            Set<String> gridSorts = orderByMap.keySet();
            // Only the last entry in the map takes effect. A direction of 0 clears the ordering.
            for (String key : gridSorts) {
                orderDirection = orderByMap.get(key).value();
                orderColumn = orderDirection == 0 ? null : key;
            }
        }
        // if not all flows are loaded, request full reload
        needAllLoad |= !allLoaded;
    }

    public void setShowNames(boolean showNames) {
        this.showNames = showNames;
    }

    public void setBidirectional(boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    public List<FlowElement> refresh() {
        return getFlowElements();
    }

    /**
     * Extract FlowElement from TinyFlow.
     *
     * @return
     */
    private ArrayList<FlowElement> getFlowElements() {
        resolveOnPageChangeWithActiveShowNames();

        ArrayList<FlowElement> list = new ArrayList<>();
        for (TinyFlow tf : lastPage) {
            list.add(getFlowElementFromTinyFlow(tf));
        }
        return list;
    }

    /**
     * Synchronous resolving of columns containing IP addresses.
     */
    private void resolveOnPageChangeWithActiveShowNames() {
        // Each page is resolved at most once per parameter set; setParams clears the record. The
        // range is checked against the buffer, so a short last page works.
        if (showNames && !resolvedPages.contains(currentPage)) {
            int current = currentPage * pageSize;
            List<TinyFlow> resolveList = new LinkedList<>();
            
            for (int i = current; i < current + pageSize && i < buffer.size(); i++) {
                resolveList.add(buffer.get(i));
            }
            performSynchronousDnsAndWhois(resolveList);
            resolvedPages.add(currentPage);
        }
    }

    private void performSynchronousDnsAndWhois(List<TinyFlow> list) {
        // get ips to resolve
        List<IPAddress> requestedIps = new LinkedList<>();
        for (RawColumnDescriptor rcd : columnMap.values()) {
            if (shouldBeResolved(rcd)) {
                for (TinyFlow tinyFlow : list) {
                    InterpreterValue iv = rcd.getFieldInterpreter().getValue(null, tinyFlow, false, true);
                    try {
                        IPAddress ip = IPAddressFactory.createAddress(iv.getValue());
                        // Duplicates are skipped so that each address is requested only once per
                        // page.
                        if (!requestedIps.contains(ip)) {
                            requestedIps.add(ip);
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        DNSWhoisRequestProxy proxy = new DNSWhoisRequestProxy((Collection) requestedIps);
        proxy.fireBothSync(DNS_TIMEOUT, WHOIS_TIMEOUT);
    }

    private boolean shouldBeResolved(RawColumnDescriptor rcd) {
        // Both flags must be non-null and at least one of them true, and the column must hold IP
        // addresses.
        return ((rcd.getDns() != null) && (rcd.getWhois() != null))
                && (rcd.getFieldInterpreter() instanceof IPAddressInterpreter)
                && (rcd.getDns() || rcd.getWhois());
    }

    /**
     * Create FlowElement, that is structure containing all data needed to populate one row of rawData table, from TinyFlow object.
     *
     * @param tinyFlow
     * @return
     */
    private FlowElement getFlowElementFromTinyFlow(TinyFlow tinyFlow) {
        FlowElement fe = new FlowElement();
      
        // Same default as in grouping: a flow with no FLOWS field shows a count of one.
        if (tinyFlow.createCFlowField(CFlowType.FLOWS.type()) == null) {
            tinyFlow.setField(new CFlowField(CFlowType.FLOWS.type(), arrayOne));
        }
        Set<String> columns = columnMap.keySet();
        for (String column : columns) {
            RawColumnDescriptor rcd = columnMap.get(column);
            InterpreterValue iv = rcd.getFieldInterpreter().getValue(tinyFlow.createCFlowField(rcd.getCFlowType().type()), tinyFlow, showNames, SHOW_TOOLTIPS);
            fe.putValue(rcd.getName(), iv);
        }

        return fe;
    }

    /**
     * Closes the used source objects; a failure is logged, not thrown.
     */
    private void closeReaderLogged() {
        try {
            closeReader();
        } catch (IOException e) {
            logger.fatal("IOException while closing file: " + fileNames.get(currentFileIndex) + " - " + e.getMessage(), e);
        }
    }

    /**
     * Closes the used source objects.
     *
     * @throws IOException
     */
    private void closeReader() throws IOException {
        ois.close();
        ois = null;

        // The legacy temporary file is removed once the stream closes, so each legacy file is
        // extracted again when it is reread.
        if (legacyFile) {
            File file = new File(legacyFileName);

            if (!file.canWrite()) {
                file.setWritable(true);
            }

            if (file.delete()) {
                logger.debug("Deleted file " + legacyFileName);
            } else {
                logger.debug("Error while deleting file " + legacyFileName);
            }
        }
    }

}
