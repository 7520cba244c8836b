package rs.zendenix.icmynet.view.commons.table.cells;

import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;

/**
 * Stand-in for the host platform's column of a table: its id, head, visibility, group title, and
 * what a row's object shows in it (a text or a widget), with its style, tooltip and click.
 */
public abstract class CellRenderer<T> {

	private final String columnId;
	private final HeadCellRenderer headCellRenderer = new HeadCellRenderer();
	private boolean visible = true;
	private String columnGroup;
	private int columnGroupSpan;
	/** The model whose rows this column shows. */
	protected TableModel<T> tableModel;

	public CellRenderer() {
		this(null);
	}

	public CellRenderer(String columnId) {
		this.columnId = columnId;
	}

	public abstract Object getContent(T object);

	public String getInlineCss(T object) {
		return null;
	}

	public String getToolTip(T object) {
		return null;
	}

	/** A style name of the object's cell. */
	public String getCssClass(T object) {
		return null;
	}

	/** Whether a text content is HTML. */
	public boolean isUsingSafeHtml() {
		return false;
	}

	protected void onClick(TableEvent<T> event) {
	}

	public void click(TableEvent<T> event) {
		onClick(event);
	}

	public void setTableModel(TableModel<T> tableModel) {
		this.tableModel = tableModel;
	}

	public String getColumnId() {
		return columnId;
	}

	public HeadCellRenderer getHeadCellRenderer() {
		return headCellRenderer;
	}

	public void setHeaderAttributes(String title, boolean sortable, boolean filterable, boolean groupable) {
		headCellRenderer.setAttributes(title, sortable, filterable, groupable);
	}

	public void setHeaderTitle(String title) {
		headCellRenderer.setAttributes(title, headCellRenderer.isSortable(), headCellRenderer.isFilterable(), headCellRenderer.isGroupable());
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A title over this and the next columns, span columns wide in all. */
	public void setColumnGroup(String title, int span) {
		this.columnGroup = title;
		this.columnGroupSpan = span;
	}

	public String getColumnGroup() {
		return columnGroup;
	}

	public int getColumnGroupSpan() {
		return columnGroupSpan;
	}
}
