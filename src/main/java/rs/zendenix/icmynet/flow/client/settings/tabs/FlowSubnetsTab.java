/*
 * Shows network subnets in a paged table and lets the user add, edit, view or remove them through
 * an editor panel that slides in above the table. The constructor wires everything: the table
 * model and its cell renderers, a data provider that fetches pages with FlowSubnetsGetCommand, and
 * the editor's button and change handlers. Saves and removals send FlowSubnetsSetCommand; on
 * success they fire StructureChangeEvent and reload the last table request. The field selected is
 * shared by all of these: the editor's change handlers write to it, the validators use its id to
 * skip the subnet itself in duplicate checks, and close compares it to a baseline to decide
 * whether to ask before discarding.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import java.util.ArrayList;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsSetResponse;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog.AdvancedDialogType;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog.Level;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.IPAddressValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;
import rs.zendenix.icmynet.view.framework.client.ui.resource.CommonStyles;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

public class FlowSubnetsTab extends Composite implements RequiresActivate {

	interface FlowSubnetsTabUiBinder extends UiBinder<Widget, FlowSubnetsTab> {
	}

	private static FlowSubnetsTabUiBinder uiBinder = GWT.create(FlowSubnetsTabUiBinder.class);

	/**
	 * CSS class names from the template, one per table column, returned by each cell renderer's
	 * getCssClass.
	 */
	interface Style extends CommonStyles {
		String name();

		String address();

		String description();

		String controls();
	}

	@UiField
	ImageButton add;
	@UiField
	ImageButton save;
	@UiField
	ImageButton close;
	@UiField
	SmartTextBox name;
	@UiField
	SmartTextBox address;
	@UiField
	TextArea description;
	@UiField
	LayoutPanel editorLayoutPanel;
	@UiField
	LayoutPanel tabLayoutPanel;
	@UiField
	DockLayoutPanel editor;
	@UiField
	HTMLPanel glass;
	@UiField
	FlowPanel content;
	@UiField
	Label title;
	@UiField
	Style style;

	private TableModel<Subnet> model;
	private Table table;
	/**
	 * Working copy shown in the editor. It is null after clearSelection until newSubnet runs, and
	 * the change handlers write field edits into it.
	 */
	private Subnet selected;
	/**
	 * Pristine new subnet, created lazily by newSubnet and only ever cloned, so field edits never
	 * reach it. Close compares against it when the editor holds an unsaved new subnet.
	 */
	private Subnet emptySubnet;

	/**
	 * Both permission flags are read once here in the constructor, so later permission changes do
	 * not alter which controls are shown.
	 */
	private final boolean isEditable;
	private final boolean isViewable;
	
	public FlowSubnetsTab() {
		// createAndBindUi fills the @UiField widgets, so it must run before anything below touches
		// them.
		initWidget(uiBinder.createAndBindUi(this));

		this.isEditable = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");
        this.isViewable = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.READ, "netflow");
        
		RowRenderer<Subnet> rowRenderer = new RowRenderer<Subnet>(2) {
			// Double-click opens a clone of the table's selected row, so field edits do not touch
			// the row object; it needs only read access.
			protected void onDoubleClick(TableEvent<Subnet> event) {
				if(isViewable && model.getSelected() != null){
					selected = model.getSelected().clone();
					prepareEditing(selected);
				}
			}
		};
		model = new TableModel<Subnet>(rowRenderer);

		table = new Table(model);
		table.setWidth("100%");
		table.setTheme(MediaTableBundle.instance);
		
		// Columns take the order in which renderers are added; the indices 0 to 3 in the
		// setHeaderAttributes calls below follow this order.
		rowRenderer.addCellRenderer(new CellRenderer<Subnet>("subnetName") {
			@Override
			public Object getContent(Subnet object) {
				return object.getSubnetName();
			}

			public String getCssClass(Subnet object) {
				return style.name();
			};

		});
		rowRenderer.addCellRenderer(new CellRenderer<Subnet>("subnetAddress") {
			@Override
			public Object getContent(Subnet object) {
				return object.getSubnetAddress().toString();
			}

			public String getCssClass(Subnet object) {
				return style.address();
			};
		});
		rowRenderer.addCellRenderer(new CellRenderer<Subnet>("subnetDescription") {
			@Override
			public Object getContent(Subnet object) {
				return object.getSubnetDescription();
			}

			public String getCssClass(Subnet object) {
				return style.description();
			};
		});

		// Action column, with no column key. Each render builds new edit and remove buttons whose
		// handlers capture that row's subnet.
		rowRenderer.addCellRenderer(new CellRenderer<Subnet>() {
			@Override
			public Object getContent(final Subnet object) {

				FlowPanel fp = new FlowPanel();

				ImageButton edit = new ImageButton("", ButtonClientBundle.instance.edit(),
						ButtonClientBundle.instance.editDisabled());
				ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete(),
						ButtonClientBundle.instance.deleteDisabled());
				// Writers see the edit tooltip and readers see the view-details tooltip; both open
				// the same editor.
				edit.setTitle(isEditable? FlowSettingsMessages.instance.mainPanelEditorEdit() : FlowSettingsMessages.instance.mainPanelEditorViewDetails());
				remove.setTitle(FlowSettingsMessages.instance.mainPanelEditorRemove());

				edit.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						selected = object.clone();
						prepareEditing(object);
					}
				});

				remove.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						String message = FlowSettingsMessages.instance.popupRemoveSubnet(object.getSubnetName());
						// Asks for Yes/No confirmation before removing; nothing is sent unless Yes
						// is clicked.
						AdvancedInfoDialog aid = new AdvancedInfoDialog(message, "", Level.WARN,
								AdvancedDialogType.YESNO);
						aid.setTitle(FlowSettingsMessages.instance.popupRemoveSubnetTitle());
						aid.hideCloseButton();
						aid.setPixelSize(310, 150);
						aid.addYesClickHandler(new AdvancedDialogClickHandler() {
							@Override
							public void onClick() {
								// A removal reuses the set command with the REMOVE action and the
								// row's subnet.
								FlowSubnetsSetCommand remove = new FlowSubnetsSetCommand(Framework.getSession("netflow"));
								remove.setAction(rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsSetCommand.Action.REMOVE);
								remove.setSubnet(object);
								Framework.execute(remove, new ServiceResponse<FlowSubnetsSetResponse>() {

									@Override
									public void onResponse(FlowSubnetsSetResponse result) {
										if(result.isSuccess()){
											// When the success response carries a message, the
											// notification that includes that message is shown
											// instead of the plain removal notice.
											if(result.getMessage() != null && result.getMessage() != ""){
												Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowSettingsMessages.instance.notificationSubnetAndSetsRemoved(object.getSubnetName(), result.getMessage())));
											}else{
												Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowSettingsMessages.instance.notificationSubnetRemoved(object.getSubnetName())));
											}
											// This tab's own StructureChangeEvent handler reacts
											// only to ALL, so the table is reloaded explicitly
											// here rather than through that event.
											Framework.fireEvent(new StructureChangeEvent(StructureChangeEvent.StructureType.SUBNET));
											table.getTableModel().reloadLastRequest();
										}else{
											Framework.fireEvent(new MessageEvent(FlowSettingsMessages.instance.notificationRemovingSubnetError(object.getSubnetName())));
										}
									}
								});
							}
						});
						aid.show();
					}
				});
				// Readers can open the editor; the remove button is hidden entirely for users
				// without write access.
				edit.setEnabled(isViewable);
				remove.setVisible(isEditable);
				
				fp.add(edit);
				fp.add(remove);

				return fp;
			}

			public String getCssClass(Subnet object) {
				return style.controls();
			};
		});

		rowRenderer.setHeaderAttributes(0, FlowSettingsMessages.instance.mainPanelTableName(), true, true, false);
		rowRenderer.setHeaderAttributes(1, FlowSettingsMessages.instance.mainPanelTableAddress(), true, true, false);
		rowRenderer.setHeaderAttributes(2, FlowSettingsMessages.instance.mainPanelTableDescription(), false, true, false);
		rowRenderer.setHeaderAttributes(3, FlowSettingsMessages.instance.mainPanelTableAction(), false, false, false);

		// loadData runs asynchronously and answers through putResponse with the request's own
		// range. Example: a request for a page with no subnets reports a total of 0 and an empty
		// list instead of the server's total size.
		model.setDataProvider(new DataProvider<Subnet>(20) {

			@Override
			protected void loadData(final Request request) {
				FlowSubnetsGetCommand get = new FlowSubnetsGetCommand(Framework.getSession("netflow"));
				get.setRequest(request);
				Framework.execute(get, new ServiceResponse<FlowSubnetsGetResponse>() {

					@Override
					public void onResponse(FlowSubnetsGetResponse result) {
						if (result.getSubnets().size() > 0) {
							putResponse(new Response(request.getRange(), (int) result.getTotalSize(), result
									.getSubnets()));
						} else {
							putResponse(new Response(request.getRange(), 0, new ArrayList<Subnet>()));
						}
					}
				});
			}
		});

		// Only one page is held in the model, which matters to the duplicate validators below.
		table.setScrollerFooterWidget(model.createPaginatorWidget(), 30);
		// Called after the table exists, because the validators read rows from its model.
		setValidation();
		
		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);	
		add.setImageResource(images.newButton(), images.newDisabled());
		add.setVisible(isEditable);
		add.setEnabled(isEditable);
		// Turning off resizing keeps the text area within the fixed-height editor.
		description.getElement().getStyle().setProperty("resize", "none");
		save.setImageResource(images.ok(), images.okDisabled());
		close.setImageResource(images.cancel(), images.cancelDisabled());
		save.setVisible(isEditable);

		// These handlers keep selected in step with the fields, so close can detect unsaved edits
		// with equals.
		name.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
                selected.setSubnetName(((TextBox) event.getSource()).getText());
            }
        });
		address.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				// An invalid address is stored as null and its message cleared, so no error shows
				// while typing. Save validates again and reports it there.
				try{
					address.validate();
				}catch(InvalidInputException e){
					selected.setSubnetAddress(null);
					address.clearVadidationMessage();
					return;
				}
				String text = ((TextBox) event.getSource()).getText();
                // Valid text is parsed into an IPAddress, so selected holds an object rather than
                // the raw string.
                selected.setSubnetAddress(IPAddressFactory.createAddress(text));
            }
        });
		description.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
                selected.setSubnetDescription(((TextArea) event.getSource()).getText());
            }
        });
		
		
		add.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Order matters: clearSelection sets selected to null and empties the fields, then
				// newSubnet replaces selected with a clone of emptySubnet. If the write-permission
				// request fails, selected stays null.
				clearSelection();
				newSubnet();
				showEditor();
			}
		});

		save.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
                // Writes need WRITE permission; without it a warning is shown and nothing is
                // validated or sent.
                if (!isEditable) {
                    Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationInsufficientPriviledges()));
                    return;
                }
				try{
                    // Old messages are cleared first. A failing validate throws
                    // InvalidInputException, which the catch below turns into a silent return, so
                    // no command is sent.
                    clearValidationMessages();
					name.validate();
					address.validate();
					// Cloning selected keeps its id, so an edited subnet is sent back with the
					// same identity. Name, address and description are taken from the widgets, not
					// from selected.
					Subnet subnet = selected != null ? selected.clone() : new Subnet();
	                subnet.setSubnetName(name.getText());
	                subnet.setSubnetAddress(IPAddressFactory.createAddress(address.getText()));
	                subnet.setSubnetDescription(description.getText());

	                FlowSubnetsSetCommand set = new FlowSubnetsSetCommand(Framework.getSession("netflow"));
	                set.setSubnet(subnet);
	                // Adding and modifying share the NEW_MODIFY action; the subnet's id is what
	                // differs between the two cases.
	                set.setAction(rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsSetCommand.Action.NEW_MODIFY);
	                Framework.execute(set, new ServiceResponse<FlowSubnetsSetResponse>() {

						@Override
						public void onResponse(FlowSubnetsSetResponse result) {
							if(result.isSuccess()){
								String text;
								if(selected != null){
									text = FlowSettingsMessages.instance.notificationSubnetConfigured(subnet.getSubnetName());
								}else{
									text = FlowSettingsMessages.instance.notificationSubnetAdded(subnet.getSubnetName());
								}
								Framework.fireEvent(new MessageEvent(MessageType.INFO, text));
								Framework.fireEvent(new StructureChangeEvent(StructureChangeEvent.StructureType.SUBNET));
								// The table reloads and the editor closes only on success. On
								// failure the editor stays open with the entered values.
								table.getTableModel().reloadLastRequest();
								hideEditor();
							}else{
								Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationConfiguringSubnetError(selected.getSubnetName())));
							}
						}
					});
	            }catch(InvalidInputException e){
	            	return;
	            }
            }
        });

		close.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				String dialogMessage = "";
				// This local flag shadows the field and means the subnet already exists. Example:
				// an id of null or 0 counts as new, and an id of 7 counts as existing.
				boolean isEditable = selected.getId() != null && selected.getId() != 0;
					if(isEditable){
						dialogMessage = FlowSettingsMessages.instance.popupClosingEdit(selected.getDiplayName());
					} else {
						dialogMessage = FlowSettingsMessages.instance.popupClosingAddSubnet();
					}
				// An existing subnet is compared with the table's selected row, a new one with
				// emptySubnet. If nothing differs, the editor closes without a dialog.
				Subnet comparison = isEditable ? model.getSelected()
						: emptySubnet;
				if (!selected.equals(comparison)) {
					AdvancedInfoDialog aid = new AdvancedInfoDialog(dialogMessage, Level.WARN,
							AdvancedDialogType.YESNO);
					aid.addYesClickHandler(new AdvancedDialogClickHandler() {
						@Override
						public void onClick() {
							hideEditor();
						}
					});
					aid.setGlassEnabled(true);
					aid.hideCloseButton();
					aid.setTitle(FlowSettingsMessages.instance.popupCancelChangesTitle());
					aid.hideCloseButton();
					aid.show();
				} else {
					hideEditor();
				}
			}
		});
		
		// Only an ALL structure change sends the table back to its first page. SUBNET events,
		// including this tab's own, are ignored here.
		Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {
			
			@Override
			public void onStructureChanged(StructureChangeEvent event) {
				if(StructureChangeEvent.StructureType.ALL.equals(event.getStructureType())){
					table.firstPage();
				}
			}
		});

		// Requesting the first page triggers the first loadData call.
		table.firstPage();
		content.add(table);
	}

	/**
	 * With auto-validation off, validators run only through explicit validate calls: on save, and
	 * for the address also on change.
	 */
	private void setValidation() {
		name.setAutoValidate(false);

		name.addValidator(new NotEmptyValidator());
		name.addValidator(new ValueValidator() {

			@Override
			public String validate(String value) {
				// The duplicate-name check covers only the rows loaded in the table model, which
				// is the current page. The match ignores case, so "Office" is rejected when
				// "office" exists. It returns null when the name is unique, otherwise the message
				// to show.
				int rowCount = table.getTableModel().getRowCount();
				for (int i = 0; i < rowCount; i++) {
					@SuppressWarnings("unchecked")
					Subnet subnet = (Subnet) table.getTableModel().get(i);
					String name = subnet.getSubnetName();
					// The row with the same id as selected is skipped so a subnet can keep its own
					// name. When selected is null, every loaded row is compared.
					if (selected == null || !subnet.getId().equals(selected.getId())) {
						if (value.equalsIgnoreCase(name)) {
							return FlowSettingsMessages.instance.mainPanelEditorNameAlreadyExists();
						}
					}
				}

				return null;
			}
		});
		address.setAutoValidate(false);

		address.addValidator(new NotEmptyValidator());
		address.addValidator(new IPAddressValidator());
		address.addValidator(new ValueValidator() {

			@Override
			public String validate(String value) {
				int rowCount = table.getTableModel().getRowCount();
				for (int i = 0; i < rowCount; i++) {
					@SuppressWarnings("unchecked")
					Subnet subnet = (Subnet) table.getTableModel().get(i);
					IPAddress address = subnet.getSubnetAddress();
					if (selected == null || !subnet.getId().equals(selected.getId())) {
						// The typed value is parsed and compared with IPAddress.equals, so the
						// match depends on address equality rather than on identical text. Like
						// the name check, it covers only loaded rows.
						if (IPAddressFactory.createAddress(value).equals(address)) {
							return FlowSettingsMessages.instance.mainPanelEditorSubnetAlreadyExists();
						}
					}
				}

				return null;
			}
		});
	}

	private void clearValidationMessages() {
		name.clearVadidationMessage();
		address.clearVadidationMessage();
	}

	/**
	 * Gives the editor 290px, pushes the table content down by the same amount and stretches the
	 * glass over the whole tab. Animates over 300 ms, then re-activates the table for its new
	 * size.
	 */
	private void showEditor() {
		editorLayoutPanel.setWidgetTopHeight(editor, 0, Unit.PX, 290, Unit.PX);

		tabLayoutPanel.setWidgetTopBottom(glass, 0, Unit.PCT, 0, Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, 290, Unit.PX, 10, Unit.PX);

		editorLayoutPanel.animate(300, null);
		activate();
		name.setFocus(true);
	}

	/**
	 * Reverses showEditor: the glass moves off the bottom (top at 100%), the content returns to
	 * 40px from the top and the editor collapses to zero height.
	 */
	private void hideEditor() {
		tabLayoutPanel.setWidgetTopBottom(glass, 100, Unit.PCT, 0, Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, 40, Unit.PX, 10, Unit.PX);

		editorLayoutPanel.setWidgetTopHeight(editor, 0, Unit.PX, 0, Unit.PX);

		editorLayoutPanel.animate(300, null);
		activate();
	}

	/**
	 * Puts the editor into add mode with empty, enabled fields and no selected subnet.
	 */
	private void clearSelection() {
		title.setText(FlowSettingsMessages.instance.mainPanelEditorAddingSubnetTitle());
		clearValidationMessages();
		name.setEnabled(true);
		name.setText("");
		address.setEnabled(true);
		address.setText("");
		description.setEnabled(true);
		description.setText("");
		selected = null;
	}

	/**
	 * The parameter shadows the field selected; only the widgets and title are set here. The title
	 * depends on write access, and the fields' enabled state is left as it was.
	 */
	private void prepareEditing(Subnet selected) {
		String text;
		if (isEditable) {
			text = FlowSettingsMessages.instance.mainPanelEditorEditingSubnetTitle(selected.getSubnetName());
		} else {
			text = FlowSettingsMessages.instance.mainPanelEditorSubnetDetailsTitle(selected.getSubnetName());
		}
		title.setText(text);
		clearValidationMessages();
		name.setText(selected.getSubnetName());
		address.setText(selected.getSubnetAddress().toString());
		description.setText(selected.getSubnetDescription());
		showEditor();
	}

	@Override
	public void activate() {
		table.activate();
	}

	private void newSubnet() {
        try {
            // requestSecurityLevel throws InsufficientPriviledgesException without write access.
            // In that case a critical message is shown and selected is not replaced.
            SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");
            boolean has_empty = emptySubnet != null;
            if (!has_empty) {
                emptySubnet = new Subnet();
            }
            // Each new edit starts from a fresh clone, so the change handlers never change the
            // baseline that close compares against.
            selected = emptySubnet.clone();
            save.setEnabled(true);
        } catch (InsufficientPriviledgesException e) {
            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
        }
	}
}
