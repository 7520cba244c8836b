/*
 * A GWT composite that shows per-key flow summaries as a table: a colored legend icon with whois
 * tooltips and country flags, bar widgets for averages and sums, plain maximum values, and an
 * optional alarm widget per row. Data arrives through onDataLoad, which stores the rows in
 * tableData, sets which columns are visible and their header groups via setHeader, and calls
 * table.firstPage. The model runs in blocked-load mode, and its DataProvider sorts the in-memory
 * tableData itself, keeps the Others and Total rows last, and renders every row at once. The chart
 * type chooses average/max columns (throughput) or sum-only columns, and the columnCount that
 * setHeader sets drives the pixel width of every bar column. After each layout update a deferred
 * command unblocks the glass panel and, once per data load, fires the completion handler.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.MultiPanelTooltipWidget;
import rs.zendenix.icmynet.flow.client.ui.WhoisReportPanel;
import rs.zendenix.icmynet.flow.client.ui.common.HeaderTextHelperPresenter;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SmartDataLoad;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.client.ui.event.DataLoadObserver;
import rs.zendenix.icmynet.flow.client.ui.event.TableItemSelectHandler;
import rs.zendenix.icmynet.flow.client.ui.event.TableRowClickHandler;
import rs.zendenix.icmynet.flow.client.ui.event.TableRowIncludeExcludeHandler;
import rs.zendenix.icmynet.flow.client.ui.event.WrapperCompleteEvent;
import rs.zendenix.icmynet.flow.client.ui.geoip.resources.FlagsBundle;
import rs.zendenix.icmynet.flow.shared.LongHostnameShrinker;
import rs.zendenix.icmynet.model.event.EventSummary;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.flow.client.ui.wrappers.component.SummaryEventWidget;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.panel.legend.LegendBarWidget;
import rs.zendenix.icmynet.view.commons.panel.legend.LegendIconWidget;
import rs.zendenix.icmynet.view.commons.panel.legend.css.LegendClientBundkle;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.Cell;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.cells.HeadCell;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.commons.table.data.SortToggleDirection;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.event.LayoutUpdateEvent;
import rs.zendenix.icmynet.view.commons.table.event.SortChangeEvent;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;

public class TableWrapper extends Composite implements RequiresResize,DataLoadObserver {

	/**
	 * Titles for the Others row's legend icon; the throughput icon click handler swaps between
	 * them as the row is included or excluded.
	 */
	final static String SHOW_OTHERS_ON_CHART = FlowMessages.instance.mainPanelTableShowOthersOnChart();
	final static String HIDE_OTHERS_ON_CHART = FlowMessages.instance.mainPanelTableHideOthersOnChart();
	
	/**
	 * Compared with SummaryElement.getKey() to spot the special rows in the renderers, in row
	 * enabling and in click handling.
	 */
	public static final String OTHERS_KEY = "#OT#";
	public static final String TOTAL_KEY = "#TO#";

	private static final int TABLE_PADDING = 10;
	/**
	 * Row names, not keys; removeElement matches on these when it pulls the Others and Total rows
	 * out before sorting.
	 */
	private static final String OTHERS_ROW_NAME = "Others";
	private static final String TOTAL_ROW_NAME = "Total";
	private static TableWrapperUiBinder uiBinder = GWT
			.create(TableWrapperUiBinder.class);
	@UiField
	SimplePanel container;

	private final double OPACITY = 1.0;
	private Table table;
	private ArrayList<LegendBarWidget> bars;
	/**
	 * Divisor for bar column width, rewritten by setHeader to 7, 3, 4 or 2; the mark4order branch
	 * of loadData also reads it to pick the default sort column.
	 */
	private int columnCount = 7;
	private TableModel<SummaryElement> tableModel;
	/**
	 * Only used when tableData is empty at load time, in which case it becomes the single row
	 * shown.
	 */
	private SummaryElement leafTotal;

	private RowRenderer<SummaryElement> mainRenderer;

	private List<SummaryElement> tableData = new ArrayList<SummaryElement>();

	private FieldSelectors dataSelectors;

	ChartType chartType = ChartType.THROUGHPUT;

	/**
	 * True from onDataLoad until the deferred layout callback fires the completion handler; while
	 * true, sorting does not animate bars, and clearTable and refreshTable reset it so they never
	 * fire completion.
	 */
	private boolean dataLoad;
	private WrapperCompleteEvent.Handler completeHandler = null;
	private TableRowClickHandler tableRowClickHandler;
	TableItemSelectHandler tableItemClickHandler;
    /**
     * Set on each data load; when non-null, loadData enables only the matching row, and the info
     * renderer attaches select handlers only to that row and the Total row.
     */
    Comparable<?> selectedSingleKey = null;
	boolean othersIncluded;
	
	/**
	 * Chooses the bar width divisor: true divides the table width by columnCount, false by
	 * columnCount * 2.
	 */
	private boolean isConversationVolume = false;

	TableRowIncludeExcludeHandler tableRowIncludeExcludeHandler;

	public TableWrapper(final String tableIdentifier,
			FieldSelectors fieldSelectors) {
		
		// Evaluated once, with the tab current at construction and chartType's value at that
		// moment; setChartType does not recompute it.
		isConversationVolume = isConversationTab() && chartType.equals(ChartType.VOLUME);
		
		// Must run before container is used, since createAndBindUi is what fills the @UiField
		// container.
		initWidget(uiBinder.createAndBindUi(this));
		
		LegendClientBundkle.instance.legendPanelCss().ensureInjected();

		// First need to create main renderer that manages rendering of cell
		// groups,
		// enable sorting and click handling
		mainRenderer = new RowRenderer<SummaryElement>(1) {
			// Row clicks forward only the row key; setTableRowClickHandler must have been called
			// first, or this throws NullPointerException on the null handler.
			protected void onClick(TableEvent<SummaryElement> event) {
				tableRowClickHandler.onClick(event.getObject().getKey());
			};
		};

		// Add an icon cell renderer that displays the image.
		// Now add another renderer using chained approach
		mainRenderer.addCellRenderer(new CellRenderer<SummaryElement>("info") {
			@Override
			public Object getContent(final SummaryElement object) {

                // Colour comes from the Colors palette indexed by the absolute key hash, so one
                // key keeps one colour across renders; Others is then forced to grey and Total to
                // black.
                String color = Colors.getInstance().get(
                        Math.abs(object.getKey().hashCode()));
                
                if (isOthersRow(object))
                	color = "#A0A0A0";
                else
                if (object.getKey().equals(TOTAL_KEY)) {
                	color = "#000000";
                }
				
				final LegendIconWidget legendIconWidget = createLegendIconWidget(
						object, color);
				
				legendIconWidget.getElement().getStyle().setMarginTop(3.0, Style.Unit.PX);
				
				// ^ binds tighter than ||, so this reads ((no single selection) XOR (row is
				// Total)) OR (row is the selected key), never for Others. With no selection every
				// non-Total row gets a handler; with key "x" selected only Total and row "x" get
				// one.
				if (tableItemClickHandler != null
						&& ((selectedSingleKey == null) ^ object.getKey().equals(TOTAL_KEY) || (object.getKey().equals(selectedSingleKey)))
						&& !isOthersRow(object)) {
					legendIconWidget.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							// Stops the DOM click bubbling to the enclosing row elements while the
							// select handler runs.
							event.stopPropagation();

							tableItemClickHandler.onTableItemSelectChange(
									object.getKey(), object.getDescription());
						}
					});
				}

				// Copies the CellRenderer's own tableModel into a final local so the anonymous
				// handlers below can look up this object's row; it shadows the outer field of the
				// same name.
				final TableModel<SummaryElement> tableModel = super.tableModel;

				if (isOthersRow(object) && !chartType.equals(ChartType.VOLUME))
					legendIconWidget.setLegendIconTitle(HIDE_OTHERS_ON_CHART);
				else
					legendIconWidget.setCursorDefault();

				// Only throughput charts let the icon include or exclude a row; the row is dimmed
				// to 0.6 opacity when excluded, restored to 1 when included, and
				// tableRowIncludeExcludeHandler, which must be set, is told of the change.
				if (chartType.equals(ChartType.THROUGHPUT)) {
					legendIconWidget
							.setIconClickHandler(new LegendIconWidget.IconClickHandler() {

								@Override
								public boolean isOthersSelected() {

									return isOthersRow(object);
								}

								@Override
								public void onClick(boolean included) {

									Style style = tableModel
											.getRow(object).getElement()
											.getStyle();

									if (included) {
										style.setProperty("opacity", "1");
										legendIconWidget
												.setLegendIconTitle(HIDE_OTHERS_ON_CHART);
									} else {
										style.setProperty("opacity", "0.6");
										legendIconWidget
												.setLegendIconTitle(SHOW_OTHERS_ON_CHART);
									}

									tableRowIncludeExcludeHandler
											.onChange(included);
								}
							});
				}

				// When the load asked for Others to be left out, the Others icon starts empty and
				// its row dimmed; the opacity change is deferred until after the current rendering
				// pass returns, then applied to this object's row.
				if (!othersIncluded && isOthersRow(object)
						&& chartType.equals(ChartType.THROUGHPUT)) {

					legendIconWidget.setIconEmpty();
					legendIconWidget.setLegendIconTitle(SHOW_OTHERS_ON_CHART);

					Scheduler.get().scheduleDeferred(
							new Scheduler.ScheduledCommand() {

								@Override
								public void execute() {

									tableModel.getRow(object)
											.getElement().getStyle()
											.setProperty("opacity", "0.6");
								}
							});
				}

				return legendIconWidget;
			}

			
			
			// Detection by key, whereas the sort path in loadData finds the same row by its name.
			final boolean isOthersRow(final SummaryElement object) {
				return object.getKey().equals(OTHERS_KEY);
			}
		})
			.addCellRenderer(new CellRenderer<SummaryElement>("primary_avg") {
				@Override
				public Object getContent(final SummaryElement object) {
					
					// A null column total becomes 0, so the bar gets a zero total rather than
					// throwing on unboxing.
					double total = object.getTotalSumPositive() == null ? 0L
							: object.getTotalSumPositive();
					// Width is integer pixel division: a 1400 px table with columnCount 7 and
					// isConversationVolume false gives 1400 / 14 = 100 px. Each bar is kept in
					// bars so animateBars can animate it later.
					LegendBarWidget bar = new LegendBarWidget(object
							.getAveragePositive(), object.getSumPositive(), // Bandwidth
																			// in
																			// bytes
							total, (table.getOffsetWidth() /  
									(isConversationVolume ? columnCount : columnCount * 2)), 20);
					bar.getText()
							.getElement()
							.getStyle()
							.setPaddingTop(3, Style.Unit.PX);
					bars.add(bar);
					
					return bar;
				}

				@Override
				public String getInlineCss(final SummaryElement object) {
					// Uses the same divisor as the bar so the cell and its bar have equal width;
					// string concatenation happens after the integer division.
					return "width:"
							+ table.getOffsetWidth()
							/ (isConversationVolume ? columnCount : columnCount * 2)
							+ "px; padding-top: 1px; padding-bottom: 1px";
				}
			})
			.addCellRenderer(new CellRenderer<SummaryElement>("primary_max") {
				@Override
				public Object getContent(final SummaryElement object) {
					if (object.getMaximumPositive() == null) {
						return "-";
					} else {
						return object.getMaximumPositive();
					}
				}

				@Override
				public String getInlineCss(final SummaryElement object) {

					return "width: 70px; padding-top: 1px; padding-bottom: 1px";
				}
			})
			.addCellRenderer(new CellRenderer<SummaryElement>("primary_sum") {
				@Override
				public Object getContent(final SummaryElement object) {
					if (object.getSummaryPositive() == null) {
						return "-";
					} else {
						double total = object.getTotalSumPositive() == null ? 0L
								: object.getTotalSumPositive();
						LegendBarWidget bar = new LegendBarWidget(object
								.getSummaryPositive(), object.getSumPositive(),
								total, (table.getOffsetWidth() / ((isConversationVolume ? columnCount : columnCount * 2))),
								20);
						bar.getText()
								.getElement()
								.getStyle()
								.setPaddingTop(3, Style.Unit.PX);
						bars.add(bar);
						return bar;
					}
					
				}

				@Override
				public String getInlineCss(final SummaryElement object) {
					return "width:"
							+ table.getOffsetWidth()
							/  (isConversationVolume ? columnCount : columnCount * 2)
							+ "px; padding-top: 1px; padding-bottom: 1px";
				}
			})
			.addCellRenderer(
					new CellRenderer<SummaryElement>("secondary_avg") {
						@Override
						public Object getContent(final SummaryElement object) {
							if (object.getAverageNegative() == null) {
								return "-";
							} else {
								double total = object.getTotalSumNegative() == null ? 0L
										: object.getTotalSumNegative();
								LegendBarWidget bar = new LegendBarWidget(
										object.getAverageNegative(), object
												.getSumNegative(), total, (table
												.getOffsetWidth() / (isConversationVolume ? columnCount : columnCount * 2)),
										20);
								bar.getText()
										.getElement()
										.getStyle()
										.setPaddingTop(3, Style.Unit.PX);
								bars.add(bar);
								return bar;
							}
						}

						@Override
						public String getInlineCss(final SummaryElement object) {
							return "width:"
									+ table.getOffsetWidth()
									/ (isConversationVolume ? columnCount : columnCount * 2)
									+ "px; padding-top: 1px; padding-bottom: 1px";
						}
					})
			.addCellRenderer(
					new CellRenderer<SummaryElement>("secondary_max") {
						@Override
						public Object getContent(final SummaryElement object) {
							if (object.getMaximumNegative() == null) {
								return "-";
							} else {
								return object.getMaximumNegative();
							}
						}

						@Override
						public String getInlineCss(final SummaryElement object) {
							return "width: 70px; padding-top: 1px; padding-bottom: 1px";
						}
					})
			.addCellRenderer(
					new CellRenderer<SummaryElement>("secondary_sum") {
						@Override
						public Object getContent(final SummaryElement object) {
							if (object.getSummaryNegative() == null) {
								return "-";
							} else {
								double total = object.getTotalSumNegative() == null ? 0L
										: object.getTotalSumNegative();
								LegendBarWidget bar = new LegendBarWidget(
										object.getSummaryNegative(), object
												.getSumNegative(), total, (table
												.getOffsetWidth() / (isConversationVolume ? columnCount : columnCount * 2)),
										20);
								bar.getText()
										.getElement()
										.getStyle()
										.setPaddingTop(3, Style.Unit.PX);
								bars.add(bar);
								return bar;
							}
						}

						@Override
						public String getInlineCss(final SummaryElement object) {
							return "width:"
									+ table.getOffsetWidth()
									/ (isConversationVolume ? columnCount : columnCount * 2)
									+ "px; padding-top: 1px; padding-bottom: 1px";
						}
					})
			.addCellRenderer(new CellRenderer<SummaryElement>("both_avg") {
				@Override
				public Object getContent(final SummaryElement object) {
					if (object.getAverageBoth() == null) {
						return "-";
					} else {
						double total = object.getTotalSumBoth() == null ? 0L
								: object.getTotalSumBoth();
						LegendBarWidget bar = new LegendBarWidget(object
								.getAverageBoth(), object.getSumBoth(), total,
								(table.getOffsetWidth() / (isConversationVolume ? columnCount : columnCount * 2)), 20);
						bar.getText()
								.getElement()
								.getStyle()
								.setPaddingTop(3, Style.Unit.PX);
						bars.add(bar);
						return bar;
					}
				}

				@Override
				public String getInlineCss(final SummaryElement object) {
					return "width:"
							+ table.getOffsetWidth()
							/ (isConversationVolume ? columnCount : columnCount * 2)
							+ "px; padding-top: 1px; padding-bottom: 1px";
				}
			})
			.addCellRenderer(new CellRenderer<SummaryElement>("both_max") {
				@Override
				public Object getContent(final SummaryElement object) {
					if (object.getMaximumBoth() == null) {
						return "-";
					} else {
						return object.getMaximumBoth();
					}
				}

				@Override
				public String getInlineCss(final SummaryElement object) {
					return "width: 70px; padding-top: 1px; padding-bottom: 1px";
				}
			})
			.addCellRenderer(new CellRenderer<SummaryElement>("both_sum") {
				@Override
				public Object getContent(final SummaryElement object) {
					if (object.getSummaryBoth() == null) {
						return "-";
					} else {
						double total = object.getTotalSumBoth() == null ? 0L
								: object.getTotalSumBoth();
						LegendBarWidget bar = new LegendBarWidget(object
								.getSummaryBoth(), object.getSumBoth(), total,
								(table.getOffsetWidth() / (isConversationVolume ? columnCount : columnCount * 2)), 20);
						bar.getText()
								.getElement()
								.getStyle()
								.setPaddingTop(3, Style.Unit.PX);
						bars.add(bar);
						return bar;
					}
				}

				@Override
				public String getInlineCss(final SummaryElement object) {
					return "width:"
							+ table.getOffsetWidth()
							/ (isConversationVolume ? columnCount : columnCount * 2)
							+ "px; padding-top: 1px; padding-bottom: 1px";
				}
			})
			.addCellRenderer(
					new CellRenderer<SummaryElement>("alarm") {
						@Override
						public Object getContent(final SummaryElement object) {
							EventSummary events = object.getEvents();
							if (events != null) {

								SummaryEventWidget wgt = new SummaryEventWidget(events);
								wgt
										.addClickHandler(new com.google.gwt.event.dom.client.ClickHandler() {
											public void onClick(
													ClickEvent event) {
												switchToEvents(object);
											}
										});
								return wgt;
							}
							return null;
						}
						@Override
						public String getInlineCss(final SummaryElement object) {
							return "width: 60px; padding-top: 1px; padding-bottom: 1px";
						}
					});
			
		// Cell renderer indices follow the order of the addCellRenderer calls: 0 info, 1–3 primary
		// avg/max/sum, 4–6 secondary, 7–9 both, 10 alarm. The header setup here, the sort loop,
		// setHeader and onDataLoad all index by these numbers.
		mainRenderer.getCellRenderer(0).setColumnGroup("", 1);

		// The first column's header text is the identifier passed to the constructor.
		mainRenderer.getCellRenderer(0).setHeaderAttributes(tableIdentifier,
				false, false, false);

		mainRenderer.getCellRenderer(1).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableAvg(), true, false, false);
		mainRenderer.getCellRenderer(2).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableMax(), true, false, false);
		mainRenderer.getCellRenderer(3).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableSum(), true, false, false);
		mainRenderer.getCellRenderer(4).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableAvg(), true, false, false);
		mainRenderer.getCellRenderer(5).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableMax(), true, false, false);
		mainRenderer.getCellRenderer(6).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableSum(), true, false, false);
		mainRenderer.getCellRenderer(7).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableAvg(), true, false, false);
		mainRenderer.getCellRenderer(8).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableMax(), true, false, false);
		mainRenderer.getCellRenderer(9).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableSum(), true, false, false);

		mainRenderer.getCellRenderer(10).setColumnGroup("", 1);
		mainRenderer.getCellRenderer(10).setHeaderAttributes(
				FlowMessages.instance.mainPanelTableAlarms(), false, false, false);

		// One shared list holding only DESCENDING, given to all nine value columns below.
		List<SortDirection> availableSortDirections = new ArrayList<SortDirection>();
		availableSortDirections.add(SortDirection.DESCENDING);
		

		// Value columns sort descending first and only allow descending order.
		for (int i = 1; i <= 9; i++) {
			mainRenderer.getCellRenderer(i)
					.getHeadCellRenderer()
					.setSortToggleDirection(SortToggleDirection.DESCENDING_FIRST);
			mainRenderer.getCellRenderer(i)
				.getHeadCellRenderer()
				.setAvailableSortDirections(availableSortDirections);
		}
		
		//Finally instantiate table model and add data provider to it.
		tableModel = new TableModel<SummaryElement>(mainRenderer);

		//We set blocked load so that all actions are driven from us.
		tableModel.setBlockedLoad(true);

		tableModel
				.setNoDataPlaceholderLabel(FlowMessages.instance.mainPanelTableNoData());

		// The only source of rows: it works on the in-memory tableData rather than fetching, and
		// renders all of it in one response.
		tableModel.setDataProvider(new DataProvider<SummaryElement>() {
			@Override
			protected void loadData(final Request request) {
				// Order keys are the column names given to the CellRenderer constructors, which
				// the chain below matches.
				Set<String> sortKeys = request.getOrderByMap().keySet();
				boolean mark4order = false;
				// Three cases: rows with a sort key are re-sorted; rows without one are rendered
				// and then marked for a default descending sort; no rows at all fall back to the
				// leaf total alone.
				if (!tableData.isEmpty()) {
					if (sortKeys.size() > 0) {
						String sortKey = null;
						// sorting data based on which col was clicked
						for (Iterator<String> it = sortKeys.iterator(); it
								.hasNext();) {
							sortKey = it.next();
							// The avg and sum columns of one side share a compare type, so sorting
							// by either gives the same order; keys not listed, such as "alarm",
							// leave it null.
							SummaryElement.CompareType compareType = null;
							if (sortKey.equals("info")) {
								compareType = SummaryElement.CompareType.NAME;
							} else if (sortKey.equals("primary_avg")
									|| sortKey.equals("primary_sum")) {
								compareType = SummaryElement.CompareType.SUMPOS;
							} else if (sortKey.equals("primary_max")) {
								compareType = SummaryElement.CompareType.MAXPOS;
							} else if (sortKey.equals("secondary_avg")
									|| sortKey.equals("secondary_sum")) {
								compareType = SummaryElement.CompareType.SUMNEG;
							} else if (sortKey.equals("secondary_max")) {
								compareType = SummaryElement.CompareType.MAXNEG;
							} else if (sortKey.equals("both_avg")
									|| sortKey.equals("both_sum")) {
								compareType = SummaryElement.CompareType.SUMTOT;
							} else if (sortKey.equals("both_max")) {
								compareType = SummaryElement.CompareType.MAXTOT;
							}
							// Every row gets the compare type before the natural-order sort below,
							// so the comparison follows the clicked column.
							for (SummaryElement se : tableData) {
								se.setCompareType(compareType);
							}
							// Total and Others are taken out, the rest sorted, then Others and
							// Total appended in that order, so they stay last in either direction.
							// Example: [A 5, Others 9, B 7, Total 21] descending gives [B, A,
							// Others, Total].
							SummaryElement total = removeElement(tableData,
									TOTAL_ROW_NAME);
							SummaryElement others = removeElement(tableData,
									OTHERS_ROW_NAME);
							if (request.getOrderByMap().get(sortKey) == SortDirection.DESCENDING) {
								Collections.sort(tableData,
										Collections.reverseOrder());
							} else {
								Collections.sort(tableData);
							}
							if (others != null) {
								tableData.add(others);
							}
							if (total != null) {
								tableData.add(total);
							}
							// If the request carries several keys, the loop re-sorts for each and
							// the last one decides the order. The deferred animation runs after
							// renderAll below has created the new bars and added them to bars.
							if (!dataLoad) {
								animateBars();
							}
						}
					} else {
						mark4order = true;
					}
				} else {
					if (leafTotal != null)
						tableData.add(leafTotal);
				}

				//To render columns to populate the table, you need to notify the model
				//to render all rows and optimize rendering by disabling default renderer
				//and setting explicit flag that will tell him to render all rows.
				tableModel.setRenderAutomatically(false);
				// The whole list goes out as one response, with the total size equal to the list
				// length, whatever range was requested.
				Response<SummaryElement> response = new Response<SummaryElement>(
						request.getRange(), tableData.size(), tableData);
				putResponse(response);

                // With a single selected key only its row is enabled; if absent, the last row is
                // enabled when it is Total, else none. Example: key "x" missing and the last row
                // Total leaves only Total enabled. With no selected key, an empty disabled set is
                // passed.
                if (selectedSingleKey != null) {
                    boolean found = false;
                    for (SummaryElement se : tableData) {
                        if (selectedSingleKey.equals(se.getKey())) {
                            tableModel.setEnabledRows(new SummaryElement[]{se});
                            found = true;
                            break;
                        }
                    }
                    // With zero rendered rows the enabled rows are left unchanged.
                    int cnt = tableModel.getRowCount();
                    if (!found ){
                        if ( cnt > 0) {
                            SummaryElement totalWannaBe = tableModel.get(cnt - 1);
                            if (totalWannaBe.getKey().equals(TOTAL_KEY)) {
                                tableModel.setEnabledRows(new SummaryElement[]{totalWannaBe});
                            } else {
                                tableModel.setEnabledRows(new SummaryElement[0]);
                            }
                        }
                    }
                } else {
                    tableModel.setDisabledRows(new SummaryElement[0]);
                }

				// Automatic rendering is switched back on before the explicit full render so later
				// model changes render as usual.
				tableModel.setRenderAutomatically(true);
				tableModel.renderAll();
				// Marks the default sort header after rendering. Throughput with columnCount 3
				// picks cell 1 (primary avg) and with 7 cell 7 (both avg); sum charts with 2 pick
				// cell 3 (primary sum) and with 4 cell 9 (both sum).
				if (mark4order) {
					HeadCell hc = null;
					List<Cell> cells = tableModel.getHeadRow().getCells();
					if (chartType == ChartType.THROUGHPUT) {
						if (columnCount < 6)
							hc = (HeadCell) cells.get(1);
						else
							hc = (HeadCell) cells.get(7);
						hc.setSortDirection(SortDirection.DESCENDING);
						
					} else {
						if (columnCount < 3)
							hc = (HeadCell) cells.get(3);
						else
							hc = (HeadCell) cells.get(9);
						hc.setSortDirection(SortDirection.DESCENDING);
					}
				}
			}
		});

		// Needs mainRenderer and tableModel to exist already, since setHeader changes renderers
		// and marks the model headers for rerender.
		setHeader(fieldSelectors);
		
		// Bar renderers append to this list whenever rows render.
		bars = new ArrayList<LegendBarWidget>();
		//We could set heights and other but here we will leave it default.
		table = new Table(tableModel);
		// The margin on each side matches the 2 * TABLE_PADDING that onResize subtracts.
		table.getElement().getStyle().setMargin(TABLE_PADDING, Style.Unit.PX);

		table.setTheme(MediaTableBundle.instance);
		container.add(table);
		// firstPage is how this class asks the model for rows; onDataLoad, clearTable and
		// refreshTable use it the same way.
		table.firstPage();

		// After every layout update the glass panel is unblocked; the completion handler fires
		// only while dataLoad is true and clears it, so a sort after a load does not fire it
		// again.
		table.addLayoutUpdateEventHandler(new LayoutUpdateEvent.Handler() {
					public void onChange() {
						Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
									public void execute() {
										GlassPanelManager.get(TableWrapper.this).unblock();
										if (completeHandler != null && dataLoad) {
											dataLoad = false;
											completeHandler.onWrapperComplete();
										}
									}
								});
					}
				});
		

	}

	// Builds the legend icon with whois tooltips and country flags
	final LegendIconWidget createLegendIconWidget(final SummaryElement object,
			String color) {
		LegendIconWidget legendIconWidget = null;
		List<String> tooltipTitlesIps = getTooltipTitleIps(object);
		final String name = getAppropriateName(object);
		
		legendIconWidget = new LegendIconWidget(name, color, OPACITY);
		LinkedList<WhoisResponse> responses = object.getWhoisResponseList();
		LinkedList<Widget> panels = new LinkedList<Widget>();
		int cnt = 0;
		
		for (java.util.Iterator<WhoisResponse> iter = responses.iterator(); iter.hasNext();) {
			WhoisResponse response = iter.next();
			// cnt advances only when a panel is made, so each hostname panel takes the next title,
			// not the title at the response's position.
			if (response == null || !response.isValid()) {
				
				// Only create a hostname panel if it is available and different from a name chosen to be displayed
				String hostname = object.getHostname();
				if (hostname != null && name != null && !name.equalsIgnoreCase(hostname)) {
					String title;
					Map<String, String> content = new HashMap<String, String>();
					content.put(FlowMessages.instance.mainPanelHostname(), hostname);
					if (isAsnTab())
						title = FlowMessages.instance.mainPanelASNumberTooltip(tooltipTitlesIps.get(cnt++));
					else
						title = FlowMessages.instance.mainPanelIPAddressTooltip(tooltipTitlesIps.get(cnt++));
	
					WhoisReportPanel whoisReport = new WhoisReportPanel(title, content);
					panels.add(whoisReport);
				}
			}
			// Checked on every pass but true only at the last response, so the early return sees
			// every response first.
			if (!iter.hasNext() && panels.size() > 0) {
				populateAndEnableTooltip(legendIconWidget, panels);
				return legendIconWidget;
			}
		}
		
		panels.clear();
        LinkedList<LegendIconWidget.CountryFlagData> flagData = new LinkedList<>();
        for (WhoisResponse response : responses) {
            String countryCode = response == null ? null : response.getCountryCode();
            if (isCountryValid(countryCode)) {
                // addFirst puts flags in reverse response order: responses for US then DE give
                // flags DE, US.
                flagData.addFirst(new LegendIconWidget.CountryFlagData(
                        (ImageResource) FlagsBundle.INSTANCE.getResource(countryCode),
                        response.getCountryDisplayName()));

            }
        }

        // Replaces the icon built earlier, which was only needed for the early-return path.
        legendIconWidget = new LegendIconWidget(name, color, OPACITY, flagData);
		

		if (shouldEnableTooltip()) {
			cnt = 0;
			// Stops at whichever runs out first, responses or titles, and the tooltip is enabled
			// only when the last response is consumed inside the loop. Example: a host tab has one
			// title; with two responses the loop ends after one panel and no tooltip is attached.
			for (java.util.Iterator<WhoisResponse> iter = responses.iterator(); iter.hasNext() && cnt < tooltipTitlesIps.size();) {
				String title;
				if (isAsnTab())
					title = FlowMessages.instance.mainPanelASNumberTooltip(tooltipTitlesIps.get(cnt++));
				else
					title = FlowMessages.instance.mainPanelIPAddressTooltip(tooltipTitlesIps.get(cnt++));
				
				panels.add(new WhoisReportPanel(title, iter.next()));
				if(!iter.hasNext())
					populateAndEnableTooltip(legendIconWidget, panels);
			}
		}
		
		return legendIconWidget;
	}

	/**
	 * A single panel is used directly; several are wrapped in one MultiPanelTooltipWidget. Both
	 * callers pass at least one panel.
	 */
	private void populateAndEnableTooltip(LegendIconWidget legendIconWidget, LinkedList<Widget> panels) {
		if (panels.size() == 1)
			legendIconWidget.enableTooltip(panels.getFirst());
		else {
			MultiPanelTooltipWidget tooltipWidget = new MultiPanelTooltipWidget(panels);
			legendIconWidget.enableTooltip(tooltipWidget);
		}
	}

	//Tooltip title ips list
	private List<String> getTooltipTitleIps(SummaryElement object) {
		// On the conversation tab the greedy regex strips the outer brackets and the rest is split
		// on commas without trimming, so "[a,b]" gives ["a", "b"]; other tabs yield just the row
		// name.
		List<String> titles = new LinkedList<>();
		if (isConversationTab()) {
			String[] ips = object.getDescription().replaceAll("\\[(.*)\\]", "$1").split(",");
			for (String ip : ips) {
				titles.add(ip);
			}
			return titles;
		} else {
			titles.add(object.getName());
		}
		
		return titles;
	}
	
	/**
	 * Conversation names have "<=>" replaced by an HTML span holding an arrow character, so the
	 * returned name carries markup. The user tab shows the description; other tabs show the shrunk
	 * hostname on host/AS tabs when one exists, else the row name.
	 */
	private String getAppropriateName(SummaryElement object) {
		
		if (isConversationTab()) {
			return object.getName().replace("<=>", "<span style=\"font-size: 14px; line-height: 0%;\">\u2B0C</span>");
		} else if (isUserOverviewTab()) {
			return object.getDescription();
		} else {
			String name = object.getHostname();
			if (name != null && shouldShrinkHostname()) {
				name = LongHostnameShrinker.shrinkNg(name, 35, 10);
			} else {
				name = getTooltipTitleIps(object).get(0);
			}
			return name;
		}
		
	}
		
	/**
	 * The tab checks read the ViewParameters singleton on every call, so they follow whichever tab
	 * is current when rows render.
	 */
	private boolean isUserOverviewTab() {
		
		return ViewParameters.getInstance().getTabInfo() == TabInfo.USER; 
	}

	private boolean isConversationTab() {
		
		return ViewParameters.getInstance().getTabInfo() == TabInfo.CONVERSATION; 
	}

	private boolean isAsnTab() {
		TabInfo tabInfo =  ViewParameters.getInstance().getTabInfo();
		return tabInfo.equals(TabInfo.AS);
	}
		
	/**
	 * Any exception from the flag lookup counts as invalid, so flags are shown only for non-empty
	 * codes that resolve to a resource.
	 */
	private boolean isCountryValid(String countryCode) {
		try {
			return countryCode != null && !countryCode.isEmpty() && FlagsBundle.INSTANCE.getResource(countryCode) != null; 
		} catch (Exception ex) {
			return false;
		}
		
	}

	//Applicable for hosts, AS-s and conversations
	private boolean shouldEnableTooltip() {
		TabInfo tabInfo = ViewParameters.getInstance().getTabInfo();
		return tabInfo == TabInfo.HOST || tabInfo == TabInfo.AS || isConversationTab();
			
	}

	//whois enabled AND not conversation tab
	public boolean shouldShrinkHostname() {
		return shouldEnableTooltip() && !isConversationTab();

	}
	
	/**
	 * Same registration as addSortHandler; both pass the handler straight to the table.
	 */
	public void addSortChangeEventHandler(
			final SortChangeEvent.Handler handler) {
		table.addSortChangeEventHandler(handler);
	}

	public void setTableRowClickHandler(TableRowClickHandler handler) {
		this.tableRowClickHandler = handler;
	}

	/**
	 * leafTotal is not reset, so the reload triggered here shows the previous load's leaf total
	 * row when there was one.
	 */
	public void clearTable() {
		this.dataLoad = false;
		bars.clear();
		tableData.clear();
		table.firstPage();
	}

	/**
	 * Reapplies headers, e.g. after setChartType, using the selectors from the last onDataLoad;
	 * before any data load dataSelectors is null, and setHeader would throw on it.
	 */
	public void refreshTable() {
		this.dataLoad = false;
		setHeader(dataSelectors);
		table.firstPage();
	}

	@Override
	/**
	 * Implemented DataLoadObserver
	 */
	public void onDataLoad(SmartDataLoad sdl) {
        selectedSingleKey = sdl.getSingleSelectedKey();
		dataLoad = true;
		bars.clear();
		// Puts the table back into the container if it has been detached.
		if (table.getParent() == null) {
			container.add(table);
		}
		leafTotal = sdl.getLeafTotal();
		tableData = sdl.getSummary();
		// A null summary becomes an empty list, so loadData falls back to the leaf total.
		if (tableData == null) {
			tableData = new ArrayList<SummaryElement>();
		}
		boolean hasAlarms = false;
		for (SummaryElement row : tableData) {
			if (row.getEvents() != null) {
				hasAlarms = true;
				break;
			}
		}
		// The alarm column shows when any row or the leaf total carries events.
		if (!hasAlarms) {
			if (leafTotal != null && leafTotal.getEvents() != null)
				hasAlarms = true;
		}
		mainRenderer.getCellRenderer(10).setVisible(hasAlarms);
		othersIncluded = sdl.isOthersWanted();
		dataSelectors = sdl.getSelectors();
		setHeader(dataSelectors);
		table.firstPage();
	}

	public void addSortHandler(SortChangeEvent.Handler handler) {
		table.addSortChangeEventHandler(handler);
	}

	@Override
	public void onLoadComplete(SmartDataLoad sdl) {
		// not needed
	}

	/**
	 * Only unblocks the glass panel; the rows, dataLoad and the completion handler stay as they
	 * were.
	 */
	@Override
	public void onLoadFailure(SmartDataLoad sdl) {
		GlassPanelManager.get(this).unblock();
	}

	/**
	 * Sets the chart type that decides which columns are shown when the
	 * headers are next set.
	 * 
	 * @param type
	 *            chart type currently requested
	 */
	public void setChartType(ChartType type) {
		this.chartType = type;
	}

	/**
	 * Reads the current single order-by from a fresh model request and maps "no order" to NONE
	 * instead of null.
	 */
	public SortDirection getSortDirection() {
		Request r = table.getTableModel().createDataRequest(1);
		SortDirection sd = r.getSingleOrderBy();
		return sd == null ? SortDirection.NONE : sd;
	}

	/**
	 * An empty descriptive list returns early, leaving the previous visibility and columnCount.
	 * Exactly two descriptive entries show three column groups (primary, secondary, both); any
	 * other count shows the primary group only. Throughput shows avg and max with groups spanning
	 * 2, columnCount 7 or 3; other charts show sum only with groups spanning 1, columnCount 4 or
	 * 2.
	 */
	private void setHeader(FieldSelectors selectors) {

		List<String[]> headers = selectors.getDescriptive();
		if (headers.isEmpty()) {
			return;
		}
		ViewInfo viewInfo = ViewParameters.getInstance().getViewInfo();
		if (this.chartType == ChartType.THROUGHPUT) {
			// headers are fixed, hide sum/volume
			this.mainRenderer.getCellRenderer(3).setVisible(false);
			this.mainRenderer.getCellRenderer(6).setVisible(false);
			this.mainRenderer.getCellRenderer(9).setVisible(false);
			this.mainRenderer.getCellRenderer(1).setVisible(true);
			
			mainRenderer.getCellRenderer(1).setColumnGroup(
					HeaderTextHelperPresenter.getHeaderText(selectors, viewInfo, true, false), 2);
			this.mainRenderer.getCellRenderer(2).setVisible(true);
			if (headers.size() == 2) {
				this.mainRenderer.getCellRenderer(4).setVisible(true);
				
				mainRenderer.getCellRenderer(4).setColumnGroup(
						HeaderTextHelperPresenter.getHeaderText(selectors, viewInfo, false, false), 2);
				this.mainRenderer.getCellRenderer(5).setVisible(true);
				this.mainRenderer.getCellRenderer(7).setVisible(true);
				mainRenderer.getCellRenderer(7).setColumnGroup(
						HeaderTextHelperPresenter.getHeaderText(selectors, false, true), 2);
				this.mainRenderer.getCellRenderer(8).setVisible(true);
				columnCount = 7;
			} else {
				this.mainRenderer.getCellRenderer(4).setVisible(false);
				this.mainRenderer.getCellRenderer(5).setVisible(false);
				this.mainRenderer.getCellRenderer(7).setVisible(false);
				this.mainRenderer.getCellRenderer(8).setVisible(false);
				columnCount = 3;
			}
		} else {
			// only sum columns are shown
			this.mainRenderer.getCellRenderer(1).setVisible(false);
			
			this.mainRenderer.getCellRenderer(2).setVisible(false);
			this.mainRenderer.getCellRenderer(4).setVisible(false);
			this.mainRenderer.getCellRenderer(5).setVisible(false);
			this.mainRenderer.getCellRenderer(7).setVisible(false);
			this.mainRenderer.getCellRenderer(8).setVisible(false);

			this.mainRenderer.getCellRenderer(3).setVisible(true);
			mainRenderer.getCellRenderer(3).setColumnGroup(
					HeaderTextHelperPresenter.getHeaderText(selectors, viewInfo, true, false), 1);
			if (headers.size() == 2) {
				this.mainRenderer.getCellRenderer(6).setVisible(true);
				mainRenderer.getCellRenderer(6).setColumnGroup(
						HeaderTextHelperPresenter.getHeaderText(selectors, viewInfo, false, false), 1);
				this.mainRenderer.getCellRenderer(9).setVisible(true);
				mainRenderer.getCellRenderer(9)
					.setColumnGroup(
							HeaderTextHelperPresenter.getHeaderText(selectors, false, true), 1);
				
				columnCount = 4;
			} else {
				this.mainRenderer.getCellRenderer(6).setVisible(false);
				this.mainRenderer.getCellRenderer(9).setVisible(false);
				columnCount = 2;
			}
		}
		// Header changes take effect on the next render, which the callers start with firstPage.
		tableModel.markHeadersForRerender();
	}

	@Override
	public void onResize() {

		if (this.container.getOffsetWidth() == 0
				|| this.container.getOffsetHeight() == 0)
			return;
		this.table.setPixelSize(this.container.getOffsetWidth() - TABLE_PADDING * 2,
				this.container.getOffsetHeight() - TABLE_PADDING * 2);

	}

	interface TableWrapperUiBinder extends UiBinder<Widget, TableWrapper> {
	}

	/**
	 * Deferred so bars created by the current render are in the list; bars is emptied only by
	 * onDataLoad and clearTable, so after several sorts it also holds bars from earlier renders.
	 */
	public void animateBars() {
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			public void execute() {
				for (LegendBarWidget bar : bars) {
					bar.animate();
				}
			}
		});
	}

	/**
	 * Scans from the end and removes only the last row whose name matches; returns null when there
	 * is none.
	 */
	private SummaryElement removeElement(List<SummaryElement> list, String name) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (name.equals(list.get(i).getName())) {
				return list.remove(i);
			}
		}
		return null;
	}

	/**
	 * Only one completion handler is kept; a later call replaces the earlier one.
	 */
	public void addWrapperCompleteHandler(
			WrapperCompleteEvent.Handler completeHandler) {
		this.completeHandler = completeHandler;
	}

	/**
	 * Front Panel click on chart will (de)select corresponding row from
	 * table
	 */
	public void selectTableRow(Comparable<?> key) {
		// Linear scan of the model rows by key; an unknown key leaves the current selection
		// unchanged, while null clears it.
		if (key != null) {
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				SummaryElement el = tableModel.getRow(i).getData();
				if (key.equals(el.getKey())) {
					tableModel.setSelected(el);
					return;
				}
			}
		} else {
			tableModel.setSelected(null);
		}
	}

	public void addTableItemSelectHandler(TableItemSelectHandler handler) {
		tableItemClickHandler = handler;
	}

	/**
	 * False when nothing is selected.
	 */
	public boolean isSelected(Comparable<?> key) {
		SummaryElement selected = tableModel.getSelected();
		return selected != null && selected.getKey().equals(key);
	}

	/**
	 * Reached only from the alarm widget, whose row has events. A row named "Total" is changed in
	 * place to type TOTAL and element EXPORTER, so it passes the events' source description; other
	 * non-exporter rows pass the exporter IP.
	 */
	private void switchToEvents(SummaryElement row) {
		SwitchModuleEvent switchEvent = new SwitchModuleEvent("netflow",
				"alarm");
		if (row.getName().equals("Total")) {
			row.setType(Type.TOTAL);
			row.setElement(Element.EXPORTER);
		}
		if (row.getElement() == Element.EXPORTER) {
			switchEvent.putSwitchParameter("sourceDescription", row.getEvents()
					.getSource());
		} else {
			switchEvent.putSwitchParameter("exporterIp", row.getEvents()
					.getExporterIp());
		}
		Framework.fireEvent(switchEvent);
	}

	public void setTableRowIncludeExcludeHandler(
			TableRowIncludeExcludeHandler tableRowIncludeExcludeHandler) {
		this.tableRowIncludeExcludeHandler = tableRowIncludeExcludeHandler;
	}

	public int getSelectedIndex() {
		return tableModel.getSelectedIndex();
	}

	/**
	 * Returns the model row index of the first row with this key, or -1 for null or an unknown
	 * key.
	 */
	public int getIndexForKey(String key) {
		if (key != null) {
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				SummaryElement el = tableModel.getRow(i).getData();
				if (key.equals(el.getKey())) {
					return i;
				}
			}
		} 
		return -1;
	}
}
