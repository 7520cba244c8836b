/*
 * Lists subnet sets in a paged table and edits one at a time in an editor panel that slides down
 * over the table. Table pages come from a data provider that sends FlowGetAllSubnetSetsCommand for
 * each request. The add button, the edit buttons and a double-click on a row all set the shared
 * field selected, take a snapshot in selectedCC, and call prepareEditing, which fills the form and
 * reloads the two picker lists. Save writes the form back into selected, validates it and sends
 * it, while close compares the form state with the snapshot and asks before discarding changes.
 * Permission flags are read once at construction and decide which buttons show.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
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
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowGetAllSubnetSetsCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowGetAllSubnetSetsResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetSetCommand.Action;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetSetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetsGetTopCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetsGetTopResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetTopCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetTopResponse;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent.StructureType;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog.AdvancedDialogType;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog.Level;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.PickerList;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.event.SortChangeEvent;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.ui.resource.CommonStyles;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

/**
 * Serves as a tab widget; activate only forwards to the table, and the editor calls it after every
 * layout change.
 */
public class FlowSubnetSetsTab extends Composite implements RequiresActivate {

	interface FlowSubnetsTabUiBinder extends UiBinder<Widget, FlowSubnetSetsTab> {

	}

	interface Style extends CommonStyles {
		String name();

		String address();

		String description();

		String controls();
	}

	private static FlowSubnetsTabUiBinder uiBinder = GWT.create(FlowSubnetsTabUiBinder.class);

	@UiField ImageButton add, save, close;
	@UiField SmartTextBox name;
	@UiField TextArea description;
	@UiField LayoutPanel editorLayoutPanel, tabLayoutPanel;
	@UiField DockLayoutPanel editor;
	@UiField HTMLPanel glass;
	@UiField FlowPanel content;
	@UiField Label title;
	@UiField Style style;
	/**
	 * Picker values are ids added as Long; rebindFormData resolves them through the loaded maps
	 * below.
	 */
	@UiField PickerList subnetsets, subnets;

	private Table table;
	/**
	 * selected is the object being edited and is changed in place by rebindFormData; when it was
	 * opened from the table it is the same instance the row shows. selectedCC is its snapshot from
	 * when editing began, used by close to detect and revert changes.
	 */
	private SubnetSet selected, selectedCC;
	/**
	 * Filled from the latest reload responses, keyed by id; a picked id missing from its map is
	 * skipped when the form is rebound.
	 */
	private Map<Long, Subnet> loadedSubnets = new HashMap<Long, Subnet>();
	private Map<Long, SubnetSet> loadedSubnetSets = new HashMap<Long, SubnetSet>();
	/**
	 * Evaluated once per instance, so a change in permissions takes effect only for a newly
	 * created tab; isEditable gates add, save, remove and the discard prompt, isViewable gates
	 * opening the editor.
	 */
	private boolean isEditable = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");
	private boolean isViewable = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.READ, "netflow");

	public FlowSubnetSetsTab() {
		// Must come first so the bound fields exist before any of the setup below touches them.
		initWidget(uiBinder.createAndBindUi(this));

		final RowRenderer<SubnetSet> rowRenderer = new RowRenderer<SubnetSet>(2) {

			@Override
			protected void onDoubleClick(TableEvent<SubnetSet> event) {
				// Opens the editor only for users with read rights; the snapshot is taken before
				// prepareEditing so it reflects the object as it was before any form edits.
				if(isViewable) {
					selected = event.getObject();
					selectedCC = CarbonCopyUtility.makeCarbonCopyOf(selected);
					prepareEditing(selected);
				}
			}
		};
		
		TableModel<SubnetSet> model = new TableModel<SubnetSet>(rowRenderer);
		table = new Table(model);
		table.setWidth("100%");
		table.setTheme(MediaTableBundle.instance);
		
		// Cell renderers are added in column order name, description, controls, which the header
		// indices set below rely on.
		rowRenderer.addCellRenderer(new CellRenderer<SubnetSet>("subnetName") {

			@Override
			public Object getContent(SubnetSet object) {
				return object.getSetName();
			}
			
			@Override
			public String getCssClass(SubnetSet object) {
				return style.name();
			}
		});
		
		rowRenderer.addCellRenderer(new CellRenderer<SubnetSet>("subnetDescription") {

			@Override
			public Object getContent(SubnetSet object) {
				return object.getSetDescription();
			}
			
			@Override
			public String getCssClass(SubnetSet object) {
				return style.description();
			}
		});
		
		rowRenderer.addCellRenderer(new CellRenderer<SubnetSet>() {
			
			@Override
			public Object getContent(final SubnetSet object) {
				// New buttons are built on every render, and each click handler captures that
				// row's object, so edit and remove always act on the row they were drawn in.
				FlowPanel fp = new FlowPanel();
				
				ImageButton edit = new ImageButton("", ButtonClientBundle.instance.edit(), ButtonClientBundle.instance.editDisabled());
				ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete(), ButtonClientBundle.instance.deleteDisabled());
				
				// Users without write rights still get the edit button, titled as view details and
				// enabled when they may read, while remove is hidden from them.
				edit.setTitle(isEditable ? FlowSettingsMessages.instance.mainPanelEditorEdit() : FlowSettingsMessages.instance.mainPanelEditorViewDetails());
				remove.setTitle(FlowSettingsMessages.instance.mainPanelEditorRemove());
				
				edit.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						selected = object;
						selectedCC = CarbonCopyUtility.makeCarbonCopyOf(selected);
						prepareEditing(object);
					}
				});
				
				remove.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						removeSubnetSet(object);
					}
				});
				
				edit.setEnabled(isViewable);
				remove.setVisible(isEditable);
				
				fp.add(edit);
				fp.add(remove);
				
				return fp;
			}
			
			@Override
			public String getCssClass(SubnetSet object) {
				return style.controls();
			}
		});
		
		rowRenderer.setHeaderAttributes(0, FlowSettingsMessages.instance.mainPanelTableName(), true, true, false);
		rowRenderer.setHeaderAttributes(1, FlowSettingsMessages.instance.mainPanelTableDescription(), false, true, false);
		rowRenderer.setHeaderAttributes(2, FlowSettingsMessages.instance.mainPanelTableAction(), false, false, false);
		
		// For each table request the server is asked with that request; the reply is wrapped with
		// the request range and the total size so the paginator can place the rows and count
		// pages.
		model.setDataProvider(new DataProvider<SubnetSet>(20) {

			@Override
			protected void loadData(final Request request) {
				FlowGetAllSubnetSetsCommand cmd = new FlowGetAllSubnetSetsCommand(Framework.getSession("netflow"), request);
				Framework.execute(cmd, new ServiceResponse<FlowGetAllSubnetSetsResponse>() {

					@Override
					public void onResponse(FlowGetAllSubnetSetsResponse result) {
						putResponse(new Response(request.getRange(), result.getTotalSize(), result.getSubnetSets()));
					}
				});
			}
		});
		
		this.table.setScrollerFooterWidget(model.createPaginatorWidget(), 30);
		
		setValidation();

		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
		add.setImageResource(images.newButton(), images.newDisabled());
		add.setVisible(isEditable);
		add.setEnabled(isEditable);
		
		// Turns off the browser's resize handle on the text area so the user cannot resize it
		// inside the fixed-height editor.
		description.getElement().getStyle().setProperty("resize", "none");
		
		save.setImageResource(images.ok(), images.okDisabled());
		close.setImageResource(images.cancel(), images.cancelDisabled());
		save.setVisible(isEditable);
		
		subnetsets.setTextForAvailable(FlowSettingsMessages.instance.mainPanelEditorAvailableSubnetSets());
		subnetsets.setTextForSelected(FlowSettingsMessages.instance.mainPanelEditorSelectedSubnetSets());
		subnetsets.setHeight("120px");

		subnets.setTextForAvailable(FlowSettingsMessages.instance.mainPanelEditorAvailableSubnets());
		subnets.setTextForSelected(FlowSettingsMessages.instance.mainPanelEditorSelectedSubnets());
		subnets.setHeight("120px");
		
		add.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// clearSelection resets the form and nulls both fields; a fresh SubnetSet with a
				// null id is then assigned, so prepareEditing shows the adding title.
				clearSelection();
				selected = new SubnetSet();
				selectedCC = CarbonCopyUtility.makeCarbonCopyOf(selected);
				prepareEditing(selected);
			}
		});
		
		save.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				saveChanges();
			}
		});
		
		close.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// The form is written into selected first, so deepEquals compares what is on
				// screen with the snapshot; read-only users or unchanged data close at once.
				rebindFormData();
				if(isEditable && !CarbonCopyUtility.deepEquals(selected, selectedCC)) {
					String text;
					try {
						if(selected.getId() != null) {
							// name.getText can throw InvalidInputException; then no dialog is
							// shown and the editor stays open.
							text = FlowSettingsMessages.instance.popupClosingEdit(name.getText());
						}
						else {
							text = FlowSettingsMessages.instance.popupClosingAddSubnetSet();
						}
						AdvancedInfoDialog aid = new AdvancedInfoDialog(text, Level.WARN, AdvancedDialogType.YESNO);
						
						aid.addYesClickHandler(new AdvancedDialogClickHandler() {

							@Override
							public void onClick() {
								// Needed because rebindFormData already changed selected in place;
								// Yes restores the snapshot values, and choosing No leaves the
								// editor open with the edits.
								CarbonCopyUtility.revertFromCarbonCopy(selectedCC, selected);
								hideEditor();
							}
						});
						
						aid.setTitle(FlowSettingsMessages.instance.popupCancelChangesTitle());
						aid.hideCloseButton();
						aid.show();
						
					} catch (InvalidInputException ignore) {
					}
				}
				else {
					hideEditor();
				}
			}
		});
		
		Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler () {

			@Override
			public void onStructureChanged(StructureChangeEvent event) {
				// Structure changes with type ALL or SUBNET send the table back to its first page.
				if(StructureChangeEvent.StructureType.ALL.equals(event.getStructureType()) || StructureChangeEvent.StructureType.SUBNET.equals(event.getStructureType())) {
					table.firstPage();
				}
				else if(StructureChangeEvent.StructureType.SUBNET.equals(event.getStructureType())) {
					reloadSubnetsAndSets();
				}
			}
		});
		
		this.table.addSortChangeEventHandler(new SortChangeEvent.Handler() {
			
			@Override
			public void onSortEvent(SortChangeEvent event) {
				System.out.println("A gde je sort?");
			}
		});

		// Requests the first page, then places the table in its container.
		this.table.firstPage();
		this.content.add(table);
	}

	private void setValidation() {
		// Auto-validation is off, so these validators run only when validate is called during
		// save.
		name.addValidator(new NotEmptyValidator());
		name.addValidator(new UniqueNameValueValidator());
		name.setAutoValidate(false);
	}

	/**
	 * Runs the name validators first, which throw on an empty or duplicate name, then requires the
	 * subnets and child sets together to count at least one, null lists counting as zero. Example:
	 * subnets null and children empty give 0, so a message event is fired and
	 * InvalidInputException stops saveChanges before anything is sent. It reads selected, so it
	 * must run after rebindFormData.
	 */
	private void validate() throws InvalidInputException {
		name.validate();
		int sumSubnetSetsAndSubnets = 0;
		sumSubnetSetsAndSubnets += (selected.getSubnets() != null ? selected.getSubnets().size() : 0);
		sumSubnetSetsAndSubnets += (selected.getChildren() != null ? selected.getChildren().size() : 0);
		
		if(sumSubnetSetsAndSubnets < 1){ //we should have at least one subnetset or subnet
			MessageEvent me = new MessageEvent(FlowSettingsMessages.instance.notificationInvalidSubnetSetMessage());
			Framework.fireEvent(me);
			throw new InvalidInputException(me.getMessage());
		}
	}
	
	private void clearValidationMessages(){
		name.clearVadidationMessage();
	}

	private void showEditor() {
		// Opening gives the editor 350px, stretches the glass over the whole tab and pushes the
		// table down by the same 350px before animating over 300ms.
		editorLayoutPanel.setWidgetTopHeight(editor, 0, Unit.PX, 350, Unit.PX);
		tabLayoutPanel.setWidgetTopBottom(glass, 0, Unit.PCT, 0, Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, 350, Unit.PX, 10, Unit.PX);
		editorLayoutPanel.animate(300, null);
		activate();
		name.setFocus(true);
	}

	private void hideEditor() {
		// Moves the glass to start at 100% so it sits below the tab, returns the table to 40px
		// from the top and collapses the editor to zero height.
		tabLayoutPanel.setWidgetTopBottom(glass, 100, Unit.PCT, 0, Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, 40, Unit.PX, 10, Unit.PX);
		editorLayoutPanel.setWidgetTopHeight(editor, 0, Unit.PX, 0, Unit.PX);
		editorLayoutPanel.animate(300, null);
		activate();
	}

	/**
	 * Leaves selected and selectedCC null, so callers must assign both before prepareEditing or
	 * rebindFormData use them.
	 */
	private void clearSelection() {
		title.setText(FlowSettingsMessages.instance.mainPanelEditorAddingSubnetSetTitle());
		clearValidationMessages();
		name.setEnabled(true);
		name.setText("");
		description.setEnabled(true);
		description.setText("");

		selected = null;
		selectedCC = null;
	}
	
	/**
	 * Copies the form into selected in place. A name error is ignored and keeps the previous name.
	 * Each list is created only when it is null and something is picked; an existing list is
	 * cleared and refilled, so a null list stays null when nothing is picked. Example: subnets [A,
	 * B] with only B picked become [B].
	 */
	private void rebindFormData() {
		try {
			selected.setSetName(name.getText());
		} catch (InvalidInputException ignore) {
		}
		selected.setSetDescription(description.getText());

		int numOfSelectedItems = subnets.getSelectedCount();
		if(selected.getSubnets() == null && numOfSelectedItems > 0) {
			selected.setSubnets(new ArrayList<Subnet>());
		}
		else if(selected.getSubnets() != null) {
			selected.getSubnets().clear();
		}
		
		for (int i = 0; i < numOfSelectedItems; ++i) {
			try {
				// Ids are added to the picker as Long by reloadSubnetsAndSets, which makes this
				// cast match.
				Long id = (Long)subnets.getSelectedValue(i);
				
				Subnet subnet = loadedSubnets.get(id);
				if(subnet != null) {
					selected.addSubnet(subnet);
				}
			} catch (NumberFormatException ignore) {
			}
		}
		
		numOfSelectedItems = subnetsets.getSelectedCount();
		if(selected.getChildren() == null && numOfSelectedItems > 0) {
			selected.setChildren(new ArrayList<SubnetSet>());
		}
		else if(selected.getChildren() != null) {
			selected.getChildren().clear();
		}
		
		for (int i = 0; i < numOfSelectedItems; ++i) {
			try {
				Long id = (Long)subnetsets.getSelectedValue(i);
				
				SubnetSet subnetSet = loadedSubnetSets.get(id);
				if(subnetSet != null) {
					selected.addChild(subnetSet);
				}
			} catch (NumberFormatException ignore) {
			}
		}
	}

	/**
	 * The parameter shadows the field of the same name. A null id means a new set and gets the
	 * adding title; otherwise the title depends on write rights. The picker lists are filled later
	 * by the reload callbacks, which read the field selected rather than this parameter.
	 */
	private void prepareEditing(SubnetSet selected) {

		if (selected.getId() != null) {
			if(isEditable) {
				title.setText(FlowSettingsMessages.instance.mainPanelEditorEditingSubnetSetTitle(selected.getSetName()));
			}
			else {
				title.setText(FlowSettingsMessages.instance.mainPanelEditorSubnetSetDetails(selected.getSetName()));
			}
		}
		else {
			title.setText(FlowSettingsMessages.instance.mainPanelEditorAddingSubnetSetTitle());
		}
		clearValidationMessages();
		
		name.setText(selected.getSetName());
		description.setText(selected.getSetDescription());

		reloadSubnetsAndSets();
		
		showEditor();
	}

	/**
	 * Sends two independent commands. Each callback refreshes its id map from the full list, then,
	 * only while a set is being edited, rebuilds its picker: available entries are the top-level
	 * items minus those equal to current members, selected entries are the current members, and
	 * both lists are sorted.
	 */
	private void reloadSubnetsAndSets() {
		SecureSession session = Framework.getSession("netflow");
		
		FlowSubnetsGetTopCommand getSubnetsCmd = new FlowSubnetsGetTopCommand(session);
		Framework.execute(getSubnetsCmd, new ServiceResponse<FlowSubnetsGetTopResponse>() {

			@Override
			public void onResponse(FlowSubnetsGetTopResponse result) {
				loadedSubnets.clear();
				for(Subnet subnet : result.getSubnets()) {
					loadedSubnets.put(subnet.getId(), subnet);
				}
				
				if(selected != null) {
					if(selected.getSubnets() != null) {
						result.getTopSubnets().removeAll(selected.getSubnets());
					}

					subnets.clearLists();
					
					for(Subnet subnet : result.getTopSubnets()) {
						subnets.addAvailable(subnet.getDisplayText(), subnet.getId());
					}

					if(selected.getSubnets() != null) {
						for(Subnet subnet : selected.getSubnets()) {
							subnets.addSelected(subnet.getDisplayText(), subnet.getId());
						}
					}
					subnets.sortLists();
				}
			}
		});
		
		FlowSubnetSetsGetTopCommand getSubnetSetsCmd = new FlowSubnetSetsGetTopCommand(session);
		Framework.execute(getSubnetSetsCmd, new ServiceResponse<FlowSubnetSetsGetTopResponse>() {

			@Override
			public void onResponse(FlowSubnetSetsGetTopResponse result) {
				loadedSubnetSets.clear();
				for(SubnetSet subnet : result.getSubnetSets()) {
					loadedSubnetSets.put(subnet.getId(), subnet);
				}
				
				if(selected != null) {
					if(selected.getChildren() != null) {
						// When the set has a children list, the set itself is also removed from
						// the available entries, and a parent, when present, is removed next.
						result.getTopSubnetSets().removeAll(selected.getChildren());
						result.getTopSubnetSets().remove(selected);
					}
					
					if(selected.getParent() != null) {
						result.getTopSubnetSets().remove(selected.getParent());
					}

					subnetsets.clearLists();
					
					for(SubnetSet subnetset : result.getTopSubnetSets()) {
						subnetsets.addAvailable(subnetset.getDisplayText(), subnetset.getId());
					}
					
					if(selected.getChildren() != null) {
						for(SubnetSet subnetset : selected.getChildren()) {
							subnetsets.addSelected(subnetset.getDisplayText(), subnetset.getId());
						}
					}
					subnetsets.sortLists();
				}
			}
		});
	}

	private void removeSubnetSet(final SubnetSet subnetSet) {
		// Nothing happens unless the user confirms; choosing No just closes the dialog.
		String message = FlowSettingsMessages.instance.popupRemoveSubnetSet(subnetSet.getSetName());
		AdvancedInfoDialog aid = new AdvancedInfoDialog(message, "", Level.WARN, AdvancedDialogType.YESNO);
		aid.setTitle(FlowSettingsMessages.instance.popupRemoveSubnetSetTitle());
		aid.hideCloseButton();
		aid.setPixelSize(310, 150);
		aid.addYesClickHandler(new AdvancedDialogClickHandler() {

			@Override
			public void onClick() {
				FlowSubnetSetSetCommand remove = new FlowSubnetSetSetCommand(Framework.getSession("netflow"), subnetSet, Action.REMOVE);
				Framework.execute(remove, new ServiceResponse<FlowSubnetSetSetResponse>() {

					@Override
					public void onResponse(FlowSubnetSetSetResponse result) {
						// On success the message, a SET structure change event and a reload of the
						// current page follow; on failure only a warning is fired.
						if (result.isSuccess()) {
							Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowSettingsMessages.instance.notificationSubnetSetRemoved(subnetSet.getSetName())));
							Framework.fireEvent(new StructureChangeEvent(StructureType.SET));
							table.getTableModel().reloadLastRequest();
						} else {
							Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationRemovingSubnetSetError(subnetSet.getSetName())));
						}
					}
				});
			}
		});
		aid.show();
	}
	
	private void saveChanges() {
		// Checked first so a user without write rights gets a warning and no form data is written
		// back.
		if(!isEditable) {
			Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationInsufficientPriviledges()));
			return;
		}
		try {
			rebindFormData();
			clearValidationMessages();
			// An invalid name or an empty set throws here, and the catch below ends the save
			// quietly, since the validators and validate have already shown their messages.
			validate();
			FlowSubnetSetSetCommand cmd = new FlowSubnetSetSetCommand(Framework.getSession("netflow"), selected, Action.NEW_MODIFY);
			Framework.execute(cmd, new ServiceResponse<FlowSubnetSetSetResponse>() {

				@Override
				public void onResponse(FlowSubnetSetSetResponse result) {
					// The editor is hidden whether or not the server reports success; a non-null
					// id picks the configured message, a null id the added message.
					hideEditor();
					if(result.isSuccess()) {
						String text;
						if (selected.getId() != null) {
							text = FlowSettingsMessages.instance.notificationSubnetSetConfigured(selected.getSetName());
						} else {
							text = FlowSettingsMessages.instance.notificationSubnetSetAdded(selected.getSetName());
						}
						
						Framework.fireEvent(new MessageEvent(MessageType.INFO, text));
						Framework.fireEvent(new StructureChangeEvent(StructureType.SET));
						table.getTableModel().reloadLastRequest();
					}
					else {
						Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationConfiguringSubnetSetError(selected.getSetName())));
					}

				}
			});
		} catch (InvalidInputException ignore) {
		}
	}
	
	@Override
	public void activate() {
		table.activate();
	}
	
	/**
	 * Snapshot, comparison and restore helpers for the discard-changes check on close.
	 */
	static class CarbonCopyUtility {

		public static boolean deepEquals(final SubnetSet subnetSet1, final SubnetSet subnetSet2) {

			// Names and descriptions are compared null-safely: differing nullness or different
			// non-null text means not equal. List sizes are then compared with null counted as 0,
			// so a null list and an empty list match. When both children lists exist, their
			// element-by-element, order-sensitive equality decides the result so far, and the
			// subnet lists are then compared only while it is still true.
			if (subnetSet1 == subnetSet2) {
				return true;
			}
			String name1 = subnetSet1.getSetName(), name2 = subnetSet2.getSetName();
			String desc1 = subnetSet1.getSetDescription(), desc2 = subnetSet2.getSetDescription();
			
			if(name1 == null ^ name2 == null || desc1 == null ^ desc2 == null) {
				return false;
			}
			
			if(name1 != null && name2 != null && !name1.equals(name2) || desc1 != null && desc2 != null && !desc1.equals(desc2)) {
				return false;
			}

			List<SubnetSet> children1 = subnetSet1.getChildren();
			List<SubnetSet> children2 = subnetSet2.getChildren();
			
			List<Subnet> subnets1 = subnetSet1.getSubnets();
			List<Subnet> subnets2 = subnetSet2.getSubnets();
			
			boolean eq = (children1 != null ? children1.size() : 0) == (children2 != null ? children2.size() : 0);
			eq &= (subnets1 != null ? subnets1.size() : 0) == (subnets2 != null ? subnets2.size() : 0);
			
			if(children1 != null && children2 != null) {
				eq = children1.equals(children2);
			}
			
			if(eq && subnets1 != null && subnets2 != null) {
				eq = subnets1.equals(subnets2);
			}
			
			return eq;
		}

		/**
		 * Copies only the name, the description and the two lists, exactly the fields deepEquals
		 * compares; id and parent are not copied.
		 */
		public static SubnetSet makeCarbonCopyOf(final SubnetSet source) {
			SubnetSet carbonCopy = new SubnetSet();
			carbonCopy.setSetName(source.getSetName());
			carbonCopy.setSetDescription(source.getSetDescription());
			// Non-null lists are copied into new ArrayLists. rebindFormData clears and refills the
			// edited set's own lists in place, so the snapshot keeps the original contents.
			carbonCopy.setChildren(source.getChildren() != null ? new ArrayList<SubnetSet>(source.getChildren()) : null);
			carbonCopy.setSubnets(source.getSubnets() != null ? new ArrayList<Subnet>(source.getSubnets()) : null);
			return carbonCopy;
		}

		/**
		 * Assigns the snapshot's list objects themselves to the target and returns the target.
		 */
		public static SubnetSet revertFromCarbonCopy(final SubnetSet from, final SubnetSet to) {
			to.setSetName(from.getSetName());
			to.setSetDescription(from.getSetDescription());
			to.setChildren(from.getChildren());
			to.setSubnets(from.getSubnets());
			
			return to;
		}
	}
	
	/**
	 * Inner class so it can read the table and the field selected. Names match case-insensitively,
	 * and the edited set is skipped by reference, so keeping its own name passes. Example: a
	 * loaded row named Office makes a new set named office fail. Returns the message on a clash
	 * and null otherwise.
	 */
	class UniqueNameValueValidator implements ValueValidator {
		@Override
		public String validate(String value) {
			// a simple linear search over the rows currently loaded in the table only
			int rowCount = table.getTableModel().getRowCount();
			for (int i = 0; i < rowCount; ++i) {
				SubnetSet subnetSet = (SubnetSet) table.getTableModel().get(i);
				String name = subnetSet.getSetName();
				if (subnetSet != selected && value.equalsIgnoreCase(name)) {
					return FlowSettingsMessages.instance.mainPanelEditorInvalidSubnetSetName();
				}
			}
			return null;
		}
	}
}
