/*
 * Shows raw flow records from server-side files in a paged, filterable table and exports the
 * current view as CSV. The shared field type tells the data provider's loadData which server
 * command to send (OPEN, REQUEST, REFRESH, NEXT, PREV, FIRST), and each button sets it and then
 * calls table.firstPage() to start a load. setConfiguration must run before loadFiles, because it
 * builds the table model, the provider and columnMap, which filter checks read. key names the
 * server-side session of open files; close sends a CLOSE command for it and clears it.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.WhoisReportPanel;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowExportCSVCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowExportCSVResponse;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataGetFlowElementCommand;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataGetFlowElementCommand.RawFilesCommandType;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataGetFlowElementResponse;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.FlowElement;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.InterpreterValue;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.RawTableColumn;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterCheckFactory;
import rs.zendenix.icmynet.flow.client.ui.rawdata.filter.FilterType;
import rs.zendenix.icmynet.flow.client.ui.rawdata.paginator.RawTablePaginator;
import rs.zendenix.icmynet.flow.client.ui.rawdata.resource.RawViewBundle;
import rs.zendenix.icmynet.flow.client.ui.rawdata.util.RawTablePresenter;
import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.ToggleImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.info.CustomTooltip;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.data.SortToggleDirection;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.event.FilterChangeEvent;
import rs.zendenix.icmynet.view.commons.table.event.GroupChangeEvent;
import rs.zendenix.icmynet.view.commons.table.event.LayoutUpdateEvent;
import rs.zendenix.icmynet.view.commons.table.event.SortChangeEvent;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Tab widget whose layout comes from UiBinder; onResize passes layout changes on to the table.
 */
public class RawViewFlowsTab extends Composite implements RequiresResize {
	private static RawViewFlowsTabUiBinder uiBinder = GWT.create(RawViewFlowsTabUiBinder.class);

	interface RawViewFlowsTabUiBinder extends UiBinder<Widget, RawViewFlowsTab> {}

	@UiField DockLayoutPanel main;
	@UiField Table table;

	@UiField ImageButton requestBtn;
	@UiField ToggleImageButton bidirectionalBtn;
	@UiField ToggleImageButton namesBtn;
	@UiField ImageButton clearBtn;
	@UiField ImageButton exportBtn;
	@UiField FormPanel formDownload;

	/**
	 * Files sent with the OPEN command and with CSV exports; set by loadFiles.
	 */
	List<FileInfo> fileInfoList;
	/**
	 * Server session key of the open files, built in loadFiles as token + "--" + id; null means
	 * nothing is open, and close then does nothing.
	 */
	String key = null;
	/**
	 * Command that the next loadData call sends; it is read again when the response arrives, so a
	 * later change is what the response handler sees.
	 */
	RawFilesCommandType type;

	/**
	 * Rows per page, sent only with OPEN and also set as the provider's default page size.
	 */
	int pageSize = 25;

	/**
	 * Filter type per filterable column, keyed by the raw column name; filled in createFlowTable,
	 * so it is null until setConfiguration runs.
	 */
	private HashMap<String, FilterType> columnMap;
	/**
	 * Upper bound per column name, keyed by the localized header text, so lookups must first turn
	 * the raw column name from the filter map into its header text.
	 */
	private HashMap<String, Long> maxValueMap;

	/**
	 * Builds the UI and wires the buttons and table events; the files are opened later by
	 * loadFiles.
	 */
	public RawViewFlowsTab() {
		RawViewBundle.instance.css().ensureInjected();

		initWidget(uiBinder.createAndBindUi(this));
		formDownload.setMethod(FormPanel.METHOD_POST);

		exportBtn.setImageResource(rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle.instance.moveUp(),
				rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle.instance.moveUpDisabled());
		exportBtn.setTitle(FlowMessages.instance.mainPanelExportCSVFile());
		exportBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Blocks the panel during export; both response paths unblock it.
				GlassPanelManager.get(main).block();

				Request request = table.getTableModel().createDataRequest(1);
				FlowExportCSVCommand cmd = new FlowExportCSVCommand(Framework.getSession("netflow"));
				// The export command gets its own key, the session key with "CSV" appended.
				cmd.setKey(key + "CSV");
				cmd.setFileInfoList(fileInfoList);
				cmd.setGroupBy(request.getSingleGroupBy());
				cmd.setOrderByMap(request.getOrderByMap());
				cmd.setLanguage(LocaleInfo.getCurrentLocale().getLocaleName());

				// Filter out bad filter values before sending to server
				HashMap<String, String> filterMap = new HashMap<String, String>();
				// Sends only filters that pass the same check refresh uses, so a bad value is
				// dropped from the export rather than failing it.
				for (Map.Entry<String, String> filter : request.getFilterByMap().entrySet()) {
					try {
						// The limit is looked up by localized header name, because maxValueMap is
						// keyed by header text, not by raw column name.
						FilterCheckFactory.getFilterFactory().getFilter(columnMap.get(filter.getKey()), filter.getValue(), maxValueMap.get(RawTablePresenter.getHeaderName(filter.getKey())));
						filterMap.put(filter.getKey(), filter.getValue());
					} catch (Exception e) {
						// do not add bad filter value
					}
				}

				cmd.setFilterByMap(filterMap);

				Framework.execute(cmd, new ServiceResponse<FlowExportCSVResponse>() {
					@Override
					public void onResponse(FlowExportCSVResponse result) {
						// Unblocks before branching so the panel is released on both success and
						// error.
						GlassPanelManager.get(main).unblock();

						if (result.isSuccess()) {
							// The browser fetches the exported file with a POST to the module's
							// export URL, passing the file id returned by the server.
							formDownload.setAction(GWT.getModuleBaseURL() + "export?fileid=" + result.getFileId());
							formDownload.submit();
						} else {
							Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, result.getMessage()));
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						GlassPanelManager.get(main).unblock();
						super.onFailure(caught);
					}
				});
			}
		});

		bidirectionalBtn.setTitle(FlowMessages.instance.mainPanelBidirectionalButtonTooltip());
		bidirectionalBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Toggling bidirectional mode resends with REFRESH; loadData reads the toggle
				// state when it builds the command.
				type = RawFilesCommandType.REFRESH;
				table.firstPage();
			}
		});
		namesBtn.setTitle(FlowMessages.instance.mainPanelNamesButtonTooltip());
		namesBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				type = RawFilesCommandType.REFRESH;
				table.firstPage();
			}
		});

		clearBtn.setImageResource(ButtonClientBundle.instance.cancel());
		clearBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Clears the filters, sort and grouping in the model only; no request is sent
				// here.
				table.getTableModel().clearFilterValues(false);
				table.getTableModel().clearSortedBy();
				table.getTableModel().clearGroupedBy();
			}
		});

		requestBtn.setImageResource(ButtonClientBundle.instance.refresh(), ButtonClientBundle.instance.refreshDisabled());
		requestBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				refresh();
			}
		});
		// Stays disabled until the first response from loadData comes back and enables it.
		requestBtn.setEnabled(false);

		type = RawFilesCommandType.OPEN;
		table.setWidth("100%");

		// A filter change is cancelled and goes through refresh instead, which validates the
		// values and sends a REQUEST.
		table.addFilterChangeEventHandler(new FilterChangeEvent.Handler() {
			@Override
			public void onFilterEvent(FilterChangeEvent event) {
				event.cancel();
				refresh();
			}
		});

		// Sort and group changes are only cancelled here and start no request; the model's order
		// and grouping go out with the next command that loadData builds.
		table.addSortChangeEventHandler(new SortChangeEvent.Handler() {
			public void onSortEvent(SortChangeEvent event) {
				event.cancel();
			}
		});

		table.addGroupChangeEventHandler(new GroupChangeEvent.Handler() {
			public void onGroup(GroupChangeEvent event) {
				event.cancel();
			}
		});

		// Max values for filter check
		maxValueMap = new HashMap<String, Long>();
		maxValueMap.put(FlowMessages.instance.mainPanelTableSrcPort(), 65535L);
		maxValueMap.put(FlowMessages.instance.mainPanelTableDstPort(), 65535L);
		// The cast to long comes before the multiply, so there is no int overflow: 2147483647 * 2
		// + 1 = 4294967295, the largest unsigned 32-bit value.
		maxValueMap.put(FlowMessages.instance.mainPanelTableSrcAS(), (long) (Integer.MAX_VALUE) * 2 + 1);
		maxValueMap.put(FlowMessages.instance.mainPanelTableDstAS(), (long) (Integer.MAX_VALUE) * 2 + 1);
		maxValueMap.put(FlowMessages.instance.mainPanelTableTOS(), 255L);
		maxValueMap.put(FlowMessages.instance.mainPanelTableProtocol(), 255L);
	}

	/**
	 * Detaching the tab releases its server session through close.
	 */
	@Override
	protected void onDetach() {
		super.onDetach();

		close(FlowMessages.instance.mainPanelDetachTab());
	}

	public void activate() {
	}

	public String getKey() {
		return key;
	}

	/**
	 * Opens a new file set. The toggles are reset and any previous session is closed before the
	 * new key is made, so the old key is never left open on the server.
	 */
	public void loadFiles(List<FileInfo> fileInfoList, int id) {
		namesBtn.setSelected(false);
		bidirectionalBtn.setSelected(false);

		close(FlowMessages.instance.mainPanelLoadNewFiles());

		this.fileInfoList = fileInfoList;
		// For example, token "abc" and id 3 give key "abc--3".
		key = Framework.getSession("netflow").getToken() + "--" + id;

		type = RawFilesCommandType.OPEN;
		table.getTableModel().clearFilterValues(false);
		table.getTableModel().clearSortedBy();
		table.getTableModel().clearGroupedBy();
		// The load this triggers sends OPEN with the files and page size, because type was just
		// set to OPEN.
		table.firstPage();
	}

	/**
	 * Checks each filter value and shows a warning for an invalid one, but still sends REQUEST
	 * with all filters as they stand in the model.
	 */
	public void refresh() {
		Request request = table.getTableModel().createDataRequest(1);
		HashMap<String, String> filterMap = request.getFilterByMap();
		Set<String> keys = filterMap.keySet();

		// Inside this loop, key is the filter's column name and hides the session-key field.
		for (String key : keys) {
			String condition = filterMap.get(key);
			String header = RawTablePresenter.getHeaderName(key);
			// This is null for columns with no upper bound, such as interfaces, bytes or packets.
			Long maxValue = maxValueMap.get(header);

			try {
				// throws when the filter value is not valid for the column
				FilterCheckFactory.getFilterFactory().getFilter(columnMap.get(key), condition, maxValue);
			} catch (Exception e) {
				String message = null;
				String srcPort = FlowMessages.instance.mainPanelTableSrcPort();
				String dstPort = FlowMessages.instance.mainPanelTableDstPort();
				String srcAs = FlowMessages.instance.mainPanelTableSrcAS();
				String dstAs = FlowMessages.instance.mainPanelTableDstAS();
				String protocol = FlowMessages.instance.mainPanelTableProtocol();
				String tos = FlowMessages.instance.mainPanelTableTOS();
				String interfaceIn = FlowMessages.instance.mainPanelTableInterfaceIn();
				String interfaceOut = FlowMessages.instance.mainPanelTableInterfaceOut();
				String packets = FlowMessages.instance.mainPanelTablePackets();
				String bytes = FlowMessages.instance.mainPanelTableBytes();

				// The warning depends on the filter type and the localized header. Bounded numeric
				// columns name their maximum; for example, a source port of 70000 gives a
				// "between" message with 65535. Interfaces get "greater", and bytes or packets get
				// "greater or equal".
				if (columnMap.get(key) == FilterType.NUMBERS) {
					if (header.equals(srcPort) || header.equals(dstPort) || header.equals(srcAs) || header.equals(dstAs) || header.equals(protocol) || header.equals(tos)) {
						message = FlowMessages.instance.notificationFilterValueBetween(key, maxValue);
					} else if (header.equals(interfaceIn) || header.equals(interfaceOut)) {
						message = FlowMessages.instance.notificationFilterValueGreater(key);
					} else if (header.equals(bytes) || header.equals(packets)) {
						message = FlowMessages.instance.notificationFilterValueGreaterEqual(key);
					}
				} else if (columnMap.get(key) == FilterType.IP_ADDRESS) {
					message = FlowMessages.instance.notificationIPAddressVrongFormat(key);
				}

				// Other filter types get no warning.
				if (message != null) {
					Framework.fireEvent(new MessageEvent(MessageType.WARNING, message));
				}
			}
		}

		// REQUEST sends the current filters, grouping and order to the already open session.
		type = RawFilesCommandType.REQUEST;
		table.firstPage();
	}

	/**
	 * Sends CLOSE for the current key, tagged with why it was called, and ignores the response;
	 * the key is cleared at once instead of waiting for the server.
	 */
	public void close(String text) {
		if (key != null) {
			RawDataGetFlowElementCommand cmd = new RawDataGetFlowElementCommand(Framework.getSession("netflow"), RawFilesCommandType.CLOSE, key);
			cmd.setCalledBy(text);
			Framework.execute(cmd, new ServiceResponse<RawDataGetFlowElementResponse>() {
				@Override
				public void onResponse(RawDataGetFlowElementResponse result) {
					//do nothing
				}
			});

			this.key = null;
		}
	}

	/**
	 * Each call builds a new paginator, renderer, model and provider, and registers one more
	 * layout handler on the table.
	 */
	private void createFlowTable(ArrayList<RawTableColumn> columnList) {
		RawTablePaginator rtp = new RawTablePaginator(table);

		// Paging happens on the server: each button sets the direction in type and reloads the
		// table's first page. The buttons stay disabled until a response reports the pages that
		// are available.
		rtp.getNextBtn().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				type = RawFilesCommandType.NEXT;
				table.firstPage();
			}
		});
		rtp.getNextBtn().setEnabled(false);

		rtp.getPrevBtn().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				type = RawFilesCommandType.PREV;
				table.firstPage();
			}
		});
		rtp.getPrevBtn().setEnabled(false);

		rtp.getFirstBtn().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				type = RawFilesCommandType.FIRST;
				table.firstPage();
			}
		});
		rtp.getFirstBtn().setEnabled(false);

		// Only filterable columns get an entry, so a lookup for any other column returns null.
		columnMap = new HashMap<String, FilterType>();

		RowRenderer<FlowElement> renderer = new RowRenderer<FlowElement>();
		for (int i = 0; i < columnList.size(); i++) {
			final RawTableColumn rawColumn = columnList.get(i);
			final int columnIndex = i;

			if (rawColumn.isFilterable()) {
				columnMap.put(rawColumn.getName(), rawColumn.getFilter());
			}

			// Each cell shows the value's display text. When whois data is present, it also gets a
			// hover tooltip with the whois report.
			renderer.addCellRenderer(new CellRenderer<FlowElement>(rawColumn.getName()) {
				@Override
				public Object getContent(FlowElement object) {
					FlowPanel panel = new FlowPanel();
					InterpreterValue interpreterValue = object.getValue(rawColumn.getName());
					InlineLabel valueLabel = new InlineLabel(interpreterValue.getDisplayValue());
					panel.add(valueLabel);

					if (interpreterValue.hasWhoisAndDnsData()) {
						CustomTooltip tooltip = new CustomTooltip(valueLabel);
						tooltip.preventClick();
						tooltip.setWidget(new WhoisReportPanel(FlowMessages.instance.mainPanelIPAddressTooltip(interpreterValue.getValue()), interpreterValue.getWhoisResponse()));
						panel.add(tooltip);

						bindTooltipHandlers(valueLabel, tooltip);
					}

					return panel;
				}

				@Override
				protected void onClick(TableEvent<FlowElement> tableEvent) {
					// if the column is filterable then filter the data
					// else do nothing
					if (rawColumn.isFilterable()) {
						// Clicking a cell toggles its column filter. For example, clicking "80"
						// sets the filter to "80", and clicking "80" again empties it.
						TextBox filterField = table.getTableModel().getHeadCell(columnIndex).getFilterField();
						String value = tableEvent.getObject().getValue(rawColumn.getName()).getValue();
						filterField.setText(filterField.getText().equals(value) ? "" : value);
					}
				}

				@Override
				public String getToolTip(FlowElement object) {
					// if the content has whois data
					// then return null
					// the hover handlers bound in getContent() show the tooltip
					// with whois data
					if (!object.getValue(rawColumn.getName()).hasWhoisAndDnsData()) { return object.getValue(rawColumn.getName()).getTooltip(); }
					// Returning null avoids a second, plain tooltip on top of the whois tooltip.
					return null;
				}
			});

			String localizedHeader = RawTablePresenter.getHeaderName(rawColumn.getName());
			// Headers use the localized name, are always sortable, and are filterable or groupable
			// as the column says.
			renderer.getCellRenderer(columnIndex).setHeaderAttributes(localizedHeader, true, rawColumn.isFilterable(), rawColumn.isGroup());
			renderer.getCellRenderer(columnIndex).getHeadCellRenderer().setSortToggleDirection(SortToggleDirection.DESCENDING_FIRST);
		}

		final TableModel<FlowElement> model = new TableModel<FlowElement>(renderer);

		// Each load blocks the panel; the layout handler registered below unblocks it, and
		// onFailure unblocks it too.
		DataProvider<FlowElement> provider = new DataProvider<FlowElement>(20) {
			@Override
			protected void loadData(Request request) {
				GlassPanelManager.get(main).block();

				RawDataGetFlowElementCommand cmd = new RawDataGetFlowElementCommand(Framework.getSession("netflow"), type, key);
				// Only OPEN carries the file list and page size; the other commands work on the
				// session named by key.
				if (type == RawFilesCommandType.OPEN) {
					cmd.setFiles(fileInfoList);
					cmd.setPageSize(pageSize);
				}
				cmd.setFilterMap(request.getFilterByMap());
				cmd.setGroupBy(request.getSingleGroupBy());
				cmd.setOrderBy(request.getOrderByMap());

				cmd.setShowNames(namesBtn.isSelected());
				cmd.setBidirectional(bidirectionalBtn.isSelected());

				Framework.execute(cmd, new ServiceResponse<RawDataGetFlowElementResponse>() {
					@Override
					public void onResponse(RawDataGetFlowElementResponse result) {
						// After a CLOSE response, the session and file list are dropped locally as
						// well.
						if (type == RawFilesCommandType.CLOSE) {
							key = null;
							fileInfoList = null;

						} else {
							String errorMessage = result.getErrorMessage();
							if (errorMessage != null) {
								model.setNoDataPlaceholderLabel(null);
								// On error, the table gets an empty page with a total of 0 and no
								// placeholder text, and the page label gets -1.
								putResponse(new Response(request.getRange(), 0, new ArrayList<FlowElement>()));

								// on error all paging buttons are disabled
								rtp.getNextBtn().setEnabled(false);
								rtp.getPrevBtn().setEnabled(false);
								rtp.getFirstBtn().setEnabled(false);

								rtp.updateText(-1);

								String localizedError;
								// This exact server text is swapped for the localized inactivity
								// message; any other error is shown as received.
								if ("Due to long inactivity, all opened files were closed. You have to reopen it.".equals(errorMessage)) {
									localizedError = FlowMessages.instance.popupLongInactivityError();
								} else {
									localizedError = errorMessage;
								}
								AdvancedInfoDialog aid = new AdvancedInfoDialog(localizedError, AdvancedInfoDialog.Level.ERR, AdvancedInfoDialog.AdvancedDialogType.OK);
								aid.show();
							} else {
								model.setNoDataPlaceholderLabel(FlowMessages.instance.mainPanelTableNoData());
								// The total given to the table is this page's row count, since
								// paging is done on the server.
								putResponse(new Response(request.getRange(), result.getFlowList().size(), result.getFlowList()));

								// paging buttons follow the available pages
								rtp.getNextBtn().setEnabled(result.hasNext());
								rtp.getPrevBtn().setEnabled(result.hasPrev());
								rtp.getFirstBtn().setEnabled(result.hasPrev());

								rtp.updateText(result.getCurrentPage());
							}

							// Refresh becomes usable after the first response that is not CLOSE,
							// whether it succeeded or failed.
							requestBtn.setEnabled(true);
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						super.onFailure(caught);
						GlassPanelManager.get(main).unblock();
					}
				});
			}
		};

		provider.setDefaultPageSize(pageSize);
		model.setDataProvider(provider);

		// Unblocks the glass panel after each table relayout, which ends the block started in
		// loadData.
		table.addLayoutUpdateEventHandler(new LayoutUpdateEvent.Handler() {
			@Override
			public void onChange() {
				GlassPanelManager.get(main).unblock();
			}
		});

		table.setTableModel(model);
		table.setScrollerFooterWidget(rtp, 30);
		table.setTheme(MediaTableBundle.instance);
		model.renderAll();
	}

	/**
	 * Must be called before loadFiles or any button use, because it creates the model and provider
	 * that every load depends on.
	 */
	public void setConfiguration(ArrayList<RawTableColumn> configuration) {
		createFlowTable(configuration);
	}

	/**
	 * Shows the whois tooltip while the pointer is over the value and hides it when the pointer
	 * leaves.
	 */
	private void bindTooltipHandlers(InlineLabel valueLabel, final CustomTooltip tooltip) {
		valueLabel.addMouseOverHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
				tooltip.showTooltip();
			}
		});

		valueLabel.addMouseOutHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				tooltip.hideTooltip();
			}
		});
	}

	/**
	 * Resizing reactivates the table so that it lays out again at the new size.
	 */
	@Override
	public void onResize() {
		table.activate();
	}
}
