/*
 * Settings tab for viewing and editing per-exporter sampling ratios for bytes, packets and flows,
 * shown in a paged table with a slide-in editor. The table's data provider sends a
 * FlowExporterSampleRatioCommand and replaces the model rows with the result. Picking a row
 * through a double click or the edit button runs fireSelection, which copies the row into
 * selected, and then editSelection, which fills the three ratio boxes, sets picked to that row's
 * device and opens the editor. The add button starts from a blank template held in newExporter and
 * lets the user choose the scope from a multiselect exporter tree. Save turns the box values into
 * one or more ExporterSampleRatio objects and sends them in a single SAVE command. The busy flag
 * is set while a request is pending so that add, save and remove clicks are ignored, and canWrite
 * hides every control that writes.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ProvidesKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rs.zendenix.icmynet.commons.filteraction.client.css.CustomAdvancedFlexCssResources;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioSetResponse;
import rs.zendenix.icmynet.flow.client.settings.tabs.tree.SampleRatioMultiselectCustomTree;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeModelSettings;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.WidgetDialog;
import rs.zendenix.icmynet.view.commons.dialog.button.DialogButton;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.IsNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.event.SelectionEvent;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.commons.tree.MultiselectCustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.resource.AppBundle;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

/**
 * Implements ProvidesKey so the exporter tree built in initTree can key its nodes through getKey,
 * and RequiresActivate so the enclosing panel can call activate, which passes the call on to the
 * table.
 */
public class FlowSamplingTab extends Composite implements
		RequiresActivate,
		ProvidesKey<TreeNodeInfo> {

	/**
	 * Editor animation duration.
	 */
	private final int EDITOR_ANIMATION_DURATION = 300;

	/**
	 * UI binder interface.
	 */
	interface Binder extends UiBinder<Widget, FlowSamplingTab> {}

	/**
	 * UI binder instance.
	 */
	private static Binder uiBinder = GWT.create(Binder.class);

	/**
	 * UI Binder fields.
	 */
	@UiField LayoutPanel tabLayoutPanel;
	/**
	 * Holds the editor panel; showEditor and hideEditor set the editor's bounds here and then
	 * animate the change.
	 */
	@UiField LayoutPanel editorLayoutPanel;
	/**
	 * showEditor stretches this panel from the top to 15% above the bottom, and hideEditor
	 * collapses it to zero height.
	 */
	@UiField DockLayoutPanel editor;

	@UiField Label editorTitle;
	/**
	 * Shows the scope of the rule: one exporter's display text, or a count message when the picker
	 * returns zero or several exporters.
	 */
	@UiField Label scopeId;
	/**
	 * Opens the exporter tree dialog; it is shown when adding a rule and hidden when an existing
	 * row is edited, because that row keeps its own device.
	 */
	@UiField ImageButton pickScope;
	/**
	 * Each ratio box gets a not-empty validator and a number validator, and its change handler
	 * copies the parsed value into selected.
	 */
	@UiField SmartTextBox bytesRatio;
	@UiField SmartTextBox packetsRatio;
	@UiField SmartTextBox flowsRatio;
	@UiField ImageButton add;
	@UiField ImageButton save;
	@UiField ImageButton close;

	@UiField FlowPanel content;
	/**
	 * Overlay placed behind the editor; showEditor stretches it over the whole tab and hideEditor
	 * moves its top to 100%, which leaves it with no height.
	 */
	@UiField HTMLPanel glass;

	@UiField Style style;

	interface Style extends CssResource {
		String editorPanel();
		String controls();
	}

	/**
	 * Main table
	 */
	private Table table;

	/**
	 * Main table model.
	 */
	private TableModel<ExporterSampleRatio> model;

	/**
	 * Selected exporter
	 */
	private ExporterNode picked;

	/**
	 * Selected exporter sampling rule object.
	 */
	private ExporterSampleRatio selected;
	/**
	 * Blank template reused across add operations; the close handler compares the working copy
	 * against it to detect unsaved input on a new rule.
	 */
	private ExporterSampleRatio newExporter;

	/**
	 * Multiselect tree shown in the scope dialog; when picked is null, its selected exporter nodes
	 * become the save targets.
	 */
	private SampleRatioMultiselectCustomTree exporters;

	private ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

	/**
	 * Busy flag indicating if tab should respond to clicks/requests.
	 */
	private boolean busy;
	
	/**
	 * Read once, when the tab is built; it controls whether add, save and per-row remove are
	 * visible and which tooltip and editor title wording is used.
	 */
	private boolean canWrite = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");

	/**
	 * Tab contstructor.
	 */
	public FlowSamplingTab() {
		// Styles are injected before the UI is bound so the widgets render with their classes from
		// the start.
		CustomAdvancedFlexCssResources.INSTANCE.css().ensureInjected();
		AppBundle.instance.settingsStyle().ensureInjected();

		// Populates every @UiField; nothing below may touch those fields before this call.
		initWidget(uiBinder.createAndBindUi(this));

		// With both validators, validate throws for blank or non-numeric text, and saveHandler
		// turns that into a warning.
		bytesRatio.addValidator(new NotEmptyValidator());
		bytesRatio.addValidator(new IsNumberValidator());
		packetsRatio.addValidator(new NotEmptyValidator());
		packetsRatio.addValidator(new IsNumberValidator());
		flowsRatio.addValidator(new NotEmptyValidator());
		flowsRatio.addValidator(new IsNumberValidator());

		editor.setStyleName(style.editorPanel());
		
		// Starts idle so the first data load and user actions are not ignored.
		setBusyFlag(false);
		
		RowRenderer<ExporterSampleRatio> r = new RowRenderer<ExporterSampleRatio>() {
			@Override
			protected void onDoubleClick(TableEvent<ExporterSampleRatio> event) {
				// Editing an existing row keeps that row's device, so the scope picker is hidden.
				pickScope.setVisible(false);
				
				// fireSelection must run first: it clones the model's current row into selected,
				// and editSelection does nothing while selected is null.
				fireSelection();
				editSelection();
			}
		}
		.addCellRenderer(
				new CellRenderer<ExporterSampleRatio>("exporterName") {
					@Override
					public Object getContent(ExporterSampleRatio object) {
						// Column 0 shows the device's display text, so each row is expected to
						// carry a device.
						return object.getDevice().getDisplayText();
					}
				}
		)
		.addCellRenderer(
				new CellRenderer<ExporterSampleRatio>() {
					@Override
					public Object getContent(ExporterSampleRatio object) {
						return object.getBytesRatio();
					}
				}
		)
		.addCellRenderer(
				new CellRenderer<ExporterSampleRatio>() {
					@Override
					public Object getContent(ExporterSampleRatio object) {
						return object.getPacketsRatio();
					}
				}
		)
		.addCellRenderer(
				new CellRenderer<ExporterSampleRatio>() {
					@Override
					public Object getContent(ExporterSampleRatio object) {
						return object.getFlowsRatio();
					}
				}
		);
		
		r.enableClassHandlersForEvents(2);

		// Fifth column, index 4, holding the edit and remove buttons for each row.
		r.addCellRenderer(
				new CellRenderer<ExporterSampleRatio>() {
					@Override
					public Object getContent(final ExporterSampleRatio object) {
						FlowPanel fp = new FlowPanel();
						ImageButton edit = new ImageButton("", images.edit(), images.editDisabled());
						ImageButton remove = new ImageButton("", images.delete(), images.deleteDisabled());

						// Without write access the edit button still opens the editor, but with
						// view-only wording in its tooltip.
						edit.setTitle(canWrite? FlowSettingsMessages.instance.mainPanelEditorEdit() : FlowSettingsMessages.instance.mainPanelEditorViewDetails());
						remove.setTitle(FlowSettingsMessages.instance.mainPanelEditorRemove());
						
						// The remove button stays in the row but is hidden for users who cannot
						// write.
						remove.setVisible(canWrite);

						fp.add(edit);
						fp.add(remove);

						edit.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								pickScope.setVisible(false);

								// Selecting the row, cloning it and opening the editor run in
								// separate deferred passes. fireSelection reads the model
								// selection after setSelected has taken effect, and editSelection
								// runs only after that clone has replaced selected.
								table.setSelected(selected = object);
								Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
									@Override
									public void execute() {
										fireSelection();
										Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
											@Override
											public void execute() {
												editSelection();
											}
										});
									}
								});
							}
						});
						remove.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								// The clicked row is selected first. The deferred step lets the
								// table commit that selection, then fireSelection reads it back so
								// that removeSamplingRule sees the clicked row when the dialog opens.
								table.setSelected(selected = object);
								Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
							        @Override
							        public void execute() {
							        	fireSelection();
							        	removeSamplingRule();
							        }
							    });
							}
						});

						return fp;
					}

					@Override
					public String getCssClass(ExporterSampleRatio object) {
						// Gives the action cell the controls class from the bound stylesheet.
						return style.controls();
					}
				}
		);

		// The header order matches the order in which the cell renderers were added: exporter,
		// bytes, packets, flows and action.
		r.setHeaderAttributes(0, FlowSettingsMessages.instance.mainPanelTableExporters(), true, false, false);
		r.setHeaderAttributes(1, FlowSettingsMessages.instance.mainPanelTableBytesRatio(), false, false, false);
		r.setHeaderAttributes(2, FlowSettingsMessages.instance.mainPanelTablePacketsRatio(), false, false, false);
		r.setHeaderAttributes(3, FlowSettingsMessages.instance.mainPanelTableFlowsRatio(), false, false, false);
		r.setHeaderAttributes(4, FlowSettingsMessages.instance.mainPanelTableAction(), false, false, false);

		// The model renders rows through r, so the column order above is the table's column order.
		model = new TableModel<ExporterSampleRatio>(r);

        table = new Table();
        table.setWidth("100%");
        table.setTheme(MediaTableBundle.instance);
        table.setTableModel(model);
        // A plain selection only clones the row and enables save; it does not open the editor.
        table.addSelectionEventHandler(new SelectionEvent.Handler() {
			@Override
			public void onSelect(SelectionEvent event) {
				fireSelection();
			}
		});

        // add the provider that loads the data
        model.setDataProvider(new DataProvider<ExporterSampleRatio>() {
            @Override
            protected void loadData(Request request) {
                // READ access is checked before any request; a missing privilege skips the load
                // and shows a critical message instead.
                try {
                    SettingsSecurity.requestSecurityLevel(SecurityLevel.READ, "netflow");
                    
                    // Set before sending and cleared in both callbacks, so the tab never stays
                    // busy after the reply or failure.
                    setBusyFlag(true);

                    // The command carries the table's paging request, so the server returns only
                    // the page being asked for.
                    FlowExporterSampleRatioCommand cmd = new FlowExporterSampleRatioCommand(Framework.getSession("netflow"));
                    cmd.setRequest(request);

                    Framework.execute(cmd, new ServiceResponse<FlowExporterSampleRatioResponse>() {
                        @Override
                        public void onFailure(Throwable caught) {
                            super.onFailure(caught);

                            setBusyFlag(false);
                        }

                        @Override
                        public void onResponse(FlowExporterSampleRatioResponse result) {
                            setBusyFlag(false);

                            // A null exporter list leaves the current rows in place; otherwise the
                            // model is cleared and refilled, so it holds only the latest page.
                            if (result.getExporters() == null) {
                                return;
                            }

                            model.clear();
                            model.addAll(result.getExporters());
                        }
                    });
                } catch (InsufficientPriviledgesException e) {
                    Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
                }
            }
        });

		// Keeping selected in step with the boxes lets the close handler's equals check see edits;
		// text that fails validation stores null for that ratio.
		bytesRatio.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				try {
					bytesRatio.validate();
					selected.setBytesRatio(Integer.parseInt(bytesRatio.getText()));
				} catch (InvalidInputException e) {
					selected.setBytesRatio(null);
				}
			}
		});

		packetsRatio.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				try {
					packetsRatio.validate();
					// The event source is the packets box itself, so this reads the same text as
					// packetsRatio.getText().
					selected.setPacketsRatio(Integer.parseInt(((TextBox)event.getSource()).getText()));
				} catch (InvalidInputException e) {
					selected.setPacketsRatio(null);
				}
			}
		});

		flowsRatio.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				try {
					flowsRatio.validate();
					selected.setFlowsRatio(Integer.parseInt(((TextBox)event.getSource()).getText()));
				} catch (InvalidInputException e) {
					selected.setFlowsRatio(null);
				}
			}
		});

        // Each button gets an enabled image and a disabled image.
        add.setImageResource(images.newButton(), images.newDisabled());
        save.setImageResource(images.ok(), images.okDisabled());
        close.setImageResource(images.cancel(), images.cancelDisabled());

		add.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// clearSelection empties the boxes and hides any open editor before the new rule
				// is set up.
				clearSelection();
				pickScope.setVisible(true);
				newSamplingRule();
			}
		});
		close.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// A null id or an id of 0 counts as a new rule. For example, a row loaded with id
				// 12 is treated as an edit, while the blank template with a null id is treated as
				// an add.
				boolean isEditing = selected.getId() != null && selected.getId()!=0;
				String dialogMsg=null;
				if(isEditing){
					// When editing, the warning names the device of the row still selected in the
					// model.
					dialogMsg= FlowSettingsMessages.instance.popupClosingEdit(model.getSelected().getDevice().getName());
				}else{
					dialogMsg= FlowSettingsMessages.instance.popupClosingAddExporter();
				}
					
				// Edits are compared with the untouched model row, and new rules with the blank
				// template.
				ExporterSampleRatio comparison = isEditing ? model.getSelected() : newExporter;
				
				// With no changes the editor closes at once; with changes a yes/no warning
				// appears, and answering no leaves the editor open with its input intact.
				if (!selected.equals(comparison)) {
					AdvancedInfoDialog aid = new AdvancedInfoDialog(dialogMsg,
							AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
					aid.addYesClickHandler(new AdvancedDialogClickHandler() {
						@Override
						public void onClick() {
							hideEditor(null);
							// Refreshing the tree drops temporary tree state left from the scope
							// dialog.
							exporters.getTreeModel().refresh();
							picked = null;
						}
					});
					aid.setGlassEnabled(true);
					aid.setTitle(isEditing ? FlowSettingsMessages.instance.popupCloseEditTitle() : FlowSettingsMessages.instance.popupCloseAddTitle());
					aid.hideCloseButton();

					aid.show();
				} else {
					hideEditor(null);
					exporters.getTreeModel().refresh();
					// picked is cleared only when the editor closes, so a later save with no
					// pick falls back to the tree selection.
					picked = null;
				}
			}
		});
		save.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// saveHandler validates the input and may return early, but the tree is refreshed
				// either way.
				saveHandler(event);
				exporters.getTreeModel().refresh();
			}
		});
		// Stays disabled until a row is selected or a new rule is started, both of which enable
		// it.
		save.setEnabled(false);
		
		// Users without write access see only the table and the view-only editor.
		add.setVisible(canWrite);
		save.setVisible(canWrite);
		
        // Requesting the first page calls the data provider's loadData and fills the table.
        table.firstPage();
		content.add(table);

	    // A structure change of type ALL reloads the table from page one; other types are left to
	    // the tree's own handler.
	    Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {
			@Override
			public void onStructureChanged(StructureChangeEvent event) {
				if(StructureChangeEvent.StructureType.ALL.equals(event.getStructureType())) {
			        table.firstPage();
				}
			}
	    });

	    initTree();
	}

	/**
	 * Builds the exporter tree and wires the scope picker dialog and the tree's refresh handlers;
	 * it runs at the end of the constructor.
	 */
	private void initTree()
	{
		pickScope.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The same tree instance is placed in every dialog, so the dialog shows whatever
				// the tree model currently holds.
				WidgetDialog popup = new WidgetDialog(FlowSettingsMessages.instance.popupSelectSpecificScopeTitle(), exporters);

				popup.getWidget().setHeight("355px");
				popup.getWidget().setWidth("400px");

		        popup.addButton(FlowSettingsMessages.instance.commonButtonSelect(), new DialogButton.ButtonClickHandler() {
					@Override
					public void onClick(ButtonBase button, WidgetDialog popup) {
						// The label reflects how many exporters are chosen. With one exporter it
						// shows that exporter's name; with 3 it shows popupExportersSelected(3),
						// and with none it shows the count 0.
						List<ExporterNode> selectedExp = getSelectedExporters();

				        if (selectedExp.size() == 1 ){
				        	ExporterNode exporterNode = selectedExp.get(0);
				        	String displayText = exporterNode.getDisplayText();
				        	setScopeIdText(displayText);
				        }else{
				        	setScopeIdText(FlowSettingsMessages.instance.popupExportersSelected(selectedExp.size()));
				        }
				        // Confirming only closes the dialog; the chosen nodes stay selected in the
				        // tree and saveHandler reads them later.
				        popup.confirm();
					}
				});
		        popup.addCloseButton(FlowSettingsMessages.instance.commonButtonClose());

		        popup.center();
		        exporters.getTreeModel().setSelected(null);
				exporters.activate();
			}
		});

		// The root is labelled with the all-exporters message, and this tab is passed in as the
		// key provider used by getKey.
		exporters = new SampleRatioMultiselectCustomTree(
				new NetFlowTreeModelSettings(
						new TreeNodeInfo(FlowMessages.instance.menuPanelAllExporters(), false, NetFlowTreeImageBundle.instance.root()), true, this, true, false
				)
		);
		// Starts with the root's first child selected and expanded.
		exporters.setSelected(exporters.getTreeModel().getRootInfo().getChildren().get(0));
		exporters.getRootTreeNode().setChildOpen(0, true);

	    // An EXPORTER structure change reloads only the tree, not the table.
	    Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {
			@Override
			public void onStructureChanged(StructureChangeEvent event) {
				if (StructureChangeEvent.StructureType.EXPORTER.equals(event.getStructureType())) {
					exporters.refresh();
				}
			}
	    });

	    // After a refresh, the first child is selected again if the refresh left nothing selected.
	    exporters.setTreeCompleteHandler(new MultiselectCustomTree.MultiselectTreeCompleteHandler() {
			@Override
			public void onRefreshComplete() {
				if (exporters.getSelected() == null) {
					exporters.setSelected(exporters.getTreeModel().getRootInfo().getChildren().get(0));
				}
			}

			@Override
			public void onLoadComplete() {
				// Do nothing.
			}
		});
	}

	/**
	 * Gathers the ExporterNode user objects of the selected tree nodes. It skips null nodes and
	 * nodes holding any other kind of object. The HashSet removes nodes that are equal by
	 * ExporterNode.equals, and the order of the result is not kept.
	 */
	private List<ExporterNode> getSelectedExporters() {
		Set<ExporterNode> selectedSet = new HashSet<>();

		for (TreeNodeInfo node : exporters.getSelected()) {
			if (node != null && node.getUserObject() instanceof ExporterNode) {
				selectedSet.add((ExporterNode) node.getUserObject());
			}
		}

		return new ArrayList<>(selectedSet);
	}

	/**
	 * Sets and styles selected exporters label field.
	 * @param text
	 *      text to be used
	 */
	private void setScopeIdText(String text) {
		scopeId.setText(text);
		// The tooltip always uses the selected-exporters wording, whether one name or a count is
		// shown.
		scopeId.setTitle(FlowSettingsMessages.instance.mainPanelEditorNumberOfSelectedExporters());

	}

	/**
	 * Creates a new sampling rule object.
	 */
	private void newSamplingRule() {
	    // WRITE access is checked before the busy flag, so a user without access gets the critical
	    // message even while a request is pending.
	    try {
            SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");

            if (busy) {
                return;
            }
    		
            // True when a template exists from an earlier add; that template is then reused rather
            // than rebuilt.
            boolean has_empty = newExporter!=null;
    		
    		if(!has_empty){
    			CompositeCriterion initComp = new CompositeCriterion();
    			initComp.addCriterion(new SimpleCriterion());
    			newExporter = new ExporterSampleRatio();
    		}

    		clearSelection();
    		
    		// A clone is edited so that changes in the boxes never reach the template the close
    		// handler compares against.
    		selected = newExporter.clone();
    		save.setEnabled(true);
    		
    		// With no device on the copy, the scope label is cleared, picked is left as it is, and
    		// the null id selects the adding title.
    		editSelection();

    		if(!has_empty){
    			// On the first add, the template is replaced by a copy of the working object, and
    			// later adds reuse that copy.
    			newExporter = selected.clone();
    		}
	    } catch (InsufficientPriviledgesException e) {
            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
	    }
	}
	
	/**
	 * Handles sampling rules save command.
	 * @param event
	 *      raw click event data
	 */
	private void saveHandler(ClickEvent event) {
        // Ignores the click while a load, save or remove is pending.
        if (busy) {
            return;
        }

        try {
            // Fails when no scope is set and no exporter is chosen in the tree, or when any ratio
            // box is blank or not a number; the message is shown as a warning and nothing is sent.
            validate();
        } catch (InvalidInputException e) {
            Framework.fireEvent(new MessageEvent(MessageType.WARNING, e.getMessage()));
            return;
        }

        List<ExporterSampleRatio> selectedExporters;

        if (picked == null) {
            // Selected multiple exporters from the tree with checkboxes.
            selectedExporters = new ArrayList<>();

            for (ExporterNode node : getSelectedExporters()) {
                // A null result, caused by a blank box, is skipped; contains uses
                // ExporterSampleRatio equality, so duplicate entries are not added twice.
                ExporterSampleRatio esr = getExporterToSave(node);
                if (esr != null && !selectedExporters.contains(esr)) {
                    selectedExporters.add(esr);
                }
            }
        } else {
            // A single exporter picked from the sampling rule being edited.
            selectedExporters = new ArrayList<>();

            // Editing an existing row saves only that row's device and ignores the tree selection.
            ExporterSampleRatio exporter = getExporterToSave(picked);
            if (exporter != null) {
                selectedExporters.add(exporter);
            }
        }

        // Set here and again inside saveSamplingRule; the response, the failure or a missing
        // privilege clears it.
        setBusyFlag(true);
        saveSamplingRule(selectedExporters);
        // These run as soon as the request is sent, before the reply; the table reload from page
        // one happens only on success.
        exporters.getTreeModel().refresh();
        model.renderAll();
    }

    /**
     * Saves new or updated sampling rule object.
     * @param exporters
     *      exporters to define scope
     */
	private void saveSamplingRule(List<ExporterSampleRatio> exporters) {
        // Sends every target in one SAVE command; the reply's messages are shown as INFO on
        // success and as WARNING otherwise.
        try {
            SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");

            setBusyFlag(true);

            FlowExporterSampleRatioSetCommand cmd = new FlowExporterSampleRatioSetCommand(Framework.getSession("netflow"), FlowExporterSampleRatioSetCommand.COMMAND_TYPE.SAVE, exporters);

            Framework.execute(cmd, new ServiceResponse<FlowExporterSampleRatioSetResponse>() {
                @Override
                public void onFailure(Throwable caught) {
                    super.onFailure(caught);

                    setBusyFlag(false);
                }

                @Override
                public void onResponse(FlowExporterSampleRatioSetResponse result) {
                    setBusyFlag(false);

                    // On success the editor closes, picked is cleared and the table reloads; on
                    // failure the editor stays open so the input can be corrected.
                    if (result.isSuccess()) {
                        hideEditor(null);
                        picked = null;
                        table.firstPage();

                        for (String message : result.getMessages()) {
                            Framework.fireEvent(new MessageEvent(MessageType.INFO, message));
                        }
                    } else {
                        for (String message : result.getMessages()) {
                            Framework.fireEvent(new MessageEvent(MessageType.WARNING, message));
                        }
                    }
                }
            });
        } catch (InsufficientPriviledgesException e) {
            // Clears the flag saveHandler set before calling, since no request was sent.
            setBusyFlag(false);
            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
        }
    }

    /**
     * Removes selected sampling rule object.
     */
	private void removeSamplingRule() {
	    // Asks for confirmation, then sends a REMOVE command for selected and drops the row from
	    // the model once the server confirms.
	    try {
            SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");

            if (busy) {
                return;
            }

            // With no selection the click does nothing.
            if (selected != null) {
                AdvancedInfoDialog aid = new AdvancedInfoDialog(FlowSettingsMessages.instance.popupSamplingRemoveHeader(selected.getDevice().getName()),
                        AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
                aid.setTitle(FlowSettingsMessages.instance.popupSamplingRemoveTitle());
                aid.addYesClickHandler(new AdvancedDialogClickHandler() {
                    @Override
                    public void onClick() {
                        setBusyFlag(true);

                        // selected is read when Yes is clicked, not when the dialog was built.
                        FlowExporterSampleRatioSetCommand cmd = new FlowExporterSampleRatioSetCommand(Framework.getSession("netflow"), FlowExporterSampleRatioSetCommand.COMMAND_TYPE.REMOVE, selected);

                        Framework.execute(cmd, new ServiceResponse<FlowExporterSampleRatioSetResponse>() {
                            @Override
                            public void onFailure(Throwable caught) {
                                super.onFailure(caught);

                                setBusyFlag(false);
                            }

                            @Override
                            public void onResponse(FlowExporterSampleRatioSetResponse result) {
                                setBusyFlag(false);

                                if (result.isSuccess()) {
                                    // The row is removed from the model directly instead of
                                    // reloading, and clearSelection then resets the editor and the
                                    // tree selection.
                                    model.remove(selected);
                                    clearSelection();

                                    for (String message : result.getMessages()) {
                                        Framework.fireEvent(new MessageEvent(MessageType.INFO, message));
                                    }
                                } else {
                                    for (String message : result.getMessages()) {
                                        Framework.fireEvent(new MessageEvent(MessageType.WARNING, message));
                                    }
                                }
                            }
                        });

                    }
                });

                // The glass blocks the tab, and with the close button hidden the dialog can only
                // be answered yes or no.
                aid.setGlassEnabled(true);
                aid.hideCloseButton();
                aid.show();
            }
        } catch (InsufficientPriviledgesException e) {
            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
        }
	
	}

	private void setBusyFlag(boolean busy) {
		// Single point for changing the busy state used by add, save, remove and the data load.
		this.busy = busy;
	}

	/**
	 * Clear editor state and selected sampling rule data.
	 */
	private void clearSelection() {
		// Resets the editor boxes, the table and tree selections, the save button and selected,
		// then hides the editor; picked is not changed here.
		scopeId.setText("");
		bytesRatio.setText("");
		packetsRatio.setText("");
		flowsRatio.setText("");
		
		table.setSelected(null);

		save.setEnabled(false);

		selected = null;
		exporters.getTreeModel().clearSelectedSet();
		hideEditor(null);
	}

	/**
	 * Fired on sampling rule selection in the table.
	 */
	private void fireSelection() {
		// The model row is cloned so that edits in the boxes change only the copy, while the model
		// row stays the base the close handler compares with.
		selected = model.getSelected();
		if (selected == null) {
			return;
		}
		selected = selected.clone();

		// Save is enabled only when a row is actually selected.
		save.setEnabled(true);
	}

	/**
	 * Fired when row is double clicked or edit button clicked. Shows slider with settings options.
	 */
	private void editSelection() {
		// Does nothing without a selection, so callers must run fireSelection or newSamplingRule
		// first.
		if (selected == null) {
			return;
		}

		setScopeIdText(selected.getDevice()!=null ? selected.getDevice().getDisplayText() : "");

		if (selected.getDevice() != null) {
			// picked is rebuilt from the row's device id, name and address, which makes
			// saveHandler target this exporter instead of the tree selection.
			picked = new ExporterNode(selected.getDevice().getId(), selected.getDevice().getName(), selected.getDevice().getIpAddress());
		}

		bytesRatio.setText(selected.getBytesRatio() != null ? selected.getBytesRatio().toString() : null);
		packetsRatio.setText(selected.getPacketsRatio() != null ? selected.getPacketsRatio().toString() : null);
		flowsRatio.setText(selected.getFlowsRatio() != null ? selected.getFlowsRatio().toString() : null);

		// Removes validation messages left over from an earlier edit, since setting text does not
		// revalidate.
		bytesRatio.clearVadidationMessage();
		packetsRatio.clearVadidationMessage();
		flowsRatio.clearVadidationMessage();

		// A null id gives the adding title; otherwise the device name appears in an editing title
		// or, without write access, a details title.
		editorTitle.setText(selected.getId() != null ?
				(canWrite ? FlowSettingsMessages.instance.mainPanelEditorEditingSamplingRuleTitle(selected.getDevice().getName()) : FlowSettingsMessages.instance.mainPanelEditorSamplingRuleDetailsTitle(selected.getDevice().getName()))
				: FlowSettingsMessages.instance.mainPanelEditorAddingSamplingRuleTitle());

		showEditor(new Layout.AnimationCallback() {
			@Override
			public void onLayout(Layout.Layer layer, double progress) {
				// Do nothing.
			}
			@Override
			public void onAnimationComplete() {
				// The table is activated again once the slide-in animation has finished.
				table.activate();
			}
		});
	}

	/**
	 * Shows layout editor panel.
	 * @param callback
	 *      callback to call after editor is shown
	 */
	private void showEditor(Layout.AnimationCallback callback) {
		// Open layout: the editor fills from the top down to 15% above the bottom, the glass
		// covers the tab and the table content starts 300 px from the top.
		editorLayoutPanel.setWidgetTopBottom(editor, 0d, com.google.gwt.dom.client.Style.Unit.PCT, 15d, com.google.gwt.dom.client.Style.Unit.PCT);

		tabLayoutPanel.setWidgetTopBottom(glass, 0d, com.google.gwt.dom.client.Style.Unit.PCT, 0d, com.google.gwt.dom.client.Style.Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, 300d, com.google.gwt.dom.client.Style.Unit.PX, 10d, com.google.gwt.dom.client.Style.Unit.PX);

		// Animates to the new bounds over the 300 ms duration, then calls the callback.
		editorLayoutPanel.animate(EDITOR_ANIMATION_DURATION, callback);
		activate();
	}

	/**
	 * Hides shown layout editor.
	 * @param callback
	 *      callback to call after editor is closed
	 */
	private void hideEditor(Layout.AnimationCallback callback) {
		// Closed layout: the glass moves out of view, the content returns to 40 px from the top
		// and the editor's height becomes zero.
		tabLayoutPanel.setWidgetTopBottom(glass, 100d, com.google.gwt.dom.client.Style.Unit.PCT, 0d, com.google.gwt.dom.client.Style.Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, 40d, com.google.gwt.dom.client.Style.Unit.PX, 10d, com.google.gwt.dom.client.Style.Unit.PX);
		editorLayoutPanel.setWidgetTopHeight(editor, 0d, com.google.gwt.dom.client.Style.Unit.PX, 0d, com.google.gwt.dom.client.Style.Unit.PX);
		editorLayoutPanel.animate(EDITOR_ANIMATION_DURATION, callback);
		activate();
	}
	
	/**
	 * Builds a new object from the text boxes rather than from selected, carrying only the device
	 * id and the three ratios; it returns null when node is null or any box is blank. For example,
	 * node id 7 with boxes 100, 10 and 1 gives device 7 with those three ratios.
	 */
	private ExporterSampleRatio getExporterToSave(ExporterNode node) {
		ExporterSampleRatio exporter = new ExporterSampleRatio();

		try {
			if (node == null || bytesRatio.getText().trim().isEmpty() || packetsRatio.getText().trim().isEmpty() || flowsRatio.getText().trim().isEmpty()) {
				return null;
			}

			Device d = new Device();
			d.setId(node.getId());
			exporter.setDevice(d);
			exporter.setBytesRatio(Integer.parseInt(bytesRatio.getText()));
			exporter.setPacketsRatio(Integer.parseInt(packetsRatio.getText()));
			exporter.setFlowsRatio(Integer.parseInt(flowsRatio.getText()));
		} catch (InvalidInputException e) {
			return null;
		}

		return exporter;
	}

	@Override
	public void activate() {
		// Passes activation on to the table, for both the enclosing panel and the editor's show
		// and hide.
		table.activate();
	}

	/**
	 * Validates user input.
	 * @throws InvalidInputException
	 *      throws input validation exception if input is not valid
	 */
	public boolean validate() throws InvalidInputException {
		// The scope check applies only when selected has no device; an edited row already has one.
		// Any ratio box failure throws, and on every other path the method returns false, so
		// callers rely only on the exception.
		if (selected == null || selected.getDevice() == null) {
			if (getSelectedExporters().isEmpty()) {
				throw new InvalidInputException(FlowSettingsMessages.instance.notificationExporterNotSelected());
			}
		}

		bytesRatio.validate();
		packetsRatio.validate();
		flowsRatio.validate();

		return false;
	}

	@Override
	public Object getKey(TreeNodeInfo node) {
		String key;
		// Root nodes are keyed by their text; other nodes by their text followed by the parent's
		// text, so a node "R1" under "Core" gets the key "R1Core".
		if (node.getParent() == null) {
			key = node.getText();
		} else {
			key = node.getText() + node.getParent().getText();
		}
		return key;
	}
}
