/*
 * Shows the netflow TopN counter rules in a table and lets users add, view, edit and remove them,
 * and edit the single default rule whose values seed new rules. The table's data provider loads
 * every rule in one command, puts the default rule last and caches it in defaultConfiguration,
 * which clearInput, restoreCounterValues and getValuesChanged read, so editing needs a finished
 * load. Rows open through selectForEditing in one of two sliding editors, and picker trees fill
 * the shared picked and objectId fields. Saving rebuilds a configuration from the inputs, checks
 * it against the table rows, sends a set command and reloads the table.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationSetResponse;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeModelSettings;
import rs.zendenix.icmynet.flow.client.ui.tree.UserMappingTreeModel;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.conf.AllEndUsersCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.Configuration;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.CounterType;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DomainCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.EndUserCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ExporterCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.InterfaceCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.PatternCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.SubnetCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.SubnetSetCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.WidgetDialog;
import rs.zendenix.icmynet.view.commons.dialog.button.DialogButton;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.info.TipButton;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PositiveNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.Command;
import rs.zendenix.icmynet.view.framework.client.service.ListResponse;
import rs.zendenix.icmynet.view.framework.client.service.MultiExecuteCommand;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

/**
 * RequiresActivate is met by forwarding activate to the table, and the editor show and hide
 * methods call it after each layout change.
 */
public class FlowCounterConfigurationTab extends Composite implements RequiresActivate {

	private static Binder uiBinder = GWT.create(Binder.class);

	@UiField
	ImageButton add;
	@UiField
	ImageButton save;
	@UiField
	ImageButton close;
	@UiField
	ImageButton set;
	@UiField
	ImageButton setDefault;
	@UiField
	ImageButton setDefaultToEndUsers;
	@UiField
	ImageButton defaultSave;
	@UiField
	ImageButton defaultClose;

	/**
	 * Rule name; checked by setValidation for emptiness and for clashes with names already in the
	 * table, and saved as null when left empty.
	 */
	@UiField
	SmartTextBox ruleNameText;
	@UiField
	SmartTextBox hostText;
	@UiField
	SmartTextBox conversationText;
	@UiField
	SmartTextBox serviceText;
	@UiField
	SmartTextBox protocolText;
	@UiField
	SmartTextBox qosText;
	@UiField
	SmartTextBox asText;
	/**
	 * Label above childrenText; its text follows the scope type through getChildrenLabel, e.g.
	 * "Interfaces:" for exporter rules.
	 */
	@UiField
	Label childrenTextLabel;
	/**
	 * Row holding childrenText; shown only when the edited configuration reports
	 * doesTrackChildren.
	 */
	@UiField
	HorizontalPanel childrenTextContainer;
	@UiField
	SmartTextBox childrenText;
	/**
	 * One value that the set button copies into all seven counter boxes; clearInput and
	 * restoreCounterValues reset it to the default rule's host value.
	 */
	@UiField
	SmartTextBox setAllText;

	/**
	 * Counter inputs of the default-rule editor, read by buildConfiguration only while
	 * selectedCounter is a DefaultConfiguration.
	 */
	@UiField
	SmartTextBox hostTextDefault;
	@UiField
	SmartTextBox conversationTextDefault;
	@UiField
	SmartTextBox serviceTextDefault;
	@UiField
	SmartTextBox protocolTextDefault;
	@UiField
	SmartTextBox qosTextDefault;
	@UiField
	SmartTextBox asTextDefault;
	@UiField
	SmartTextBox childrenTextDefault;

	/**
	 * Filled in ConfigurationType.values() order, so every selected index is turned back into a
	 * type with ConfigurationType.values()[index].
	 */
	@UiField
	CustomListBox scopeType;
	/**
	 * Shows the picked element's text, cut to 16 characters plus "..." by setElementIdText, with
	 * the full text kept as its title.
	 */
	@UiField
	Label scopeId;
	/**
	 * Opens the element picker dialog; disabled for ALL_USERS rules, which have no element to
	 * choose.
	 */
	@UiField
	ImageButton pickScope;

	/**
	 * Main layout panel of the tab.
	 */
	@UiField
	LayoutPanel tabLayoutPanel;

	/**
	 * Layout panel that contains editor panel.
	 */
	@UiField
	LayoutPanel editorLayoutPanel;

	@UiField
	VerticalPanel editor;

	@UiField
	Label editorTitle;

	@UiField
	VerticalPanel defaultEditor;

	@UiField
	FlowPanel content;

	/**
	 * Overlay stretched over the whole tab while an editor is open and pushed to 100% from the top
	 * when it closes.
	 */
	@UiField
	HTMLPanel glass;

	@UiField
	Style style;

	/**
	 * Icon beside the element label that shows element errors through showErrorMessage, such as no
	 * pick or a duplicate rule.
	 */
	@UiField
	Image elementError;

	/**
	 * provided = true makes UiBinder use this instance instead of creating one, so
	 * initInfoButtonTooltip must set it before createAndBindUi.
	 */
	@UiField(provided = true)
	TipButton infoButton;

	/**
	 * Wraps the set-all row; shown and hidden together with the counter inputs by
	 * setInputFieldsVisible.
	 */
	@UiField
	FlowPanel setAllWrapper;

	/**
	 * Table of Configuration rows; its model's row count and get(i) are what the duplicate checks
	 * scan.
	 */
	private Table table;
	/**
	 * Write access to netflow settings; controls the add, save and remove buttons and whether
	 * closing a changed editor asks first.
	 */
	private boolean isAuthorized;
	/**
	 * Read access; gates opening a row by double click and enables the edit button.
	 */
	private boolean isViewable;
	/**
	 * Configuration open in an editor: a table row when editing, a new empty instance when adding
	 * or after a scope change, and null only between clearInput and the assignment that follows
	 * it.
	 */
	private Configuration selectedCounter;
	/**
	 * Default rule from the last load, or a new DefaultConfiguration when the server returned
	 * none; null until the first response arrives.
	 */
	DefaultConfiguration defaultConfiguration;
	/**
	 * Identifier of the element chosen for a counter rule, sent with NEW_MODIFY saves; null means
	 * nothing is chosen and blocks saving, while ALL_USERS and DOMAIN rules use the fixed value 1.
	 */
	private Long objectId;
	/**
	 * Tree item last accepted by one of the picker trees' selection handlers, or the one the picker
	 * opened with once it is closed without Select. buildConfiguration prefers it over the element
	 * stored in selectedCounter.
	 */
	private CommonDisplayItem picked;

	// trees
	private CustomTree exporters;
	/**
	 * Picker trees, one per scope type that has an element, built once in initTrees and reused by
	 * every dialog; each tree's selection handler accepts a single node class.
	 */
	private CustomTree exportersAndInterfaces;
	private CustomTree patterns;
	private CustomTree subnets;
	private CustomTree subnetSets;
	private CustomTree endUsersTree;
	private CustomTree endUsersDomainTree;

	/**
	 * Builds the table, its columns and data provider, wires buttons, validators and picker trees,
	 * then requests the first page, which starts the load that fills defaultConfiguration.
	 */
	public FlowCounterConfigurationTab() {

		// Must run before createAndBindUi because infoButton is a provided field.
		this.initInfoButtonTooltip();

		// initialize ui components
		initWidget(uiBinder.createAndBindUi(this));

		// initialize scope type list
		for (ConfigurationType type : ConfigurationType.values())
			scopeType.addItem(type.getDisplayName());

		// A new scope type invalidates the earlier pick, so the picked node and the shown element
		// text are cleared; bind adds a second handler that swaps selectedCounter for the new
		// type.
		scopeType.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				int index = ((CustomListBox) event.getSource()).getSelectedIndex();
				// getSelectedIndex gives -1 when nothing is selected, and the pick is then kept.
				if (index > -1) {
					picked = null;
					setElementIdText("");
				}
			}
		});

		// Permissions are read once here, so a change to the user's rights shows only in a newly
		// built tab.
		isAuthorized = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");

		isViewable = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.READ, "netflow");

		// Double click opens the row in an editor only for users with read access.
		RowRenderer<Configuration> rowRenderer = new RowRenderer<Configuration>(2) {
			@Override
			protected void onDoubleClick(TableEvent<Configuration> event) {
				if (isViewable) {
					selectForEditing(event.getObject());
				}
			}
		};

		// prepare table
		TableModel<Configuration> model = new TableModel<Configuration>(rowRenderer);
		table = new Table(model);
		table.setWidth("100%");
		table.setTheme(MediaTableBundle.instance);

		// Column 0: the default rule is labelled "Default", counter rules show their own name.
		rowRenderer.addCellRenderer(new CellRenderer<Configuration>("ruleName") {
			@Override
			public Object getContent(Configuration object) {
				if (object instanceof DefaultConfiguration) {
					return "Default";
				} else if (object instanceof CounterConfiguration) {
					return ((CounterConfiguration) object).getName();
				}
				return null;
			}
		});

		// Column 1: the enum constant name of the rule type, e.g. "SUBNET", or "All" for the
		// default rule.
		rowRenderer.addCellRenderer(new CellRenderer<Configuration>("elementType") {

			@Override
			public Object getContent(Configuration object) {
				if (object instanceof DefaultConfiguration) {
					return "All";
				} else if (object instanceof CounterConfiguration) {
					return object.getType().name();
				}
				return null;
			}
		});

		// Column 2: a readable element per rule type, e.g. Interface_3 followed by the exporter
		// name in brackets for an interface rule; a type with no branch here, such as ALL_USERS,
		// gets null.
		rowRenderer.addCellRenderer(new CellRenderer<Configuration>("element") {
			@Override
			public Object getContent(Configuration object) {
				if (object instanceof DefaultConfiguration) {
					return "All";
				} else if (object instanceof InterfaceCounterConfiguration) {
					InterfaceCounterConfiguration icc = (InterfaceCounterConfiguration) object;
					return "Interface_" + icc.getInterface() + " [" + icc.getExporter().getName()
							+ "]";
				} else if (object instanceof ExporterCounterConfiguration) {
					return ((ExporterCounterConfiguration) object).getExporter().getName();
				} else if (object instanceof PatternCounterConfiguration) {
					return ((PatternCounterConfiguration) object).getPattern().getDisplayText();
				} else if (object instanceof SubnetCounterConfiguration) {
					return ((SubnetCounterConfiguration) object).getSubnet().getDisplayText();
				} else if (object instanceof SubnetSetCounterConfiguration) {
					return ((SubnetSetCounterConfiguration) object).getSubnetSet().getDisplayText();
				} else if (object instanceof EndUserCounterConfiguration) {
					return ((EndUserCounterConfiguration) object).getUserDisplayText();
				} else if (object instanceof DomainCounterConfiguration) {
					return ((DomainCounterConfiguration) object).getDomain();
				}
				return null;
			}
		});

		// Column 3: the default rule shows only its host value as "All=n"; counter rules show the
		// summary built by getValuesChanged.
		rowRenderer.addCellRenderer(new CellRenderer<Configuration>("topN") {
			@Override
			public Object getContent(Configuration object) {
				if (object instanceof DefaultConfiguration) {
					DefaultConfiguration def = (DefaultConfiguration) object;
					return "All=" + def.getTrackHost();
				} else if (object instanceof CounterConfiguration) {
					return getValuesChanged((CounterConfiguration) object);
				}
				return null;
			}
		});

		// Column 4: a new edit button and, for counter rules, a remove button are built for each
		// rendered row, each bound to that row's object.
		rowRenderer.addCellRenderer(new CellRenderer<Configuration>("action") {

			@Override
			public Object getContent(Configuration object) {
				FlowPanel fp = new FlowPanel();

				ImageButton edit = new ImageButton("", ButtonClientBundle.instance.edit(),
						ButtonClientBundle.instance.editDisabled());
				ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete(),
						ButtonClientBundle.instance.deleteDisabled());

				// Without write access save is hidden, so the same editor serves as a details view
				// and the tooltip says so.
				edit.setTitle(isAuthorized ? "Edit" : "View details");
				remove.setTitle("Remove");

				edit.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						selectForEditing(object);
					}
				});

				edit.setEnabled(isViewable);
				remove.setVisible(isAuthorized);

				fp.add(edit);
				// The default rule gets no remove button; only counter rules can be deleted from
				// the table.
				if (object instanceof CounterConfiguration) {
					final CounterConfiguration config = (CounterConfiguration) object;
					remove.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							String message = "Are you sure you want to remove \"" + config
									.getName() + "\" rule?";
							AdvancedInfoDialog aid = new AdvancedInfoDialog(message, "",
									AdvancedInfoDialog.Level.WARN,
									AdvancedInfoDialog.AdvancedDialogType.YESNO);
							aid.setTitle("Remove Counter");
							aid.hideCloseButton();
							aid.setPixelSize(310, 150);
							aid.setGlassEnabled(true);
							aid.addYesClickHandler(new AdvancedDialogClickHandler() {
								@Override
								public void onClick() {
									// Removal sends the whole configuration with the REMOVE
									// action; the table reloads only after the server reports
									// success, so a failed removal leaves the row in place.
									FlowCounterConfigurationSetCommand set = new FlowCounterConfigurationSetCommand(
											Framework.getSession("netflow"), (CounterConfiguration) object);
									set.setAction(FlowCounterConfigurationSetCommand.Action.REMOVE);
									Framework.execute(set, new ServiceResponse<FlowCounterConfigurationSetResponse>() {
										@Override
										public void onResponse(FlowCounterConfigurationSetResponse result) {
											if (result.isSuccess()) {
												Framework.fireEvent(new MessageEvent(
														MessageType.INFO,
														"You have successfully removed \""
																+ config.getName() + "\" rule"));
												table.getTableModel().reloadLastRequest();
											} else {
												Framework.fireEvent(new MessageEvent(
														MessageType.WARNING,
														"Error while removing \""
																+ config.getName() + "\" rule"));
											}
										}
									});
								}
							});
							aid.show();
						}
					});
					fp.add(remove);
				}
				return fp;
			}

			@Override
			public String getCssClass(Configuration object) {
				return style.controls();
			}
		});

		// Header indices 0 to 4 line up with the five cell renderers in the order they were added
		// above.
		rowRenderer.setHeaderAttributes(0, "Rule Name", false, false, false);
		rowRenderer.setHeaderAttributes(1, "Element Type", false, false, false);
		rowRenderer.setHeaderAttributes(2, "Element", false, false, false);
		rowRenderer.setHeaderAttributes(3, "TopN values changed", false, false, false);
		rowRenderer.setHeaderAttributes(4, "Action", false, false, false);

		// Ignores from and to and loads every rule in one command, so paging plays no part; on
		// success the callback gets the full list at offset 0.
		model.setDataProvider(new TableModel.Provider<Configuration>() {

			@Override
			public void loadData(int from, int to, final TableModel.Callback<Configuration> callback) {
				final TableModel<Configuration> tableModel = table.getTableModel();

				final Command command = new Command();
				GWT.log("sending load CONFIGURATION command");
				Framework.executeDelayed(command, 0,
						new ServiceResponse<MultiExecuteCommand.Response>() {
							@Override
							public void onResponse(MultiExecuteCommand.Response result) {
								GWT.log("have a response for  CONFIGURATION command");
								if (result.isSuccess()) {
									// Only a ListResponse payload is handled; any other successful
									// payload leaves the table as it was.
									if (result.getOne() instanceof ListResponse) {
										ListResponse<Configuration> responseList = (ListResponse<Configuration>) result.getOne();
										// The response groups rules in a map keyed by
										// ConfigurationType; only the first DEFAULT entry becomes
										// the default rule.
										List<Configuration> defaults = responseList.getAllData().get(
												ConfigurationType.DEFAULT);
										defaultConfiguration = defaults != null && !defaults.isEmpty()
												? (DefaultConfiguration) defaults.get(0) : null;
										// Keeping defaultConfiguration non-null after a load
										// matters because clearInput and the set-default buttons
										// dereference it.
										if (defaultConfiguration == null) {
											defaultConfiguration = new DefaultConfiguration();
										}
										// Rows are ordered by type: exporter, interface, pattern,
										// subnet, subnet set, end user, all users, domain.
										List<Configuration> list = new ArrayList<Configuration>();
										list.addAll(responseList.getAllData().get(ConfigurationType.EXPORTER));
										list.addAll(responseList.getAllData().get(
												ConfigurationType.INTERFACE));
										list.addAll(responseList.getAllData().get(
												ConfigurationType.PATTERN));
										list.addAll(responseList.getAllData().get(
												ConfigurationType.SUBNET));
										list.addAll(responseList.getAllData().get(
												ConfigurationType.SUBNET_SET));
										list.addAll(responseList.getAllData().get(
												ConfigurationType.END_USER));
										list.addAll(responseList.getAllData().get(
												ConfigurationType.ALL_USERS));
										list.addAll(responseList.getAllData().get(
												ConfigurationType.DOMAIN));
										// default rule is kept as the last row
										if (defaults != null) {
											// The duplicate checks in setValidation and
											// validateExists stop at getRowCount() - 1 and cast
											// each visited row to CounterConfiguration, which
											// relies on the default rule being this last row.
											list.addAll(defaults);
										}

										tableModel.setRowCount(list.size(), true);
										callback.onRangeChange(list, 0);
									}
								} else {
									GWT.log("Failed on response for CONFIGURATION command.", result
											.getFailure().getThrowable());
									// Walks the cause chain to its end, so for an exception A
									// caused by B caused by C the callback gets C.
									Throwable e = result.getFailure().getThrowable();
									while (e.getCause() != null) {
										e = e.getCause();
									}
									callback.onFailure(e);
								}
							}
						});

			}
		});

		// Rule rows show pattern, subnet and set names, so changes to those structures reload the
		// table; initTrees registers a second handler for the same types that also refreshes the
		// trees.
		Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {

			@Override
			public void onStructureChanged(StructureChangeEvent event) {
				if (StructureChangeEvent.StructureType.ALL.equals(event.getStructureType())
						|| StructureChangeEvent.StructureType.PATTERN.equals(event
								.getStructureType())
						|| StructureChangeEvent.StructureType.SUBNET.equals(event
								.getStructureType())
						|| StructureChangeEvent.StructureType.SET.equals(event.getStructureType())) {
					table.getTableModel().reloadLastRequest();
				}
			}
		});

		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

		// setting up button images
		add.setImageResource(images.newButton(), images.newDisabled());
		// Adding is hidden and disabled without write access; save in the counter editor is hidden
		// too, while rules can still be opened for viewing.
		add.setVisible(isAuthorized);
		add.setEnabled(isAuthorized);

		// Ok
		save.setImageResource(images.ok(), images.okDisabled());
		// Cancel
		close.setImageResource(images.cancel(), images.cancelDisabled());

		defaultSave.setImageResource(images.ok(), images.okDisabled());
		defaultClose.setImageResource(images.cancel(), images.cancelDisabled());

		save.setVisible(isAuthorized);

		// initialize tab
		initialize();

		// set validations
		setValidation();

		// bind ui events
		bind();

		// initialize tree-like components
		initTrees();

		// get first data
		table.firstPage();

		content.add(table);
	}

	/**
	 * Supplies the instance UiBinder takes for the provided infoButton field, with its tooltip
	 * text from FlowMessages.
	 */
	private void initInfoButtonTooltip() {
		infoButton = new TipButton(FlowMessages.instance.TopNChildNodes());
	}

	/**
	 * A null or empty message hides the icon and clears its title; a non-empty one shows it with
	 * the message as tooltip and gives the element label 5 px of left padding.
	 */
	private void showErrorMessage(Image icon, String message) {
		boolean isMsg = message != null && !message.isEmpty();
		icon.setTitle(isMsg ? message : "");
		icon.setVisible(isMsg);
		if (isMsg) {
			scopeId.getElement().getStyle()
					.setPaddingLeft(5.0, com.google.gwt.dom.client.Style.Unit.PX);
		} else {
			scopeId.getElement().getStyle().clearPaddingLeft();
		}
	}

	/**
	 * Opens config in the matching editor. For a counter rule it resets the form, then restores
	 * name, element, objectId and counter values from the rule; for the default rule it copies its
	 * seven values into the default boxes. Any other argument, null included, leaves the form
	 * reset and opens no editor.
	 */
	private void selectForEditing(Configuration config) {
		clearInput();
		clearValidationMessages();
		// Only configurations with no id, that is not yet saved, may change scope type.
		scopeType.setEnabled(config == null || config.getId() == null);
		if (config instanceof CounterConfiguration) {
			// Set after clearInput, which put the list back at index 0.
			scopeType.setSelectedIndex(ConfigurationType.getIndexOf(config.getType()));
			selectedCounter = config;
			ConfigurationType type = config.getType();
			childrenTextLabel.setText(getChildrenLabel(type));
			// ALL_USERS rules have no element, so the picker is disabled; ALL_USERS and DOMAIN
			// rules hide the per-counter inputs and the set-all row.
			pickScope.setEnabled(type != ConfigurationType.ALL_USERS);
			setInputFieldsVisible(type != ConfigurationType.ALL_USERS
					&& type != ConfigurationType.DOMAIN);
			childrenTextContainer.setVisible(config.doesTrackChildren());

			ruleNameText.setText(selectedCounter.getName());

			// getElementDisplayText looks the element up in the picker tree and, when found,
			// stores that node in picked as a side effect, so buildConfiguration can use it; a
			// null result makes setElementIdText build fallback text.
			setElementIdText(getElementDisplayText((CounterConfiguration) selectedCounter));
			// Also looked up in the tree; a stored element absent from the tree yields null, and
			// saving then stops with the no-element message until a new pick is made.
			objectId = getObjectId((CounterConfiguration) config);
			// Runs after clearInput, so any counter for which the rule holds no value keeps the
			// default rule's value.
			restoreCounterValues(selectedCounter);
			showEditor();
		} else if (config instanceof DefaultConfiguration) {
			selectedCounter = config;
			DefaultConfiguration defaultConfiguration = (DefaultConfiguration) selectedCounter;
			hostTextDefault.setText(String.valueOf(defaultConfiguration.getTrackHost()));
			conversationTextDefault.setText(String.valueOf(defaultConfiguration
					.getTrackConversation()));
			serviceTextDefault.setText(String.valueOf(defaultConfiguration.getTrackService()));
			protocolTextDefault.setText(String.valueOf(defaultConfiguration.getTrackProtocol()));
			qosTextDefault.setText(String.valueOf(defaultConfiguration.getTrackQos()));
			asTextDefault.setText(String.valueOf(defaultConfiguration.getTrackAs()));
			childrenTextDefault.setText(String.valueOf(defaultConfiguration.getTrackChildren()));

			showDefaultEditor();
		}
	}

	/**
	 * Copies each stored counter into its box; a null value leaves that box as clearInput filled
	 * it.
	 */
	private void restoreCounterValues(Object object) {

		Integer hostValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.HOST);
		Integer conversationValue = ((CounterConfiguration) object)
				.getValuesToKeep(CounterType.CONVERSATION);
		Integer serviceValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.SERVICE);
		Integer protocolValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.PROTOCOL);
		Integer qosValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.QOS);
		Integer asValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.AS);
		Integer childValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.CHILDREN);

		if (hostValue != null)
			hostText.setText(hostValue.toString());
		if (conversationValue != null)
			conversationText.setText(conversationValue.toString());
		if (serviceValue != null)
			serviceText.setText(serviceValue.toString());
		if (protocolValue != null)
			protocolText.setText(protocolValue.toString());
		if (qosValue != null)
			qosText.setText(qosValue.toString());
		if (asValue != null)
			asText.setText(asValue.toString());
		if (childValue != null)
			childrenText.setText(childValue.toString());
		// The set-all box starts from the default host value, not from this rule.
		setAllText.setText(defaultConfiguration.getTrackHost() + "");
	}

	/**
	 * Reset input to initial state.
	 */
	private void initialize() {
		// Runs once from the constructor, before trees and data exist; it leaves the counter boxes
		// alone because filling them needs defaultConfiguration.
		ruleNameText.setText("");
		scopeId.setText("");
		scopeType.setSelectedIndex(0);
		setDefaultToEndUsers.setVisible(false);
		picked = null;
	}

	/**
	 * Wires the editor buttons and the scope type handler that swaps selectedCounter; called from
	 * the constructor after setValidation.
	 */
	private void bind() {

		add.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// A new rule starts as an exporter rule with no id, so selectForEditing opens the
				// counter editor with the scope list enabled.
				selectForEditing(new ExporterCounterConfiguration());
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
				discardChanges();
			}
		});

		// Copies one validated value into all seven counter boxes; an invalid value leaves them
		// unchanged and the exception is dropped here.
		set.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				try {
					setAllText.validate();
					String all = setAllText.getValue();
					hostText.setText(all);
					conversationText.setText(all);
					serviceText.setText(all);
					protocolText.setText(all);
					qosText.setText(all);
					asText.setText(all);
					childrenText.setText(all);
				} catch (InvalidInputException e) {
				}
			}
		});

		// Copies the default rule's host value, e.g. 10, into every counter box; the other default
		// values are not used here.
		setDefault.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				String all = new Integer(defaultConfiguration.getValuesToKeep(CounterType.HOST))
						.toString();
				hostText.setText(all);
				conversationText.setText(all);
				serviceText.setText(all);
				protocolText.setText(all);
				qosText.setText(all);
				asText.setText(all);
				childrenText.setText(all);
			}
		});

		// Visible only while the per-counter inputs are hidden, i.e. for ALL_USERS and DOMAIN, and
		// fills just the children box from the default host value.
		setDefaultToEndUsers.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				String all = new Integer(defaultConfiguration.getValuesToKeep(CounterType.HOST))
						.toString();
				childrenText.setText(all);
			}
		});

		// The default editor has its own ok and cancel buttons but shares saveChanges and
		// discardChanges, which branch on selectedCounter being a DefaultConfiguration.
		defaultSave.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				saveChanges();
			}
		});

		defaultClose.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				discardChanges();
			}
		});

		// A scope change replaces selectedCounter with an empty configuration of the new type and
		// resets objectId, so the earlier element is dropped while the typed name and counter
		// values stay.
		scopeType.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				// The list index maps straight back to the enum because the list was filled in
				// values() order.
				ConfigurationType type = ConfigurationType.values()[scopeType.getSelectedIndex()];
				String childrenLabel = getChildrenLabel(type);
				childrenTextLabel.setText(childrenLabel);
				pickScope.setEnabled(true);
				// ALL_USERS sets it back to 1 below; every other type needs a new pick before
				// saving.
				objectId = null;
				setInputFieldsVisible(true);

				switch (type) {
				case EXPORTER:
					selectedCounter = new ExporterCounterConfiguration();
					break;

				case INTERFACE:
					selectedCounter = new InterfaceCounterConfiguration();
					break;

				case PATTERN:
					selectedCounter = new PatternCounterConfiguration();
					break;

				case SUBNET:
					selectedCounter = new SubnetCounterConfiguration();
					break;

				case SUBNET_SET:
					selectedCounter = new SubnetSetCounterConfiguration();
					break;

				case END_USER:
					selectedCounter = new EndUserCounterConfiguration();
					break;

				case ALL_USERS:
					selectedCounter = new AllEndUsersCounterConfiguration();
					pickScope.setEnabled(false);
					objectId = 1l; // "All Users" has no element to pick,
									// but saving requires objectId
					setInputFieldsVisible(false);
					break;

				// DOMAIN keeps the picker enabled but hides the counter inputs.
				case DOMAIN:
					selectedCounter = new DomainCounterConfiguration();
					setInputFieldsVisible(false);
					break;

				default:
					break;
				}
				// Visibility of the children row follows the new configuration's
				// doesTrackChildren.
				childrenTextContainer.setVisible(selectedCounter.doesTrackChildren());
			}
		});
	}

	/**
	 * Switches between the full counter form and the reduced form for ALL_USERS and DOMAIN: the
	 * counter boxes' grandparent panel and the set-all row go one way, the set-default-to-users
	 * button the other.
	 */
	protected void setInputFieldsVisible(boolean visible) {
		hostText.getParent().getParent().setVisible(visible);
		setDefaultToEndUsers.setVisible(!visible);
		setAllWrapper.setVisible(visible);
	}

	/**
	 * Gets label that should be used based on provided {@link ConfigurationType}.
	 *
	 * @param type configuration type
	 * @return label
	 */
	protected String getChildrenLabel(ConfigurationType type) {
		// EXPORTER gives "Interfaces:", ALL_USERS and DOMAIN give "End Users:", and every other
		// type, DEFAULT included, gives "Subnets:".
		switch (type) {
		case EXPORTER:
			return "Interfaces:";

		case ALL_USERS:
		case DOMAIN:
			return "End Users:";

		default:
			return "Subnets:";
		}
	}

	/**
	 * Sets to initial state input in editor for adding new rule.
	 */
	private void clearInput() {
		// Counter boxes start from the default rule's values, e.g. a default host value of 10 puts
		// "10" in the host box; this dereferences defaultConfiguration, so the first load must
		// have finished.
		clearValidationMessages();
		ruleNameText.setText("");
		scopeId.setText("");
		scopeType.setSelectedIndex(0);
		picked = null;
		hostText.setText(defaultConfiguration.getTrackHost() + "");
		conversationText.setText(defaultConfiguration.getTrackConversation() + "");
		serviceText.setText(defaultConfiguration.getTrackService() + "");
		protocolText.setText(defaultConfiguration.getTrackProtocol() + "");
		qosText.setText(defaultConfiguration.getTrackQos() + "");
		asText.setText(defaultConfiguration.getTrackAs() + "");
		childrenText.setText(defaultConfiguration.getTrackChildren() + "");
		setAllText.setText(defaultConfiguration.getTrackHost() + "");
		// Both branches of selectForEditing assign selectedCounter again right after this call.
		selectedCounter = null;
	}

	/**
	 * Validators run only when validate() is called, since auto validation is turned off on every
	 * box; counter boxes must hold non-empty positive numbers.
	 */
	private void setValidation() {

		ruleNameText.addValidator(new NotEmptyValidator());
		// Name check against the table rows: skips the row being edited by identity and by id,
		// reports an exact, case-sensitive match with another row's name, and refuses the name
		// Default.
		ruleNameText.addValidator(new ValueValidator() {

			@Override
			public String validate(String value) {

				CounterConfiguration conf = (CounterConfiguration) selectedCounter;
				// Stops before the last row, the default rule, so every visited row can be cast to
				// CounterConfiguration.
				int n = table.getTableModel().getRowCount() - 1;
				for (int i = 0; i < n; i++) {
					CounterConfiguration current = (CounterConfiguration) table.getTableModel()
							.get(i);

					if (selectedCounter != null && (current == selectedCounter))
						continue;
					try {
						// For a new rule conf.getId() is null, so this test skips no row.
						if (current.getId().equals(conf.getId())) {
							continue;
						}
						// e.g. an existing row named "Web" makes a new rule named "Web" fail,
						// while "web" passes this test.
						if (current.getName().equals(ruleNameText.getText())) {
							return "Rule with this name already exists";
						}
						// The table labels the default rule "Default", so that name is refused
						// after trimming and ignoring case, e.g. " default ".
						if (ruleNameText.getText().trim().equalsIgnoreCase("Default")) {
							return "Rule name \"Default\" is not allowed";
						}
					} catch (InvalidInputException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
		ruleNameText.setAutoValidate(false);

		hostText.addValidator(new PositiveNumberValidator());
		hostText.addValidator(new NotEmptyValidator());
		hostText.setAutoValidate(false);

		conversationText.addValidator(new PositiveNumberValidator());
		conversationText.addValidator(new NotEmptyValidator());
		conversationText.setAutoValidate(false);

		serviceText.addValidator(new PositiveNumberValidator());
		serviceText.addValidator(new NotEmptyValidator());
		serviceText.setAutoValidate(false);

		protocolText.addValidator(new PositiveNumberValidator());
		protocolText.addValidator(new NotEmptyValidator());
		protocolText.setAutoValidate(false);

		qosText.addValidator(new PositiveNumberValidator());
		qosText.addValidator(new NotEmptyValidator());
		qosText.setAutoValidate(false);

		asText.addValidator(new PositiveNumberValidator());
		asText.addValidator(new NotEmptyValidator());
		asText.setAutoValidate(false);

		childrenText.addValidator(new PositiveNumberValidator());
		childrenText.addValidator(new NotEmptyValidator());
		childrenText.setAutoValidate(false);

		setAllText.addValidator(new PositiveNumberValidator());
		setAllText.addValidator(new NotEmptyValidator());
		setAllText.setAutoValidate(false);

		hostTextDefault.addValidator(new PositiveNumberValidator());
		hostTextDefault.addValidator(new NotEmptyValidator());
		hostTextDefault.setAutoValidate(false);

		conversationTextDefault.addValidator(new PositiveNumberValidator());
		conversationTextDefault.addValidator(new NotEmptyValidator());
		conversationTextDefault.setAutoValidate(false);

		serviceTextDefault.addValidator(new PositiveNumberValidator());
		serviceTextDefault.addValidator(new NotEmptyValidator());
		serviceTextDefault.setAutoValidate(false);

		protocolTextDefault.addValidator(new PositiveNumberValidator());
		protocolTextDefault.addValidator(new NotEmptyValidator());
		protocolTextDefault.setAutoValidate(false);

		qosTextDefault.addValidator(new PositiveNumberValidator());
		qosTextDefault.addValidator(new NotEmptyValidator());
		qosTextDefault.setAutoValidate(false);

		asTextDefault.addValidator(new PositiveNumberValidator());
		asTextDefault.addValidator(new NotEmptyValidator());
		asTextDefault.setAutoValidate(false);

		childrenTextDefault.addValidator(new PositiveNumberValidator());
		childrenTextDefault.addValidator(new NotEmptyValidator());
		childrenTextDefault.setAutoValidate(false);
	}

	/**
	 * Throws InvalidInputException, after showing it next to the element, when another counter
	 * rule of the same type targets the same element. Elements match by exporter id, exporter id
	 * plus interface index, pattern name, subnet name, set name, user id or domain string, and any
	 * second ALL_USERS rule counts as a duplicate.
	 */
	private void validateExists(Configuration config) throws Exception {
		try {
			if (config instanceof CounterConfiguration) {
				CounterConfiguration conf = (CounterConfiguration) selectedCounter;
				// Same last-row exclusion as the name validator.
				int n = table.getTableModel().getRowCount() - 1;
				InvalidInputException elementException;
				elementException = new InvalidInputException("Rule for this element already exists");
				for (int i = 0; i < n; i++) {
					CounterConfiguration current = (CounterConfiguration) table.getTableModel()
							.get(i);
					// The rule being edited is skipped by identity or equal id, so saving an
					// unchanged rule does not match itself.
					if (current == selectedCounter || current.getId().equals(config.getId()))
						continue;

					if (ConfigurationType.EXPORTER.equals(current.getType()) && current.getType()
							.equals(conf.getType())
							&& ((ExporterCounterConfiguration) current).getExporter().getId()
									.equals(((ExporterCounterConfiguration) config).getExporter()
											.getId())) {
						throw elementException;
					} else if (ConfigurationType.INTERFACE.equals(current.getType())
							&& current.getType().equals(conf.getType())
							&& ((InterfaceCounterConfiguration) current).getExporter().getId()
									.equals(((InterfaceCounterConfiguration) config).getExporter()
											.getId())
							&& ((InterfaceCounterConfiguration) current).getInterface()
									.equals(((InterfaceCounterConfiguration) config).getInterface())) {
						throw elementException;
					} else if (ConfigurationType.PATTERN.equals(current.getType())
							&& current.getType().equals(conf.getType())
							&& ((PatternCounterConfiguration) current).getPattern()
									.getPatternName()
									.equals(((PatternCounterConfiguration) config).getPattern()
											.getPatternName())) {
						throw elementException;
					} else if (ConfigurationType.SUBNET.equals(current.getType())
							&& current.getType().equals(conf.getType())
							&& ((SubnetCounterConfiguration) current).getSubnet().getSubnetName()
									.equals(((SubnetCounterConfiguration) config).getSubnet()
											.getSubnetName())) {
						throw elementException;
					} else if (ConfigurationType.SUBNET_SET.equals(current.getType())
							&& current.getType().equals(conf.getType())
							&& ((SubnetSetCounterConfiguration) current).getSubnetSet().getSetName()
									.equals(((SubnetSetCounterConfiguration) config).getSubnetSet()
											.getSetName())) {
						throw elementException;
					} else if (ConfigurationType.END_USER.equals(current.getType())
							&& current.getType().equals(conf.getType())
							&& ((EndUserCounterConfiguration) current).getUserId()
									.equals(((EndUserCounterConfiguration) config).getUserId())) {
						throw elementException;
					} else if (ConfigurationType.ALL_USERS.equals(current.getType())
							&& current.getType().equals(conf.getType())) {
						throw elementException;
					} else if (ConfigurationType.DOMAIN.equals(current.getType())
							&& current.getType().equals(conf.getType())
							&& ((DomainCounterConfiguration) current).getDomain()
									.equals(((DomainCounterConfiguration) config).getDomain())) {
						throw elementException;
					}
				}
			}
		} catch (InvalidInputException e) {
			// The message goes to the element icon before the exception is rethrown; saveChanges
			// catches it and sends nothing.
			showErrorMessage(elementError, e.getLocalizedMessage());
			String cause = e.getValidationError();
			if (cause == null || cause.isEmpty())
				cause = e.getMessage();
			throw e;
		}
	}

	/**
	 * Clears the element icon and the messages of the name, counter and set-all boxes of the
	 * counter editor.
	 */
	private void clearValidationMessages() {
		showErrorMessage(elementError, null);
		ruleNameText.clearVadidationMessage();
		hostText.clearVadidationMessage();
		conversationText.clearVadidationMessage();
		serviceText.clearVadidationMessage();
		protocolText.clearVadidationMessage();
		qosText.clearVadidationMessage();
		asText.clearVadidationMessage();
		childrenText.clearVadidationMessage();
		setAllText.clearVadidationMessage();
	}

	/**
	 * Displays default rule editor panel.
	 */
	private void showDefaultEditor() {
		// The editor gets a 500 px slot at the top, the glass spans the tab and the table is
		// pushed down by the editor's current offset height; the change animates over 300 ms.
		editorLayoutPanel.setWidgetTopHeight(defaultEditor, 0.0,
				com.google.gwt.dom.client.Style.Unit.PX, 500.0,
				com.google.gwt.dom.client.Style.Unit.PX);
		tabLayoutPanel.setWidgetTopBottom(glass, 0.0, com.google.gwt.dom.client.Style.Unit.PCT,
				0.0, com.google.gwt.dom.client.Style.Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, defaultEditor.getOffsetHeight(),
				com.google.gwt.dom.client.Style.Unit.PX, 10.0,
				com.google.gwt.dom.client.Style.Unit.PX);
		editorLayoutPanel.animate(300);
		activate();
	}

	/**
	 * Hides default rule editor panel.
	 */
	private void hideDefaultEditor() {
		// Reverses showDefaultEditor: glass moved below the tab, table back to 40 px from the top,
		// editor height 0, then the info button is reset and the table re-activated.
		tabLayoutPanel.setWidgetTopBottom(glass, 100.0,
				com.google.gwt.dom.client.Style.Unit.PCT, 0.0,
				com.google.gwt.dom.client.Style.Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, 40.0,
				com.google.gwt.dom.client.Style.Unit.PX, 10.0,
				com.google.gwt.dom.client.Style.Unit.PX);
		editorLayoutPanel.setWidgetTopHeight(defaultEditor, 0.0,
				com.google.gwt.dom.client.Style.Unit.PX, 0.0,
				com.google.gwt.dom.client.Style.Unit.PX);
		editorLayoutPanel.animate(300, null);
		infoButton.resetState();
		activate();
	}

	/**
	 * Displays editor panel.
	 */
	private void showEditor() {
		// "Adding new TopN rule" for a rule with no id; otherwise "Editing" or "Details of", by
		// write access, followed by the quoted rule name.
		editorTitle.setText(selectedCounter.getId() != null ? (isAuthorized ? "Editing TopN rule \""
				: "Details of TopN rule \"")
				+ selectedCounter.getName()
				+ "\""
				: "Adding new TopN rule");
		// Same layout steps as showDefaultEditor, after which the name box takes focus.
		editorLayoutPanel.setWidgetTopHeight(editor, 0.0,
				com.google.gwt.dom.client.Style.Unit.PX, 500.0,
				com.google.gwt.dom.client.Style.Unit.PX);
		tabLayoutPanel.setWidgetTopBottom(glass, 0.0, com.google.gwt.dom.client.Style.Unit.PCT,
				0.0, com.google.gwt.dom.client.Style.Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, editor.getOffsetHeight(),
				com.google.gwt.dom.client.Style.Unit.PX, 10.0,
				com.google.gwt.dom.client.Style.Unit.PX);
		editorLayoutPanel.animate(300);
		activate();
		ruleNameText.setFocus(true);
	}

	/**
	 * Hides editor panel.
	 */
	private void hideEditor() {
		// Same steps as hideDefaultEditor, except that the table returns to 50 px from the top.
		tabLayoutPanel.setWidgetTopBottom(glass, 100.0,
				com.google.gwt.dom.client.Style.Unit.PCT, 0.0,
				com.google.gwt.dom.client.Style.Unit.PCT);
		tabLayoutPanel.setWidgetTopBottom(content, 50.0,
				com.google.gwt.dom.client.Style.Unit.PX, 10.0,
				com.google.gwt.dom.client.Style.Unit.PX);
		editorLayoutPanel.setWidgetTopHeight(editor, 0.0,
				com.google.gwt.dom.client.Style.Unit.PX, 0.0,
				com.google.gwt.dom.client.Style.Unit.PX);
		editorLayoutPanel.animate(300, null);
		infoButton.resetState();
		activate();
	}

	/**
	 * Builds configuration from the values entered in the editor.
	 *
	 * @return built configuration
	 */
	private Configuration buildConfiguration() throws IllegalArgumentException,
			InvalidInputException {
		// check values for default and return default config model
		if (selectedCounter instanceof DefaultConfiguration) {
			// For the default rule, a new DefaultConfiguration is filled from the seven default
			// boxes; a non-numeric entry such as "ten" becomes an InvalidInputException, which
			// saveChanges and discardChanges treat as bad input.
			try {
				DefaultConfiguration defaultConfiguration = new DefaultConfiguration();
				defaultConfiguration.setTrackAs(Integer.parseInt(asTextDefault.getText()));
				defaultConfiguration.setTrackConversation(Integer
						.parseInt(conversationTextDefault.getText()));
				defaultConfiguration.setTrackHost(Integer.parseInt(hostTextDefault.getText()));
				defaultConfiguration
						.setTrackProtocol(Integer.parseInt(protocolTextDefault.getText()));
				defaultConfiguration.setTrackQos(Integer.parseInt(qosTextDefault.getText()));
				defaultConfiguration.setTrackService(Integer.parseInt(serviceTextDefault.getText()));
				defaultConfiguration
						.setTrackChildren(Integer.parseInt(childrenTextDefault.getText()));
				return defaultConfiguration;
			}
			catch (NumberFormatException e) {
				throw new InvalidInputException(e.getMessage());
			}
		}
		// For counter rules a new configuration of the type chosen in the list is built, never
		// selectedCounter itself, so cancelling leaves the table row untouched.
		CounterConfiguration config = null;
		// build configuration by scope
		ConfigurationType type = ConfigurationType.values()[scopeType.getSelectedIndex()];
		// Each case takes the element from picked when set, otherwise from selectedCounter when it
		// has an id; a new rule with no pick gets no element. The casts hold because a scope
		// change clears picked and each tree and findForKey store only nodes of the matching
		// class.
		switch (type) {
		case EXPORTER:
			config = (CounterConfiguration) new ExporterCounterConfiguration();
			if (picked != null) {
				Device d = new Device();
				// Exporter node ids are used directly as device ids; only the id is set on the new
				// Device.
				d.setId(((ExporterNode) picked).getId());
				((ExporterCounterConfiguration) config).setExporter(d);
			} else if (selectedCounter.getId() != null) {
				Device d = new Device();
				d.setId(((ExporterCounterConfiguration) selectedCounter).getExporter().getId());
				((ExporterCounterConfiguration) config).setExporter(d);
			}
			break;

		case INTERFACE:
			config = (CounterConfiguration) new InterfaceCounterConfiguration();
			if (picked != null) {
				Device d = new Device();
				// Interface picks give the owning exporter's id and the SNMP index, e.g. exporter
				// 7 and index 3.
				d.setId(((InterfaceNode) picked).getOwner().getId());
				((InterfaceCounterConfiguration) config).setExporter(d);
				((InterfaceCounterConfiguration) config)
						.setInterface(((InterfaceNode) picked).getSnmpIndex());
			} else if (selectedCounter.getId() != null) {
				((InterfaceCounterConfiguration) config)
						.setExporter(((InterfaceCounterConfiguration) selectedCounter)
								.getExporter());
				((InterfaceCounterConfiguration) config)
						.setInterface(((InterfaceCounterConfiguration) selectedCounter)
								.getInterface());
			}
			break;

		case PATTERN:
			config = (CounterConfiguration) new PatternCounterConfiguration();
			if (picked != null) {
				Pattern p = new Pattern();
				p.setId(((PatternNode) picked).getId());
				p.setPatternName(((PatternNode) picked).getPatternName());
				((PatternCounterConfiguration) config).setPattern(p);
			} else if (selectedCounter.getId() != null) {
				((PatternCounterConfiguration) config)
						.setPattern(((PatternCounterConfiguration) selectedCounter).getPattern());
			}
			break;

		case SUBNET:
			config = (CounterConfiguration) new SubnetCounterConfiguration();
			if (picked != null) {
				Subnet s = new Subnet();
				s.setId(((SubnetNode) picked).getId());
				s.setSubnetName(((SubnetNode) picked).getSubnetName());
				((SubnetCounterConfiguration) config).setSubnet(s);
			} else if (selectedCounter.getId() != null) {
				((SubnetCounterConfiguration) config)
						.setSubnet(((SubnetCounterConfiguration) selectedCounter).getSubnet());
			}
			break;

		case SUBNET_SET:
			config = (CounterConfiguration) new SubnetSetCounterConfiguration();
			if (picked != null) {
				SubnetSet ss = new SubnetSet();
				ss.setId(((SubnetSetNode) picked).getId());
				ss.setSetName(((SubnetSetNode) picked).getSubnetSetName());
				((SubnetSetCounterConfiguration) config).setSubnetSet(ss);
			} else if (selectedCounter.getId() != null) {
				((SubnetSetCounterConfiguration) config)
						.setSubnetSet(((SubnetSetCounterConfiguration) selectedCounter)
								.getSubnetSet());
			}
			break;

		case END_USER:
			config = (CounterConfiguration) new EndUserCounterConfiguration();
			if (picked != null) {
				Long userId = ((UserNameNode) picked).getUserId();
				String userDisplayText = ((UserNameNode) picked).getFullUsername();
				((EndUserCounterConfiguration) config).setUserId(userId);
				((EndUserCounterConfiguration) config).setUserDisplayText(userDisplayText);
			} else if (selectedCounter.getId() != null) {
				Long userId = ((EndUserCounterConfiguration) selectedCounter).getUserId();
				String userDisplayText = ((EndUserCounterConfiguration) selectedCounter)
						.getUserDisplayText();
				((EndUserCounterConfiguration) config).setUserId(userId);
				((EndUserCounterConfiguration) config).setUserDisplayText(userDisplayText);
			}
			break;
		// ALL_USERS rules carry no element; saving sends the fixed objectId 1 set on scope change
		// or by getObjectId.
		case ALL_USERS:
			config = (CounterConfiguration) new AllEndUsersCounterConfiguration();
			break;
		case DOMAIN:
			config = (CounterConfiguration) new DomainCounterConfiguration();
			// Domain rules store the domain as the node's display text, not an id.
			if (picked != null) {
				String domain = ((UserDomainNode) picked).getDisplayText();
				((DomainCounterConfiguration) config).setDomain(domain);
			} else if (selectedCounter.getId() != null) {
				String domain = ((DomainCounterConfiguration) selectedCounter).getDomain();
				((DomainCounterConfiguration) config).setDomain(domain);
			}
			break;

		// Types with no case here, such as DEFAULT chosen in the list, give null.
		default:
			return null;
		}

		// Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
		// on empty or non-numeric text; callers catch that type.
		config.trackCounter(CounterType.HOST, Integer.parseInt(hostText.getText()));
		config.trackCounter(CounterType.CONVERSATION, Integer.parseInt(conversationText.getText()));
		config.trackCounter(CounterType.SERVICE, Integer.parseInt(serviceText.getText()));
		config.trackCounter(CounterType.PROTOCOL, Integer.parseInt(protocolText.getText()));
		config.trackCounter(CounterType.QOS, Integer.parseInt(qosText.getText()));
		config.trackCounter(CounterType.AS, Integer.parseInt(asText.getText()));
		// The children count is stored only for types that track children, so a hidden children
		// row adds no CHILDREN entry.
		if (config.doesTrackChildren()) {
			config.trackCounter(CounterType.CHILDREN, Integer.parseInt(childrenText.getText()));
		}
		// An empty name is stored as null.
		config.setName(ruleNameText.getText().equals("") ? null : ruleNameText.getText());
		// Copies the id of the rule being edited; a new rule keeps a null id.
		config.setId(selectedCounter != null ? selectedCounter.getId() : null);

		return config;
	}

	/**
	 * Saves changes to the edited rule.
	 */
	private void saveChanges() {
		final boolean isDefaultEditor = selectedCounter instanceof DefaultConfiguration;
		// Without write access nothing is sent; this also covers the default editor's ok button,
		// which the constructor leaves visible.
		if (!isAuthorized) {
			Framework.fireEvent(new MessageEvent(MessageType.WARNING,
					"Not allowed, insufficient priviledges"));
			return;
		}

		clearValidationMessages();

		// Validates the seven default boxes, sends the rule with the DEFAULT action and closes the
		// default editor whatever the result.
		if (isDefaultEditor) {
			try {
				hostTextDefault.validate();
				conversationTextDefault.validate();
				serviceTextDefault.validate();
				protocolTextDefault.validate();
				qosTextDefault.validate();
				asTextDefault.validate();
				childrenTextDefault.validate();

				final Configuration config = buildConfiguration();

				FlowCounterConfigurationSetCommand set = new FlowCounterConfigurationSetCommand(
						Framework.getSession("netflow"), config);
				set.setAction(FlowCounterConfigurationSetCommand.Action.DEFAULT);
				Framework.execute(set, new ServiceResponse<FlowCounterConfigurationSetResponse>() {
					@Override
					public void onResponse(FlowCounterConfigurationSetResponse result) {
						if (result.isSuccess()) {
							Framework.fireEvent(new MessageEvent(MessageType.WARNING,
									"You have successfully saved \"DEFAULT\" rule."));
							table.getTableModel().reloadLastRequest();
						} else {
							Framework.fireEvent(new MessageEvent(MessageType.WARNING,
									"Error while saving \"DEFAULT\" rule."));
						}
						// Runs on both outcomes, so a failed default save closes the editor and
						// shows only the warning.
						hideDefaultEditor();
					}
				});
			} catch (InvalidInputException e) {
				// there is just input issue - nothing is impossible, just
				// validation messages needs to be shown
			}
		} else {
			try {
				// check if element is selected
				if (objectId == null) {
					// objectId, not picked, decides whether an element is chosen; it changes on
					// Select in the picker, on scope change and when a rule is opened.
					String message2 = "You have not selected any element";
					showErrorMessage(elementError, message2);
					throw new InvalidInputException(message2);
				}

				// check is name correct
				ruleNameText.validate();

				hostText.validate();
				conversationText.validate();
				serviceText.validate();
				protocolText.validate();
				qosText.validate();
				asText.validate();
				// The children box is validated for every type except INTERFACE and END_USER.
				if (doesConfigurationTypeUserChildren(ConfigurationType
						.values()[scopeType.getSelectedIndex()])) {
					childrenText.validate();
				}

				// Built only after the box validations pass, so its parseInt calls see checked
				// text.
				final Configuration config = buildConfiguration();
				// check duplicates
				validateExists(config);
				// objectId travels alongside the configuration.
				FlowCounterConfigurationSetCommand set = new FlowCounterConfigurationSetCommand(
						Framework.getSession("netflow"), config, objectId);
				set.setAction(FlowCounterConfigurationSetCommand.Action.NEW_MODIFY);
				Framework.execute(set, new ServiceResponse<FlowCounterConfigurationSetResponse>() {
					@Override
					public void onResponse(FlowCounterConfigurationSetResponse result) {
						// Success reloads the table and closes the editor. A failure without
						// reason text shows a generic error and closes it too; a failure with a
						// reason shows that reason and leaves the editor open with the input
						// intact.
						if (result.isSuccess()) {
							Framework.fireEvent(new MessageEvent(MessageType.WARNING,
									"You have successfully saved \"" + config.getName()
											+ "\" rule."));
							table.getTableModel().reloadLastRequest();
							hideEditor();
						} else if (result.isSuccess() || result.getReason() == null
								|| result.getReason().isEmpty()) {
							Framework.fireEvent(new MessageEvent(MessageType.WARNING,
									"Error while saving \"" + config.getName() + "\" rule."));
							hideEditor();
						} else {
							Framework.fireEvent(new MessageEvent(MessageType.WARNING,
									result.getReason()));
						}
					}
				});
			} catch (InvalidInputException e) {
				// there is just input issue - nothing is impossible, just
				// validation
				// messages needs to be shown
			} catch (IllegalArgumentException e) {
				// Catches, among others, the NumberFormatException that buildConfiguration's
				// parseInt can throw, and shows its message.
				Framework.fireEvent(new MessageEvent(MessageType.WARNING, e.getLocalizedMessage()));
			} catch (Exception e) {
				// Any other exception, including the Exception declared by validateExists, is
				// reported as critical.
				Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getLocalizedMessage()));
			}
		}
	}

	/**
	 * INTERFACE and END_USER give false; every other type gives true.
	 */
	private boolean doesConfigurationTypeUserChildren(ConfigurationType configurationType) {
		return configurationType != ConfigurationType.INTERFACE
				&& configurationType != ConfigurationType.END_USER;
	}

	/**
	 * Discards changes to currently edited rule.
	 */
	private void discardChanges() {
		// A rule counts as saved when its id is set and not 0, and the close message then names
		// it.
		final boolean isEditing = selectedCounter.getId() != null
				&& selectedCounter.getId().longValue() != 0;
		String dialogMsg = null;
		if (isEditing) {
			dialogMsg = "Are you sure you want to close? All changes to"
					+ " \"" + selectedCounter.getName() + "\" will be lost.";
		} else
			dialogMsg = "Are you sure you want to close? New rule will not be added.";

		final boolean isDefaultEditor = selectedCounter instanceof DefaultConfiguration;
		boolean invalidInput = false;
		Configuration config = null;
		// Builds the same configuration a save would send and compares it with selectedCounter;
		// input that cannot be parsed counts as a change.
		try {
			config = buildConfiguration();
		} catch (IllegalArgumentException e) {
			invalidInput = true;
		} catch (InvalidInputException e) {
			invalidInput = true;
		}
		// When validate finds nothing changed the editor closes without asking; otherwise a yes/no
		// dialog decides.
		if (invalidInput || !validate(selectedCounter, config, objectId)) {
			AdvancedInfoDialog aid = new AdvancedInfoDialog(dialogMsg, AdvancedInfoDialog.Level.WARN,
					AdvancedInfoDialog.AdvancedDialogType.YESNO);
			if (isDefaultEditor) {
				aid.addYesClickHandler(new AdvancedDialogClickHandler() {
					@Override
					public void onClick() {
						hideDefaultEditor();
					}
				});
			} else {
				aid.addYesClickHandler(new AdvancedDialogClickHandler() {
					@Override
					public void onClick() {
						hideEditor();
					}
				});
			}
			aid.setTitle("Cancel changes");
			aid.hideCloseButton();
			// Read-only users cannot save, so for them the editor closes without the dialog.
			if (isAuthorized) {
				aid.show();
			} else if (isDefaultEditor) {
				hideDefaultEditor();
			} else {
				hideEditor();
			}
		} else {
			if (isDefaultEditor) {
				hideDefaultEditor();
			} else {
				hideEditor();
			}
		}
	}

	/**
	 * Forwards to the table; the editor show and hide methods call this after each layout change.
	 */
	@Override
	public void activate() {
		table.activate();
	}

	/**
	 * Text of the TopN column for a counter rule.
	 */
	private String getValuesChanged(CounterConfiguration config) {
		// When every applicable counter holds one value it is shown once as "All=n", e.g. all
		// counters at 20 give "All=20".
		if (isAllSame(config)) {
			if (config.doesTrackChildren()) {
				return "All=" + config.getValuesToKeep(CounterType.CHILDREN);
			}
			return "All=" + config.getValuesToKeep(CounterType.HOST);
		} else {
			// variables for using in order to parse values changed
			final String replace = config.getChildrenDisplayName().toUpperCase();
			// Otherwise each tracked counter whose value differs from the default rule is listed
			// as NAME(value); in HashMap iteration order, e.g. SERVICE(25);HOST(5); with CHILDREN
			// shown under the upper-cased children display name.
			StringBuilder buffer;
			CounterType type;
			Integer val;

			// get counter map
			HashMap<CounterType, Integer> tracking = config.getTracking();
			// A null or empty tracking map gives "-".
			if (tracking != null && tracking.size() > 0) {
				buffer = new StringBuilder();
				for (Iterator<CounterType> it = tracking.keySet().iterator(); it.hasNext();) {
					type = it.next();
					// list only values that differ from the default configuration
					val = tracking.get(type);
					if (!val.equals(defaultConfiguration.getValuesToKeep(type))) {
						buffer.append((type != CounterType.CHILDREN) ? type.name() : replace);
						buffer.append("(");
						buffer.append(tracking.get(type));
						buffer.append(")");
						buffer.append(";");
					}
				}
				// Empty when no tracked value differs from the default rule.
				return buffer.toString();
			}
		}

		return "-";
	}

	/**
	 * True when every counter for which config.isApplicable holds has the same value; the first
	 * applicable counter sets the value to compare. A null config gives false, a config with no
	 * applicable counter gives true.
	 */
	private boolean isAllSame(CounterConfiguration config) {
		if (config == null)
			return false;

		CounterType type;
		Integer value = null;
		for (int i = 0; i < CounterType.values().length; i++) {
			type = CounterType.values()[i];
			// at first check if this counter is important
			if (config.isApplicable(type)) {
				// if value is not set, now on can be used as parameter
				if (value == null) {
					value = config.getValuesToKeep(type);
				}
				// if value is already set, check if this one is same in order
				// to make sure is all same or not
				else {
					if (!config.getValuesToKeep(type).equals(value))
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds the picker dialog handler and the seven picker trees. Each tree starts with the first
	 * child of its root selected and opened, then gets a selection handler that writes picked.
	 */
	@SuppressWarnings("unchecked")
	private void initTrees() {

		// opens element picker dialog for the selected scope type
		pickScope.addClickHandler(new ClickHandler() {

			// Picks the tree for the selected scope type; the two end-user trees are refreshed
			// each time before they are shown, and ALL_USERS or any type without a tree opens no
			// dialog.
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(ClickEvent event) {
				ConfigurationType type = ConfigurationType.values()[scopeType.getSelectedIndex()];
				CustomTree tree;

				switch (type) {
				case EXPORTER:
					tree = FlowCounterConfigurationTab.this.exporters;
					break;

				case INTERFACE:
					tree = FlowCounterConfigurationTab.this.exportersAndInterfaces;
					break;

				case PATTERN:
					tree = FlowCounterConfigurationTab.this.patterns;
					break;

				case SUBNET:
					tree = FlowCounterConfigurationTab.this.subnets;
					break;

				case SUBNET_SET:
					tree = FlowCounterConfigurationTab.this.subnetSets;
					break;

				case END_USER:
					endUsersTree.refresh();
					tree = endUsersTree;
					break;
				case DOMAIN:
					endUsersDomainTree.refresh();
					tree = endUsersDomainTree;
					break;

				default:
					return;
				}

				// Kept so that Close can restore the pick the dialog opened with.
				final CommonDisplayItem pickedBefore = picked;
				WidgetDialog popup = new WidgetDialog("Select specific element", tree);
				popup.getWidget().setHeight("355px");
				popup.getWidget().setWidth("400px");
				popup.addButton("Select", new DialogButton.ButtonClickHandler() {

					@Override
					public void onClick(ButtonBase button, WidgetDialog popup) {
						// Select does nothing while picked is null, so the dialog stays open until
						// an accepted node is selected.
						if (picked != null) {
							// if All node type is picked
							if (picked instanceof CommonDisplayTitle) {
								setElementIdText("");
								objectId = null;
								picked = null;
								popup.confirm();
							}
							// else validate and if ok confirm dialog
							else {
								// Display text per type: the tree handlers store only their own
								// node class, so the matching case's instanceof test passes and
								// breaks; EXPORTER, PATTERN and DOMAIN use the node's display
								// text, END_USER the full user name.
								String scopeIdText = null;
								switch (type) {
								case INTERFACE:
									if (picked instanceof InterfaceNode) {
										InterfaceNode intfc = (InterfaceNode) picked;
										scopeIdText = intfc.getDisplayText();
										break;
									}
								case SUBNET:
									if (picked instanceof SubnetNode) {
										SubnetNode subnet = (SubnetNode) picked;
										scopeIdText = subnet.getDisplayText();
										break;
									}
								case SUBNET_SET:
									if (picked instanceof SubnetSetNode) {
										SubnetSetNode subnetSet = (SubnetSetNode) picked;
										scopeIdText = subnetSet.getDisplayText();
										break;
									}
								case END_USER:
									scopeIdText = ((UserNameNode) picked).getFullUsername();
									break;

								default:
									scopeIdText = picked.getDisplayText();
									break;
								}

								setElementIdText(scopeIdText);
								// objectId is set only on Select, e.g. to the SubnetNode's id for
								// a subnet rule or to 1 for a domain rule.
								objectId = getElement(type, picked);
								popup.confirm();
							}
						}
					}
				});
				// The tree's selection handlers write picked at once, so Close puts back the pick
				// the dialog opened with. objectId changes only on Select, so it still matches.
				popup.addButton("Close", new DialogButton.ButtonClickHandler() {

					@Override
					public void onClick(ButtonBase button, WidgetDialog popup) {
						picked = pickedBefore;
						popup.cancel();
					}
				});
				popup.center();
				// The tree's selection is cleared as the dialog opens, so a node must be selected
				// again; the selection handlers do nothing on a null selection, so picked keeps
				// its value until then.
				tree.getTreeModel().setSelected(null);
				tree.activate();
			}
		});

		// exporters tree
		exporters = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(
				FlowMessages.instance.AllExporters(), false,
				NetFlowTreeImageBundle.instance.root()), true));
		// Initial selection is the first child of the root, which is then opened.
		exporters.setSelected(exporters.getTreeModel().getRootInfo().getChildren().get(0));
		exporters.getRootTreeNode().setChildOpen(0, true);
		exporters.getTreeModel().addSelectionChangeHandler(
				new SelectionChangeEvent.Handler() {

					@Override
					public void onSelectionChange(SelectionChangeEvent event) {
						if (exporters.getSelected() != null) {
							String acceptable = ExporterNode.class.getName();
							// Compares exact class names, so only ExporterNode itself is accepted;
							// any other node clears picked and the selection.
							if (acceptable.equals(
									exporters.getSelected().getUserObject().getClass().getName())) {
								picked = (CommonDisplayItem) exporters.getSelected()
										.getUserObject();
							} else {
								picked = null;
								exporters.setSelected(null);
							}
						}
					}
				});

		// interfaces tree
		exportersAndInterfaces = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(
				FlowMessages.instance.AllExporters(), false,
				NetFlowTreeImageBundle.instance.root())));
		exportersAndInterfaces.setSelected(exportersAndInterfaces.getTreeModel().getRootInfo()
				.getChildren().get(0));
		exportersAndInterfaces.getRootTreeNode().setChildOpen(0, true);
		exportersAndInterfaces.getTreeModel().addSelectionChangeHandler(
				new SelectionChangeEvent.Handler() {

					@Override
					public void onSelectionChange(SelectionChangeEvent event) {
						if (exportersAndInterfaces.getSelected() != null) {
							// Accepts only InterfaceNode selections, so exporter nodes in this
							// tree cannot be picked.
							String acceptable = InterfaceNode.class.getName();
							if (acceptable.equals(exportersAndInterfaces.getSelected()
									.getUserObject().getClass().getName())) {
								picked = (CommonDisplayItem) exportersAndInterfaces.getSelected()
										.getUserObject();
							} else {
								picked = null;
								exportersAndInterfaces.setSelected(null);
							}
						}
					}
				});

		// patterns tree
		patterns = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(
				FlowMessages.instance.AllPatterns(), false, NetFlowTreeImageBundle.instance.root()),
				true));
		patterns.setSelected(patterns.getTreeModel().getRootInfo().getChildren().get(0));
		patterns.getRootTreeNode().setChildOpen(0, true);
		patterns.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

			@Override
			public void onSelectionChange(SelectionChangeEvent event) {
				if (patterns.getSelected() != null) {
					String acceptable = PatternNode.class.getName();
					if (acceptable.equals(patterns.getSelected().getUserObject().getClass().getName())) {
						picked = (CommonDisplayItem) patterns.getSelected().getUserObject();
					} else {
						picked = null;
						patterns.setSelected(null);
					}
				}
			}
		});

		// subnets tree
		subnets = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(
				FlowMessages.instance.AllSubnets(), false, NetFlowTreeImageBundle.instance.root()),
				true));
		subnets.setSelected(subnets.getTreeModel().getRootInfo().getChildren().get(0));
		subnets.getRootTreeNode().setChildOpen(0, true);
		subnets.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

			@Override
			public void onSelectionChange(SelectionChangeEvent event) {
				if (subnets.getSelected() != null) {
					String acceptable = SubnetNode.class.getName();
					if (acceptable.equals(subnets.getSelected().getUserObject().getClass().getName())) {
						picked = (CommonDisplayItem) subnets.getSelected().getUserObject();
					} else {
						picked = null;
						subnets.setSelected(null);
					}
				}
			}
		});

		// subnet sets tree
		subnetSets = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(
				FlowMessages.instance.AllSets(), false, NetFlowTreeImageBundle.instance.root()),
				true));
		subnetSets.setSelected(subnetSets.getTreeModel().getRootInfo().getChildren().get(0));
		subnetSets.getRootTreeNode().setChildOpen(0, true);
		subnetSets.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

			@Override
			public void onSelectionChange(SelectionChangeEvent event) {
				if (subnetSets.getSelected() != null) {
					String acceptable = SubnetSetNode.class.getName();
					if (acceptable.equals(
							subnetSets.getSelected().getUserObject().getClass().getName())) {
						picked = (CommonDisplayItem) subnetSets.getSelected().getUserObject();
					} else {
						picked = null;
						subnetSets.setSelected(null);
					}
				}
			}
		});

		// end users tree
		final UserMappingTreeModel endUsersTreeModel = new UserMappingTreeModel(
				new TreeNodeInfo(new AllUsersNode(FlowMessages.instance.AllUsers()), false,
						NetFlowTreeImageBundle.instance.root()));
		// Full user tree for END_USER rules, accepting only UserNameNode selections.
		endUsersTree = new CustomTree(endUsersTreeModel);
		endUsersTree.setSelected(endUsersTree.getTreeModel().getRootInfo().getChildren().get(0));
		endUsersTree.getRootTreeNode().setChildOpen(0, true);
		endUsersTree.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

			@Override
			public void onSelectionChange(SelectionChangeEvent event) {
				if (endUsersTree.getSelected() != null) {
					String acceptable = UserNameNode.class.getName();
					if (acceptable.equals(
							endUsersTree.getSelected().getUserObject().getClass().getName())) {
						picked = (CommonDisplayItem) endUsersTree.getSelected().getUserObject();
					} else {
						picked = null;
						endUsersTree.setSelected(null);
					}
				}
			}
		});

		// Domain tree for DOMAIN rules, built from the shallow model and accepting only
		// UserDomainNode selections.
		final UserMappingTreeModel endUsersShallowTreeModel = createShallowEndUserTreeModel();
		endUsersDomainTree = new CustomTree(endUsersShallowTreeModel);
		endUsersDomainTree
				.setSelected(endUsersDomainTree.getTreeModel().getRootInfo().getChildren().get(0));
		endUsersDomainTree.getRootTreeNode().setChildOpen(0, true);
		endUsersDomainTree.getTreeModel().addSelectionChangeHandler(
				new SelectionChangeEvent.Handler() {

					@Override
					public void onSelectionChange(SelectionChangeEvent event) {
						if (endUsersDomainTree.getSelected() != null) {
							String acceptable = UserDomainNode.class.getName();
							if (acceptable.equals(endUsersDomainTree.getSelected().getUserObject()
									.getClass().getName())) {
								picked = (CommonDisplayItem) endUsersDomainTree.getSelected()
										.getUserObject();
							} else {
								picked = null;
								endUsersDomainTree.setSelected(null);
							}
						}
					}
				});

		// Add handler to listen for structural changes
		Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {

			@Override
			public void onStructureChanged(StructureChangeEvent event) {
				// Pattern, subnet and set changes reload the table and refresh those three trees;
				// exporter changes refresh the two exporter-based trees only. The end-user trees
				// are refreshed on each pick instead.
				if (StructureChangeEvent.StructureType.ALL.equals(event.getStructureType())
						|| StructureChangeEvent.StructureType.PATTERN.equals(event
								.getStructureType())
						|| StructureChangeEvent.StructureType.SUBNET.equals(event
								.getStructureType())
						|| StructureChangeEvent.StructureType.SET.equals(event.getStructureType())) {
					table.getTableModel().reloadLastRequest();

					patterns.refresh();
					subnets.refresh();
					subnetSets.refresh();
				} else if (StructureChangeEvent.StructureType.EXPORTER.equals(event
						.getStructureType())) {
					exporters.refresh();
					exportersAndInterfaces.refresh();
				}
			}
		});

		// All seven trees get the refresh handler that restores a default selection.
		List<CustomTree> forBinding = new LinkedList<CustomTree>();
		forBinding.add(exporters);
		forBinding.add(exportersAndInterfaces);
		forBinding.add(subnets);
		forBinding.add(subnetSets);
		forBinding.add(patterns);
		forBinding.add(endUsersTree);
		forBinding.add(endUsersDomainTree);

		bindTreeCompleteHandler(forBinding);
	}

	/**
	 * After a refresh, selects the first child of the root when a tree has no selection.
	 *
	 * @param trees trees on which to bind onRefreshComplete handler.
	 */
	private void bindTreeCompleteHandler(List<CustomTree> trees) {

		// tree is final per iteration so each handler keeps the tree it was bound to.
		for (final CustomTree tree : trees) {
			tree.setTreeCompleteHandler(new CustomTree.TreeCompleteHandler() {

				public void onRefreshComplete() {
					if (tree.getSelected() == null) {
						tree.setSelected(tree.getTreeModel().getRootInfo().getChildren().get(0));
					}
				}

				public void onLoadComplete() {
				}
			});
		}
	}

	/**
	 * Same root as the full end-user model plus a true flag; used by endUsersDomainTree.
	 */
	private UserMappingTreeModel createShallowEndUserTreeModel() {
		return new UserMappingTreeModel(new TreeNodeInfo(
				new AllUsersNode(FlowMessages.instance.AllUsers()), false,
				NetFlowTreeImageBundle.instance.root()), true);
	}

	/**
	 * Gets the identifier of the element picked in a tree.
	 *
	 * @param type configuration type
	 * @param item item from tree
	 * @return element identifier
	 * @throws IllegalStateException if there is no available handling for designated
	 *             <code>type</code>
	 */
	private Long getElement(ConfigurationType type, CommonDisplayItem item) {
		// Turns a picked node into the objectId sent on save.
		switch (type) {
		case EXPORTER:
			return ((ExporterNode) item).getId();

		case INTERFACE:
			return ((InterfaceNode) item).getId();

		case PATTERN:
			return ((PatternNode) item).getId();

		case SUBNET:
			return ((SubnetNode) item).getId();

		case SUBNET_SET:
			return ((SubnetSetNode) item).getId();

		case END_USER:
			return ((UserNameNode) item).getUserId();

		// DOMAIN picks use the fixed id 1; the domain itself travels as a string in the
		// configuration.
		case DOMAIN:
			return 1L;

		// ALL_USERS is not reached from the picker, whose click handler returns early for it.
		default:
			throw new IllegalStateException("Unknown configuration type: " + type);
		}
	}

	/**
	 * Gets the display text of the element the configuration refers to.
	 *
	 * @param config configuration that specifies element by id
	 * @return display text, empty if there is no element, or <code>null</code> if element is
	 *         not found in the tree
	 */
	private String getElementDisplayText(CounterConfiguration config) {
		// When the element is found in its tree, picked is set to that node, which
		// buildConfiguration then prefers over the stored element.
		if (config == null) {
			return "";
		}
		// get proper model by type and get search-id
		TreeModel model;
		String id = null;
		if (ConfigurationType.EXPORTER.equals(config.getType())) {
			model = exporters.getTreeModel();
			// An exporter rule with no exporter gives a null id and so an empty text.
			id = ((ExporterCounterConfiguration) config).getExporter() != null
					? ((ExporterCounterConfiguration) config).getExporter().getId().toString()
					: null;
		} else if (ConfigurationType.INTERFACE.equals(config.getType())) {
			model = exportersAndInterfaces.getTreeModel();
			// Interface rules are keyed as exporterId-snmpIndex, e.g. exporter 7 and interface 3
			// give "7-3", which compareToNode splits back into two keys.
			id = ((InterfaceCounterConfiguration) config).getExporter().getId() + "-"
					+ ((InterfaceCounterConfiguration) config).getInterface();
		} else if (ConfigurationType.PATTERN.equals(config.getType())) {
			model = patterns.getTreeModel();
			id = ((PatternCounterConfiguration) config).getPattern().getId().toString();
		} else if (ConfigurationType.SUBNET.equals(config.getType())) {
			model = subnets.getTreeModel();
			id = ((SubnetCounterConfiguration) config).getSubnet().getId().toString();
		} else if (ConfigurationType.END_USER.equals(config.getType())) {
			// End-user, all-users and domain rules return stored text without a tree lookup, so
			// picked stays null for them.
			return ((EndUserCounterConfiguration) config).getUserDisplayText();
		} else if (ConfigurationType.ALL_USERS.equals(config.getType())) {
			return "";
		} else if (ConfigurationType.DOMAIN.equals(config.getType())) {
			return ((DomainCounterConfiguration) config).getDomain();
		} else {
			// The remaining branch treats the rule as a subnet set.
			model = subnetSets.getTreeModel();
			id = ((SubnetSetCounterConfiguration) config).getSubnetSet().getId().toString();
		}

		if (id == null)
			return "";

		String[] keys = id.split("-");
		return findForKey(config.getType(), model.getRootInfo(), keys);
	}

	/**
	 * Depth-first search below node that returns the first match's text and stores that node in
	 * picked; null means no match. Interface nodes read as interface name followed by the exporter
	 * name in brackets.
	 */
	private String findForKey(ConfigurationType type, TreeNodeInfo node, String[] keys) {
		if (this.compareToNode(type, node, keys)) {
			// compareToNode matches only nodes of the type's node class, so each instanceof test
			// here passes for its own case; EXPORTER and PATTERN use the generic lines after the
			// switch.
			switch (type) {
			case INTERFACE:
				if (node.getUserObject() instanceof InterfaceNode) {
					InterfaceNode intfc = (InterfaceNode) node.getUserObject();
					picked = intfc;
					return intfc.getInterfaceName() + " ("
							+ intfc.getOwner().getExporterName().toString() + ")";
				}

			case SUBNET:
				if (node.getUserObject() instanceof SubnetNode) {
					SubnetNode subnet = (SubnetNode) node.getUserObject();
					picked = subnet;
					return subnet.getDisplayText();
				}

			case SUBNET_SET:
				if (node.getUserObject() instanceof SubnetSetNode) {
					SubnetSetNode subnetSet = (SubnetSetNode) node.getUserObject();
					picked = subnetSet;
					return subnetSet.getDisplayText();
				}

			default:
				break;
			}

			picked = (CommonDisplayItem) node.getUserObject();
			return picked.getDisplayText();
		} else if (node.getChildren().isEmpty()) {
			return null;
		} else {
			for (TreeNodeInfo child : node.getChildren()) {
				String found = findForKey(type, child, keys);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Gets the identifier of the element the configuration refers to.
	 *
	 * @param config configuration that specifies element by id
	 * @return element identifier, or <code>null</code> if element is not found or is not created
	 *         yet
	 */
	private Long getObjectId(CounterConfiguration config) {
		// Counterpart of getElementDisplayText that returns the id and leaves picked alone;
		// END_USER returns the stored user id, ALL_USERS and DOMAIN the fixed 1.
		if (config == null) {
			return null;
		}
		// get proper model by type and get search-id
		TreeModel model = null;
		String id = null;

		if (ConfigurationType.EXPORTER.equals(config.getType())) {
			model = exporters.getTreeModel();
			id = ((ExporterCounterConfiguration) config).getExporter() != null
					? ((ExporterCounterConfiguration) config).getExporter().getId().toString()
					: null;
		} else if (ConfigurationType.INTERFACE.equals(config.getType())) {
			model = exportersAndInterfaces.getTreeModel();
			id = ((InterfaceCounterConfiguration) config).getExporter().getId() + "-"
					+ ((InterfaceCounterConfiguration) config).getInterface();
		} else if (ConfigurationType.PATTERN.equals(config.getType())) {
			model = patterns.getTreeModel();
			id = ((PatternCounterConfiguration) config).getPattern().getId().toString();
		} else if (ConfigurationType.SUBNET.equals(config.getType())) {
			model = subnets.getTreeModel();
			id = ((SubnetCounterConfiguration) config).getSubnet().getId().toString();
		} else if (ConfigurationType.SUBNET_SET.equals(config.getType())) {
			model = subnetSets.getTreeModel();
			id = ((SubnetSetCounterConfiguration) config).getSubnetSet().getId().toString();
		} else if (ConfigurationType.END_USER.equals(config.getType())) {
			return ((EndUserCounterConfiguration) config).getUserId();
		} else if (ConfigurationType.ALL_USERS.equals(config.getType())) {
			return 1L;
		} else if (ConfigurationType.DOMAIN.equals(config.getType())) {
			return 1L;
		}

		// e.g. an exporter rule with no exporter returns null here.
		if (id == null)
			return null;

		String[] keys = id.split("-");
		return findIdForKey(config.getType(), model.getRootInfo(), keys);
	}

	/**
	 * Same depth-first search as findForKey, returning the matched node's id.
	 */
	private Long findIdForKey(ConfigurationType type, TreeNodeInfo node, String[] keys) {
		if (this.compareToNode(type, node, keys)) {
			switch (type) {
			case EXPORTER:
				if (node.getUserObject() instanceof ExporterNode) {
					ExporterNode exporter = (ExporterNode) node.getUserObject();
					return exporter.getId();
				}
			case INTERFACE:
				if (node.getUserObject() instanceof InterfaceNode) {
					InterfaceNode intfc = (InterfaceNode) node.getUserObject();
					return intfc.getId();
				}
			case PATTERN:
				if (node.getUserObject() instanceof PatternNode) {
					PatternNode pattern = (PatternNode) node.getUserObject();
					return pattern.getId();
				}
			case SUBNET:
				if (node.getUserObject() instanceof SubnetNode) {
					SubnetNode subnet = (SubnetNode) node.getUserObject();
					return subnet.getId();
				}
			case SUBNET_SET:
				if (node.getUserObject() instanceof SubnetSetNode) {
					SubnetSetNode subnetSet = (SubnetSetNode) node.getUserObject();
					return subnetSet.getId();
				}
			case END_USER:
				if (node.getUserObject() instanceof UserNameNode) {
					UserNameNode userNameNode = (UserNameNode) node.getUserObject();
					return userNameNode.getUserId();
				}
			default:
				break;
			}

			// A match whose node class has no case here gives null.
			return null;
		} else if (node.getChildren().isEmpty()) {
			return null;
		} else {
			for (TreeNodeInfo child : node.getChildren()) {
				Long found = findIdForKey(type, child, keys);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * True when the node's user object is the node class for type and its id, as text, equals
	 * keys[0]; INTERFACE also needs the SNMP index to equal keys[1]. ALL_USERS, DOMAIN and other
	 * types never match.
	 */
	private boolean compareToNode(ConfigurationType type, TreeNodeInfo node, String[] keys) {
		switch (type) {
		case EXPORTER:
			if (node.getUserObject() instanceof ExporterNode) {
				ExporterNode exporter = (ExporterNode) node.getUserObject();
				return exporter.getId().toString().equals(keys[0]);
			} else {
				return false;
			}
		case INTERFACE:
			if (node.getUserObject() instanceof InterfaceNode) {
				InterfaceNode intfc = (InterfaceNode) node.getUserObject();
				return intfc.getOwner().getId().toString().equals(keys[0])
						&& intfc.getSnmpIndex().toString().equals(keys[1]);
			} else {
				return false;
			}
		case PATTERN:
			if (node.getUserObject() instanceof PatternNode) {
				PatternNode pattern = (PatternNode) node.getUserObject();
				return pattern.getId().toString().equals(keys[0]);
			} else {
				return false;
			}
		case SUBNET:
			if (node.getUserObject() instanceof SubnetNode) {
				SubnetNode subnet = (SubnetNode) node.getUserObject();
				return subnet.getId().toString().equals(keys[0]);
			} else {
				return false;
			}
		case SUBNET_SET:
			if (node.getUserObject() instanceof SubnetSetNode) {
				SubnetSetNode set = (SubnetSetNode) node.getUserObject();
				return set.getId().toString().equals(keys[0]);
			} else {
				return false;
			}
		case END_USER:
			if (node.getUserObject() instanceof UserNameNode) {
				UserNameNode user = (UserNameNode) node.getUserObject();
				return user.getUserId().toString().equals(keys[0]);
			} else {
				return false;
			}
		case ALL_USERS:
			return false;

		case DOMAIN:
			return false;

		default:
			return false;
		}
	}

	/**
	 * Shows element text with the full text as tooltip; null falls back to built text for
	 * interface and exporter rules and clears the label otherwise. Text over 17 characters keeps
	 * 16 plus "...", e.g. 18 characters "abcdefghijklmnopqr" become "abcdefghijklmnop...", while
	 * 17 characters show whole.
	 */
	private void setElementIdText(String text) {
		if (text == null) {
			if (selectedCounter instanceof InterfaceCounterConfiguration) {
				text = "Interface_"
						+ ((InterfaceCounterConfiguration) selectedCounter).getInterface() + " ("
						+ ((InterfaceCounterConfiguration) selectedCounter).getExporter()
								.toString()
						+ ")";
			} else if (selectedCounter instanceof ExporterCounterConfiguration) {
				text = "Exporter_"
						+ ((ExporterCounterConfiguration) selectedCounter).getExporter().toString()
						+ " ("
						+ ((ExporterCounterConfiguration) selectedCounter).getExporter().toString()
						+ ")";
			} else {
				scopeId.setText("");
				return;
			}
		}

		if (text.length() > 17) {
			scopeId.setText(text.substring(0, 16) + "...");
		} else {
			scopeId.setText(text);
		}

		scopeId.setTitle(text);
	}

	/**
	 * True when viewConfig, built from the editor, matches dbConfig, the configuration opened, so
	 * discardChanges can close without asking. Compares type, then id and name with null on only
	 * one side counting as different, then the seven default values or the tracking maps, then the
	 * element.
	 */
	private boolean validate(Configuration dbConfig, Configuration viewConfig, Long objectId) {
		// The same object, or null for both, counts as unchanged.
		if (dbConfig == viewConfig) {
			return true;
		}
		if (dbConfig.getType() == viewConfig.getType()) {
			Long dbId = dbConfig.getId();
			Long viewId = viewConfig.getId();

			String dbName = dbConfig.getName();
			String viewName = viewConfig.getName();

			if (dbConfig instanceof DefaultConfiguration) {
				DefaultConfiguration d1 = (DefaultConfiguration) dbConfig;
				DefaultConfiguration d2 = (DefaultConfiguration) viewConfig;
				// The XOR is true when exactly one id is null; with it false, both are null or
				// both are set and must be equal, e.g. 5 and 5 pass, null and 5 fail.
				if (!((dbId != null) ^ (viewId != null))
						&& (dbId == null || viewId == null || dbId.equals(viewId))) {
					if (!((dbName != null) ^ (viewName != null))
							&& (dbName == null || viewName == null || dbName.equals(viewName))) {
						// Default rules compare their seven int values directly.
						if ((d1.getTrackAs() == d2.getTrackAs())
								&& (d1.getTrackConversation() == d2.getTrackConversation())
								&& (d1.getTrackHost() == d2.getTrackHost())
								&& (d1.getTrackProtocol() == d2.getTrackProtocol())
								&& (d1.getTrackService() == d2.getTrackService())
								&& (d1.getTrackChildren() == d2.getTrackChildren())
								&& (d1.getTrackQos() == d2.getTrackQos()))
							return true;
					}
				}
				return false;
			} else {
				CounterConfiguration ccDb = (CounterConfiguration) dbConfig;
				CounterConfiguration ccView = (CounterConfiguration) viewConfig;
				Map<CounterType, Integer> trackDb = ccDb.getTracking();
				Map<CounterType, Integer> trackView = ccView.getTracking();

				if (!((dbId != null) ^ (viewId != null))
						&& (dbId == null || viewId == null || dbId.equals(viewId))) {
					if (!((dbName != null) ^ (viewName != null))
							&& (dbName == null || viewName == null || dbName.equals(viewName))) {
						// Tracking maps compare by Map.equals, i.e. the same counters with equal
						// values.
						if (!((trackDb != null) ^ (trackView != null))
								&& (trackDb == null || trackView == null
										|| trackDb.equals(trackView))) {
							// Exporter rules compare exporter ids; the nested check covers
							// interface rules that pass this test, where a null index on only one
							// side counts as a change.
							if (ccDb instanceof ExporterCounterConfiguration) {
								Long id_device1 = ((ExporterCounterConfiguration) ccDb)
										.getExporter().getId();
								Long id_device2 = ((ExporterCounterConfiguration) ccView)
										.getExporter().getId();

								if (!id_device1.equals(id_device2))
									return false;

								if (ccDb instanceof InterfaceCounterConfiguration) {
									Integer int1 = ((InterfaceCounterConfiguration) ccDb)
											.getInterface();
									Integer int2 = ((InterfaceCounterConfiguration) ccView)
											.getInterface();

									if (int1 == null ^ int2 == null)
										return false;

									if (int1 != null && int2 != null) {
										if (!int1.equals(int2))
											return false;
									}
								}
								return true;
							} else if (ccDb instanceof ExporterCounterConfiguration) {
								Long id_device1 = ((ExporterCounterConfiguration) ccDb)
										.getExporter().getId();
								Long id_device2 = ((ExporterCounterConfiguration) ccView)
										.getExporter().getId();
								return id_device1.equals(id_device2);
							} else if (ccDb instanceof SubnetCounterConfiguration) {
								// Subnet, set, pattern and end-user rules compare the stored
								// element id with objectId rather than viewConfig, since objectId
								// is where a new pick lands; e.g. stored subnet 12 and objectId 12
								// mean unchanged.
								Subnet subnet1 = ((SubnetCounterConfiguration) ccDb).getSubnet();
								return (subnet1 != null && subnet1.getId().equals(objectId))
										|| (subnet1 == null && objectId == null);
							} else if (ccDb instanceof SubnetSetCounterConfiguration) {
								SubnetSet subnetSet1 = ((SubnetSetCounterConfiguration) ccDb)
										.getSubnetSet();
								return (subnetSet1 != null && subnetSet1.getId().equals(objectId))
										|| (subnetSet1 == null && objectId == null);
							} else if (ccDb instanceof PatternCounterConfiguration) {
								Pattern pattern1 = ((PatternCounterConfiguration) ccDb)
										.getPattern();
								return (pattern1 != null && pattern1.getId().equals(objectId))
										|| (pattern1 == null && objectId == null);
							} else if (ccDb instanceof EndUserCounterConfiguration) {
								Long userId = ((EndUserCounterConfiguration) ccDb).getUserId();
								return (userId != null && userId.equals(objectId))
										|| (userId == null && objectId == null);
							} else if (ccDb instanceof AllEndUsersCounterConfiguration) {
								return true; // all end users will always have
												// same id
							} else if (ccDb instanceof DomainCounterConfiguration) {
								// Domain rules compare the two domain strings, with two nulls
								// counting as equal.
								String domain1 = ((DomainCounterConfiguration) ccDb).getDomain();
								String domain2 = ((DomainCounterConfiguration) ccView).getDomain();
								return (domain1 != null && domain1.equals(domain2))
										|| (domain1 == null && domain2 == null);
							}
						}
					}
				}
				return false;
			}
		}
		return false;// if types are different
	}

	interface Binder extends UiBinder<Widget, FlowCounterConfigurationTab> {
	}

	/**
	 * CSS class names from the template's style block; controls() styles the action column.
	 */
	interface Style extends CssResource {

		/**
		 * Maps this accessor to the CSS class "problemIcon".
		 */
		@ClassName("problemIcon")
		String problemIcon();

		String smartNoIcon();

		String controls();
	}
}
