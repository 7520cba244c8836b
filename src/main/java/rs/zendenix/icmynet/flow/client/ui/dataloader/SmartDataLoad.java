/*
 * Holds the parameters of one traffic data request, builds a SmartRequest from them and runs it
 * asynchronously in the framework's "netflow" session. When the reply arrives, it stores the
 * returned datasets, summary and flags and notifies the registered observers. Callers must set
 * element, traffic type, identifier, field selectors and timeframe before load(), which throws
 * otherwise. The runtime class of the identifier decides which request fields are filled. isLoaded
 * compares the stored parameters with a new selection so an earlier load can be reused, and the
 * copy constructor derives a per-key variant from a loaded instance.
 */
package rs.zendenix.icmynet.flow.client.ui.dataloader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.commands.LoadDataCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadDataResponse;
import rs.zendenix.icmynet.flow.client.ui.common.SampleDataCategory;
import rs.zendenix.icmynet.flow.client.ui.event.DataLoadObserver;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.OrderingDir;
import rs.zendenix.icmynet.model.netflow.params.OrderingOp;
import rs.zendenix.icmynet.model.netflow.params.OrderingSel;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.SmartRequestFactory;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.commons.util.state.Timewindow;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.timeframe.TimeframeFactory;

public class SmartDataLoad {

    private Element element;
    private ChartType chartType;
    private Type type;
    private CommonDisplayItem identifier;
    private FieldSelectors selectors;
    private Date start;
    private Date end;
    /**
     * Default of 10 is only what is sent first; a successful load replaces it with the topN
     * returned in the response.
     */
    private int topN = 10;
    private OrderingOp orderingOp = OrderingOp.SUM;
    private OrderingDir orderingDir = OrderingDir.DESC;
    private OrderingSel orderingSel = OrderingSel.BOTH;
    private boolean checkForEvents = true;
    /**
     * Shared by reference with every instance built through the copy constructor, so observers
     * added to either one are notified by both.
     */
    private ArrayList<DataLoadObserver> observers;
    private List<XYDataset> datasets;
    private List<SummaryElement> summary;
    private SummaryElement leafTotal;
    private boolean isPlusPlus = false;
    private int mainSampleCount = 100;
    private int auxSampleCount = 50;
    private String relatedImage;
    /**
     * Single selected key; set by the copy constructor or setter, and cleared by isLoaded when the
     * identifier no longer matches.
     */
    private Comparable<?> key;
    private boolean othersWanted = true;

    /**
     * Only the observer list is created here; datasets, summary and leafTotal stay null until a
     * load succeeds.
     */
    public SmartDataLoad() {
        observers = new ArrayList<>();
    }

    /**
     * The source must already hold datasets, because iterating a null list throws
     * NullPointerException. Observers, selectors, summary and leafTotal are shared with the source
     * rather than copied. checkForEvents is not copied and keeps its default of true. Each dataset
     * is rebuilt through XYDataset(ds, key) so the copy carries the given key.
     */
    public SmartDataLoad(SmartDataLoad clone, Comparable<?> key) {
        this.element = clone.element;
        this.chartType = clone.chartType;

        this.type = clone.type;
        this.identifier = clone.identifier;
        this.selectors = clone.selectors;
        this.start = clone.start;
        this.end = clone.end;
        this.topN = clone.topN;
        this.orderingOp = clone.orderingOp;
        this.orderingDir = clone.orderingDir;
        this.orderingSel = clone.orderingSel;
        this.observers = clone.observers;
        this.summary = clone.summary;
        this.leafTotal = clone.leafTotal;
        this.isPlusPlus = clone.isPlusPlus;
        this.mainSampleCount = clone.mainSampleCount;
        this.auxSampleCount = clone.auxSampleCount;
        this.relatedImage = clone.relatedImage;
        this.key = key;
        this.othersWanted = clone.othersWanted;

        datasets = new ArrayList<>();
        for (XYDataset ds : clone.getDatasets()) {
            datasets.add(new XYDataset(ds, key));
        }
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Object getIdentifier() {
        return identifier;
    }

    public void setIdentifier(CommonDisplayItem identifier) {
        this.identifier = identifier;
    }

    public FieldSelectors getSelectors() {
        return selectors;
    }

    public void setSelectors(FieldSelectors selectors) {
        this.selectors = selectors;
    }

    /**
     * Returns null when no selectors were set, instead of creating them.
     */
    public Content getContent() {
        if (selectors != null) {
            return selectors.getContent();
        }
        return null;
    }

    /**
     * Creates the selectors on first use, so setting content alone is enough to pass the FIELD
     * SELECTORS check in checkParameters.
     */
    public void setContent(Content content) {
        if (selectors == null) {
            selectors = new FieldSelectors();
        }
        selectors.setContent(content);
    }

    public Timeframe getTimeframe() {
        return TimeframeFactory.from(start, end);
    }

    /**
     * Only the start and end dates are kept; getTimeframe rebuilds a Timeframe from them through
     * TimeframeFactory.
     */
    public void setTimeframe(Timeframe timeframe) {
        this.start = timeframe.getStart();
        this.end = timeframe.getEnd();
    }

    public int getTopN() {
        return topN;
    }

    public void setTopN(int topN) {
        this.topN = topN;
    }

    public OrderingOp getOrderingOp() {
        return orderingOp;
    }

    public void setOrderingOp(OrderingOp orderingOp) {
        this.orderingOp = orderingOp;
    }

    public OrderingDir getOrderingDir() {
        return orderingDir;
    }

    public void setOrderingDir(OrderingDir orderingDir) {
        this.orderingDir = orderingDir;
    }

    public OrderingSel getOrderingSel() {
        return orderingSel;
    }

    public void setOrderingSel(OrderingSel sel) {
        orderingSel = sel;
    }

    /**
     * These three tests and the three orderBy methods below only read or write orderingSel; load
     * copies the value into the selectors.
     */
    public boolean isOrderingByPrimary() {
        return orderingSel == OrderingSel.PRIMARY;
    }

    public boolean isOrderingBySecondary() {
        return orderingSel == OrderingSel.SECONDARY;
    }

    public boolean isOrderingByBoth() {
        return orderingSel == OrderingSel.BOTH;
    }

    public void orderByPrimary() {
        orderingSel = OrderingSel.PRIMARY;
    }

    public void orderBySecondary() {
        orderingSel = OrderingSel.SECONDARY;
    }

    public void orderByBoth() {
        orderingSel = OrderingSel.BOTH;
    }

    public boolean isCheckForEvents() {
        return checkForEvents;
    }

    public void setCheckForEvents(boolean checkForEvents) {
        this.checkForEvents = checkForEvents;
    }

    /**
     * Validation runs first, so a missing parameter throws before any selector is changed or any
     * request is sent.
     */
    public void load() {
        checkParameters();

        // Writes ordering into the selectors object itself, which may be shared with copies of
        // this instance. A field set to null leaves the selectors' existing value in place.
        if (orderingOp != null) {
            selectors.setOrderingOp(orderingOp);
        }
        if (orderingDir != null) {
            selectors.setOrderingDir(orderingDir);
        }
        if (orderingSel != null) {
            selectors.setOrderingSel(orderingSel);
        }

        SmartRequestFactory factory = SmartRequestFactory.newRequest();
        factory.setElement(element)
                .setTrafficType(type);
        // Only the first matching branch applies. An identifier that matches none leaves the
        // request with just the element and traffic type.
        if (identifier instanceof ExporterNode) {
            ExporterNode en = (ExporterNode) identifier;
            factory.setExporterAddresses(en.getAddresses())
                    .setExporterId(en.getId());
        } else if (identifier instanceof InterfaceNode) {
            InterfaceNode in = (InterfaceNode) identifier;
            // An interface is addressed through its owning exporter's addresses and id, plus its
            // SNMP index.
            factory.setExporterAddresses(in.getOwner().getAddresses())
                    .setExporterId(in.getOwner().getId())
                    .setInterfaceNumber(in.getSnmpIndex());
        } else if (identifier instanceof PatternNode) {
            factory.setPatternId(((PatternNode) identifier).getId())
                    .setAddressSpace(((PatternNode) identifier).getType() == ViewInfo.PATTERN_VIEW);
        } else if (identifier instanceof SubnetNode) {
            SubnetNode sn = (SubnetNode) identifier;
            factory.setPatternId(sn.getPatternId())
                    .setSubnetId(sn.getId())
                    .setSubnetFromSetView(sn.getType() == ViewInfo.SET_VIEW);
        } else if (identifier instanceof SubnetSetNode) {
            factory.setPatternId(((SubnetSetNode) identifier).getPatternId())
                    .setSetId(((SubnetSetNode) identifier).getId());
        } else if (identifier instanceof UserNameNode) {
            factory.setUserId(((UserNameNode) identifier).getUserId())
                    .setUsername(((UserNameNode) identifier).getUsername())
                    .setDomain(((UserNameNode) identifier).getDomain());
        } else if (identifier instanceof UserDomainNode) {
            // For a domain node the display text is used as the domain value.
            factory.setDomain(((UserDomainNode) identifier).getDisplayText());
        } else if (identifier instanceof TagNode) {
            Long exporterTagId = ((TagNode) identifier).getIdTag();
            factory.setExporterTag(exporterTagId);
        } else if (identifier instanceof UntaggedNode) {
            factory.setExportersWithoutTag(true);
        }

        // The stored start and end dates go in directly as the request's time bounds.
        SmartRequest request = factory.setFieldSelectors(selectors)
                .setTimeframeFrom(start)
                .setTimeframeTo(end)
                .setOthersWanted(othersWanted)
                .getRequest();

        // The sample counts and checkForEvents are passed alongside the request, not inside it.
        LoadDataCommand cmd = new LoadDataCommand(Framework.getSession("netflow"), request, mainSampleCount, auxSampleCount, checkForEvents);
        // The call returns at once; results arrive later in onResponse, so callers should read
        // them from an observer rather than right after load().
        Framework.execute(cmd, new ServiceResponse<LoadDataResponse>() {
            @Override
            public void onResponse(LoadDataResponse result) {
                datasets = result.getDatasets();
                summary = result.getSummary();
                leafTotal = result.getLeafTotal();
                isPlusPlus = result.isPlusPlus();
                // The server's topN overwrites the local value, so a repeated load sends whatever
                // the server last returned.
                topN = result.getTopN();
                relatedImage = result.getRelatedImage();
                // Observers are notified only after every result field has been replaced, so they
                // see a consistent state.
                refreshObservers();
            }

            @Override
            public void onFailure(Throwable caught) {
                // On failure, datasets and summary keep their values from any earlier load, and
                // each observer gets onLoadFailure.
                super.onFailure(caught);
                for (DataLoadObserver observer : observers) {
                    observer.onLoadFailure(SmartDataLoad.this);
                }
            }
        });
    }

    public List<XYDataset> getDatasets() {
        return datasets;
    }

    /**
     * Matches keys by reference (==) and returns the first hit. Returns null when nothing has
     * loaded yet or no dataset has that category.
     */
    public XYDataset getDataset(SampleDataCategory category) {
        if (datasets != null) {
            for (XYDataset dataset : datasets) {
                if (dataset.getKey() == category) {
                    return dataset;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    public List<SummaryElement> getSummary() {
        return summary;
    }

    public SummaryElement getLeafTotal() {
        return leafTotal;
    }

    public String getLeafTotalKey() {
        if (leafTotal != null) {
            return leafTotal.getKey();
        }
        return null;
    }

    /**
     * Duplicates are not checked; an observer added twice is notified twice.
     */
    public void addObserver(DataLoadObserver observer) {
        observers.add(observer);
    }

    /**
     * Checks run in a fixed order and only the first missing parameter is reported. For example,
     * with element set but type and identifier null, the message ends in "TRAFFIC TYPE".
     */
    private void checkParameters() throws IllegalArgumentException {
        String missingParam = null;
        if (element == null) {
            missingParam = "ELEMENT";
        } else if (type == null) {
            missingParam = "TRAFFIC TYPE";
        } else if (identifier == null) {
            missingParam = "IDENTIFYING OBJECT";
        } else if (selectors == null) {
            missingParam = "FIELD SELECTORS";
        } else if (start == null || end == null) {
            missingParam = "TIMEFRAME";
        }

        if (missingParam != null) {
            throw new IllegalArgumentException("Cannot load data. Missing parameter " + missingParam);
        }
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    public ChartType getChartType() {
        return chartType;
    }

    public int getMainSampleCount() {
        return mainSampleCount;
    }

    /**
     * Negative input is clamped to zero: -5 stores 0, while 200 stores 200.
     */
    public void setMainSampleCount(int sampleCount) {
        if (sampleCount > 0) {
            this.mainSampleCount = sampleCount;
        } else {
            this.mainSampleCount = 0;
        }
    }

    public int getAuxSampleCount() {
        return auxSampleCount;
    }

    /**
     * Same clamping as the main count: any value of zero or less stores 0.
     */
    public void setAuxSampleCount(int sampleCount) {
        if (sampleCount > 0) {
            this.auxSampleCount = sampleCount;
        } else {
            this.auxSampleCount = 0;
        }
    }

    /**
     * Determines if this object was loaded with the specified parameters
     */
    public boolean isLoaded(CommonDisplayItem userObject, Timeframe timeframe, Content content, Type type) {
        // userObject must not be null. A different identifier also clears the selected key, so
        // this check changes state as well as reporting it.
        if (!userObject.equals(identifier)) {
            key = null;
            return false;
        }
        // Nothing was loaded for this timeframe yet when either stored bound is missing, so the
        // answer is false.
        if (start != null && end != null) {
            // Custom windows must match the stored bounds to the millisecond.
            if (timeframe.getTimewindow() == Timewindow.CUSTOM) {
                if (timeframe.getStart().getTime() != start.getTime()
                        || timeframe.getEnd().getTime() != end.getTime()) {
                    return false;
                }
            } else {
                // non-custom windows may drift forward by up to five minutes
                if (timeframe.getStart().getTime() < start.getTime()
                        || timeframe.getStart().getTime() - start.getTime() > 300000L
                        || timeframe.getEnd().getTime() - end.getTime() > 300000L) {
                    return false;
                }
            }
        } else {
            return false;
        }

        // Type and content are compared by reference, not with equals.
        if (type != this.type) {
            return false;
        }
        // Without selectors there is no stored content to compare, so the load counts as not
        // matching.
        if (selectors == null) {
            return false;
        }
        if (content != selectors.getContent()) {
            return false;
        }
        return true;
    }

    public boolean isPlusPlus() {
        return isPlusPlus;
    }

    public String getRelatedImage() {
        return relatedImage;
    }

    public Comparable<?> getSingleSelectedKey() {
        return key;
    }

    public void setSingleSelectedKey(Comparable<?> key) {
        this.key = key;
    }

    public void setOthersWanted(boolean othersWanted) {
        this.othersWanted = othersWanted;
    }

    public boolean isOthersWanted() {
        return this.othersWanted;
    }

    /**
     * Each observer is called in its own try block. An exception is published as a MessageEvent
     * and that observer alone gets onLoadFailure, while the loop goes on to the rest. Being
     * public, it can also re-notify observers without a new load.
     */
    public void refreshObservers() {
        for (DataLoadObserver observer : observers) {
            try {
                observer.onDataLoad(this);
            } catch (Exception e) {
                Framework.fireEvent(new MessageEvent(e));
                observer.onLoadFailure(this);
            }
        }
    }
}
