/*
 * Turns a loaded traffic summary into a DynamicReports table: the columns to show, their header
 * groups, the typed fields and one data row per summary element. The constructor does all the
 * layout work. It copies the summary rows, sizes the columns, builds all ten candidate columns,
 * keeps those that fit the chart type and the number of header rows, and marks the ordering
 * column. Callers then read getColumns, getGroups, getFields and getTableDataSource, which all
 * share the dataSourceNames order. The inner expression classes read those same field names from
 * each row while the report is filled.
 */
package rs.zendenix.icmynet.flow.server.report.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.base.style.DRFont;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.FieldBuilder;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.ImageBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnGridComponentBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnTitleGroupBuilder;
import net.sf.dynamicreports.report.builder.style.ConditionalStyleBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.Styles;
import net.sf.dynamicreports.report.constant.TextAdjust;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.jasperreports.engine.JRDataSource;

import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement.CompareType;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderResult;
import rs.zendenix.icmynet.flow.server.report.locale.ReportStringPresenter;
import rs.zendenix.icmynet.flow.shared.HeaderTextHelper;
import rs.zendenix.icmynet.model.common.Pair;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.OrderingOp;
import rs.zendenix.icmynet.model.netflow.params.OrderingSel;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;

public class TableDataProvider
{

    /**
     * Magnitude prefixes that convert steps through, one per division by the base; the last entry
     * caps the scaling, so larger values stay in the highest prefix.
     */
    private static final String[] units = new String[] { " ", " k", " M", " G", " T" };

    /**
     * Only the columns picked in the constructor, in display order; getColumns copies this list
     * into an array.
     */
    private ArrayList<ColumnBuilder<?, ?>> visibleColumns;
    /**
     * Field names in data source order. getFields derives each field's type from its name, and
     * getTableDataSource fills each row from this same list, so the two always agree.
     */
    private ArrayList<String> dataSourceNames;
    private ArrayList<ColumnTitleGroupBuilder> titleGroups;

    /**
     * Computed by caclucateColumnsSize before any component is built, because the image and text
     * builders read cellHeight and the width fields as they are created.
     */
    private int cellHeight;
    /**
     * Also read at render time by PercentageBar to scale bar lengths, so it must hold the final
     * widened value.
     */
    private int avgColumnWidth;
    private int maxColumnWidth;

    private long interval;
    private Content cnt;
    private SortDirection direction;
    /**
     * Built at the end of the constructor from the ordering selectors, for example
     * "secondary_sum"; sortSummary maps it to a compare type.
     */
    private String orderColumnName;
    private ChartType chartType;
    private String requestName;
    private int selectedRowIndex;
    private Element element;
    private Type trafficType;
    private ReportStringPresenter presenter;


    /**
     * Rows of the table; the constructor may drop the Total and Others rows, and sortSummary
     * reorders the list in place.
     */
    List<SummaryElement> summary = new ArrayList<SummaryElement>();

    public TableDataProvider(DataLoaderResult result, FieldSelectors selectors,
            SortDirection direction, ChartType chartType, long interval, String requestName,
            String headerTitle, Element element, Type trafficType, String language, int selectedRowIndex,
            boolean isOverview)
    {
        visibleColumns = new ArrayList<ColumnBuilder<?, ?>>(); // columns that will be visible in table report  	
        dataSourceNames = new ArrayList<String>(); // names of data source fields for data source
        titleGroups = new ArrayList<ColumnTitleGroupBuilder>(); //names of title groups displayed in table header
        cnt = selectors.getContent();
        this.interval = interval;
        this.requestName = requestName;
        this.direction = direction;
        this.chartType = chartType;
        this.element = element;
        this.trafficType = trafficType;
        this.selectedRowIndex = selectedRowIndex;
        presenter = new ReportStringPresenter(language);

        List<String[]> headers = selectors.getDescriptive();

        summary.addAll(result.getSummary());
        // With no per-item summary, the leaf total becomes the single row, so the table is not
        // empty when a total exists.
        if(summary.isEmpty() && result.getLeafTotal() != null)
        {
            summary.add(result.getLeafTotal());
        }

        // if Overview, remove from viewed summary two elements that shouldn't be visible
        if(isOverview)
        {
            // Only the last element with each of these exact names is removed; see removeElement.
            removeElement(summary, "Total");
            removeElement(summary, "Others");
        }
        // Must run before the builders below, which read cellHeight, avgColumnWidth and
        // maxColumnWidth.
        caclucateColumnsSize(headers, summary, headerTitle);

        String infoColumnName= presenter.getLocalizedPluralColumnName(requestName);

        // No color is given, so ImageExpression takes each row's color from the "color" field and
        // draws a 15 by 15 icon.
        ImageBuilder colorIcon = DynamicReports.cmp.image(new ImageExpression(15, 15)).setFixedDimension(15, cellHeight).setStyle(FlowReportTemplates.infoColumnIconStyle);
        // The bar image is 4 pixels shorter than the cell, and its width per row comes from
        // PercentageBar comparing the "primary" value with "total_sum_primary".
        ImageBuilder primaryBar = DynamicReports.cmp.image(new ImageExpression(new PercentageBar("primary"), cellHeight - 4, "8EB9E6")).setFixedHeight(cellHeight - 4).setStyle(FlowReportTemplates.percentBarStyle);
        ImageBuilder secondaryBar = DynamicReports.cmp.image(new ImageExpression(new PercentageBar("secondary"), cellHeight - 4, "8EB9E6")).setFixedHeight(cellHeight - 4).setStyle(FlowReportTemplates.percentBarStyle);
        ImageBuilder bothBar = DynamicReports.cmp.image(new ImageExpression(new PercentageBar("both"), cellHeight - 4, "8EB9E6")).setFixedHeight(cellHeight - 4).setStyle(FlowReportTemplates.percentBarStyle);

        ComponentBuilder<?, ?> infoComponent = DynamicReports.cmp.horizontalList(colorIcon,
                DynamicReports.cmp.text(new CellText("info")).setTextAdjust(TextAdjust.CUT_TEXT).setStyle(FlowReportTemplates.infoColumnTextStyle).setFixedHeight(cellHeight)
                );

        // The bar is set as a background component, so the value text is drawn over it in the same
        // cell.
        ComponentBuilder<?, ?> primaryAvgColumn = DynamicReports.cmp.horizontalList(DynamicReports.cmp.text(new CellText("primary_avg")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight))
                            .setBackgroundComponent(primaryBar);
        ComponentBuilder<?, ?> primarySumColumn = DynamicReports.cmp.centerHorizontal(DynamicReports.cmp.text(new CellText("primary_sum")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight))
                .setBackgroundComponent(primaryBar);

        ComponentBuilder<?, ?> secondaryAvgColumn = DynamicReports.cmp.centerHorizontal(DynamicReports.cmp.text(new CellText("secondary_avg")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight))
            .setBackgroundComponent(secondaryBar);
        ComponentBuilder<?, ?> secondarySumColumn = DynamicReports.cmp.centerHorizontal(DynamicReports.cmp.text(new CellText("secondary_sum")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight))
            .setBackgroundComponent(secondaryBar);

        ComponentBuilder<?, ?> bothAvgColumn = DynamicReports.cmp.centerHorizontal(DynamicReports.cmp.text(new CellText("both_avg")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight))
                .setBackgroundComponent(bothBar);
        ComponentBuilder<?, ?> bothSumColumn = DynamicReports.cmp.centerHorizontal(DynamicReports.cmp.text(new CellText("both_sum")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight))
                .setBackgroundComponent(bothBar);


        // Index layout is fixed: 0 info, 1 to 3 primary avg/max/sum, 4 to 6 secondary, 7 to 9
        // both. getOrderIndex and the selection below depend on it.
        ArrayList<ColumnBuilder<?, ?>> allColumns = new ArrayList<ColumnBuilder<?, ?>>();
        allColumns.add(DynamicReports.col.componentColumn(infoColumnName, infoComponent));

        allColumns.add(DynamicReports.col.componentColumn(presenter.getLocalizedColumnHeader("Avg"), primaryAvgColumn).setFixedWidth(avgColumnWidth));
        allColumns.add(DynamicReports.col.column(presenter.getLocalizedColumnHeader("Max"), "primary_max", DynamicReports.type.stringType()).setFixedWidth(maxColumnWidth));
        allColumns.add(DynamicReports.col.componentColumn(presenter.getLocalizedColumnHeader("Sum"), primarySumColumn).setFixedWidth(avgColumnWidth));

        allColumns.add(DynamicReports.col.componentColumn(presenter.getLocalizedColumnHeader("Avg"), secondaryAvgColumn).setFixedWidth(avgColumnWidth));
        allColumns.add(DynamicReports.col.column(presenter.getLocalizedColumnHeader("Max"), "secondary_max", DynamicReports.type.stringType()).setFixedWidth(maxColumnWidth));
        allColumns.add(DynamicReports.col.componentColumn(presenter.getLocalizedColumnHeader("Sum"), secondarySumColumn).setFixedWidth(avgColumnWidth));
        
        allColumns.add(DynamicReports.col.componentColumn(presenter.getLocalizedColumnHeader("Avg"), bothAvgColumn).setFixedWidth(avgColumnWidth));
        allColumns.add(DynamicReports.col.column(presenter.getLocalizedColumnHeader("Max"), "both_max", DynamicReports.type.stringType()).setFixedWidth(maxColumnWidth));
        allColumns.add(DynamicReports.col.componentColumn(presenter.getLocalizedColumnHeader("Sum"), bothSumColumn).setFixedWidth(avgColumnWidth));


        visibleColumns.clear(); // columns that will be visible in table report  
        titleGroups.clear(); //names of title groups displayed in table header
        dataSourceNames.clear();

        // The info column is always shown, even when headers is empty and no value column follows.
        visibleColumns.add(allColumns.get(0));
        dataSourceNames.add("info");  //this is field value for info column
        titleGroups.add(DynamicReports.grid.titleGroup("", (ColumnGridComponentBuilder) allColumns.get(0)));

        if (!headers.isEmpty())
        {
            // Throughput tables show average and maximum per direction; every other chart type
            // shows only the sum.
            if (chartType == ChartType.THROUGHPUT)
            {
                visibleColumns.add(allColumns.get(1));
                // The raw "primary" and "total_sum_primary" Long fields are not shown as columns;
                // they feed the PercentageBar behind the average text.
                dataSourceNames.add("primary_avg");
                dataSourceNames.add("primary");
                dataSourceNames.add("total_sum_primary");

                visibleColumns.add(allColumns.get(2));
                dataSourceNames.add("primary_max");

                titleGroups.add(DynamicReports.grid.titleGroup(getHeaderText(selectors, true, false),
                        (ColumnGridComponentBuilder) allColumns.get(1),
                        (ColumnGridComponentBuilder) allColumns.get(2)));

                // A second header row adds both the secondary direction and the combined "both"
                // columns; with one header only the primary group exists.
                if (headers.size() == 2)
                {
                    visibleColumns.add(allColumns.get(4));
                    dataSourceNames.add("secondary_avg");
                    dataSourceNames.add("secondary");
                    dataSourceNames.add("total_sum_secondary");

                    visibleColumns.add(allColumns.get(5));
                    dataSourceNames.add("secondary_max");

                    visibleColumns.add(allColumns.get(7));
                    dataSourceNames.add("both_avg");
                    dataSourceNames.add("both");
                    dataSourceNames.add("total_sum_both");

                    visibleColumns.add(allColumns.get(8));
                    dataSourceNames.add("both_max");

                    titleGroups.add(DynamicReports.grid.titleGroup(getHeaderText(selectors, false, false),
                                                                   (ColumnGridComponentBuilder) allColumns.get(4),
                                                                   (ColumnGridComponentBuilder) allColumns.get(5)));


                    titleGroups.add(DynamicReports.grid.titleGroup(getHeaderText(selectors, false, true),
                            (ColumnGridComponentBuilder) allColumns.get(7),
                            (ColumnGridComponentBuilder) allColumns.get(8)));
                }
            }
            else
            {
                // Non-throughput layout: one sum column per group, with the same raw value and
                // total fields for its bar.
                visibleColumns.add(allColumns.get(3));
                dataSourceNames.add("primary_sum");
                dataSourceNames.add("primary");
                dataSourceNames.add("total_sum_primary");
                titleGroups.add(DynamicReports.grid.titleGroup(getHeaderText(selectors, true, false), (ColumnGridComponentBuilder) allColumns.get(3)));

                if (headers.size() == 2)
                {
                    visibleColumns.add(allColumns.get(6));
                    dataSourceNames.add("secondary_sum");
                    dataSourceNames.add("secondary");
                    dataSourceNames.add("total_sum_secondary");

                    visibleColumns.add(allColumns.get(9));
                    dataSourceNames.add("both_sum");
                    dataSourceNames.add("both");
                    dataSourceNames.add("total_sum_both");


                    titleGroups.add(DynamicReports.grid.titleGroup(getHeaderText(selectors, false, false),
                                                                   (ColumnGridComponentBuilder) allColumns.get(6)));
                    titleGroups.add(DynamicReports.grid.titleGroup(getHeaderText(selectors, false, true),
                            (ColumnGridComponentBuilder) allColumns.get(9)));
                }
            }
        }

        // Appended last for every layout, because the color icon in the always-present info column
        // reads it on every row.
        dataSourceNames.add("color");  // this name corresponds to Pair<String, Boolean> 

        //Setting style for column on which ordering is perfomed
        orderColumnName = ""; //primary_avg, secondary_sum ...
        // For example, ordering SECONDARY by a non-MAX operation on a volume chart gives
        // "secondary_" then "sum", so "secondary_sum".
        if(selectors.getOrderingSel() == OrderingSel.PRIMARY)
            orderColumnName += "primary_";
        else if(selectors.getOrderingSel() == OrderingSel.SECONDARY)
            orderColumnName += "secondary_";
        else
            orderColumnName += "both_";

        if(selectors.getOrderingOp() == OrderingOp.MAX)
            orderColumnName += "max";
        else
            if(chartType == ChartType.THROUGHPUT)
                orderColumnName += "avg";
            else
                orderColumnName += "sum";

        // The style is set on the entry in allColumns, so it only shows up in the report when that
        // column is also among the visible ones.
        int orderIndex = getOrderIndex(orderColumnName);
        if(orderIndex >= 0)
            allColumns.get(orderIndex).setStyle(getOrderColumnStyle());
    }

    /**
     * User tables pick a view for the header text: the all-users overview for TOTAL traffic and
     * the user mapping view for any other type. Every other element uses the selector-only
     * overload.
     */
    private String getHeaderText(FieldSelectors selectors, boolean isPrimary, boolean isTotal) {
        if(element.equals(Element.USER)) {
            ViewInfo viewInfo;
            if(trafficType.equals(Type.TOTAL))
                viewInfo = ViewInfo.ALL_USERS_OVERVIEW;
            else
                viewInfo = ViewInfo.USER_MAPPING_VIEW;
            return presenter.getLocalizedHeader(HeaderTextHelper.getHeaderText(selectors, viewInfo, isPrimary, isTotal));
        }
        return presenter.getLocalizedHeader(HeaderTextHelper.getHeaderText(selectors, isPrimary, isTotal));
    }

    public ColumnTitleGroupBuilder[] getGroups()
    {
        // A new array is built on each call, so callers can't change titleGroups through it.
        ColumnTitleGroupBuilder[] grupe = new ColumnTitleGroupBuilder[titleGroups.size()];
        titleGroups.toArray(grupe);
        return grupe;
    }

    public ColumnBuilder<?, ?>[] getColumns()
    {
        ColumnBuilder<?, ?>[] kolone = new ColumnBuilder<?, ?>[visibleColumns.size()];
        visibleColumns.toArray(kolone);
        return kolone;
    }

    public FieldBuilder<?>[] getFields()
    {
        FieldBuilder<?>[] fields = new FieldBuilder<?>[dataSourceNames.size()];
        for(int i = 0; i < dataSourceNames.size(); i++)
        {
            String dsn = dataSourceNames.get(i);
            // Names ending in primary, secondary or both are the raw Long values and totals, such
            // as "total_sum_both", that PercentageBar reads. Formatted names like "primary_avg"
            // end otherwise and are declared as String.
            if(dsn.endsWith("primary")  || dsn.endsWith("secondary") || dsn.endsWith("both"))
                fields[i] = DynamicReports.field(dsn, Long.class);
            else
                fields[i] = DynamicReports.field(dsn, String.class);
        }
        return fields;
    }


    /**
     * withOthers only affects the color pair: when it is false, the Others row is flagged so its
     * icon is drawn as an outline. An ASCENDING direction sorts the shared summary list in place
     * before the rows are read, so later calls also see that order.
     */
    public JRDataSource getTableDataSource(boolean withOthers)
    {
        String[] dataSourceNames = new String[this.dataSourceNames.size()];
        this.dataSourceNames.toArray(dataSourceNames);

        DRDataSource dataSource = new DRDataSource(dataSourceNames);
 
        if(direction == SortDirection.ASCENDING)
        {
            sortSummary(summary);
        }

        Object[] values = new Object[dataSourceNames.length];
        for(SummaryElement se : summary)
        {
            // Each value is looked up by field name, so the row matches the field order that
            // getFields reports.
            for(int j = 0; j < dataSourceNames.length; j++)
                values[j] = getValue(se, dataSourceNames[j], withOthers);

            dataSource.add(values);
        }
        return dataSource;
    }


    /**
     * Maps a field name to its allColumns index; a name that is not a column gives -1, and the
     * constructor then skips styling.
     */
    private int getOrderIndex(String orderColumnName)
    {
        if(orderColumnName.equals(requestName))
            return 0;

        if(orderColumnName.equals("primary_avg"))
            return 1;

        if(orderColumnName.equals("primary_max"))
            return 2;

        if(orderColumnName.equals("primary_sum"))
            return 3;

        if(orderColumnName.equals("secondary_avg"))
            return 4;

        if(orderColumnName.equals("secondary_max"))
            return 5;

        if(orderColumnName.equals("secondary_sum"))
            return 6;

        if(orderColumnName.equals("both_avg"))
            return 7;

        if(orderColumnName.equals("both_max"))
            return 8;

        if(orderColumnName.equals("both_sum"))
            return 9;
        return -1;
    }

    /**
     * Fits the value columns into a 575-pixel row and gives the rest to the info column. Worked
     * case: non-throughput, two headers, null headerTitle, widest name 200. Four columns, pomInt
     * 150, info width 425. 425 is not below 221, so spare = 575-200-150-21 = 204. The divisor is
     * 3*4/2 = 6, so both widths grow by 34, to 84.
     */
    private void caclucateColumnsSize(List<String[]> headers, List<SummaryElement> list, String headerTitle)
    {
        int infoColumnWidth;
        int visibleColumnsNumber = 1;
        // The count is 1 with no headers, 2 or 4 for sum layouts, and 3 or 7 for throughput
        // layouts; the switch below covers the nonzero value-width cases.
        if (!headers.isEmpty())
        {
            if (chartType == ChartType.THROUGHPUT)
            {
                visibleColumnsNumber += 2;
                if (headers.size() == 2)
                    visibleColumnsNumber += 4;
            }
            else
            {
                visibleColumnsNumber += 1;
                if (headers.size() == 2)
                    visibleColumnsNumber += 2;
            }
        }

        DRFont df = FlowReportTemplates.columnStyle.getStyle().getFont();

        FontRenderContext context = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontRenderContext();
        Font fnt = new Font(df.getFontName(), Font.PLAIN, df.getFontSize());

        //initialize with max size for info column
        int maxInfoColumnWidth = 0;
        //find max size for info column
        for (SummaryElement se : list)
        {
            // Names are measured with the column style's font in a scratch render context, so the
            // width matches the text as drawn.
            int textWidth = (int) fnt.getStringBounds(se.getName(), context).getWidth();
            if(textWidth > maxInfoColumnWidth)
                maxInfoColumnWidth = textWidth;
        }
        // A 60-pixel floor keeps the info column usable when all names are short or the list is
        // empty.
        if(maxInfoColumnWidth < 60)
            maxInfoColumnWidth = 60;

        // A header title widens the average and sum columns from 50 to 85 before any spare width
        // is added.
        avgColumnWidth = headerTitle == null ? 50 : 85;
        maxColumnWidth = 50;
        int pomInt = 0;
        switch (visibleColumnsNumber)
        {
            case 2:
                pomInt = avgColumnWidth;
                break;
            case 3:
                pomInt = avgColumnWidth + maxColumnWidth;
                break;
            case 4:
                pomInt = 3*avgColumnWidth;
                break;
            case 7:
                pomInt = 3*(avgColumnWidth + maxColumnWidth);
                break;
        }

        infoColumnWidth = 575 - pomInt;
        
        // Needs the name, plus 21 pixels for the icon, to fit in one line of the space left after
        // the value columns.
        boolean needSecondRow = infoColumnWidth < maxInfoColumnWidth + 21;
        
        cellHeight = 17;

        if(needSecondRow)
        {
            // no spare width is shared when the name does not fit even in two lines
            if(maxInfoColumnWidth/2 + 21 > infoColumnWidth)
            {
                pomInt = 0;
            }
            else
            {
                // Throughput, two headers, header title, widest name 200: info width 170 needs a
                // second row, 100+21 fits, and 170-130-21 gives 19 spare pixels.
                pomInt = 575 - pomInt;
                pomInt -= ((int)(1.3 * maxInfoColumnWidth / 2.0));
                pomInt -= 21; // space for color rect
            }

            if(pomInt < 0)
                pomInt = 0;
        }
        else
              pomInt = (575 - maxInfoColumnWidth - pomInt - 21);

        // spread the spare width over the value columns
        avgColumnWidth += (pomInt / (3 * visibleColumnsNumber / 2));
        maxColumnWidth += (pomInt / (3 * visibleColumnsNumber / 2));
    }


    /**
     * Each element is given the compare type for the ordering column before sorting, because
     * SummaryElement's natural order depends on it. Average and sum share a compare type since
     * both rank by the summed value.
     */
    private void sortSummary(List<SummaryElement> summary)
    {
        CompareType compareType = null;

        if(orderColumnName.equals("primary_avg") || orderColumnName.equals("primary_sum"))
            compareType = CompareType.SUMPOS;
        else
            if(orderColumnName.equals("primary_max"))
                compareType = CompareType.MAXPOS;
            else
                if(orderColumnName.equals("secondary_avg") || orderColumnName.equals("secondary_sum"))
                    compareType = CompareType.SUMNEG;
                else
                    if(orderColumnName.equals("secondary_max"))
                        compareType = CompareType.MAXNEG;
                    else
                        if(orderColumnName.equals("both_avg") || orderColumnName.equals("both_sum"))
                            compareType = CompareType.SUMTOT;
                        else
                            if(orderColumnName.equals("both_max"))
                                compareType = CompareType.MAXTOT;

        for(SummaryElement se : summary)
            se.setCompareType(compareType);

        // Total and Others are taken out so the sort can't move them; they are put back at the
        // bottom, Others before Total.
        SummaryElement total = removeElement(summary, "Total");
        SummaryElement others = removeElement(summary, "Others");
        Collections.sort(summary);
        if(others != null)
            summary.add(others);
        if(total != null)
            summary.add(total);
    }


    /**
     * Returns the cell value for one field of one row. Formatted columns give Strings, the raw
     * names give Longs for bar scaling, and "color" gives a hex color without '#' paired with the
     * outline flag. Any unknown name yields "-".
     */
    private Object getValue(SummaryElement se, String name, boolean withOthers)
    {
        if(name.equals("info"))
        {
            if (isEndUserConversation())
            {
                return makeConversationTableName(se.getKey(), se.getName());
            }
            return se.getName();
        }

        if(name.equals("primary_avg"))
            return getAverage(se.getSumPositive(), se.getTotalSumPositive());

        // Maxima are formatted as throughput with base 1000 and no byte-to-bit factor, unlike
        // averages.
        if(name.equals("primary_max"))
            return convertToThroughput(se.isMaxPositiveNull() ? null : new Double(se.getMaxPositive().longValue()));

        if(name.equals("primary_sum"))
            return getSummary(se.getSumPositive(), se.getTotalSumPositive());


        if(name.equals("secondary_avg"))
            return getAverage(se.getSumNegative(), se.getTotalSumNegative());

        if(name.equals("secondary_max"))
            return convertToThroughput(se.isMaxNegativeNull() ? null : new Double(se.getMaxNegative().longValue()));

        if(name.equals("secondary_sum"))
            return getSummary(se.getSumNegative(), se.getTotalSumNegative());

        if(name.equals("both_avg"))
            return getAverage(se.getSumBoth(), se.getTotalSumBoth());

        if(name.equals("both_max"))
            return convertToThroughput(se.isMaxBothNull() ? null : new Double(se.getMaxBoth().longValue()));

        if(name.equals("both_sum"))
            return getSummary(se.getSumBoth(), se.getTotalSumBoth());

        if(name.equals("primary"))
            return se.getSumPositive();

        if(name.equals("secondary"))
            return se.getSumNegative();

        if(name.equals("both"))
            return se.getSumBoth();

        if(name.equals("total_sum_primary"))
            return se.getTotalSumPositive();
        if(name.equals("total_sum_secondary"))
            return se.getTotalSumNegative();
        if(name.equals("total_sum_both")) {
            return se.getTotalSumBoth();
        }
        
        if(name.equals("color"))
        {
            String key = se.getKey();
            // The Others key maps to grey and the Total key to black. Every other key picks a
            // palette color from its hash, so the same key keeps the same color across reports.
            boolean othersKey = key.equals("#OT#");
            if(othersKey)
                key = "#A0A0A0";
            else
            if(key.equals("#TO#"))
                key = "#000000";
            else
                key = Colors.getInstance().get(Math.abs(key.hashCode()));
            // The flag is true only on the Others row when withOthers is false; ImageExpression
            // then draws an outline instead of a filled icon.
            return new Pair<String, Boolean>(key.substring(1), othersKey && !withOthers);
        }

        return "-";
    }

    private boolean isEndUserConversation()
    {
        return element.equals(Element.USER) && trafficType.equals(Type.CONVERSATION);
    }

    /**
     * Create end user conversation flow table summary names.
     * 
     * @param rowKey User mapping table row key.
     * @param rowName User mapping table row name.
     * @return Return created conversation table row summary name.
     */
    private String makeConversationTableName(String rowKey, String rowName)
    {
        StringBuilder sb = new StringBuilder();
        // Both strings need a colon. For key "A:x" and name "B:y" the result is "A:y": the key's
        // part before its first colon, followed by the name from its first colon on. Otherwise the
        // plain name is returned.
        if (rowKey.indexOf(":") != -1 && rowName.indexOf(":") != -1)
        {
            sb.append(rowKey.substring(0,rowKey.indexOf(":")))
                      .append(rowName.substring(rowName.indexOf(":")));
            return sb.toString();
        }
        return rowName;
    }
    
    private SummaryElement removeElement(List<SummaryElement> list, String name)
    {
        // Scans from the end and stops at the first match, so only one element with the name is
        // removed; null means none was found.
        for(int i = list.size() - 1; i >= 0; i --)
            if(list.get(i).getName().equals(name))
                return list.remove(i);
        return null;
    }

    private String convertToThroughput(Double value)
    {
        return convert(value, getThroughputSuffix(), 1000.0);
    }

    private String convertToVolume(Double value)
    {
        // Byte volumes scale by 1024 and every other content by 1000; throughput always scales by
        // 1000.
        return convert(value, getVolumeSuffix(), cnt == Content.BYTES ? 1024.0 : 1000.0);
    }

    private String convert(Double value, String suffix, Double base)
    {
        // For example, value 1,500,000 with base 1000 divides twice to 1.5 at index 2, which gives
        // "1.5" with the localized " M" prefix and the suffix. A null or NaN value gives "-".
        if (value != null && !value.isNaN())
        {
            int index = 0;
            // The comparison is strict, so exactly 1000 stays unscaled at index 0.
            while (value > base && index < units.length - 1)
            { 
                value = value / base;
                index++;
            }

            if (value == 0)
                return "0.0 " + suffix;
            
            // Negative values are never scaled and also end in this branch.
            if (value < 0.1)
                return "< 0.1" + presenter.getLocalizedUnit(units[index]) + suffix;

            return new DecimalFormat("#0.0").format(value) + " "
                    + presenter.getLocalizedUnit(units[index]) + suffix;
        }
        return "-";
    }

    private String getAverage(Long value, Long total)
    {
        // Byte counts are multiplied by 8 before dividing by interval. For example, 1,000,000
        // bytes over interval 100 gives 80,000, which prints as "80.0" with the localized " k"
        // prefix. A null total leaves out the percentage.
        String returnValue = convertToThroughput(new Double(value.longValue() * (cnt == Content.BYTES ? 8 : 1)) / interval);
        if (total == null)
            return returnValue;
        return returnValue + " " + getPercentage(value, total);
    }

    private String getSummary(Long value, Long total)
    {
        String returnValue = convertToVolume(new Double(value.longValue()));
        if (total == null)
            return returnValue;
        return returnValue + " " + getPercentage(value, total);
    }

    private String getPercentage(Long value, Long total)
    {
        // A zero total would divide by zero, and a zero value has no share, so both print as zero.
        if(total.longValue() == 0)
            return "(0.0 %)";
        if(value.longValue() == 0)
            return "(0.0 %)";

        // For example, value 50 of total 200 gives 25.0 and "(25.0 %)"; anything up to and
        // including 0.1 prints as "(<0.1 %)".
        Double p = new Double(value.longValue()) / new Double(total.longValue()) * 100.0d;
        if (p > 0.1)
            return "(" + new DecimalFormat("#0.0").format(p) + " %)";
        else
            return "(<0.1 %)";
    }

    private String getThroughputSuffix()
    {
        return presenter.getLocalizedThroughputSymbol(cnt.asThroughputSymbol());
    }

    private String getVolumeSuffix()
    {
        return presenter.getLocalizedVolumeSymbol(cnt.asVolumeSymbol());
    }

    /**
     * Draws the color icons and percentage bars of the table.
     */
    public class ImageExpression extends AbstractSimpleExpression<Image>
    {
        /**
         * With a PercentageBar, the width comes from the row at render time; otherwise the fixed
         * width is used. A null color means the row's "color" field decides it.
         */
        private static final long serialVersionUID = 1L;

        private int width;
        private PercentageBar percent;
        private int height;
        private String color;

        public ImageExpression(int width, int height)
        {
            this(width, height, null);
        }

        public ImageExpression(int width, int height, String color)
        {
            this.width = width;
            this.height = height;
            this.color = color;
            percent = null;
        }

        /**
         * The width is left at 0 here because evaluate always takes the width from the bar when
         * percent is set.
         */
        public ImageExpression(PercentageBar percent, int height, String color)
        {
            this.height = height;
            this.color = color;
            this.percent = percent;
        }

        @Override
        public Image evaluate(ReportParameters reportParameters)
        {
            int w = percent == null ? width : percent.getPerc(reportParameters);
            // BufferedImage refuses a zero width, so such a case is widened to one pixel.
            if(w == 0)
            {
                color = "00000000";
                w = 1;
            }

            BufferedImage bi = new BufferedImage(w, height, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.createGraphics();

            // The color strings are hex without '#', parsed in base 16.
            if(color == null)
                g.setColor(new Color(Integer.parseInt(getColorString(reportParameters), 16)));
            else
                g.setColor(new Color(Integer.parseInt(color, 16)));

            // Only icons, never bars, take the outline form, and only for rows whose color pair
            // carries the true flag.
            if (drawEmptyRect(reportParameters) && percent == null)
                g.drawRect(0, 0, w, height);
            else
                g.fillRect(0, 0, w, height);
            return bi;
        }

        private boolean drawEmptyRect(ReportParameters reportParameters)
        {
            // Requires the "color" field, added last in the constructor, to be present in every
            // row.
            return ((Pair<String, Boolean>)reportParameters.getValue("color")).getSecondValue();
        }

        private String getColorString(ReportParameters reportParameters)
        {
            return ((Pair<String, Boolean>)reportParameters.getValue("color")).getFirstValue();
        }
    }

    public class CellText extends AbstractSimpleExpression<String>
    {
        private static final long serialVersionUID = 1L;
        private String columnName;

        public CellText(String columnName)
        {
            this.columnName = columnName;
        }

        @Override
        public String evaluate(ReportParameters reportParameters)
        {
            // Reads the per-row formatted String that getValue stored under this field name; it is
            // used for text inside component columns, which have no field of their own.
            return (String)reportParameters.getValue(columnName);
        }
    }

    public class PercentageBar
    {
        private String value;
        public PercentageBar(String value)
        {
            this.value = value;
        }

        /**
         * The bar length is (avgColumnWidth - 4) * value / total, at least 1. With width 84, value
         * 250 and total 1000, the bar is 80 * 250 / 1000 = 20 pixels. A missing or zero total
         * gives 1.
         */
        public int getPerc(ReportParameters ps)
        {
            Long total = (Long) ps.getValue("total_sum_" + value);
            if(total == null || total.longValue() == 0)
                return 1;

            // Reads the field named by value, such as "primary", which the constructor adds next
            // to its total field whenever the matching column is visible.
            long perc = (avgColumnWidth - 4) *(Long)ps.getValue(value) / total;
            return perc < 1 ? 1 : (int)perc;
        }
    }

    private StyleBuilder getOrderColumnStyle()
    {
        //Background color of the ordering column on rows other than the selected one
        ConditionalStyleBuilder orderColumnStyle = Styles.conditionalStyle(new NotSelectedIndexConditionExpression(selectedRowIndex)).setBackgroundColor(new Color(0xF5F6FA));
        // The base column style is kept and only the background of non-selected rows changes, so
        // the selected row's own highlight is not covered.
        return Styles.style(FlowReportTemplates.columnStyle).conditionalStyles(orderColumnStyle);
    }

    /**
     * Condition that holds for every row except the selected one.
     */
    private class NotSelectedIndexConditionExpression extends AbstractSimpleExpression<Boolean>
    {
        private static final long serialVersionUID = 1L;
        private int selectedRowIndex;

        public NotSelectedIndexConditionExpression(int selectedRowIndex)
        {
            this.selectedRowIndex = selectedRowIndex;
        }

        @Override
        public Boolean evaluate(ReportParameters reportParameters)
        {
            // The report row number is compared to the index plus one, so index 2 matches row
            // number 3.
            return reportParameters.getReportRowNumber().intValue() != selectedRowIndex + 1;
        }
    }


    /**
     * Callers attach this conditional style themselves; it uses the same index shift as the
     * ordering column style, so exactly one row gets the highlight.
     */
    public ConditionalStyleBuilder getSelectedRowStyle()
    {
        //Background color of the selected row
        return DynamicReports.stl.conditionalStyle(new SelectedIndexConditionExpression(selectedRowIndex)).setBackgroundColor(Color.decode("#AAB9C3"));
    }

    /**
     * Condition that holds only for the selected row.
     */
    private class SelectedIndexConditionExpression extends AbstractSimpleExpression<Boolean>
    {
        private static final long serialVersionUID = 1L;
        private int selectedIndex;

        public SelectedIndexConditionExpression(int selectedIndex)
        {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public Boolean evaluate(ReportParameters reportParameters)
        {
            return reportParameters.getReportRowNumber().intValue() == selectedIndex + 1;
        }
    }


}
