/*
 * Paged table of FileInfo entries, each row with a check box, a clickable name and a size. The
 * list comes from setFiles, and the DataProvider slices it for each requested page. Clicking a
 * name fires RawDataFileSelectedEvent for that file, while the show-selected button fires it for
 * every checked row on the current page. The select-all button toggles every box on the page,
 * using its own label as the toggle state.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.event.RawDataFileSelectedEvent;
import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.Cell;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.framework.client.Framework;

public class RawViewFilesTab extends Composite implements RequiresActivate {

	interface Binder extends UiBinder<Widget, RawViewFilesTab> {
	}

	/**
	 * Column index of the check box; the header calls and both button handlers rely on the
	 * renderers being added in this order.
	 */
	private static final int SELECT_INDEX = 0;

	private static Binder uiBinder = GWT.create(Binder.class);
	@UiField ImageButton showSelected;
	@UiField ImageButton selectAll;
	@UiField Table table;
	
	private List<FileInfo> files;

	/**
	 * Create a paged table of the files with selection check boxes
	 */
	public RawViewFilesTab() {
		initWidget(uiBinder.createAndBindUi(this));
		// table data
		RowRenderer<FileInfo> renderer = new RowRenderer<FileInfo>();
		// Each call returns a new, unchecked box, so check state exists only in the widgets of the
		// rows currently built.
		renderer.addCellRenderer(new CellRenderer<FileInfo>("select") {

			@Override
			public Object getContent(FileInfo object) {
				return new CheckBox();
			}

			@Override
			public String getInlineCss(FileInfo object) {
				return "width: 50px; text-align: center;";
			}
		});
		renderer.addCellRenderer(new CellRenderer<FileInfo>("fileName") {

			@Override
			public Object getContent(final FileInfo object) {
				Anchor clickableFileName = new Anchor(object.getName());
				clickableFileName.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						FileInfo[] selected = {object};
						Framework.fireEvent(new RawDataFileSelectedEvent(selected));
					}
				});
				return clickableFileName;
			}
		});
		renderer.addCellRenderer(new CellRenderer<FileInfo>("fileSize") {

			@Override
			public Object getContent(final FileInfo object) {
				// "#.##" keeps up to two decimals: 3.14159 shows "3.14 MB" and 2.0 shows "2 MB";
				// an unknown size shows "-".
				if(object.getSizeInMB() != null) {
					NumberFormat format = NumberFormat.getFormat("#.##");
					return format.format(object.getSizeInMB()) + " MB";
				} else {
					return "-";
				}
			}
		});
		renderer.setHeaderAttributes(SELECT_INDEX, FlowMessages.instance.mainPanelTableSelect(), false, false, false);
		renderer.setHeaderAttributes(SELECT_INDEX + 1, FlowMessages.instance.mainPanelTableFile(), false, false, false);
		renderer.setHeaderAttributes(SELECT_INDEX + 2, FlowMessages.instance.mainPanelTableSize(), false, false, false);
		
		TableModel<FileInfo> model = new TableModel<FileInfo>(renderer);
		DataProvider<FileInfo> provider = new DataProvider<FileInfo>(20) {
			@Override
			protected void loadData(Request request) {
				// While no list is set, no response is put.
				if (files != null) {
					int startIndex = request.getRange().getStartIndex();
					int pageSize = request.getRange().getPageSize();
					// Clamps the page end to the list size: with 45 files, start 40 and page size
					// 20, the end is 45 and the page has five rows.
					int endIndex = (startIndex + pageSize) >= files.size() ? files.size() : (startIndex + pageSize);

					List<FileInfo> data = new ArrayList<FileInfo>();
					// create data for single page
					for (int i = startIndex; i < endIndex; i++) {
						data.add(files.get(i));
					}
					// A new page has fresh, unchecked boxes, so the toggle label is reset to
					// select-all to match them.
					selectAll.setText(FlowMessages.instance.mainPanelButtonSelectAll());

					// The total is the full list size, not the page size, so the response reports
					// how many entries exist beyond this page.
					putResponse(new Response(request.getRange(),
												files.size(),
												data));
				}
			}
		};
		// Set provider and page size
		model.setDataProvider(provider);
		// Set Model to table
		table.setTableModel(model);
		table.setWidth("50%");

		table.setScrollerFooterWidget(model.createPaginatorWidget(), 30);
		table.setTheme(MediaTableBundle.instance);
		
		showSelected.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				int rows = table.getTableModel().getRowCount();
				List<FileInfo> list = new ArrayList<FileInfo>();
				for(int i = 0; i<rows; i++) {
					// Cell 0 holds the check box from the first renderer, and the cast depends on
					// that; only rows the table model holds now are scanned.
					CheckBox cb = (CheckBox) ((Cell)table.getTableModel().getRow(i).getCells().get(0)).getWidget();
					if(cb.getValue()) {
						list.add((FileInfo) table.getTableModel().get(i));
					}
				}
				// Nothing is fired when no box is checked.
				if(list.size() > 0) {
					FileInfo[] selected = new FileInfo[list.size()];
					list.toArray(selected);
					Framework.fireEvent(new RawDataFileSelectedEvent(selected));
				}
					
			}
		});
		selectAll.setEnabled(true);
		selectAll.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The label doubles as the state: while it reads select-all, a click checks every
				// box and switches the label to deselect-all; otherwise it clears them and
				// switches back.
				boolean isSelection = selectAll.getText().equals(FlowMessages.instance.mainPanelButtonSelectAll());
				int rows = table.getTableModel().getRowCount();
				for(int i = 0; i<rows; i++) {
					CheckBox cb = (CheckBox) ((Cell)table.getTableModel().getRow(i).getCells().get(0)).getWidget();
					cb.setValue(isSelection);
				}
				String text = isSelection ? FlowMessages.instance.mainPanelButtonDeselectAll() : FlowMessages.instance.mainPanelButtonSelectAll();
				selectAll.setText(text);
			}
		});
	}

	/**
	 * Returns the table to its first page; setFiles only stores the list, so a new list shows once
	 * the table next requests data.
	 */
	public void refresh() {
		table.firstPage();
	}

	public void activate() {
		table.activate();
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	/**
	 * Stores the caller's list itself, so later changes to it appear in pages loaded afterwards.
	 */
	public void setFiles(List<FileInfo> files) {
		this.files = files;
	}	
	
}
