package rs.zendenix.icmynet.view.commons.table.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.cells.HeadCell;
import rs.zendenix.icmynet.view.commons.table.data.Range;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.rows.Row;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;

/**
 * Stand-in for the host platform's data of a table: the columns, the current page (asked from the
 * data provider with the sort, filter and grouping chosen in the heads), the selected row and the
 * rows that are enabled. The table draws it.
 */
public class TableModel<T> {

	/** The table that draws the model. */
	public interface View {
		void render();
	}

	/** The platform's older source of rows: asked for the rows from..to, it answers the callback. */
	public interface Provider<T> {
		void loadData(int from, int to, Callback<T> callback);
	}

	public interface Callback<T> {
		void onRangeChange(List<T> rows, int start);

		void onFailure(Throwable caught);
	}

	private final RowRenderer<T> renderer;
	private DataProvider<T> provider;
	private View view;
	private final Row<Object> headRow = new Row<Object>(null);
	private final List<Row<T>> rows = new ArrayList<Row<T>>();
	private final Map<String, String> filters = new HashMap<String, String>();
	private final Map<String, SortDirection> orders = new HashMap<String, SortDirection>();
	private String groupBy;
	private Range range = new Range(0, Integer.MAX_VALUE);
	private int totalCount;
	private T selected;
	private Set<T> enabledRows;
	private Set<T> disabledRows = new HashSet<T>();
	private boolean renderAutomatically = true;
	private boolean blockedLoad;
	private boolean loading;
	private String noDataPlaceholderLabel = "";
	private InlineLabel paginatorLabel;

	public TableModel(RowRenderer<T> renderer) {
		this.renderer = renderer;
		for (CellRenderer<T> column : renderer.getCellRenderers()) {
			column.setTableModel(this);
		}
		markHeadersForRerender();
	}

	public RowRenderer<T> getRenderer() {
		return renderer;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setDataProvider(DataProvider<T> provider) {
		this.provider = provider;
		provider.setModel(this);
	}

	/** An older source of rows; its rows go to the table from the start index it names. */
	public void setDataProvider(final Provider<T> source) {
		setDataProvider(new DataProvider<T>() {
			@Override
			protected void loadData(final Request request) {
				final int from = request.getRange().getStartIndex();
				source.loadData(from, from + request.getRange().getPageSize(), new Callback<T>() {
					@Override
					public void onRangeChange(List<T> data, int start) {
						putResponse(new Response<T>(new Range(start, request.getRange().getPageSize()), Math.max(totalCount, data.size()), data));
					}

					@Override
					public void onFailure(Throwable caught) {
						loading = false;
					}
				});
			}
		});
	}

	/** The number of rows the source has (exact or estimated). */
	public void setRowCount(int count, boolean exact) {
		totalCount = count;
	}

	public void setNoDataPlaceholderLabel(String label) {
		this.noDataPlaceholderLabel = label;
	}

	public String getNoDataPlaceholderLabel() {
		return noDataPlaceholderLabel;
	}

	/** Asks the provider for the page that starts at startIndex. */
	public void load(int startIndex) {
		if (provider == null || (blockedLoad && loading)) {
			return;
		}
		loading = true;
		provider.load(request(startIndex));
	}

	/** A request for the page of the given number (from 1), with the heads' sort, filters and grouping. */
	public Request createDataRequest(int page) {
		int pageSize = provider == null ? Integer.MAX_VALUE : provider.getDefaultPageSize();
		return request(pageSize == Integer.MAX_VALUE ? 0 : (page - 1) * pageSize);
	}

	private Request request(int startIndex) {
		Request request = new Request(new Range(Math.max(0, startIndex), provider == null ? Integer.MAX_VALUE : provider.getDefaultPageSize()));
		for (Map.Entry<String, String> filter : filters.entrySet()) {
			request.setFilterBy(filter.getKey(), filter.getValue());
		}
		for (Map.Entry<String, SortDirection> order : orders.entrySet()) {
			request.setOrderBy(order.getKey(), order.getValue());
		}
		request.setSingleGroupBy(groupBy);
		return request;
	}

	/** Empties the heads' filter boxes and forgets the filters. */
	public void clearFilterValues(boolean reload) {
		filters.clear();
		for (Object cell : headRow.getCells()) {
			((HeadCell) cell).getFilterField().setText("");
		}
		if (reload) {
			load(0);
		}
	}

	public void clearSortedBy() {
		orders.clear();
		for (Object cell : headRow.getCells()) {
			((HeadCell) cell).setSortDirection(SortDirection.NONE);
		}
	}

	public void clearGroupedBy() {
		groupBy = null;
		for (Object cell : headRow.getCells()) {
			((HeadCell) cell).getGroupBox().setValue(false);
		}
	}

	/** The provider's answer: the rows of the page are drawn (at once unless told not to). */
	public void setResponse(Response<T> response) {
		loading = false;
		range = response.getRange();
		totalCount = response.getTotalCount();
		rows.clear();
		if (response.getData() != null) {
			for (T object : response.getData()) {
				rows.add(new Row<T>(object));
			}
		}
		if (renderAutomatically) {
			renderAll();
		}
	}

	public void renderAll() {
		if (paginatorLabel != null) {
			int end = Math.min(totalCount, range.getStartIndex() + rows.size());
			paginatorLabel.setText(" " + (rows.isEmpty() ? 0 : range.getStartIndex() + 1) + "-" + end + " / " + totalCount + " ");
		}
		if (view != null) {
			view.render();
		}
	}

	public void setRenderAutomatically(boolean renderAutomatically) {
		this.renderAutomatically = renderAutomatically;
	}

	/** While set, no new page is asked for before the asked one has come. */
	public void setBlockedLoad(boolean blockedLoad) {
		this.blockedLoad = blockedLoad;
	}

	public void markHeadersForRerender() {
		headRow.getCells().clear();
		for (CellRenderer<T> column : renderer.getCellRenderers()) {
			column.setTableModel(this);
			HeadCell cell = new HeadCell(column.getColumnId(), column.getHeadCellRenderer());
			SortDirection order = orders.get(column.getColumnId());
			if (order != null) {
				cell.setSortDirection(order);
			}
			headRow.getCells().add(cell);
		}
	}

	public Row<Object> getHeadRow() {
		return headRow;
	}

	/** The head of the column; columns added after the model was made get their heads here. */
	public HeadCell getHeadCell(int index) {
		if (headRow.getCells().size() != renderer.getCellRenderers().size()) {
			markHeadersForRerender();
		}
		return (HeadCell) headRow.getCells().get(index);
	}

	/** Sorts by the column alone. */
	public void setOrder(String columnId, SortDirection direction) {
		orders.clear();
		orders.put(columnId, direction);
	}

	public void setFilter(String columnId, String text) {
		if (text == null || text.isEmpty()) {
			filters.remove(columnId);
		} else {
			filters.put(columnId, text);
		}
	}

	public void setGroupBy(String columnId) {
		this.groupBy = columnId;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public Range getRange() {
		return range;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getRowCount() {
		return rows.size();
	}

	public Row<T> getRow(int index) {
		return rows.get(index);
	}

	public Row<T> getRow(T object) {
		for (Row<T> row : rows) {
			if (row.getData().equals(object)) {
				return row;
			}
		}
		return null;
	}

	public T get(int index) {
		return rows.get(index).getData();
	}

	public T getSelected() {
		return selected;
	}

	public int getSelectedIndex() {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getData().equals(selected)) {
				return i;
			}
		}
		return -1;
	}

	/** Asks the provider again for the page shown, the current selection kept or not. */
	public void reloadLastRequest(boolean keepSelection) {
		T kept = selected;
		load(range.getStartIndex());
		if (keepSelection) {
			setSelected(kept);
		}
	}

	public void reloadLastRequest() {
		reloadLastRequest(true);
	}

	/** The rows the table shows, given by the caller rather than by the provider. */
	public void addAll(List<T> objects) {
		loading = false;
		for (T object : objects) {
			rows.add(new Row<T>(object));
		}
		totalCount = rows.size();
		if (renderAutomatically) {
			renderAll();
		}
	}

	public void add(T object) {
		addAll(Arrays.asList(object));
	}

	public void set(int index, T object) {
		rows.set(index, new Row<T>(object));
		if (renderAutomatically) {
			renderAll();
		}
	}

	public void remove(T object) {
		rows.remove(getRow(object));
		totalCount = rows.size();
		if (renderAutomatically) {
			renderAll();
		}
	}

	public void clear() {
		rows.clear();
		totalCount = 0;
		if (renderAutomatically) {
			renderAll();
		}
	}

	public void setSelected(T object) {
		this.selected = object;
		for (Row<T> row : rows) {
			if (row.getElement() != null) {
				if (object != null && object.equals(row.getData())) {
					row.getElement().addClassName("selectedRow");
				} else {
					row.getElement().removeClassName("selectedRow");
				}
			}
		}
	}

	/** Only these rows are enabled. */
	public void setEnabledRows(T[] objects) {
		enabledRows = new HashSet<T>(Arrays.asList(objects));
		disabledRows = new HashSet<T>();
	}

	/** These rows are disabled, all others enabled. */
	public void setDisabledRows(T[] objects) {
		enabledRows = null;
		disabledRows = new HashSet<T>(Arrays.asList(objects));
	}

	public boolean isEnabled(T object) {
		return enabledRows != null ? enabledRows.contains(object) : !disabledRows.contains(object);
	}

	/** Buttons for the previous and the next page, with the rows shown. */
	public Widget createPaginatorWidget() {
		final FlowPanel paginator = new FlowPanel();
		paginator.setStyleName("tablePaginator");
		paginatorLabel = new InlineLabel();
		Button prev = new Button("<", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				load(range.getStartIndex() - range.getPageSize());
			}
		});
		Button next = new Button(">", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (range.getStartIndex() + range.getPageSize() < totalCount) {
					load(range.getStartIndex() + range.getPageSize());
				}
			}
		});
		paginator.add(prev);
		paginator.add(paginatorLabel);
		paginator.add(next);
		return paginator;
	}
}
