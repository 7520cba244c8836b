/*
 * Shows the netflow patterns in a paged table and edits one at a time in an editor panel that
 * slides over the table. The table's data provider loads pages with FlowPatternsGetCommand.
 * Double-click, edit or clone copies a row into `selected`, fills the name, description and seven
 * criteria tabs through prepare, then records the tabs' criteria strings with
 * setSelectedCriterions. Save sends the editor's fields as a FlowPatternsSetCommand and reloads
 * the page. Close compares `selected` and the tabs against those recorded values before asking to
 * discard. The tabs are reached by index 0 to 6 and cast to fixed classes, so their order in the
 * UiBinder template must match these casts.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsSetResponse;
import rs.zendenix.icmynet.flow.client.settings.tabs.pattern.FlowPatternsTabAddressTab;
import rs.zendenix.icmynet.flow.client.settings.tabs.pattern.FlowPatternsTabAsTab;
import rs.zendenix.icmynet.flow.client.settings.tabs.pattern.FlowPatternsTabExporterTab;
import rs.zendenix.icmynet.flow.client.settings.tabs.pattern.FlowPatternsTabNextHopTab;
import rs.zendenix.icmynet.flow.client.settings.tabs.pattern.FlowPatternsTabProtocolTab;
import rs.zendenix.icmynet.flow.client.settings.tabs.pattern.FlowPatternsTabQosTab;
import rs.zendenix.icmynet.flow.client.settings.tabs.pattern.FlowPatternsTabServiceTab;
import rs.zendenix.icmynet.flow.client.settings.tabs.pattern.PatternCriteriaProvider;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.resource.FlowClientBundle;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.info.TipButton;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.resource.DefaultInputBundle;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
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
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

/**
 * Implements RequiresActivate through activate(), which refreshes the table and every criteria
 * tab; the editor paths also call it after each slide animation.
 */
public class FlowPatternsTab extends Composite implements RequiresActivate {
	/**
	 * Length in milliseconds of the editor slide, used by both showEditor and hideEditor.
	 */
	private final int EDITOR_ANIMATION_DURATION = 300;
	
	interface FlowPatternsTabUiBinder extends UiBinder<Widget, FlowPatternsTab> {
	}

	/**
	 * Created once by GWT.create and shared by every instance of this tab.
	 */
	private static FlowPatternsTabUiBinder uiBinder = GWT.create(FlowPatternsTabUiBinder.class);

	@UiField
	ImageButton add;
	@UiField
	ImageButton save;
	@UiField
	ImageButton close;
	@UiField
	Label title;
	@UiField
	SmartTextBox name;
	@UiField
	SmartTextBox description;
	@UiField
	RadioButton selftrafic;
	@UiField
	RadioButton normal;
	@UiField
	RadioButton custom;
	@UiField
	FlowPanel content;
	@UiField
	FlowPanel detailsContainer;
	@UiField
	LayoutPanel tabLayoutPanel;
	@UiField
	LayoutPanel editorLayoutPanel;
	@UiField
	DockLayoutPanel editor;
	@UiField
	HTMLPanel glass;
	/**
	 * Provided fields are built in the constructor, so they must be assigned before
	 * createAndBindUi runs or the binder would receive null.
	 */
	@UiField(provided = true)
	AdvancedTabPanel tabs;
	/**
	 * These seven fields are the same widgets that tabs.getWidget(0) to getWidget(6) return;
	 * activate refreshes them through these fields, while the rest of the class reaches them by
	 * index.
	 */
	@UiField
	PatternCriteriaProvider flowPatternsAddressTab;
	@UiField
	PatternCriteriaProvider flowPatternsTabExporterTab;
	@UiField
	PatternCriteriaProvider flowPatternsTabServiceTab;
	@UiField
	PatternCriteriaProvider flowPatternsTabAsTab;
	@UiField
	PatternCriteriaProvider flowPatternsTabProtocolTab;
	@UiField
	PatternCriteriaProvider flowPatternsTabQosTab;
	@UiField
	PatternCriteriaProvider flowPatternsTabNextHopTab;
	@UiField(provided = true)
	TipButton patternInfo;
	@UiField
	Image nameError;
	@UiField
	Style style;

	/**
	 * Row CSS classes; each column has an italic variant that is chosen for system patterns.
	 */
	interface Style extends CssResource {
		String name();

		String nameItalic();

		String description();

		String descriptionItalic();
		
		String controls();
		
		String italicStyle();

		String normalFontStyle();
	}

	private Table table;
	/**
	 * Working copy shown in the editor, taken from a clone so that edits do not change the row
	 * object in the table model; close compares it with model.getSelected() to detect edits.
	 */
	private Pattern selected;
	/**
	 * Created on first use by newPattern and then reused: add clones it, and close compares a
	 * pattern without an id against it.
	 */
	private Pattern emptyPattern;
	private TableModel<Pattern> model;
	
	/**
	 * Criteria strings for tabs 0 to 6, in that order, recorded when the editor opens; they are
	 * null until setSelectedCriterions first runs.
	 */
	private String selectedAddressCriteria;
	private String selectedExporterCriteria;
	private String selectedServiceCriteria;
	private String selectedAsCriteria;
	private String selectedProtocolCriteria;
	private String selectedQosCriteria;
	private String selectedNextHopCriteria;

	/**
	 * Both flags are read once in the constructor, so a permission change after construction is
	 * not reflected in this tab.
	 */
	private final boolean isEditable;
	private final boolean isViewable;

	public FlowPatternsTab() {
		tabs = new AdvancedTabPanel(40, Unit.PX, false, false);
		// A zero animation duration makes switching between criteria tabs immediate.
		tabs.setAnimationDuration(0);
		
		patternInfo = new TipButton(FlowSettingsMessages.instance.mainPanelEditorAllTrafficInfoTooltip());		 
		// Binding happens after tabs and patternInfo are built, because both are provided fields.
		initWidget(uiBinder.createAndBindUi(this));

		this.isEditable = SettingsSecurity.isAuthorizedForSecurityLevel(
				SecurityLevel.WRITE, "netflow");
		this.isViewable = SettingsSecurity.isAuthorizedForSecurityLevel(
				SecurityLevel.READ, "netflow");

		FlowClientBundle.instance.flowCss().ensureInjected();
		this.detailsContainer
				.setStylePrimaryName("settingsPatternDetailsBackground");
		// Double-click opens the selected row only with read permission, and follows the same
		// steps as the edit button: clone, fill the editor, then record the baseline criteria.
		RowRenderer<Pattern> rowRenderer = new RowRenderer<Pattern>(2) {
			@Override
			protected void onDoubleClick(TableEvent<Pattern> event) {
				if (isViewable) {
					selected = model.getSelected().clone();
					prepareForEditing(selected);
					setSelectedCriterions();
				}
			}
		};
		this.model = new TableModel<Pattern>(rowRenderer);
		this.table = new Table(model);
		this.table.setWidth("100%");
		this.table.setTheme(MediaTableBundle.instance);

		// Cell renderers are added in column order; the header indexes 0 to 6 set further down
		// refer to them in this order.
		rowRenderer
				.addCellRenderer(new CellRenderer<Pattern>("patternName") {

					public Object getContent(Pattern object) {
						return object.getPatternName();
					}

					@Override
					public String getCssClass(Pattern object) {
						return  object.isSystem() ? style.nameItalic():style.name();
					}

				});

		rowRenderer
				.addCellRenderer(new CellRenderer<Pattern>("patternDescrioption") {

					public Object getContent(Pattern object) {
						return object.getPatternDescription();
					}

					@Override
					public String getCssClass(Pattern object) {
						return  object.isSystem() ? style.descriptionItalic():style.description();
					}
				});

		// The four address columns differ only in their flags: (true, true) internal included,
		// (true, false) internal excluded, (false, true) external included, (false, false)
		// external excluded.
		rowRenderer
				.addCellRenderer(new CellRenderer<Pattern>("patternLocalIncluded") {

					public Object getContent(Pattern object) {
						return parseAddressCriteria(
								object.getPatternCriterions(), true, true);
					}
					
					// Safe HTML is needed because parseAddressCriteria joins networks with <br/>
					// tags after escaping each network.
					@Override
					public boolean isUsingSafeHtml()
					{
						return true;
					}

					@Override
					public String getCssClass(Pattern object) {
						return object.isSystem()?style.italicStyle():style.normalFontStyle();
					}

				});

		rowRenderer
				.addCellRenderer(new CellRenderer<Pattern>("patternLocalExcluded") {

					public Object getContent(Pattern object) {
						return parseAddressCriteria(
								object.getPatternCriterions(), true, false);
					}
					
					@Override
					public boolean isUsingSafeHtml()
					{
						return true;
					}

					@Override
					public String getCssClass(Pattern object) {
						return object.isSystem()?style.italicStyle():style.normalFontStyle();
					}

				});

		rowRenderer
				.addCellRenderer(new CellRenderer<Pattern>("patternExternalIncluded") {

					public Object getContent(Pattern object) {
						return parseAddressCriteria(
								object.getPatternCriterions(), false, true);
					}
					
					@Override
					public boolean isUsingSafeHtml()
					{
						return true;
					}

					@Override
					public String getCssClass(Pattern object) {
						return object.isSystem()?style.italicStyle():style.normalFontStyle();
					}

				});

		rowRenderer
				.addCellRenderer(new CellRenderer<Pattern>("patternExternalExcluded") {

					public Object getContent(Pattern object) {
						return parseAddressCriteria(
								object.getPatternCriterions(), false, false);
					}

					@Override
				    public boolean isUsingSafeHtml()
				    {
				        return true;
				    }
					
					@Override
					public String getCssClass(Pattern object) {
						return object.isSystem()?style.italicStyle():style.normalFontStyle();
					}


				});

		// Action column with no header key; it builds new buttons each time a row is rendered, and
		// each handler captures that row's pattern.
		rowRenderer.addCellRenderer(new CellRenderer<Pattern>() {
			@Override
			public Object getContent(final Pattern object) {
				FlowPanel fp = new FlowPanel();
				ImageButton edit = new ImageButton("",
						ButtonClientBundle.instance.edit(),
						ButtonClientBundle.instance.editDisabled());
				ImageButton clone = new ImageButton("",
						ButtonClientBundle.instance.copy(),
						ButtonClientBundle.instance.copyDisabled());
				edit
						.setTitle(isEditable ? FlowSettingsMessages.instance
								.mainPanelEditorEdit()
								: FlowSettingsMessages.instance
										.mainPanelEditorViewDetails());
				clone.setTitle(FlowSettingsMessages.instance
						.mainPanelEditorClone());
				edit.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						// Same steps as the double-click handler, but this button is only enabled
						// when isViewable is true.
						selected = object.clone();
						prepareForEditing(selected);
						setSelectedCriterions();
					}
				});

				// Stays null for system patterns, so they get no remove button; the null check
				// before adding it to the panel relies on this.
				ImageButton remove = null;

				if (!object.isSystem()) {
					remove = new ImageButton("",
							ButtonClientBundle.instance.delete(),
							ButtonClientBundle.instance.deleteDisabled());
					remove.setTitle(FlowSettingsMessages.instance
							.mainPanelEditorRemove());
					remove.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							String message = FlowSettingsMessages.instance
									.popupRemovePattern(object
											.getPatternName());
							// The pattern is removed only after the user confirms with yes; no
							// means no command is sent.
							AdvancedInfoDialog aid=new AdvancedInfoDialog(message, AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
							aid.setTitle(FlowSettingsMessages.instance.popupRemovePatternTitle());
							aid
									.hideCloseButton();
							aid
									.setPixelSize(310, 150);
							aid
									.addYesClickHandler(new AdvancedDialogClickHandler() {
										public void onClick() {
											FlowPatternsSetCommand remove = new FlowPatternsSetCommand(
													Framework
															.getSession("netflow"));
											remove
													.setAction(FlowPatternsSetCommand.Action.REMOVE);
											remove.setPattern(object);
											Framework
													.execute(
															remove,
															new ServiceResponse<FlowPatternsSetResponse>() {
																@Override
																public void onResponse(
																		FlowPatternsSetResponse result) {
																	if (result
																			.isSuccess()) {
																		Framework
																				.fireEvent(new MessageEvent(
																						MessageType.INFO,
																						FlowSettingsMessages.instance
																								.notificationPatternRemoved(object
																										.getPatternName())));

																		Framework
																				.fireEvent(new StructureChangeEvent(
																						StructureChangeEvent.StructureType.PATTERN));
																		// Reloading the last request keeps the table on the
																		// current page instead of jumping to the first.
																		table.getTableModel().reloadLastRequest();
																	} else {
																		Framework
																				.fireEvent(new MessageEvent(
																						MessageType.WARNING,
																						FlowSettingsMessages.instance
																								.notificationRemovingPatternError(object.getPatternName())));
																	}
																}
															});
										}
									});
							aid.show();
						}
					});
				}

				clone.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						// The clone only fills the editor. Its ids are cleared so the server stores
						// it as a new pattern rather than overwriting the source.
						selected = null;
						Pattern cloned = object.clone();
						// For a pattern named "Web" the editor opens with the name "Copy of Web".
						cloned.setPatternName("Copy of "
								+ object.getPatternName());
						cloned.setId(null);
						for (PatternCriteria criteria : cloned
								.getPatternCriterions()) {
							criteria.setId(null);
						}
						prepareForCloning(cloned);
						setSelectedCriterions();
						// A new pattern is selected, as for add: the server builds it from the
						// editor's fields, without the source's criteria or system flag.
						selected = new Pattern();
					}
				});

				// Edit needs read permission and is disabled without it; clone and remove need
				// write permission and are hidden without it.
				edit.setEnabled(isViewable);
				clone.setVisible(isEditable);
				fp.add(edit);
				if (remove != null) {
					remove.setVisible(isEditable);
					fp.add(remove);
				}
				fp.add(clone);
				return fp;
			}

			@Override
			public String getCssClass(Pattern object) {
				return style.controls();
			}
		});

		// Column labels by index, matching the order in which the cell renderers were added: 0
		// name, 1 description, 2 to 5 the address columns, 6 actions.
		rowRenderer.setHeaderAttributes(0, FlowSettingsMessages.instance
				.mainPanelTableName(), true, true, false);
		rowRenderer.setHeaderAttributes(1, FlowSettingsMessages.instance
				.mainPanelTableDescription(), false, false, false);
		rowRenderer.setHeaderAttributes(2, FlowSettingsMessages.instance
				.mainPanelTableInternalIncluded(), false, true, false);
		rowRenderer.setHeaderAttributes(3, FlowSettingsMessages.instance
				.mainPanelTableInternalExcluded(), false, true, false);
		rowRenderer.setHeaderAttributes(4, FlowSettingsMessages.instance
				.mainPanelTableExternalIncluded(), false, true, false);
		rowRenderer.setHeaderAttributes(5, FlowSettingsMessages.instance
				.mainPanelTableExternalExcluded(), false, true, false);
		rowRenderer.setHeaderAttributes(6, FlowSettingsMessages.instance
				.mainPanelTableAction(), false, false, false);

		this.model.setDataProvider(new DataProvider<Pattern>(20) {
			@Override
			protected void loadData(final Request request) {
				FlowPatternsGetCommand get = new FlowPatternsGetCommand(Framework
						.getSession("netflow"));

				get.setRequest(request);

				Framework.execute(get, new ServiceResponse<FlowPatternsGetResponse>() {
					@Override
					public void onResponse(FlowPatternsGetResponse result) {
						// An empty pattern list is reported with a total of 0 whatever total the
						// server sent, so the paginator shows no pages.
						if (result.getPatterns().size()>0) {
							putResponse(new Response(request.getRange(),
									(int) result.getTotalSize(), result
											.getPatterns()));
						} else {
							putResponse(new Response(request.getRange(), 0,
									new ArrayList<Pattern>()));
						}
					}
				});
			}
		});

		// A bundle separate from ButtonClientBundle.instance, used only for the three editor
		// buttons.
		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

		add.setImageResource(images.newButton(), images.newDisabled());
		save.setImageResource(images.ok(), images.okDisabled());
		close.setImageResource(images.cancel(), images.cancelDisabled());

		// Without write permission add is hidden and disabled and save is hidden; the save handler
		// checks the flag again.
		add.setVisible(isEditable);
		add.setEnabled(isEditable);
		save.setVisible(isEditable);

		// Hidden until the server rejects a save with a reason, which then becomes this icon's
		// title.
		nameError.setResource(DefaultInputBundle.instance.invalid());
		nameError.setVisible(false);

		// Validation and handlers are set up before firstPage, which triggers the first page load,
		// and the table is only then added to the content panel.
		setValidation();

		bind();
		this.table.setScrollerFooterWidget(model.createPaginatorWidget(), 30);
		this.table.firstPage();
		this.content.add(table);
	}

	private void setValidation() {
		// Auto-validation is off, so an empty name is reported only when validate() runs from the
		// save handler.
		this.name.addValidator(new NotEmptyValidator());
		this.name.setAutoValidate(false);
	}

	/**
	 * Checks the name first, then only the address tab; if the address tab fails, tab 0 is
	 * selected so its message is visible, and the exception is rethrown so save stops.
	 */
	private void validate() throws InvalidInputException {
		this.name.validate();

		try {
			((FlowPatternsTabAddressTab) this.tabs.getWidget(0)).validate();
		} catch (InvalidInputException e) {
			this.tabs.selectTab(0);
			throw e;
		}
	}

	/**
	 * Clears all messages left by a previous validation or save, including the server error icon,
	 * before the editor is reused.
	 */
	private void clearValidationMessage() {
		this.name.clearVadidationMessage();
		this.nameError.setVisible(false);
		this.description.clearVadidationMessage();
		((FlowPatternsTabAddressTab) this.tabs.getWidget(0))
				.clearValidationMessage();
		((FlowPatternsTabExporterTab) this.tabs.getWidget(1))
				.clearValidationMessage();
		((FlowPatternsTabServiceTab) this.tabs.getWidget(2))
				.clearValidationMessage();
		((FlowPatternsTabAsTab) this.tabs.getWidget(3))
				.clearValidationMessage();
		((FlowPatternsTabProtocolTab) this.tabs.getWidget(4))
				.clearValidationMessage();
		((FlowPatternsTabQosTab) this.tabs.getWidget(5))
				.clearValidationMessage();
		((FlowPatternsTabNextHopTab) this.tabs.getWidget(6))
				.clearValidationMessage();

	}

	private void bind() {
		// Copying each edit into `selected` is what lets close detect changed name or description
		// through equals.
		this.name.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				// This assumes selected is non-null while the editor is open. Edit, add and clone
				// all set it.
				selected.setPatternName(((TextBox) event.getSource()).getText());
			}
		});

		this.description.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				selected.setPatternDescription(((TextBox) event.getSource())
						.getText());
			}
		});

		this.add.addClickHandler(new ClickHandler() {

			// Order matters: clearSelection empties the fields and tabs, newPattern sets
			// `selected`, and setSelectedCriterions then records the emptied tabs as the baseline.
			@Override
			public void onClick(ClickEvent event) {
				clearSelection();
				newPattern();
				setSelectedCriterions();
				showEditor(new Layout.AnimationCallback(){
					@Override
					public void onLayout(Layout.Layer layer, double progress) {
					}
					@Override
					public void onAnimationComplete(){
				        activate();
						name.setFocus(true);
					}
				});
			}
		});

		this.save.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Refuses with a warning instead of sending a command when the user lacks write
				// permission.
				if (!isEditable) {
					Framework.fireEvent(new MessageEvent(MessageType.WARNING,
							FlowSettingsMessages.instance
									.notificationInsufficientPriviledges()));
					return;
				}
				// Old messages are cleared first so only this attempt's errors are shown; an
				// InvalidInputException from validate reaches the catch below and nothing is sent.
				try {
					clearValidationMessage();
					validate();
					FlowPatternsSetCommand set = new FlowPatternsSetCommand(Framework
							.getSession("netflow"));

					set.setAction(FlowPatternsSetCommand.Action.NEW_MODIFY);

					set.setPattern(selected);
					// Name, description and criteria strings are taken from the editor widgets,
					// not from `selected`.
					set.setPatternName(getAllowedName());
					set.setPatternDescription(description.getText());
					set
							.setAddressCriteria(((FlowPatternsTabAddressTab) tabs
									.getWidget(0)).getPatternCriteria());
					set
							.setExporterCriteria(((FlowPatternsTabExporterTab) tabs
									.getWidget(1)).getPatternCriteria());
					set
							.setServiceCriteria(((FlowPatternsTabServiceTab) tabs
									.getWidget(2)).getPatternCriteria());
					set.setAsCriteria(((FlowPatternsTabAsTab) tabs.getWidget(3))
							.getPatternCriteria());
					set
							.setProtocolCriteria(((FlowPatternsTabProtocolTab) tabs
									.getWidget(4)).getPatternCriteria());
					set.setQosCriteria(((FlowPatternsTabQosTab) tabs
							.getWidget(5)).getPatternCriteria());
					set
							.setNextHopCriteria(((FlowPatternsTabNextHopTab) tabs
									.getWidget(6)).getPatternCriteria());

					Framework.execute(set, new ServiceResponse<FlowPatternsSetResponse>() {
						@Override
						public void onResponse(FlowPatternsSetResponse result) {
							// Success reports, fires a pattern structure change, reloads the
							// current page and closes the editor. A failure with a non-empty
							// reason keeps the editor open and shows the reason on the name error
							// icon. Any other failure warns and closes the editor.
							if (result.isSuccess()) {
								String patternName = result.getPattern()
										.getPatternName();
								// A selected pattern with an id means an existing or system
								// pattern was sent. Clone and add send patterns without an id, so
								// they report "added".
								String msg = selected != null && selected.getId() != null ? FlowSettingsMessages.instance
										.notificationPatternConfigured(patternName)
										: FlowSettingsMessages.instance
												.notificationPatternAdded(patternName);
								Framework.fireEvent(new MessageEvent(
										MessageType.INFO, msg));

								Framework
										.fireEvent(new StructureChangeEvent(
												StructureChangeEvent.StructureType.PATTERN));

								table.getTableModel().reloadLastRequest();
								hideEditor();
							} else if (!result.isSuccess()
									&& result.getReason() != null
									&& !result.getReason().isEmpty()) {
								nameError.setTitle(result.getReason());
								nameError.setVisible(true);
							} else {
								Framework
										.fireEvent(new MessageEvent(
												MessageType.WARNING,
												FlowSettingsMessages.instance
														.notificationChangePatternError(result
																.getPattern()
																.getPatternName())));
								hideEditor();
							}
						}
					});

				} catch (InvalidInputException e) {
					return;
				}
			}

			// A system pattern keeps its stored name, which matches the name box being disabled
			// for system patterns in prepare.
			private String getAllowedName() throws InvalidInputException {
				if (selected != null && selected.isSystem()){
					return selected.getPatternName(); 
				}
				return name.getText();
			}
		});

		close.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// This local shadows the field and only means a stored pattern is open: an id of
				// null or 0 counts as a new pattern, so the check compares against emptyPattern
				// instead of the table row.
				boolean isEditable = selected.getId() != null
						&& selected.getId() != 0;
				String msg = null;
				// The catch is needed because a call in this block declares InvalidInputException;
				// if it is thrown, msg stays null.
				try {
					msg = isEditable ? FlowSettingsMessages.instance
							.popupClosingEdit(name.getText())
							: FlowSettingsMessages.instance
									.popupClosingAddPattern();
				} catch (InvalidInputException e) {
				}
				Pattern comparison = isEditable ? model
						.getSelected()
						: emptyPattern;

				// Asks for confirmation only when a field or a criteria tab differs from its state
				// when the editor opened; yes closes, no leaves the editor open.
				if (!selected.equals(comparison)
						|| isCriterionChanged()) {
					AdvancedInfoDialog aid=new AdvancedInfoDialog(msg, AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
					aid
							.addYesClickHandler(new AdvancedDialogClickHandler() {
								public void onClick() {
									hideEditor();
									table.activate();
								}
							});
					aid.setTitle(FlowSettingsMessages.instance.popupCancelChangesTitle());
					aid.hideCloseButton();
					aid.show();
				} else {
					hideEditor();
					table.activate();
				}

			}
		});

		// The three radio buttons only switch the address tab's mode; they are not read when
		// saving.
		this.selftrafic.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				((FlowPatternsTabAddressTab) tabs.getWidget(0))
						.setMode(FlowPatternsTabAddressTab.Mode.SELF_TRAFFIC);
			}
		});

		this.normal.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				((FlowPatternsTabAddressTab) tabs.getWidget(0))
						.setMode(FlowPatternsTabAddressTab.Mode.NORMAL);
			}
		});

		this.custom.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				((FlowPatternsTabAddressTab) tabs.getWidget(0))
						.setMode(FlowPatternsTabAddressTab.Mode.CUSTOM);
			}
		});

		// Only ALL structure changes send the table back to the first page; the PATTERN events
		// this tab fires are handled here by reloading the current page directly.
		Framework
				.addEventHandler(
						StructureChangeEvent.TYPE,
						new StructureChangeEvent.Handler() {
							@Override
							public void onStructureChanged(
									StructureChangeEvent event) {
								if (StructureChangeEvent.StructureType.ALL
										.equals(event.getStructureType())) {
									table.firstPage();
								}
							}
						});

	}

	/**
	 * The editor fills the top 85% of its panel, the glass covers the whole tab panel, and the
	 * table is pushed down to the bottom 15%; the callback runs when the slide finishes.
	 */
	private void showEditor(Layout.AnimationCallback callback) {
		this.editorLayoutPanel.setWidgetTopBottom(this.editor, 0, Unit.PCT,
				15, Unit.PCT);
		this.tabLayoutPanel.setWidgetTopBottom(this.glass, 0, Unit.PCT, 0,
				Unit.PCT);
		this.tabLayoutPanel.setWidgetTopBottom(this.content, 85, Unit.PCT, 10,
				Unit.PX);
		
		this.editorLayoutPanel.animate(EDITOR_ANIMATION_DURATION, callback);
	}

	/**
	 * Reverses showEditor: the glass moves below the panel, the table returns to 40px from the top
	 * and the editor collapses to zero height, with no callback.
	 */
	private void hideEditor() {
		this.tabLayoutPanel.setWidgetTopBottom(this.glass, 100, Unit.PCT, 0,
				Unit.PCT);
		this.tabLayoutPanel.setWidgetTopBottom(this.content, 40, Unit.PX, 10,
				Unit.PX);
		this.editorLayoutPanel
				.setWidgetTopHeight(this.editor, 0, Unit.PX, 0, Unit.PX);
		this.editorLayoutPanel.animate(EDITOR_ANIMATION_DURATION, null);
		patternInfo.resetState();
		activate();
	}

	/**
	 * Resets the editor for a new pattern: every field, message and criteria tab is emptied, all
	 * tab headers are shown and tab 0 is selected.
	 */
	private void clearSelection() {
		clearValidationMessage();
		this.title.setText(FlowSettingsMessages.instance
				.mainPanelEditorAddingPattern());
		this.name.setText("");
		this.name.setEnabled(true);
		this.patternInfo.setVisible(false);
		this.setTabGroupVisible(true);
		this.description.setText("");
		// setValue does not fire the click handler, so the address tab's mode is not set by this
		// line.
		this.normal.setValue(true);
		this.selected=null;

		((FlowPatternsTabAddressTab) this.tabs.getWidget(0)).clearInput();
		((FlowPatternsTabExporterTab) this.tabs.getWidget(1)).clearInput();
		((FlowPatternsTabServiceTab) this.tabs.getWidget(2)).clearInput();
		((FlowPatternsTabAsTab) this.tabs.getWidget(3)).clearInput();
		((FlowPatternsTabProtocolTab) this.tabs.getWidget(4)).clearInput();
		((FlowPatternsTabQosTab) this.tabs.getWidget(5)).clearInput();
		((FlowPatternsTabNextHopTab) this.tabs.getWidget(6)).clearInput();
		this.tabs.selectTab(0);
	}

	/**
	 * The title depends on write permission, and headers 2 to 5 are hidden for system patterns
	 * before the fields are filled.
	 */
	private void prepareForEditing(Pattern selected) {
		clearValidationMessage();
		
		String patternName = selected.getPatternName();
		String text = isEditable ? FlowSettingsMessages.instance
				.mainPanelEditorEditingPattern(patternName) : FlowSettingsMessages.instance
				.mainPanelEditorPatternDetails(patternName);
		
		this.title.setText(text);
		
		setTabGroupVisible(!selected.isSystem());
		
		prepare(selected);
	}

	/**
	 * true shows headers 2 to 5 and false hides them; headers 0, 1 and 6 are not touched here.
	 */
	private void setTabGroupVisible(boolean isSystemPattern) {
		this.tabs.getAdvancedTabHeader(2).setVisible(isSystemPattern);
		this.tabs.getAdvancedTabHeader(3).setVisible(isSystemPattern);
		this.tabs.getAdvancedTabHeader(4).setVisible(isSystemPattern);
		this.tabs.getAdvancedTabHeader(5).setVisible(isSystemPattern);
	}

	/**
	 * Unlike prepareForEditing, this uses the adding title and leaves tab header visibility as it
	 * is.
	 */
	private void prepareForCloning(Pattern selected) {
		clearValidationMessage();
		this.title.setText(FlowSettingsMessages.instance
				.mainPanelEditorAddingPattern());
		prepare(selected);
	}

	/**
	 * Each tab is cleared and then given the pattern's full criteria list, so no earlier values
	 * remain in it. The name box is disabled and the info tip shown for system patterns, and the
	 * editor then slides in.
	 */
	private void prepare(Pattern selected) {
		this.name.setText(selected.getPatternName());
		this.description.setText(selected.getPatternDescription());

		((FlowPatternsTabAddressTab) this.tabs.getWidget(0)).clearInput();
		((FlowPatternsTabAddressTab) this.tabs.getWidget(0))
				.setPatternCriteria(selected.getPatternCriterions());

		((FlowPatternsTabExporterTab) this.tabs.getWidget(1)).clearInput();
		((FlowPatternsTabExporterTab) this.tabs.getWidget(1))
				.setPatternCriteria(selected.getPatternCriterions());

		((FlowPatternsTabServiceTab) this.tabs.getWidget(2)).clearInput();
		((FlowPatternsTabServiceTab) this.tabs.getWidget(2))
				.setPatternCriteria(selected.getPatternCriterions());

		((FlowPatternsTabAsTab) this.tabs.getWidget(3)).clearInput();
		((FlowPatternsTabAsTab) this.tabs.getWidget(3))
				.setPatternCriteria(selected.getPatternCriterions());

		((FlowPatternsTabProtocolTab) this.tabs.getWidget(4)).clearInput();
		((FlowPatternsTabProtocolTab) this.tabs.getWidget(4))
				.setPatternCriteria(selected.getPatternCriterions());

		((FlowPatternsTabQosTab) this.tabs.getWidget(5)).clearInput();
		((FlowPatternsTabQosTab) this.tabs.getWidget(5))
				.setPatternCriteria(selected.getPatternCriterions());

		((FlowPatternsTabNextHopTab) this.tabs.getWidget(6)).clearInput();
		((FlowPatternsTabNextHopTab) this.tabs.getWidget(6))
				.setPatternCriteria(selected.getPatternCriterions());
		
		this.tabs.selectAdvancedTab(0);
		this.patternInfo.setVisible(selected.isSystem());
		this.name.setEnabled(!selected.isSystem());
		showEditor(new Layout.AnimationCallback(){
			@Override
			public void onLayout(Layout.Layer layer, double progress) {
			}
			@Override
			public void onAnimationComplete(){
		        activate();
				name.setFocus(true);
			}
		});
	}

	/**
	 * Address criteria hold three '#'-separated segments; the networks in a
	 * segment are ';'-separated and a leading '!' marks an excluded network.
	 */
	protected static String parseAddressCriteria(
			List<PatternCriteria> patternCriterions, boolean internal,
			boolean included) {
		// Collects the matching networks of every ADDRESS criterion into one result, each followed
		// by <br/>.
		StringBuffer result = new StringBuffer();
		// Internal reads segment 0 and external reads segment 1; segment 2 is not read here.
		int index = internal ? 0 : 1;
		for (PatternCriteria pc : patternCriterions) {
			if (pc.getCriteriaType() == PatternCriteriaType.ADDRESS) {
				// String.split drops trailing empty strings, so "a#b#" gives two segments, and any
				// ADDRESS criterion without exactly three makes the whole cell null.
				String[] segments = pc.getCriteria().split("#");
				if (segments.length != 3) {
					return null;
				}
				// A segment equal to "%" is skipped and adds nothing to the result.
				if (!segments[index].equals("%")) {
					String[] networks = segments[index].split(";");
					for (String network : networks) {
												
						boolean condition = included ? !network.startsWith("!") : network.startsWith("!");
						
						if (condition) {
							// replace removes every '!' in the entry, not just the leading one.
							network = network.replace("!", "");
							// Escaping is required because the cell is rendered as safe HTML and
							// only the <br/> separators should act as markup.
							result.append(SafeHtmlUtils.htmlEscape(network));
							result.append("<br/>");
						}
					}
				}

			}
		}
		// An empty result gives null instead of an empty string.
		return result.length() == 0 ? null : result.toString();
	}

	@Override
	public void activate() {
		this.table.activate();
		this.flowPatternsAddressTab.refresh();
		this.flowPatternsTabExporterTab.refresh();
		this.flowPatternsTabServiceTab.refresh();
		this.flowPatternsTabAsTab.refresh();
		this.flowPatternsTabProtocolTab.refresh();
		this.flowPatternsTabQosTab.refresh();
		this.flowPatternsTabNextHopTab.refresh();
	}

	private void newPattern() {
		try {
			// Throws InsufficientPriviledgesException without write permission; the catch then
			// shows a critical message, and `selected` is not set and save is not enabled.
			SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE,
					"netflow");
			boolean has_empty = emptyPattern != null;
			if (!has_empty) {
				emptyPattern = new Pattern();
			}
			// A clone is used so that edits never change emptyPattern, which close uses as its
			// unchanged baseline.
			selected = emptyPattern.clone();
			save.setEnabled(true);
		} catch (InsufficientPriviledgesException e) {
			Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e
					.getMessage()));
		}
	}
	
	private boolean isCriterionChanged() {
		// Reads the current criteria string from each tab, in the same order used by
		// setSelectedCriterions.
		String addressTabPatternCriteria = ((FlowPatternsTabAddressTab) this.tabs.getWidget(0)).getPatternCriteria();
		String exporterTabPatternCriteria = ((FlowPatternsTabExporterTab) this.tabs.getWidget(1)).getPatternCriteria();
		String serviceTabPatternCriteria = ((FlowPatternsTabServiceTab) this.tabs.getWidget(2)).getPatternCriteria();
		String asTabPatternCriteria = ((FlowPatternsTabAsTab) this.tabs.getWidget(3)).getPatternCriteria();
		String protocolTabPatternCriteria = ((FlowPatternsTabProtocolTab) this.tabs.getWidget(4)).getPatternCriteria();
		String qosTabPatternCriteria = ((FlowPatternsTabQosTab) this.tabs.getWidget(5)).getPatternCriteria();
		String nextHopTabPatternCriteria = ((FlowPatternsTabNextHopTab) this.tabs.getWidget(6)).getPatternCriteria();
		
		
		// The baseline fields are filled only by setSelectedCriterions, which the edit, add and
		// clone paths call once the tabs are loaded.
		return 	!selectedAddressCriteria.equals(addressTabPatternCriteria)
				||!selectedExporterCriteria.equals(exporterTabPatternCriteria)
				||!selectedServiceCriteria.equals(serviceTabPatternCriteria)
				||!selectedAsCriteria.equals(asTabPatternCriteria)
				||!selectedProtocolCriteria.equals(protocolTabPatternCriteria)
				||!selectedQosCriteria.equals(qosTabPatternCriteria)
				||!selectedNextHopCriteria.equals(nextHopTabPatternCriteria);
	}

	/**
	 * Must run after the tabs are filled, because whatever they return now is the baseline that
	 * isCriterionChanged compares against.
	 */
	private void setSelectedCriterions() {
		selectedAddressCriteria = ((FlowPatternsTabAddressTab) this.tabs.getWidget(0)).getPatternCriteria();
		selectedExporterCriteria = ((FlowPatternsTabExporterTab) this.tabs.getWidget(1)).getPatternCriteria();
		selectedServiceCriteria = ((FlowPatternsTabServiceTab) this.tabs.getWidget(2)).getPatternCriteria();
		selectedAsCriteria = ((FlowPatternsTabAsTab) this.tabs.getWidget(3)).getPatternCriteria();
		selectedProtocolCriteria = ((FlowPatternsTabProtocolTab) this.tabs.getWidget(4)).getPatternCriteria();
		selectedQosCriteria = ((FlowPatternsTabQosTab) this.tabs.getWidget(5)).getPatternCriteria();
		selectedNextHopCriteria = ((FlowPatternsTabNextHopTab) this.tabs.getWidget(6)).getPatternCriteria();
	}
}
