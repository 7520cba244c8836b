package rs.zendenix.icmynet.view.commons.table.rows;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;

/**
 * Stand-in for the host platform's row layout of a table: its columns in order, and what a click or
 * a double click on a row does. The optional number is how many leading columns stay fixed when the table scrolls
 * sideways.
 */
public class RowRenderer<T> {

	private final List<CellRenderer<T>> cellRenderers = new ArrayList<CellRenderer<T>>();
	private final int fixedColumns;

	public RowRenderer() {
		this(0);
	}

	public RowRenderer(int fixedColumns) {
		this.fixedColumns = fixedColumns;
	}

	public int getFixedColumns() {
		return fixedColumns;
	}

	public RowRenderer<T> addCellRenderer(CellRenderer<T> cellRenderer) {
		cellRenderers.add(cellRenderer);
		return this;
	}

	public CellRenderer<T> getCellRenderer(int index) {
		return cellRenderers.get(index);
	}

	public List<CellRenderer<T>> getCellRenderers() {
		return cellRenderers;
	}

	public void setHeaderAttributes(int index, String title, boolean sortable, boolean filterable, boolean groupable) {
		cellRenderers.get(index).setHeaderAttributes(title, sortable, filterable, groupable);
	}

	protected void onClick(TableEvent<T> event) {
	}

	public void click(TableEvent<T> event) {
		onClick(event);
	}

	protected void onDoubleClick(TableEvent<T> event) {
	}

	public void doubleClick(TableEvent<T> event) {
		onDoubleClick(event);
	}

	/**
	 * The platform's table sends its events to the columns' own handlers from the given column
	 * on; here the widgets a column shows always handle their own events.
	 */
	public void enableClassHandlersForEvents(int column) {
	}
}
