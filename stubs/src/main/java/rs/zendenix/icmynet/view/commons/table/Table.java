package rs.zendenix.icmynet.view.commons.table;

import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.table.cells.Cell;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.cells.HeadCell;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.commons.table.event.FilterChangeEvent;
import rs.zendenix.icmynet.view.commons.table.event.GroupChangeEvent;
import rs.zendenix.icmynet.view.commons.table.event.LayoutUpdateEvent;
import rs.zendenix.icmynet.view.commons.table.event.SelectionEvent;
import rs.zendenix.icmynet.view.commons.table.event.SortChangeEvent;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.Row;

/**
 * Stand-in for the host platform's table widget over a TableModel: column-group titles, heads
 * (a click sorts, Enter in a filter box filters, the group box groups; each change is announced
 * and then done unless cancelled), the rows of the page, and an optional footer such as a
 * paginator. A click on a row selects it and goes to the row and cell renderers, a double click to
 * the row renderer.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Table extends Composite implements RequiresResize, RequiresActivate, TableModel.View {

	private final FlexTable grid = new FlexTable();
	private final ScrollPanel scroller = new ScrollPanel(grid);
	private final SimplePanel footer = new SimplePanel();
	private TableModel model;
	private int headRows;

	public Table() {
		FlowPanel panel = new FlowPanel();
		panel.add(scroller);
		panel.add(footer);
		initWidget(panel);
		bindDoubleClick();
		grid.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				HTMLTable.Cell cell = grid.getCellForEvent(event);
				if (cell == null || cell.getRowIndex() < headRows || model.getRowCount() == 0) {
					return;
				}
				int index = cell.getRowIndex() - headRows;
				Object object = model.get(index);
				if (!model.isEnabled(object)) {
					return;
				}
				setSelected(object);
				fireEvent(new SelectionEvent(object));
				model.getRenderer().click(new TableEvent(object));
				List<CellRenderer> visible = visibleColumns();
				if (cell.getCellIndex() < visible.size()) {
					visible.get(cell.getCellIndex()).click(new TableEvent(object));
				}
			}
		});
	}

	private void bindDoubleClick() {
		grid.addDoubleClickHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				Object selected = model.getSelected();
				if (selected != null) {
					model.getRenderer().doubleClick(new TableEvent(selected));
				}
			}
		});
	}

	public Table(TableModel model) {
		this();
		setTableModel(model);
	}

	public TableModel getTableModel() {
		return model;
	}

	public void setTableModel(TableModel model) {
		this.model = model;
		model.setView(this);
	}

	public void setTheme(MediaTableBundle theme) {
		theme.css().ensureInjected();
		grid.setStyleName(theme.css().table());
	}

	public void setScrollerFooterWidget(Widget widget, int height) {
		footer.setWidget(widget);
		footer.setHeight(height + "px");
	}

	public void firstPage() {
		model.load(0);
	}

	public HandlerRegistration addSortChangeEventHandler(SortChangeEvent.Handler handler) {
		return addHandler(handler, SortChangeEvent.TYPE);
	}

	public HandlerRegistration addFilterChangeEventHandler(FilterChangeEvent.Handler handler) {
		return addHandler(handler, FilterChangeEvent.TYPE);
	}

	public HandlerRegistration addGroupChangeEventHandler(GroupChangeEvent.Handler handler) {
		return addHandler(handler, GroupChangeEvent.TYPE);
	}

	public HandlerRegistration addSelectionEventHandler(SelectionEvent.Handler handler) {
		return addHandler(handler, SelectionEvent.TYPE);
	}

	public void setSelected(Object object) {
		model.setSelected(object);
	}

	public HandlerRegistration addLayoutUpdateEventHandler(LayoutUpdateEvent.Handler handler) {
		return addHandler(handler, LayoutUpdateEvent.TYPE);
	}

	/** Draws the rows again at the size the table has once shown. */
	@Override
	public void activate() {
		render();
	}

	@Override
	public void onResize() {
		render();
	}

	private List<CellRenderer> visibleColumns() {
		List<CellRenderer> visible = new java.util.ArrayList<CellRenderer>();
		for (Object column : model.getRenderer().getCellRenderers()) {
			if (((CellRenderer) column).isVisible()) {
				visible.add((CellRenderer) column);
			}
		}
		return visible;
	}

	@Override
	public void render() {
		grid.removeAllRows();
		if (model == null) {
			return;
		}
		List<CellRenderer> columns = model.getRenderer().getCellRenderers();
		int row = 0;
		if (hasColumnGroups(columns)) {
			int col = 0;
			for (int i = 0; i < columns.size(); i++) {
				CellRenderer column = columns.get(i);
				if (column.isVisible() && column.getColumnGroup() != null) {
					grid.setText(row, col, column.getColumnGroup());
					grid.getFlexCellFormatter().setColSpan(row, col, Math.max(1, column.getColumnGroupSpan()));
					col++;
				} else if (column.isVisible()) {
					col++;
				}
			}
			row++;
		}
		int col = 0;
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).isVisible()) {
				HeadCell head = model.getHeadCell(i);
				bindHead(head);
				grid.setWidget(row, col++, head.getWidget());
			}
		}
		grid.getRowFormatter().setStyleName(row, "tableHead");
		headRows = ++row;
		if (model.getRowCount() == 0) {
			grid.setWidget(row, 0, new Label(model.getNoDataPlaceholderLabel()));
			grid.getFlexCellFormatter().setColSpan(row, 0, Math.max(1, col));
		}
		for (int r = 0; r < model.getRowCount(); r++, row++) {
			Row dataRow = model.getRow(r);
			Object object = dataRow.getData();
			dataRow.getCells().clear();
			col = 0;
			for (CellRenderer column : columns) {
				if (!column.isVisible()) {
					continue;
				}
				Object content = column.getContent(object);
				String text = content == null ? "" : String.valueOf(content);
				Widget widget = content instanceof Widget ? (Widget) content : column.isUsingSafeHtml() ? new HTML(text) : new Label(text);
				dataRow.getCells().add(new Cell(widget));
				grid.setWidget(row, col, widget);
				String css = column.getInlineCss(object);
				if (css != null) {
					grid.getFlexCellFormatter().getElement(row, col).setAttribute("style", css);
				}
				if (column.getCssClass(object) != null) {
					grid.getFlexCellFormatter().addStyleName(row, col, column.getCssClass(object));
				}
				String tooltip = column.getToolTip(object);
				if (tooltip != null) {
					grid.getFlexCellFormatter().getElement(row, col).setTitle(tooltip);
				}
				col++;
			}
			dataRow.setElement(grid.getRowFormatter().getElement(row));
			if (!model.isEnabled(object)) {
				grid.getRowFormatter().addStyleName(row, "disabledRow");
			}
		}
		model.setSelected(model.getSelected());
		fireEvent(new LayoutUpdateEvent());
	}

	private boolean hasColumnGroups(List<CellRenderer> columns) {
		for (CellRenderer column : columns) {
			if (column.isVisible() && column.getColumnGroup() != null) {
				return true;
			}
		}
		return false;
	}

	private void bindHead(final HeadCell head) {
		if (head.getWidget().getElement().getPropertyBoolean("bound")) {
			return;
		}
		head.getWidget().getElement().setPropertyBoolean("bound", true);
		if (head.getRenderer().isSortable()) {
			head.getTitleLabel().addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					SortDirection next = head.nextSortDirection();
					SortChangeEvent sort = new SortChangeEvent(head);
					head.setSortDirection(next);
					model.setOrder(head.getColumnId(), next);
					fireEvent(sort);
					if (!sort.isCancelled()) {
						firstPage();
					}
				}
			});
		}
		if (head.getRenderer().isFilterable()) {
			head.getFilterField().addKeyUpHandler(new KeyUpHandler() {
				@Override
				public void onKeyUp(KeyUpEvent event) {
					if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
						model.setFilter(head.getColumnId(), head.getFilterField().getText());
						FilterChangeEvent filter = new FilterChangeEvent(head);
						fireEvent(filter);
						if (!filter.isCancelled()) {
							firstPage();
						}
					}
				}
			});
		}
		if (head.getRenderer().isGroupable()) {
			head.getGroupBox().addValueChangeHandler(new ValueChangeHandler<Boolean>() {
				@Override
				public void onValueChange(ValueChangeEvent<Boolean> event) {
					model.setGroupBy(event.getValue() ? head.getColumnId() : null);
					GroupChangeEvent group = new GroupChangeEvent(head);
					fireEvent(group);
					if (!group.isCancelled()) {
						firstPage();
					}
				}
			});
		}
	}
}
