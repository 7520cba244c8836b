/*
 * Shows a four-column table (name, avg, min, max) of SystemElement rows for one SystemContent,
 * filled through the SimpleObserver callbacks of an IDataLoader. onDataLoad copies the loader's
 * list into tableData, and the DataProvider answers every table request from that in-memory list.
 * Every reload path ends in table.firstPage(). While the avg column renders, it creates
 * LegendBarWidget bars and collects them in bars, and animateBars later resizes and animates them
 * in a deferred command. On each layout update a deferred command removes the glass-panel block
 * and, once per data load, calls the completion handler, using the dataLoad flag to tell a fresh
 * load from other redraws.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.RequiresResize;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SystemElement;
import rs.zendenix.icmynet.flow.client.ui.event.IDataLoader;
import rs.zendenix.icmynet.flow.client.ui.event.SimpleObserver;
import rs.zendenix.icmynet.flow.client.ui.event.TableRowClickHandler;
import rs.zendenix.icmynet.flow.client.ui.event.WrapperCompleteEvent;
import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.panel.legend.LegendBarWidget;
import rs.zendenix.icmynet.view.commons.panel.legend.LegendIconWidget;
import rs.zendenix.icmynet.view.commons.panel.legend.css.LegendClientBundkle;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.event.LayoutUpdateEvent;
import rs.zendenix.icmynet.view.commons.table.event.SortChangeEvent;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.framework.client.ui.util.SystemElementPresenter;

/**
 * Generic System Table Wrapper Panel
 * 
 *
 */
public class SystemTableWrapper extends LayoutPanel implements RequiresResize, SimpleObserver {
	private static final int TABLE_PADDING = 10;
	/**
	 * Opacity given to every LegendIconWidget in the name column.
	 */
	private final double OPACITY = 1.0;

	private Table table;
	private List<LegendBarWidget> bars;	
	/**
	 * Divisor for the name column width and the bar width; it matches the four cell renderers
	 * added in the constructor.
	 */
	private int columnCount=4;

	private TableModel<SystemElement> tableModel;

	private RowRenderer<SystemElement> mainRenderer;

	/**
	 * Sole source of rows for the DataProvider; onDataLoad replaces it and clearTable empties it.
	 */
	private List<SystemElement> tableData = new ArrayList<SystemElement>();
	/**
	 * Set only by onDataLoad and cleared when the completion handler fires, so only the first
	 * layout update after a load notifies; clearTable and refreshTable reset it so their redraws
	 * never notify.
	 */
	private boolean dataLoad;
	/**
	 * One-shot flag: the next loadData call consumes it and puts no response.
	 */
	private boolean cancelRequestOnSort = false;
	private WrapperCompleteEvent.Handler completeHandler = null;
	private TableRowClickHandler tableRowClickHandler;

	private SystemContent content;

	public SystemTableWrapper(String tableIdentifier, SystemContent content) {		
		this.content=content;
		// ensure that css is injected
		LegendClientBundkle.instance.legendPanelCss().ensureInjected();

		mainRenderer = new RowRenderer<SystemElement>() {

			@Override
			protected void onClick(TableEvent<SystemElement> event) {
				// setTableRowClickHandler must have been called before any row is clicked; the
				// handler receives the element's raw name, not the localized one.
				tableRowClickHandler.onClick(event.getObject().getName());
			}
		};
		mainRenderer
				.addCellRenderer(new CellRenderer<SystemElement>("name") {

					@Override
					public Object getContent(SystemElement object) {

						String name = SystemElementPresenter.getLocalizedName(object.getName());
						// Fallback colour is picked from the localized name's hash, so the same
						// name keeps the same colour across redraws when the element has none of
						// its own.
						String rndColor = Colors.getInstance().get(
								Math.abs(name.hashCode()));
						return new LegendIconWidget(name,
								object.getColor() != null ? object.getColor() :rndColor,
								OPACITY);
					}

					@Override
					public String getToolTip(SystemElement object) {
						return SystemElementPresenter.getLocalizedTooltip(object.getName());
					}

					@Override
					public String getInlineCss(SystemElement object) {
						// Width follows the table, e.g. an 800 px table gives 800/4 = 200 px,
						// never below 150 px.
						return "min-width: 150px; width:"+(table.getOffsetWidth()/columnCount)+"px;" +" padding-top: 1px; padding-bottom: 1px;";
					}
				})
				.addCellRenderer(new CellRenderer<SystemElement>("avg") {
					@Override
					public Object getContent(SystemElement object) {
						if (object.getAvg() == null) {
							return "-";
						}

						// A bar is drawn only when a total is known; otherwise the plain avg value
						// is shown.
						if (object.getTotal() != null ) {							
							double total = object.getTotal() == null ? 0 : object
									.getTotal().doubleValue();
							LegendBarWidget bar = new LegendBarWidget(
									object.getAvg(),
									object.getAvgValue(),
									total, table
											.getOffsetWidth()/columnCount, 20);
							bar.getText().getElement().getStyle().setPaddingTop(3, Style.Unit.PX);
							// Kept so animateBars can size and animate the bar after rendering;
							// onDataLoad and clearTable empty the list before new rows render.
							bars.add(bar);
							return bar;
						}

						return object.getAvg();
					}

					@Override
					public String getInlineCss(SystemElement object) {
						return "width: 20%; padding-top: 1px; padding-bottom: 1px; text-align:center; ";
					}
				})
				.addCellRenderer(new CellRenderer<SystemElement>("min") {
					@Override
					public Object getContent(SystemElement object) {
						if (object.getMin() == null) {
							return "-";
						} 
						return object.getMin();						
					}

					@Override
					public String getInlineCss(SystemElement object) {
						return "width: 20%; padding-top: 1px; padding-bottom: 1px; text-align:right;";
					}
				})
				.addCellRenderer(new CellRenderer<SystemElement>("max") {
					@Override
					public Object getContent(SystemElement object) {
						if (object.getMax() == null) {
							return "-";
						} 
						return object.getMax();						
					}

					@Override
					public String getInlineCss(SystemElement object) {
						return "width: 20%; padding-top: 1px; padding-bottom: 1px; text-align:right;";
					}
				});

		// Indices follow the order the renderers were added above; the first header shows the
		// caller's tableIdentifier text.
		mainRenderer.getCellRenderer(0).setHeaderAttributes(tableIdentifier, false, false, false);		
		mainRenderer.getCellRenderer(1).setHeaderAttributes(FlowMessages.instance.mainPanelTableAvg(), false, false, false);
		mainRenderer.getCellRenderer(2).setHeaderAttributes(FlowMessages.instance.mainPanelTableMin(), false, false, false);
		mainRenderer.getCellRenderer(3).setHeaderAttributes(FlowMessages.instance.mainPanelTableMax(), false, false, false);

		tableModel = new TableModel<SystemElement>(mainRenderer);
		tableModel.setNoDataPlaceholderLabel(FlowMessages.instance.mainPanelTableNoData());

		tableModel.setDataProvider(new DataProvider<SystemElement>() {

			@Override
			protected void loadData(Request request) { 
				if(cancelRequestOnSort){
					cancelRequestOnSort = false;
					return;
				}
				// The answer is always the whole tableData list, with its size as the total,
				// tagged with the requested range.
				Response<SystemElement> response = new Response<SystemElement>(
						request.getRange(), tableData.size(), tableData);
				putResponse(response);
			}
		});
		setHeader();
		bars = new ArrayList<LegendBarWidget>();
		table = new Table(tableModel);
		// The margin on each side is why onResize subtracts 2 * TABLE_PADDING.
		table.getElement().getStyle().setMargin(TABLE_PADDING, Style.Unit.PX);
		table.getElement().getStyle().setWidth(100, Style.Unit.PCT);
		table.setTheme(MediaTableBundle.instance);

		this.add(table);
		table.firstPage();
		// Set event on table's finished loading ...
		table.addLayoutUpdateEventHandler(new LayoutUpdateEvent.Handler() {

			@Override
			public void onChange() {
				// Deferred so the unblock and notification run after the current event handling,
				// including the redraw, has finished.
				Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

					@Override
					public void execute() {
						GlassPanelManager.get(SystemTableWrapper.this).unblock();
						if (completeHandler != null && dataLoad) {
							// Cleared before calling so re-entrant or later layout updates
							// (resize, sort) do not notify again.
							dataLoad = false;
							completeHandler.onWrapperComplete();
						}
					}
				});

			}
		});
	}



	public void addSortChangeEventHandler(SortChangeEvent.Handler handler) {
		this.table.addSortChangeEventHandler(handler);
	}

	public void setTableRowClickHandler(TableRowClickHandler tableRowClickHandler) {
		this.tableRowClickHandler = tableRowClickHandler;
	}

	/**
	 * Affects only the next data request, e.g. the one a sort change would trigger.
	 */
	public void cancelTableRedrawOnSort(){
		cancelRequestOnSort=true;
	}

	/**
	 * With tableData empty, the reload gets an empty response and the bars list is dropped.
	 */
	public void clearTable(){
		dataLoad = false;
		bars.clear();
		tableData.clear();
		table.firstPage();
	}

	/**
	 * Keeps the current data and only re-renders headers and reloads the first page.
	 */
	public void refreshTable(){
		dataLoad = false;
		setHeader();
		table.firstPage();

	}


	@Override
	public void onDataLoad(IDataLoader idl, Integer chartType) {
		dataLoad = true;
		bars.clear();
		// Re-attach the table if it was removed from the wrapper.
		if (table.getParent() == null) {
			this.add(table);
		}
		// Rows are chosen by this wrapper's content; a null result becomes an empty list.
		tableData = idl.getSystemElementList(content);
		if (tableData == null) {
			tableData = new ArrayList<SystemElement>();
		}

		setHeader();

		table.firstPage();
		// animateBars is deferred, so it walks bars only after this method, including the
		// firstPage call, has returned.
		animateBars();
	}


	public void addSortHandler(SortChangeEvent.Handler handler) {
		table.addSortChangeEventHandler(handler);
	}


	@Override
	public void onLoadComplete(IDataLoader idl) {
	}

	@Override
	public void onLoadFailure(IDataLoader idl) {
		// Removes the block so a failed load does not leave the overlay in place.
		GlassPanelManager.get(this).unblock();
	}

	private void setHeader() {	
		// Makes sure the avg column is visible and its header is redrawn on the next render.
		mainRenderer.getCellRenderer(1).setVisible(true);
		tableModel.markHeadersForRerender();
	}

	@Override
	public void onResize() {		
		// Skips zero sizes, e.g. while hidden; a 600x400 panel gives a 580x380 table.
		if (getOffsetWidth()!=0 && getOffsetHeight()!=0){
			table.setPixelSize(getOffsetWidth() - 2 * TABLE_PADDING, getOffsetHeight() - 2 * TABLE_PADDING );
			table.firstPage();

		}	
	}

	public void animateBars() {
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				for (LegendBarWidget bar : bars) {	
					// Width is a quarter of the table, matching the four columns, e.g. 800 px
					// gives 200 px bars.
					bar.setWidth(table.getOffsetWidth()/4 + "px");
					bar.animate();
				}
			}
		});
	}


	/**
	 * Adds handler to be executed when wrapper completes loading
	 * @param completeHandler
	 */
	public void addWrapperCompleteHandler(WrapperCompleteEvent.Handler completeHandler){
		// Only one handler is kept; a later call replaces the earlier one.
		this.completeHandler = completeHandler;
	}

	
	/**
	 * Select table row.
	 * @param key
	 */
	public void selectTableRow(Comparable<?> key) {
		if (key != null) {
			// Linear scan that selects the first row whose name equals the key; if none matches,
			// the selection is left as it was.
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				SystemElement el = tableModel.getRow(i).getData();
				if (key.equals(el.getName())) {
					tableModel.setSelected(el);
					break;
				}
			}
		} else {
			// deselect all table rows.
			tableModel.setSelected(null);
		}
		return;
	}
	

}
