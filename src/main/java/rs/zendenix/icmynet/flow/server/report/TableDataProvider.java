/*
 * Builds the column layout and the JasperReports data source for a table report of summary rows,
 * using DynamicReports builders. The constructor does all the setup. It measures the row names to
 * size the columns, picks the visible columns from the chart type and the number of descriptive
 * headers, and records an ordered list of data source field names. getColumns, getGroups,
 * getFields and getTableDataSource then expose that state, with one row per summary element
 * resolved field by field through getValue. The inner expression classes run while the report
 * fills, reading row fields to draw the color icon and the proportional bars behind the value
 * text.
 */
package rs.zendenix.icmynet.flow.server.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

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
import net.sf.dynamicreports.report.builder.FieldBuilder;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.component.ImageBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnGridComponentBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnTitleGroupBuilder;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.jasperreports.engine.JRDataSource;

import rs.zendenix.icmynet.flow.client.ui.common.ChartType;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderResult;
import rs.zendenix.icmynet.flow.shared.HeaderTextHelper;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.OrderingOp;
import rs.zendenix.icmynet.model.netflow.params.OrderingSel;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;

/**
 * Generates the table data source for a table based report.
 */
public class TableDataProvider {
	/**
	 * Unit prefixes indexed by how many times convert divided by its base, so index 4 is the
	 * largest and later values simply grow past it.
	 */
	private static final String []units = {" ", " k", " M", " G", " T"};

	/**
	 * Divisor that getAverage uses to turn a summed count into a rate.
	 */
	private long interval;

	/**
	 * Columns in display order; each entry also sits in exactly one title group, so the two lists
	 * describe the same layout.
	 */
	private ArrayList<ColumnBuilder<?, ?>> visibleColumns = new ArrayList<ColumnBuilder<?, ?>>();
	/**
	 * Field names of the data source in column order; getFields and getTableDataSource both walk
	 * this list, which keeps field types and row values aligned by index.
	 */
	private ArrayList<String> dataSourceNames = new ArrayList<String>();
	private ArrayList<ColumnTitleGroupBuilder> titleGroups = new ArrayList<ColumnTitleGroupBuilder>();
	/**
	 * Row height in pixels, 18 for a single line and 27 when long names need a second line; the
	 * bar images are drawn 4 pixels shorter.
	 */
	private int cellHeight;

	/**
	 * Widths start at fixed base values and are widened by caclucateColumnsSize; PercentageBar
	 * also reads avgColumnWidth when it draws, so it must be final before filling.
	 */
	private int avgColumnWidth;
	private int maxColumnWidth;
	/**
	 * Content kind; it selects the unit suffixes, the 1024 volume base for BYTES and the factor of
	 * 8 in averages.
	 */
	private Content cnt;

	private SortDirection direction;
	/**
	 * Built in the constructor as a prefix plus an operation, such as "primary_max"; it picks both
	 * the highlighted column and the ascending sort key.
	 */
	private String orderColumnName;

	private ChartType chartType;
	private String requestName;
	
	/**
	 * Columns must be sized before the components are built, because every component height below
	 * reads cellHeight.
	 */
	public TableDataProvider(DataLoaderResult result, FieldSelectors selectors, SortDirection direction, ChartType chartType, 
							long interval, String requestName, String headerTitle) {
		this.cnt = selectors.getContent();
		this.interval =  interval;
		this.requestName = requestName;
		this.direction = direction;
		this.chartType = chartType;

		List<String[]> headers = selectors.getDescriptive();
		List<SummaryElement> list = result.getSummary();
		
		// A result with no summary rows but a leaf total is shown as that single row, so it is
		// measured and displayed like any other row.
		if (list.isEmpty() && result.getLeafTotal() != null) {
			list.add(result.getLeafTotal());
		}
		
		caclucateColumnsSize(headers, list, headerTitle);
		
		ColumnTitleGroupBuilder colGroup;
		
		// Column title is the request name plus "s", except for "qos", which is used unchanged.
		String infoColumnName = requestName.equalsIgnoreCase("qos") ? requestName : requestName.concat("s");
		
		// The color icon gets no fixed color, so ImageExpression fills it from the row's "color"
		// field.
		ImageBuilder colorIcon = cmp.image(new ImageExpression(15, 15)).setFixedDimension(15, cellHeight).setStyle(FlowReportTemplates.infoColumnIconStyle); 
		
		// Each bar is a background image whose width PercentageBar derives from the row's share of
		// its total; the text cell is laid over it.
		ImageBuilder primaryBar = cmp.image(new ImageExpression(new PercentageBar("primary"), cellHeight - 4, "8EB9E6")).setFixedHeight(cellHeight - 4).setStyle(FlowReportTemplates.percentBarStyle);
		ImageBuilder secondaryBar = cmp.image(new ImageExpression(new PercentageBar("secondary"), cellHeight - 4, "8EB9E6")).setFixedHeight(cellHeight - 4).setStyle(FlowReportTemplates.percentBarStyle);
		ImageBuilder bothBar = cmp.image(new ImageExpression(new PercentageBar("both"), cellHeight - 4, "8EB9E6")).setFixedHeight(cellHeight - 4).setStyle(FlowReportTemplates.percentBarStyle);
		
		HorizontalListBuilder infoComponent = cmp.horizontalList(colorIcon, 
		cmp.text(new CellText("info")).setStretchWithOverflow(false).setStyle(FlowReportTemplates.infoColumnTextStyle).setFixedHeight(cellHeight));
		
		HorizontalListBuilder primaryAvgColumn = cmp.horizontalList(cmp.text(new CellText("primary_avg")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight)).setBackgroundComponent(primaryBar);
		HorizontalListBuilder secondaryAvgColumn = cmp.centerHorizontal(cmp.text(new CellText("secondary_avg")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight)).setBackgroundComponent(secondaryBar);
		HorizontalListBuilder bothAvgColumn = cmp.centerHorizontal(cmp.text(new CellText("both_avg")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight)).setBackgroundComponent(bothBar);
		
		HorizontalListBuilder primarySumColumn = cmp.centerHorizontal(cmp.text(new CellText("primary_sum")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight)).setBackgroundComponent(primaryBar);
		HorizontalListBuilder secondarySumColumn = cmp.centerHorizontal(cmp.text(new CellText("secondary_sum")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight)).setBackgroundComponent(secondaryBar);
		HorizontalListBuilder bothSumColumn = cmp.centerHorizontal(cmp.text(new CellText("both_sum")).setStyle(FlowReportTemplates.barColumnStyle).setFixedHeight(cellHeight)).setBackgroundComponent(bothBar);
		
		// allColumns keeps a fixed index layout (0 info, then avg/max/sum for primary 1-3,
		// secondary 4-6 and both 7-9) that getOrderIndex relies on; only some of these columns
		// become visible.
		ArrayList<ColumnBuilder<?, ?>> allColumns = new ArrayList<ColumnBuilder<?, ?>>();
		
		allColumns.add(col.componentColumn(infoColumnName, infoComponent)); //0
		
		allColumns.add(col.componentColumn("Avg", primaryAvgColumn).setFixedWidth(avgColumnWidth)); //1
		allColumns.add(col.column("Max", "primary_max", type.stringType()).setFixedWidth(maxColumnWidth)); //2
		allColumns.add(col.componentColumn("Sum", primarySumColumn).setFixedWidth(avgColumnWidth)); //3
		allColumns.add(col.componentColumn("Avg", secondaryAvgColumn).setFixedWidth(avgColumnWidth)); //4
		allColumns.add(col.column("Max", "secondary_max", type.stringType()).setFixedWidth(maxColumnWidth)); //5
		allColumns.add(col.componentColumn("Sum", secondarySumColumn).setFixedWidth(avgColumnWidth)); //6
		allColumns.add(col.componentColumn("Avg", bothAvgColumn).setFixedWidth(avgColumnWidth)); //7
		allColumns.add(col.column("Max", "both_max", type.stringType()).setFixedWidth(maxColumnWidth)); //8
		allColumns.add(col.componentColumn("Sum", bothSumColumn).setFixedWidth(avgColumnWidth)); //9
		
		// Every field name that a bar or text expression reads must be listed here, or the fill
		// cannot resolve it; that is why "primary" and "total_sum_primary" are added beside
		// "primary_avg".
		visibleColumns.clear();
		titleGroups.clear();
		dataSourceNames.clear();
		
		//always add first column
		visibleColumns.add(allColumns.get(0));
		dataSourceNames.add("info");
		titleGroups.add(grid.titleGroup("", (ColumnGridComponentBuilder)allColumns.get(0)));
		
		// With no headers only the info column is shown; with one header only the primary group,
		// and with two the secondary and combined groups are added too.
		if (!headers.isEmpty()) {
			// Throughput charts show Avg and Max per group, while other charts show only Sum, so
			// the field sets differ between the branches.
			if (chartType == ChartType.THROUGHPUT) {
				visibleColumns.add(allColumns.get(1));
				dataSourceNames.add("primary_avg");
				dataSourceNames.add("primary");
				dataSourceNames.add("total_sum_primary");

				visibleColumns.add(allColumns.get(2));
				dataSourceNames.add("primary_max");
				colGroup = grid.titleGroup(HeaderTextHelper.getHeaderText(selectors, true, false), 
						  (ColumnGridComponentBuilder)allColumns.get(1),
						  (ColumnGridComponentBuilder)allColumns.get(2));
				titleGroups.add(colGroup);
				
				if (headers.size() == 2) {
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

					colGroup = grid.titleGroup(HeaderTextHelper.getHeaderText(selectors, false, false), 
							  (ColumnGridComponentBuilder)allColumns.get(4),
							  (ColumnGridComponentBuilder)allColumns.get(5));
					titleGroups.add(colGroup);
					
					colGroup = grid.titleGroup(HeaderTextHelper.getHeaderText(selectors, false, true), 
							  (ColumnGridComponentBuilder)allColumns.get(7),
							  (ColumnGridComponentBuilder)allColumns.get(8));
					titleGroups.add(colGroup);
					
				}				
			} else {
				visibleColumns.add(allColumns.get(3));
				dataSourceNames.add("primary_sum");
				dataSourceNames.add("primary");
				dataSourceNames.add("total_sum_primary");

				colGroup = grid.titleGroup(HeaderTextHelper.getHeaderText(selectors, true, false), (ColumnGridComponentBuilder)allColumns.get(3));
				titleGroups.add(colGroup);
				
				if (headers.size() == 2) {
					visibleColumns.add(allColumns.get(6));
					dataSourceNames.add("secondary_sum");
					dataSourceNames.add("secondary");
					dataSourceNames.add("total_sum_secondary");

					visibleColumns.add(allColumns.get(9));
					dataSourceNames.add("both_sum");
					dataSourceNames.add("both");
					dataSourceNames.add("total_sum_both");

					titleGroups.add(grid.titleGroup(HeaderTextHelper.getHeaderText(selectors, false, false), (ColumnGridComponentBuilder)allColumns.get(6)));
					titleGroups.add(grid.titleGroup(HeaderTextHelper.getHeaderText(selectors, false, true), (ColumnGridComponentBuilder)allColumns.get(9)));
				}				
			}
		}
		// Added last in every layout so the icon expression can read the row color, even though no
		// column displays it.
		dataSourceNames.add("color");
		
		// Example: SECONDARY ordering with a non-MAX operation on a throughput chart gives
		// "secondary_avg", which maps to column 4.
		orderColumnName = "";
		if (selectors.getOrderingSel() == OrderingSel.PRIMARY) {
			orderColumnName += "primary_";
		} else if (selectors.getOrderingSel() == OrderingSel.SECONDARY) {
			orderColumnName += "secondary_";
		} else {
			orderColumnName += "both_";
		}

		if (selectors.getOrderingOp() == OrderingOp.MAX) {
			orderColumnName += "max";
		} else {
			if (chartType == ChartType.THROUGHPUT) {
				orderColumnName += "avg";
			} else {
				orderColumnName += "sum";
			}
		}

		// The order column is styled even when it is not visible; no name matches give -1 and
		// leave styling unchanged.
		int orderIndex = getOrderIndex(orderColumnName);
		if (orderIndex >= 0) {
			allColumns.get(orderIndex).setStyle(FlowReportTemplates.orderColumnStyle);
		}
	}
	
	/**
	 * Copies the groups into an array in the order they were added, matching the column order from
	 * getColumns.
	 */
	public ColumnTitleGroupBuilder[] getGroups() {
		ColumnTitleGroupBuilder[] grupe = new ColumnTitleGroupBuilder[titleGroups.size()];
		titleGroups.toArray(grupe);
		return grupe;
	}
	
	public ColumnBuilder<?, ?>[] getColumns() {
		ColumnBuilder<?, ?>[] kolone = new ColumnBuilder<?, ?>[visibleColumns.size()];
		visibleColumns.toArray(kolone);
		return kolone;
	}
	
	/**
	 * Names ending in primary, secondary or both (for example "total_sum_both") are Long fields
	 * for the bar widths; all others, including "primary_avg", are String fields.
	 */
	public FieldBuilder<?>[] getFields() {
		FieldBuilder<?>[] fields = new FieldBuilder<?>[dataSourceNames.size()];
		
		for (int i = 0; i < dataSourceNames.size(); i++) {
			String dsn = dataSourceNames.get(i);
			if (dsn.endsWith("primary") || dsn.endsWith("secondary") || dsn.endsWith("both")) {
				fields[i] = field(dsn, Long.class);
			} else {
				fields[i] = field(dsn, String.class);
			}
		}
		
		return fields;
	}
	
	/**
	 * Row values are built from this.dataSourceNames, so each value array lines up with the field
	 * list declared by getFields.
	 */
	public JRDataSource getTableDataSource(DataLoaderResult result) {
		String[] dataSourceNames = new String[this.dataSourceNames.size()];
		this.dataSourceNames.toArray(dataSourceNames);
		
		DRDataSource dataSource = new DRDataSource(dataSourceNames);
		List<SummaryElement> summary = result.getSummary();
		SummaryElement leafTotal = result.getLeafTotal();

		// Only an ascending direction triggers a re-sort here; otherwise rows keep the order in
		// which the result delivered them.
		if (direction == SortDirection.ASCENDING) {
			sortSummary(summary);
		}
		
		Object [] values = new Object[dataSourceNames.length];
		
		// Same single-row fallback as in the constructor, so a result with only a leaf total still
		// yields one row.
		if (summary.isEmpty() && leafTotal != null) {
			summary.add(leafTotal);
		}
		
		for (int i = 0; i < summary.size(); i++) {
			SummaryElement se = summary.get(i);
			
			for (int j = 0; j < dataSourceNames.length; j++) {
				values[j] = getValue(se, dataSourceNames[j]);
			}
			
			dataSource.add(values);
		}
		return dataSource;
	}
	
	/**
	 * Maps an order column name to its index in the constructor's allColumns list; an unknown name
	 * returns -1.
	 */
	private int getOrderIndex(String orderColumnName) {
		if (orderColumnName.equals(requestName)) {
			return 0;
		} else if (orderColumnName.equals("primary_avg")) {
			return 1;
		} else if (orderColumnName.equals("primary_max")) {
			return 2;
		} else if (orderColumnName.equals("primary_sum")) {
			return 3;
		} else if (orderColumnName.equals("secondary_avg")) {
			return 4;
		} else if (orderColumnName.equals("secondary_max")) {
			return 5;
		} else if (orderColumnName.equals("secondary_sum")) {
			return 6;
		} else if (orderColumnName.equals("both_avg")) {
			return 7;
		} else if (orderColumnName.equals("both_max")) {
			return 8;
		} else if (orderColumnName.equals("both_sum")) {
			return 9;
		}
		
		return -1;
	}
	
	/**
	 * Shares the fixed 575-pixel table width between the info column and the value columns, sets
	 * cellHeight, and spreads leftover pixels evenly over the avg and max widths.
	 */
	private void caclucateColumnsSize(List<String[]> headers, List<SummaryElement> list, String headerTitle) {
		// Counts the info column plus the value columns the constructor will show: 1, 2, 3, 4 or
		// 7, matching the switch cases below.
		int visibleColumnsNumber = 1;
		
		if (!headers.isEmpty()) {
			if (chartType == ChartType.THROUGHPUT) {
				visibleColumnsNumber += 2;
				if (headers.size() == 2) {
					visibleColumnsNumber += 4;
				}
			} else {
				visibleColumnsNumber += 1;
				if (headers.size() == 2) {
					visibleColumnsNumber += 2;
				}		
			}
		}
		
		DRFont df = FlowReportTemplates.columnStyle.getStyle().getFont();
		// A 1x1 image only supplies a render context so names can be measured in the column font
		// without a screen.
		FontRenderContext context = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontRenderContext();
		
		Font fnt = new Font(df.getFontName(), Font.PLAIN, df.getFontSize().intValue());
		
		int maxInfoColumnWidth = 0;
		
		for (SummaryElement se : list) {
			int textWidth = (int)fnt.getStringBounds(se.getName(), context).getWidth();
			if (textWidth > maxInfoColumnWidth) {
				maxInfoColumnWidth = textWidth;
			}
		}
		
		// The info column is never sized for less than 60 pixels of text, even when every name is
		// shorter or the list is empty.
		if (maxInfoColumnWidth < 60) {
			maxInfoColumnWidth = 60;
		}		
		
		// A header title widens the base avg and sum columns from 50 to 85 pixels.
		avgColumnWidth = headerTitle == null ? 50 : 85; 
		maxColumnWidth = 50;
		
		int valueColumnsWidth = 0;
		
		// With a count of 1 no case matches, so valueColumnsWidth stays 0 and the info column gets
		// all 575 pixels.
		switch (visibleColumnsNumber) {
		case 2:
			valueColumnsWidth = avgColumnWidth;
			break;
		case 3:
			valueColumnsWidth = avgColumnWidth + maxColumnWidth;
			break;
		case 4:
			valueColumnsWidth = 3*avgColumnWidth;
			break;
		case 7:
			valueColumnsWidth = 3 * (avgColumnWidth + maxColumnWidth);
			break;
		}
		
		int infoColumnWidth = 575 - valueColumnsWidth;
		System.out.println("infoColumnWidth " + infoColumnWidth);
		
		// The 21 extra pixels are the allowance beside the name; if the widest name plus that
		// allowance does not fit, the name wraps onto a second line.
		boolean needSecondRow = infoColumnWidth < (maxInfoColumnWidth + 21); 
		
		cellHeight = needSecondRow ? 27 : 18;
		
		int vishakPixela;
		
		if (needSecondRow) {
			// If even half the widest name cannot fit, no pixels are added; otherwise the slack
			// left after 1.3 times half the name is shared out.
			if (((maxInfoColumnWidth / 2) + 21) > infoColumnWidth) {
				vishakPixela = 0;
			} else {
				// Integer division by 3 * count / 2; for 7 columns that is 21 / 2 = 10.
				vishakPixela = (575 - (int)(1.3 * (double)maxInfoColumnWidth / 2) - valueColumnsWidth - 21) / (3 * visibleColumnsNumber / 2);
			}
			if (vishakPixela < 0) {
				vishakPixela = 0;
			}
		} else {
			// Example: a throughput chart with two headers and no title has valueColumnsWidth 300;
			// with a 200-pixel name, (575 - 200 - 300 - 21) / 10 = 5, so avg and max grow to 55.
			// This branch runs only when the name fits, so the result is never negative.
			vishakPixela = (575 - maxInfoColumnWidth - valueColumnsWidth - 21) / (3 * visibleColumnsNumber / 2);
		}

		avgColumnWidth += vishakPixela;
		maxColumnWidth += vishakPixela;
	}
	
	/**
	 * Sets each element's comparison mode from orderColumnName, then sorts with the elements' own
	 * ordering.
	 */
	private void sortSummary(List<SummaryElement> summary) {
		SummaryElement.CompareType compareType = null;
		
		// Avg and Sum columns share the sum-based comparisons because the average shown is derived
		// from the sum.
		if (orderColumnName.equals("primary_avg") || orderColumnName.equals("primary_sum")) {
			compareType = SummaryElement.CompareType.SUMPOS;
		} else if (orderColumnName.equals("primary_max")) {
			compareType = SummaryElement.CompareType.MAXPOS;
		} else if (orderColumnName.equals("secondary_avg") || orderColumnName.equals("secondary_sum")) {
			compareType = SummaryElement.CompareType.SUMNEG;
		} else if (orderColumnName.equals("secondary_max")) {
			compareType = SummaryElement.CompareType.MAXNEG;
		} else if (orderColumnName.equals("both_avg") || orderColumnName.equals("both_sum")) {
			compareType = SummaryElement.CompareType.SUMTOT;
		} else if (orderColumnName.equals("both_max")) {
			compareType = SummaryElement.CompareType.MAXTOT;
		}
		
		for (SummaryElement se : summary) {
			se.setCompareType(compareType);
		}
		
		// "Total" and "Others" are taken out before sorting and appended afterward, so they always
		// end the table, with Others before Total.
		SummaryElement total = removeElement(summary, "Total");
		SummaryElement others = removeElement(summary, "Others");
		
		Collections.sort(summary);
		
		if (others != null) {
			summary.add(others);
		}
		
		if (total != null) {
			summary.add(total);
		}
	}
	
	/**
	 * Resolves one data source field for a row; any name not listed yields "-".
	 */
	private Object getValue(SummaryElement se, String name) {
		if (name.equals("info")) {
			return se.getName();
		} else if (name.equals("primary_avg")) {
			return getAverage(se.getSumPositive(), se.getTotalSumPositive());
		} else if (name.equals("primary_max")) {
			// A missing max is passed as null, which convert renders as "-".
			return convertToThroughput(se.isMaxPositiveNull() ? null : new Double(se.getMaxPositive()));
		} else if (name.equals("primary_sum")) {
			return getSummary(se.getSumPositive(), se.getTotalSumPositive());
		} else if (name.equals("secondary_avg")) {
			return getAverage(se.getSumNegative(), se.getTotalSumNegative());
		} else if (name.equals("secondary_max")) {
			return convertToThroughput(se.isMaxNegativeNull() ? null : new Double(se.getMaxNegative()));
		} else if (name.equals("secondary_sum")) {
			return getSummary(se.getSumNegative(), se.getTotalSumNegative());
		} else if (name.equals("both_avg")) {
			return getAverage(se.getSumBoth(), se.getTotalSumBoth());
		} else if (name.equals("both_max")) {
			return convertToThroughput(se.isMaxBothNull() ? null : new Double(se.getMaxBoth()));
		} else if (name.equals("both_sum")) {
			return getSummary(se.getSumBoth(), se.getTotalSumBoth());
		} else if (name.equals("primary")) {
			return se.getSumPositive();
		} else if (name.equals("secondary")) {
			return se.getSumNegative();
		} else if (name.equals("both")) {
			return se.getSumBoth();
		} else if (name.equals("total_sum_primary")) {
			return se.getTotalSumPositive();
		} else if (name.equals("total_sum_secondary")) {
			return se.getTotalSumNegative();
		} else if (name.equals("total_sum_both")) {
			return se.getTotalSumBoth();
		} else if (name.equals("color")) {
			// The two special keys get fixed colors; any other key gets a palette color chosen
			// from its hash, so equal keys always get the same color.
			String color = se.getKey();
			
			if (color.equals("#OT#")) {
				color = "#A0A0A0"; 
			} else if (color.equals("#TO#")) {
				color = "#000000";
			} else {
				color = Colors.getInstance().get(Math.abs(color.hashCode()));
			}
			
			// The leading "#" is dropped because ImageExpression parses the color with radix 16.
			return color.substring(1);
		}
		
		return "-";
	}
	
	/**
	 * Scans from the end and removes only the last element with the given name; returns null when
	 * none matches.
	 */
	private SummaryElement removeElement(List<SummaryElement> list, String name) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getName().equals(name)) {
				return list.remove(i);
			}
		}
		
		return null;
	}
	
	private String convertToThroughput(Double value) {
		return convert(value, getThroughputSuffix(), 1000.0);
	}
	
	/**
	 * Byte volumes scale by 1024, while packets and flows scale by 1000.
	 */
	private String convertToVolume(Double value) {
		return convert(value, getVolumeSuffix(), cnt == Content.BYTES ? 1024.0 : 1000.0);
	}
	
	/**
	 * Scales the value down by base until it no longer exceeds base or the largest unit is
	 * reached. Example: 1,500,000 with base 1000 is divided twice to 1.5 with unit " M". A value
	 * equal to base, such as 1000, is not divided.
	 */
	private String convert(Double value, String suffix, Double base) {
		
		if (value == null || value.isNaN()) {
			return "-";
		}
		
		int index = 0;
		while (value > base && index < units.length - 1) {
			value = value / base;
			index++;
		}	
		
		// Zero returns "0.0" with the suffix but no unit prefix.
		if (value == 0) {
			return "0.0 " + suffix;
		}
		
		// Nonzero values that round below one decimal place show as "< 0.1" with their unit
		// instead of "0.0".
		if (value < 0.1) {
			return "< 0.1" + units[index] + suffix;
		}
		
		return new DecimalFormat("#0.0").format(value) + " " + units[index] + suffix;
	}
	
	/**
	 * For BYTES the count is multiplied by 8 before dividing by interval. Example: 1,000,000 bytes
	 * over an interval of 100 gives 80,000, shown as 80.0 with the " k" unit and "bps".
	 */
	private String getAverage(Long value, Long total) {
		String returnValue = convertToThroughput(new Double(value * (cnt == Content.BYTES ? 8 : 1)) / interval);
		
		// Without a total the percentage is left off.
		if (total == null) {
			return returnValue;
		}
		
		return returnValue + " " + getPercentage(value, total);
	}
	
	/**
	 * Formats the summed count as a volume, adding the row's share of the total when a total is
	 * present.
	 */
	private String getSummary(Long value, Long total) {
		String returnValue = convertToVolume(new Double(value));
		
		if (total == null) {
			return returnValue;
		}
		
		return returnValue + " " + getPercentage(value, total);
	}
	
	/**
	 * Example: 5 of 1000 gives "(0.5 %)", while 1 of 2000 gives 0.05 and prints "(<0.1 %)";
	 * exactly 0.1 also falls to the "<0.1" form.
	 */
	private String getPercentage(Long value, Long total) {
		if (total == 0) {
			return "(0.0 %)";
		}
		
		if (value == 0) {
			return "(0.0 %)";
		}
		
		Double p = new Double(value) / new Double(total) * 100;
		
		if (p > 0.1) {
			return "(" + new DecimalFormat("#0.0").format(p) + " %)";
		}
		
		return "(<0.1 %)";
	}
	
	/**
	 * Rate suffix per content kind; any other kind yields an empty suffix.
	 */
	private String getThroughputSuffix() {
		switch (cnt) {
		case BYTES:
			return "bps";
		case PACKETS:
			return "pps";
		case FLOWS:
			return "fps";
		}
		return "";
	}

	/**
	 * Volume suffix per content kind; any other kind yields an empty suffix.
	 */
	private String getVolumeSuffix() {
		switch (cnt) {
		case BYTES:
			return "B";
		case PACKETS:
			return "P";
		case FLOWS:
			return "F";
		}
		return "";
	}
	
	/**
	 * Reads the named field of the current row as the cell text; it is only pointed at fields that
	 * getFields declares as String.
	 */
	public class CellText extends AbstractSimpleExpression<String> {
		private static final long serialVersionUID = 1L;
		private String columnName;

		public CellText(String columnName) {
			this.columnName = columnName;
		}

		@Override
		public String evaluate(ReportParameters reportParameters) {
			return (String) reportParameters.getValue(columnName);
		}
	}
	
	/**
	 * Computes a bar width in pixels from the row's sum field and its matching "total_sum_" field,
	 * both Long fields.
	 */
	public class PercentageBar {
		private String value;
		
		public PercentageBar(String value) {
			this.value = value;
		}
		
		/**
		 * A missing or zero total gives the minimum width of 1 instead of dividing by zero.
		 */
		public int getPerc(ReportParameters reportParameters) {
			Long total = (Long)reportParameters.getValue("total_sum_" + value);
			
			if (total == null || total.longValue() == 0) {
				return 1;
			}
			
			// Scales to the avg column width minus 4 using integer arithmetic. Example: width 90,
			// value 250, total 1000 gives 86 * 250 / 1000 = 21.
			long perc = (avgColumnWidth - 4) * ((Long)reportParameters.getValue(value)).longValue() / total;
			
			if (perc < 1) {
				return 1;
			}
			
			return (int)perc;
		}
	}
	
	/**
	 * Draws a solid rectangle image whose width is fixed or comes from a PercentageBar, filled
	 * with a fixed hex color or the row's "color" field.
	 */
	public class ImageExpression extends AbstractSimpleExpression<Image> {
		private static final long serialVersionUID = 1L;
		private int width;
		private PercentageBar percent;
		private int height;
		private String color;

		/**
		 * Used for the color icon: with no fixed color the fill comes from the current row.
		 */
		public ImageExpression(int width, int height) {
			this(width, height, null);
		}

		public ImageExpression(int width, int height, String color) {
			this.width = width;
			this.height = height;
			this.color = color;
			this.percent = null;
		}
		
		/**
		 * Used for bars: the width is left unset because evaluate asks the PercentageBar for it on
		 * each row.
		 */
		public ImageExpression(PercentageBar percent, int height, String color) {
			this.height = height;
			this.color = color;
			this.percent = percent;
		}

		@Override
		public Image evaluate(ReportParameters reportParameters) {
			int w = percent == null ? width : percent.getPerc(reportParameters);
			
			// BufferedImage rejects a zero width, so a zero-width request is drawn 1 pixel wide
			// with a different fill color.
			if (w == 0) {
				color = "00000000";
				w = 1;
			}
			
			BufferedImage bi = new BufferedImage(w, height, BufferedImage.TYPE_INT_ARGB);

			Graphics g = bi.createGraphics();
			
			// The color string is parsed as a hexadecimal RGB value.
			if (color == null) {
				g.setColor(new Color(Integer.parseInt((String)reportParameters.getValue("color"), 16)));
			} else {
				g.setColor(new Color(Integer.parseInt(color, 16)));
			}

			g.fillRect(0, 0, w, height);
			return bi;
		}
	}
}
