/*
 * Builds landscape A4 PDF reports of flow traffic with DynamicReports. A constructor takes a
 * SmartRequest, or positional strings turned into one, and resolves the report title and display
 * item through the exporter cache or database lookups. createReport reads the logo and footer
 * settings. Without a ReportRequest it loads the traffic through a DataLoader and lays out the
 * header, one or two line charts or one or two pie charts, and a table. When setReportRequest was
 * called first, it instead stacks the browser's captured images, one per row.
 * createAndSaveReportWithSelenium keeps that output in memory for getReport.
 */
package rs.zendenix.icmynet.flow.server.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

import javax.persistence.EntityManager;

import net.sf.dynamicreports.report.builder.MarginBuilder;
import net.sf.dynamicreports.report.builder.chart.PieChartBuilder;
import net.sf.dynamicreports.report.builder.chart.XyLineChartBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.component.TextFieldBuilder;
import net.sf.dynamicreports.report.builder.component.VerticalListBuilder;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.constant.Position;
import net.sf.dynamicreports.report.constant.WhenNoDataType;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.exception.DRException;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.server.dataloader.ConversationDataLoader;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoader;
import rs.zendenix.icmynet.flow.server.dataloader.LegacyDataLoader;
import rs.zendenix.icmynet.flow.server.report.common.ChartDataProvider;
import rs.zendenix.icmynet.flow.server.report.common.ChartDataProvider.DataSelection;
import rs.zendenix.icmynet.flow.server.report.common.FlowChartCustomizer;
import rs.zendenix.icmynet.flow.server.report.common.FlowReportTemplates;
import rs.zendenix.icmynet.flow.server.report.common.PiechartCustomizer;
import rs.zendenix.icmynet.flow.server.report.common.TableDataProvider;
import rs.zendenix.icmynet.flow.server.report.selenium.ReportRequest;
import rs.zendenix.icmynet.flow.shared.ChartTitleBuilder;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.SystemUtils;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.manager.device.TagManagerImpl;
import rs.zendenix.icmynet.manager.netflow.PatternManager;
import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SubnetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManagerImpl;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.device.Tag;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.SmartRequestFactory;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.report.ReportBuilderTemplate;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;

public class ReportBuilder {

    private SmartRequest request;
    private int mainSampleCount;
    private int auxSampleCount;
    private ChartType chartType;
    private String requestName;
    private SortDirection direction;
    private Content cnt;

    private ChartRenderer renderer;
    /**
     * Display item that matches the title. getReportTitle sets it as a side effect, or the
     * constructor's fallback does, and the throughput chart title builder receives it; it stays
     * null when neither branch assigns it.
     */
    private CommonDisplayItem cdi;
    private Logger logger = Logger.getLogger(ReportBuilder.class);
    private String title;
    private String language = "en";
    /**
     * Passed unchanged to TableDataProvider; only the positional-string constructor replaces this
     * default.
     */
    private int selectedRowIndex = -1;
    private ReportRequest reportRequest;
    private Exception exception;
    /**
     * Stays null until createAndSaveReportWithSelenium has run.
     */
    private byte[] report;

    /**
     * Page margins in report units; both report layouts apply the same four values.
     */
    private static final int PDF_MARGIN_LEFT_RIGHT = 30;
    private static final int PDF_MARGIN_TOP_BOTTOM = 6;


    public ReportBuilder() {
    }

    /**
     * Builds the report from positional string parameters.
     * @param params
     */
    public ReportBuilder(String[] params) {
        // Index layout: 0-14 build the request, 15-20 are report options, 21 is withOthers, 22
        // the exporter tag, 23 the locale and 24 the selected table row. Every enum index goes through getInteger, so an unparsable index
        // yields null and unboxing it throws NullPointerException. Boolean.parseBoolean gives
        // false for anything but a case-insensitive "true".
        this(ReportBuilder.createSmartRequest(
                Element.values()[getInteger(params[0])],// element
                Type.values()[getInteger(params[1])],// type
                getIPAddress(params[2]),// ipAddress
                getLong(params[3]),// exporterId
                getInteger(params[4]),// snmpId
                getLong(params[5]),// patternId
                getLong(params[6]),// subnetId
                getLong(params[7]),// setId
                Boolean.valueOf(Boolean.parseBoolean(params[8])),// isAddressSpace
                Boolean.valueOf(Boolean.parseBoolean(params[9])),// isSubnetFromSetView
                getLong(params[10]),// endUserId
                getString(params[11]),//enduserDomain
                getLong(params[12]),// startTimestamp
                getLong(params[13]),// endTimestamp
                FieldSelectors.decodeFieldSelectors(params[14]),// selectors
                Boolean.parseBoolean(params[21]),  //withOthers
                params[22]),// exporterTag
                getInteger(params[15]),// mainSampleCnt
                getInteger(params[16]),// auxSamleCnt
                ChartRenderer.values()[getInteger(params[17])],
                ChartType.values()[getInteger(params[18])],
                TabInfo.values()[getInteger(params[19])].getName(),  //requestName
                SortDirection.values()[getInteger(params[20])] // sortDir
        );
        // Index 23 is stored as given, with no check against known languages.
        language = params[23];
        // Index 24 is unboxed into an int, so a missing or non-numeric value throws
        // NullPointerException here, as the enum indexes do above.
        selectedRowIndex = getInteger(params[24]);
    }

    /**
     * A report of a view rendered by the browser (see setReportRequest); the title, when given,
     * replaces the one made from the request.
     */
    public ReportBuilder(SmartRequest smartRequest, String tabName, String language, String title) {
        // Sample counts of zero and null renderer, chart type and sort direction are stored. These
        // values reach the data loader, chart and table providers only if createReport runs
        // without a report request.
        this(smartRequest, 0, 0, null, null, tabName, null);
        this.language = language;
        if (title != null) {
            this.title = title;
        }
    }

    public ReportBuilder(SmartRequest smartRequest, int mainSampleCnt, int auxSamleCnt, ChartRenderer renderer, ChartType chartType, String requestName,
                         SortDirection direction) {
        request = smartRequest;
        mainSampleCount = mainSampleCnt;
        auxSampleCount = auxSamleCnt;
        this.chartType = chartType;
        this.requestName = requestName;
        this.direction = direction;
        this.renderer = renderer;
        // Content of the field selectors, later handed to ChartTitleBuilder for throughput chart
        // titles.
        this.cnt = smartRequest.getFieldSelectors().getContent();
        // Besides returning the title, this call may assign cdi. It returns null when no single
        // exporter, interface, user, domain, pattern, tag or untagged filter applies, and also
        // when a tag id finds no tag or the tag lookup fails.
        title = getReportTitle(request.getDisplayAddress(), request.getInterfaceId(), request.getPatternId(), request.getSubnetId(), request.getSetId(),
                request.getUserId(), request.getDomain(), request.getExporterTagId(), request.isExportersWithoutTag());
        // A null title falls back to "All Exporters", then is renamed for pattern, exporter or
        // user elements, which also get a matching display item; other elements keep the default
        // text and leave cdi unchanged.
        if (title == null) {
            title = "All Exporters";
            if (request.getElement() == Element.PATTERN_SUBNET) {
                title = "All Patterns";
                cdi = new CommonDisplayTitle(title);
            } else if (request.getElement() == Element.EXPORTER) {
                title = "All Exporters";
                cdi = new CommonDisplayTitle(title);
            } else if (request.getElement() == Element.USER) {
                title = "All Users";
                cdi = new AllUsersNode(title);
            }
        }
        // A plain "s" is appended to the tab name, so a title "Core" with requestName "Host"
        // becomes "Core - Top Hosts".
        title = title + " - Top " + requestName + "s";
    }

    /**
     * Writes the finished PDF to os; DynamicReports errors are only logged, so os may receive
     * nothing.
     */
    public void createReport(OutputStream os) {

        String imageName = null;
        String reportFooterLink = null;
        String reportFooterText = null;

        // Conversation traffic uses ConversationDataLoader and every other type uses
        // LegacyDataLoader; both get the same sample counts and a false flag.
        DataLoader loader = request.getType() == Type.CONVERSATION ? new ConversationDataLoader(request, mainSampleCount, auxSampleCount, false)
                : new LegacyDataLoader(request, mainSampleCount, auxSampleCount, false);
        // The entity manager lives only for the property reads and the load. The finally block
        // closes it even when loading throws, and that exception still propagates; a failure while
        // closing is only logged.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        SystemPropertiesManagerImpl propertiesManager = new SystemPropertiesManagerImpl();
        propertiesManager.setEm(em);
        try {
            imageName = propertiesManager.getTextProperty("misc", "REPORT_LOGO");
            reportFooterLink = propertiesManager.getTextProperty("misc", "REPORT_FOOTER_LINK");
            reportFooterText = propertiesManager.getTextProperty("misc", "REPORT_FOOTER_TEXT");
            // The image-based report draws nothing from the database, so loading is skipped when a
            // report request is present.
            if (reportRequest == null) {
                loader.load(em);
            }
        } finally {
            try {
                if (em != null)
                    if (em.isOpen()) {
                        em.close();
                    }
            } catch (Exception e) {
                logger.error("", e);
            }
        }
        // This branch runs after the entity manager is closed and uses the logo and footer values
        // read above.
        if (reportRequest != null) {
            createReportWithSelenium(os, imageName, reportFooterLink, reportFooterText);
            return;
        }

        // Timeframe length in whole seconds, handed to the table provider; from and to one hour
        // apart give 3600.
        long interval = (request.getTimeframeTo().getTime() - request.getTimeframeFrom().getTime()) / 1000;

        TableDataProvider tdp = new TableDataProvider(loader.getResult(),
                request.getFieldSelectors(), direction, chartType,interval, requestName,title, request.getElement(), request.getType(), language,
                selectedRowIndex, false);

        // Shared x value column for both line charts, reading the "time" field of the chart data
        // source as a double.
        TextColumnBuilder<Double> timeCol = col.column("Time", "time", type.doubleType());


        // The charts are shorter when a second chart follows. PageType.A4 reports a height of 842,
        // so the factor 0.24 gives 202 and the factor 0.11 gives 92 after truncation.
        int chartHeight = (int) (PageType.A4.getHeight() * (loader.getResult().isPlusPlus() ? 0.11 : 0.24));
        ChartDataProvider chartProvider = new ChartDataProvider(renderer, request, loader.getResult(), null);

        // The logo is looked up by the configured file name inside the "import/flow" folder under
        // the application home.
        String pathToImage = SystemUtils.getFolderInNetVizuraHome("import","flow");
        pathToImage = pathToImage + File.separator + imageName;
        // The header component sits first in the title band; charts and a trailing gap are
        // appended to the same vertical list.
        VerticalListBuilder headerAndChart = cmp.verticalList(ReportBuilderTemplate.createHeaderComponent(title, request.getTimeframeFrom(), request.getTimeframeTo(), pathToImage));
        // Only THROUGHPUT draws line charts; any other chart type, null included, takes the pie
        // chart branch.
        if (chartType == ChartType.THROUGHPUT) {
            ChartTitleBuilder ctb = ChartTitleBuilder.create(request.getType(), request.getFieldSelectors(), cnt, cdi);


            // The title builder is a chain: title plus description forms the chart name, and
            // selectors plus units forms the text after it. The flag passed to selectors is true
            // here and false for the second chart.
            String chartName = ctb.title().description().get();
            String chartDesc = ctb.selectors(true).units().get();

            TextFieldBuilder<String> chartTitle = cmp.text(chartName + chartDesc).setStyle(FlowReportTemplates.chartTitleStyle);
            // An empty text box of fixed size acts as an indent before the chart title inside the
            // flow list.
            TextFieldBuilder<String> marginWannaBe = cmp.text("").setFixedDimension(31 + 11, 15);
            HorizontalListBuilder alignedChartTitle = cmp.horizontalFlowList(marginWannaBe,chartTitle);
            VerticalListBuilder chartAndTitle = cmp.verticalList(alignedChartTitle);

            XyLineChartBuilder chart = cht.xyLineChart()
                    .customizers(new FlowChartCustomizer(chartProvider))
                    .setXValue(timeCol)
                    .setHeight(chartHeight)
                    .series(chartProvider.createXYSeries())
                    .setDataSource(chartProvider.createChartDataSource());
            // create chartList that includes yAxisTitle
            TextFieldBuilder<String> yAxisTitle = cmp.text(chartProvider.getYAxisTitle())
                    .setStyle(FlowReportTemplates.yAxisStyle);
            // The narrow fixed-width y-axis title sits to the left of the chart in one horizontal
            // list.
            yAxisTitle.setFixedWidth(12);
            HorizontalListBuilder chartList = cmp.horizontalList(yAxisTitle,chart);
            chartAndTitle.add(chartList);
            headerAndChart.add(chartAndTitle);

            // A second chart is added only when the loaded result reports isPlusPlus. It plots the
            // NEGATIVE data selection with the same time column, height and customizer, and its
            // title name is wrapped in bold markup.
            if (loader.getResult().isPlusPlus()) {
                String chartNamePlusPlus = ctb.title().description().get();
                String chartDescPlusPlus = ctb.selectors(false).units().get();

                TextFieldBuilder<String> chartTitlePlusPlus = cmp.text("<b>" + chartNamePlusPlus  + "</b>" +  chartDescPlusPlus).setStyle(FlowReportTemplates.chartTitleStyle);
                HorizontalListBuilder alignedChartTitlePlusPlus = cmp.horizontalFlowList(marginWannaBe,chartTitlePlusPlus);
                VerticalListBuilder chartAndTitlePlusPlus = cmp.verticalList(alignedChartTitlePlusPlus);

                XyLineChartBuilder chartPlusPlus = cht.xyLineChart()
                        .customizers(new FlowChartCustomizer(chartProvider))
                        .setXValue(timeCol)
                        .setHeight(chartHeight)
                        .series(chartProvider.createXYSeries(DataSelection.NEGATIVE))
                        .setDataSource(chartProvider.createChartDataSource(DataSelection.NEGATIVE));

                // create chartList that includes yAxisTitle
                TextFieldBuilder<String> yAxisTitlePlusPlus = cmp.text(chartProvider.getYAxisTitle())
                        .setStyle(FlowReportTemplates.yAxisStyle);
                yAxisTitlePlusPlus.setFixedWidth(12);
                HorizontalListBuilder chartPlusPlusList = cmp.horizontalList(yAxisTitlePlusPlus,chartPlusPlus);

                chartAndTitlePlusPlus.add(chartPlusPlusList);
                // add plus plus chart to headerAndChart
                headerAndChart.add(cmp.verticalGap(5), chartAndTitlePlusPlus);

            }

        } else {
            // The left pie always shows the POSITIVE selection, with its title below the pie and
            // labels and legend hidden; slice colours come from the provider's map keyed by series
            // name.
            PieChartBuilder pieChartLeft = cht.pieChart()
                        .setShowLegend(false)
                        .setShowLabels(false)
                        .setTitle(chartProvider.getPieChartTitle(DataSelection.POSITIVE))
                        .setTitlePosition(Position.BOTTOM)
                        .setTitleColor(new Color(3355443))
                        .setTitleFont(stl.font("SansSerif", false, false, 9))
                        .setFixedHeight(160)
                        .customizers(new PiechartCustomizer())
                        .setKey(col.column("Key", "key", type.stringType()))
                        .seriesColorsByName(chartProvider.getSeriesColorsByKey())
                        .series(chartProvider.getPieChartSeries())
                        .setDataSource(chartProvider.createPieChartDataSource(DataSelection.POSITIVE));

            // A non-empty grouping adds a right pie for the NEGATIVE selection beside the left one
            // in a styled horizontal list. With no grouping, only the left pie is added.
            if (!request.getFieldSelectors().getGrouping().isEmpty()) {
                HorizontalListBuilder pieCharts = cmp.horizontalList(pieChartLeft);

                PieChartBuilder pieChartRight = cht.pieChart()
                        .setShowLegend(false)
                        .setShowLabels(false)
                        .setTitle(chartProvider.getPieChartTitle(DataSelection.NEGATIVE))
                        .setTitlePosition(Position.BOTTOM)
                        .setTitleColor(new Color(3355443))
                        .setTitleFont(stl.font("SansSerif", false, false, 9))
                        .setFixedHeight(160)
                        .customizers(new PiechartCustomizer())
                        .setKey(col.column("Key", "key", type.stringType()))
                        .seriesColorsByName(chartProvider.getSeriesColorsByKey())
                        .series(chartProvider.getPieChartSeries())
                        .setDataSource(chartProvider.createPieChartDataSource(DataSelection.NEGATIVE));

                pieCharts.setStyle(FlowReportTemplates.pieStyle);
                pieCharts.add(pieChartRight);

                headerAndChart.add(pieCharts);
            } else {
                headerAndChart.add(pieChartLeft);

            }
        }
        // Fixed gap between the chart block and the table that follows in the column area.
        headerAndChart.add(cmp.verticalGap(12));

        MarginBuilder mgbldr = margin();
        mgbldr.setBottom(PDF_MARGIN_TOP_BOTTOM)
                .setLeft(PDF_MARGIN_LEFT_RIGHT)
                .setTop(PDF_MARGIN_TOP_BOTTOM)
                .setRight(PDF_MARGIN_LEFT_RIGHT);

        try {
            // The table's groups, fields and columns all come from the same TableDataProvider.
            // With no rows, ALL_SECTIONS_NO_DETAIL still prints the header, charts and footer. The
            // data source argument tells the provider whether to include the "others" row.
            report()
                    .setPageFormat(PageType.A4, PageOrientation.LANDSCAPE)
                    .setWhenNoDataType(WhenNoDataType.ALL_SECTIONS_NO_DETAIL)
                    .setTemplate(FlowReportTemplates.reportTemplate)
                    .columnGrid(tdp.getGroups()).fields(tdp.getFields())
                    .columns(tdp.getColumns())
                    .title(headerAndChart)
                    .pageFooter(ReportBuilderTemplate.createFooterComponent(reportFooterLink, reportFooterText))
                    .setDataSource(tdp.getTableDataSource(request.isOthersWanted()))
                    .setPageMargin(mgbldr)
                    .toPdf(os);
        } catch (DRException e) {
            logger.error(e);
        }
    }

    /**
     * The report of the browser's screenshots of the view: the chart, then the table (its header
     * and parts) or the overview's panels, one image a row.
     */
    private void createReportWithSelenium(OutputStream os, String imageName, String reportFooterLink, String reportFooterText) {
        DRDataSource images = new DRDataSource("image");
        images.add(reportRequest.getGraphImagePath());
        if (reportRequest.isOverview()) {
            if (reportRequest.hasAlarms()) {
                images.add(reportRequest.getAlarmsContainerImagePath());
            }
            if (reportRequest.hasTags()) {
                images.add(reportRequest.getTagsContainerImagePath());
            }
            images.add(reportRequest.getOverviewTableImagePath());
            images.add(reportRequest.getOverviewDoughnutsImagePath());
        } else {
            images.add(reportRequest.getTableHeaderImagePath());
            for (String part : reportRequest.getTableImagesPath()) {
                images.add(part);
            }
        }
        String pathToImage = SystemUtils.getFolderInNetVizuraHome("import", "flow") + File.separator + imageName;
        try {
            report()
                    .setPageFormat(PageType.A4, PageOrientation.LANDSCAPE)
                    .title(ReportBuilderTemplate.createHeaderComponent(title, request.getTimeframeFrom(), request.getTimeframeTo(), pathToImage))
                    .fields(field("image", String.class))
                    .detail(cmp.image(exp.jasperSyntax("$F{image}", String.class)).setImageScale(ImageScale.REAL_SIZE))
                    .pageFooter(ReportBuilderTemplate.createFooterComponent(reportFooterLink, reportFooterText))
                    .setDataSource(images)
                    .setPageMargin(margin().setBottom(PDF_MARGIN_TOP_BOTTOM).setLeft(PDF_MARGIN_LEFT_RIGHT).setTop(PDF_MARGIN_TOP_BOTTOM)
                            .setRight(PDF_MARGIN_LEFT_RIGHT))
                    .toPdf(os);
        } catch (DRException e) {
            logger.error(e);
        }
    }

    /**
     * Keeps the PDF of the browser-rendered view (see getReport).
     */
    public void createAndSaveReportWithSelenium() {
        // Buffers the output in memory. When no report request is set, createReport takes the
        // chart-based path, so this stores that PDF instead.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        createReport(pdf);
        report = pdf.toByteArray();
    }

    /**
     * Must be called before createReport or createAndSaveReportWithSelenium to get the image-based
     * output and to skip the data load.
     */
    public void setReportRequest(ReportRequest reportRequest) {
        this.reportRequest = reportRequest;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public byte[] getReport() {
        return report;
    }

    /**
     * Helper method that is used in order to create and return new SmartRequest object
     */
    public static SmartRequest createSmartRequest(
            Element element,
            Type type,
            IPAddress address,
            Long exporterId,
            Integer snmpIndex, // null if not defined
            Long patternId,
            Long subnetId,
            Long setId,
            Boolean isAddressSpace,
            Boolean isSubnetFromSetView,
            Long endUserId,
            String endUserDomain,
            Long startTimestamp,
            Long endTimestamp,
            FieldSelectors selectors,
            boolean withOthers,
            String exporterTag) {

        // Only the first matching branch below sets the target. An address wins over every id, and
        // an SNMP index only narrows an address to one interface. With a pattern, subnet and set
        // id all given, no pattern branch matches, so the end user or domain checks decide.
        SmartRequestFactory factory = SmartRequestFactory.newRequest();

        factory.setElement(element).setTrafficType(type);

        // Both address branches also set every exporter address that the cache knows for the
        // device owning this address.
        if (address != null && snmpIndex == null) { // exporter
            factory.setExporterId(exporterId);
            factory.setDisplayAddress(address);
            factory.setExporterAddresses(ExporterInterfaceCache.get().getAllExporterAddressesForDeviceWithAddress(address));
        } else if (address != null && snmpIndex != null) { // exporter interface
            factory.setExporterId(exporterId);
            factory.setDisplayAddress(address);
            factory.setExporterAddresses(ExporterInterfaceCache.get().getAllExporterAddressesForDeviceWithAddress(address)).setInterfaceNumber(snmpIndex);
        } else if (patternId != null && subnetId == null && setId == null) { // address
            // space
            factory.setPatternId(patternId).setAddressSpace(isAddressSpace);
        } else if (patternId != null && subnetId != null && setId == null) { // subnet
            factory.setPatternId(patternId).setSubnetId(subnetId).setSubnetFromSetView(isSubnetFromSetView);
        } else if (patternId != null && subnetId == null && setId != null) { // setId
            factory.setPatternId(patternId).setSetId(setId);
        } else if (endUserId != null) { // end user
            factory.setUserId(endUserId);
        } else if (endUserDomain != null) { // domain
            factory.setDomain(endUserDomain);
        }

        // "Untagged" selects exporters without a tag, and a digits-only value is parsed as a tag
        // id. Anything else, such as "abc" or "-3", sets no tag filter; a digit string too long
        // for a long makes Long.valueOf throw NumberFormatException.
        if (exporterTag != null && !exporterTag.isEmpty()) {
            if ("Untagged".equals(exporterTag)) {
                factory.setExportersWithoutTag(true);
            } else if (exporterTag.matches("\\d+")) {
                factory.setExporterTag(Long.valueOf(exporterTag));
            }
        }

        // The timestamps are unboxed into Date, so a null start or end throws
        // NullPointerException.
        SmartRequest smartRequest = factory.setFieldSelectors(selectors)
                .setTimeframeFrom(new Date(startTimestamp))
                .setTimeframeTo(new Date(endTimestamp))
                .setOthersWanted(withOthers)
                .getRequest();

        return smartRequest;
    }
    ////////////////// private //////////////////////////

    private static Long getLong(String param) {
        // Any parse failure, null input included, becomes null; "42" yields 42 and "x" yields
        // null.
        try {
            return Long.parseLong(param);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Same rule as getLong, so callers that unbox the result into an int throw on bad input.
     */
    private static Integer getInteger(String param) {
        try {
            return Integer.parseInt(param);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Any exception from the factory, malformed text included, is turned into null, which
     * createSmartRequest reads as "no address".
     */
    private static IPAddress getIPAddress(String param) {
        try {
            return IPAddressFactory.createAddress(param);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Treats null and empty input alike, so an empty domain parameter sets no domain filter.
     */
    private static String getString(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        return string;

    }

    /**
     * Checks the filters in the same order as createSmartRequest and stores the matching display
     * item in cdi. Exporter and interface names come from ExporterInterfaceCache, and users, tags,
     * patterns, subnets and sets each come from a database lookup with its own entity manager.
     */
    private String getReportTitle(IPAddress address, Integer snmpIndex, Long patternId, Long subnetId, Long setId, Long endUserId, String endUserDomain, Long exporterTagId, boolean untagged) {
        String title = null;

        // The device name alone titles an exporter report; the cast assumes the cache returns a
        // Device.
        if (address != null && snmpIndex == null) {
            cdi = ExporterInterfaceCache.get().getDevice(address);
            return ((Device) cdi).getName();
        } else if (address != null && snmpIndex != null) {
            Device d = ExporterInterfaceCache.get().getDevice(address);
            cdi = ExporterInterfaceCache.get().getInterface(address, snmpIndex);
            // Interface titles read "device name: interface name", for example "Core: eth0".
            return d.getName() + ": " + ((Subdevice) cdi).getName();
        } else if (endUserId != null) {
            EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
            try {
                UserMappingManager userMappingManager = new UserMappingManager();
                userMappingManager.setEm(em);
                cdi = userMappingManager.findUserById(endUserId);
                EndUser endUser = (EndUser) cdi;
                // User titles read "domain: username"; the finally block closes the entity manager
                // after the return value is built.
                return endUser.getDomain() + ": " + endUser.getUsername();
            } finally {
                if (em.isOpen()) em.close();
            }
        } else if (endUserDomain != null) {
            cdi = new UserDomainNode(endUserDomain);
            return endUserDomain;
        } else if (patternId == null && subnetId == null && setId == null) { // exporter
            if (exporterTagId != null) {
                EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

                TagManagerImpl tagManager = new TagManagerImpl();
                tagManager.setEm(em);

                try {
                    Optional<Tag> tagOptional = tagManager.findTagById(exporterTagId);
                    // A missing tag returns null with cdi unchanged; an exception is logged and
                    // also leads to the final null return.
                    if (!tagOptional.isPresent()) {
                        return title;
                    }

                    Tag tag = tagOptional.get();
                    cdi = new TagNode(tag.getId(), tag.getName());
                    return cdi.getDisplayText();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                } finally {
                    if (em.isOpen()) em.close();
                }
            } else if (untagged) {
                cdi = new UntaggedNode();
                return "Untagged";
            }

            // address space
        } else {
            EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
            PatternManager pm = new PatternManagerImpl();
            pm.setEm(em);
            Pattern pat = pm.findPattern(patternId);
            title = pat.getPatternName();
            em.close();

            // The display item becomes the subnet or the set. When both ids or neither are given,
            // the pattern itself is the display item and the title is just the pattern name.
            if (subnetId != null && setId == null) { // subnet
                em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
                SubnetManager sm = new SubnetManagerImpl();
                sm.setEm(em);
                cdi = sm.findSubnet(subnetId);
                title += ": " + ((Subnet) cdi).getSubnetName();
                em.close();
            } else if (subnetId == null && setId != null) { // setId
                em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
                SubnetSetManager sm = new SubnetSetManagerImpl();
                sm.setEm(em);
                cdi = sm.findSubnetSet(setId);
                title += ": " + ((SubnetSet) cdi).getSetName();
                em.close();
            } else
                cdi = pat;
        }

        return title;
    }

    /**
     * The setters replace single fields only; the title, content and display item worked out in
     * the constructor are not recomputed.
     */
    public void setRequest(SmartRequest request) {
        this.request = request;
    }

    public void setMainSampleCount(int mainSampleCount) {
        this.mainSampleCount = mainSampleCount;
    }

    public void setAuxSampleCount(int auxSampleCount) {
        this.auxSampleCount = auxSampleCount;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        // Appends the timeframe in day, short month name, year and 24-hour time, formatted in the
        // JVM's default locale, giving "title (start - end)".
        String start = new SimpleDateFormat("dd. MMM yyyy, HH:mm").format(request.getTimeframeFrom());
        String end = new SimpleDateFormat("dd. MMM yyyy, HH:mm").format(request.getTimeframeTo());
        return title + " (" + start + " - " + end + ")";
    }


}
