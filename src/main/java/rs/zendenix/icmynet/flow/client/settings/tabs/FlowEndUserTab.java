/*
 * Provides a settings tab that lists end-user mapping rules in a paged table and edits them in a
 * slide-in editor panel. Each rule pairs a source-IP condition with a match string and a
 * domain-controller or workstation type. constructUI wires the table renderers, the data provider
 * and the editor buttons, and only runs when FlowModule.shouldSeeEndUsers() allows it. The editor
 * keeps the rule being edited in filterInEditPanel, with null meaning a new rule. Save, remove and
 * verify actions send commands through Framework.execute and react in their ServiceResponse
 * callbacks, which reload the table or update the verification labels.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.commons.filteraction.client.css.CustomAdvancedFlexCssResources;
import rs.zendenix.icmynet.filter.client.util.ComparisonPresenter;
import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.LoadUserDefinedFiltersCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.LoadUserDefinedFiltersResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.UserFilterSaveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.UserFilterSaveResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.VerifyUserFilterCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.VerifyUserFilterResponse;
import rs.zendenix.icmynet.flow.client.settings.tabs.resource.SettingsBundle;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.AddressEquals;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.AddressInSubnet;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.usermapping.UserFilterType;
import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingFilter;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.info.TipButton;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextAreaBox;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.IPAddressValidator;
import rs.zendenix.icmynet.view.commons.input.validator.LengthValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;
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
import rs.zendenix.icmynet.view.framework.client.resource.AppBundle;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;
import rs.zendenix.icmynet.view.framework.shared.MultilogFieldKeys;

/**
 * Class provides tab for Netflow end user definitions editing.<br/>
 * <p/>
 * Filters can have different type and should map to end user names based on filter type and settings<br/>
 */
public class FlowEndUserTab extends Composite implements RequiresActivate {

    private static final NotEmptyValidator NOT_EMPTY_VALIDATOR = new NotEmptyValidator();

    /**
     * Notification texts resolved once at class load; saveFilter picks the created or updated
     * variant from its existingFilter flag.
     */
    private static final String FILTER_NOT_CREATED_MSG = FlowSettingsMessages.instance.notificationSaveRuleFailed();
    private static final String FILTER_SUCCESSFULLY_CREATED_MSG = FlowSettingsMessages.instance.notificationRuleSaved();
    private static final String FILTER_NOT_UPDATED_MSG = FlowSettingsMessages.instance.notificationUpdateRuleFailed();
    private static final String FILTER_SUCCESSFULLY_UPDATED_MSG = FlowSettingsMessages.instance.notificationRuleUpdated();

    private static final String END_USERS_DOC_LINK_TITLE = FlowSettingsMessages.instance.mainPanelEditorLearnMore();
    private static final String END_USERS_DOC_LINK = "https://wiki.example/pages/viewpage.action?pageId=14517321";
    /**
     * Anchor that opens the documentation page in a new window; it is appended as the last line of
     * both tooltip texts.
     */
    private static final String END_USERS_DOC_LINK_HTML = "<a href=\"" + END_USERS_DOC_LINK + "\" target=\"_blank\">" + END_USERS_DOC_LINK_TITLE + "</a>";
    /**
     * Tooltip for domain-controller rules; placeholders are written as &lt; and &gt; so the HTML
     * tooltip shows the angle brackets literally, and unlike TOOLTIP_WS_TEXT it includes the
     * user-IP placeholder line.
     */
    private static final String TOOLTIP_DC_TEXT =
            FlowSettingsMessages.instance.mainPanelEditorUserMatchStringFind() + "<br>" +
            FlowSettingsMessages.instance.mainPanelEditorUserMatchStringUser("&lt;USERNAME&gt;") + "<br>" +
            FlowSettingsMessages.instance.mainPanelEditorUserMatchStringDomain("&lt;DOMAIN&gt;") + "<br>" +
            FlowSettingsMessages.instance.mainPanelEditorUserMatchStringIp("&lt;USER-IP&gt;") + "<br>" +
            FlowSettingsMessages.instance.mainPanelEditorUserMatchStringWildcard("*") + "<br>" +
            END_USERS_DOC_LINK_HTML;
    /**
     * Tooltip for workstation rules; it has the same lines as TOOLTIP_DC_TEXT except the user-IP
     * line.
     */
    private static final String TOOLTIP_WS_TEXT =
            FlowSettingsMessages.instance.mainPanelEditorUserMatchStringFind() + "<br>" +
            FlowSettingsMessages.instance.mainPanelEditorUserMatchStringUser("&lt;USERNAME&gt;") + "<br>" +
            FlowSettingsMessages.instance.mainPanelEditorUserMatchStringDomain("&lt;DOMAIN&gt;") + "<br>" +
            FlowSettingsMessages.instance.mainPanelEditorUserMatchStringWildcard("*") + "<br>" +
            END_USERS_DOC_LINK_HTML;

    /**
     * Shared validator instances; validateFilterSourceIp attaches one of them depending on the
     * comparison selected in the list box.
     */
    private static final IPAddressValidator SINGLE_IP_VALIDATOR = new IPAddressValidator(IPAddressValidator.ValidatorType.SINGLE_IP);
    private static final IPAddressValidator SUBNET_VALIDATOR = new IPAddressValidator(IPAddressValidator.ValidatorType.SUBNET);

    /**
     * Order matters: initBuilders adds these to the list box in this order, so index 0 is
     * AddressEquals, which clearAllEditorFields selects through setSelectedIndex(0).
     */
    private static Comparison[] addressOps = { new AddressEquals(), new AddressInSubnet() };

    /**
     * Duration passed to layout.animate when the editor slides in or out.
     */
    private final int EDITOR_ANIMATION_DURATION = 300;
    /**
     * Masks below this size trigger the performance advice; for example a mask of 8 is below 16
     * and sends the message, while 16 does not.
     */
    private static final int MASK_SIZE_THRESHOLD = 16;


    private static Binder uiBinder = GWT.create(Binder.class);
    interface Binder extends UiBinder<Widget, FlowEndUserTab> {}

    @UiField LayoutPanel layout;
    @UiField DockLayoutPanel content;
    @UiField ImageButton add;
    @UiField HTMLPanel glass;
    @UiField DockLayoutPanel editor;
    @UiField Label editorTitle;
    @UiField ImageButton save;
    @UiField ImageButton close;
    @UiField CustomScrollPanel basicScroller;
    @UiField SmartTextBox filterName;
    @UiField SmartTextBox filterDescription;
    @UiField RadioButton typeDC;
    @UiField RadioButton typeWS;
    @UiField RadioButton filterActive;
    @UiField RadioButton filterInactive;
    @UiField SmartTextAreaBox matchString;
    @UiField CustomScrollPanel filterScroller;
    @UiField FlowPanel conditionBuilderPanel;
    @UiField CustomListBox filterSourceIpListBox;
    @UiField SmartTextBox filterSourceIp;
    @UiField ImageButton verifyFilter;
    @UiField Label verifyLabel;
    @UiField HTMLPanel verificationResultWrapper;
    @UiField Label verificationUsername;
    @UiField Label verificationDomain;
    @UiField Label verificationUserIP;
    /**
     * Both provided fields must be created in the constructor before createAndBindUi, because
     * UiBinder uses the instances already assigned instead of creating its own.
     */
    @UiField(provided = true) TipButton tipButton;
    @UiField Table table;
    @UiField(provided = true) Image loader;
    @UiField Style style;
    @UiField Label priviledgesMessageHolder;

    private TableModel<UserMappingFilter> tableModel;
    private ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
    /**
     * Evaluated once when the tab is constructed; it controls button visibility, edit titles and
     * the status toggles for all later rendering.
     */
    private boolean canWrite = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");
    /**
     * Guards saveHandler against starting a second save while one is in progress; setBusyFlag is
     * the only writer.
     */
    private boolean busy;
    /**
     * Null while adding a new rule; otherwise it is the table row object being edited, which
     * updateFilterFromGui modifies in place before saving.
     */
    private UserMappingFilter filterInEditPanel;

    public FlowEndUserTab() {
        // CSS is injected before the UI is bound so the style names used by the template apply
        // from the first render.
        CustomAdvancedFlexCssResources.INSTANCE.css().ensureInjected();
        AppBundle.instance.settingsStyle().ensureInjected();

        tipButton = new TipButton(TOOLTIP_DC_TEXT);
        loader = new Image(SettingsBundle.instance.loader());

        initWidget(uiBinder.createAndBindUi(this));

        // Without end-user access constructUI never runs, so the table gets no model or data
        // provider and only the privileges message is shown.
        if (FlowModule.shouldSeeEndUsers()) {
            constructUI();
        } else {
            setWidgetsInvisible();
            priviledgesMessageHolder.removeStyleName(style.blockInvisible());
        }
    }

    /**
     * Sets user interface elements invisible
     */
    private void setWidgetsInvisible() {
        add.setStyleName(style.blockInvisible());
        table.setStyleName(style.blockInvisible());
        glass.setStyleName(style.blockInvisible());
    }

    /**
     * Constructs user interface elements and their handlers.
     */
    private void constructUI() {
        // The list box must be filled by initBuilders before resetEditorPanel and the rest of the
        // wiring read its selected value.
        initBuilders();
        adjustBuilder();

        filterName.addValidator(NOT_EMPTY_VALIDATOR);
        filterName.addValidator(new LengthValidator(1, 30));
        // Auto-validation is off for all editor fields; validation runs only when validate() is
        // called from save or verify.
        filterName.setAutoValidate(false);
        filterDescription.addValidator(NOT_EMPTY_VALIDATOR);
        filterDescription.setAutoValidate(false);
        filterSourceIp.setAutoValidate(false);
        matchString.addValidator(new NotEmptyValidator(FlowSettingsMessages.instance.mainPanelEditorEndUsersMatchString()));
        matchString.setAutoValidate(false);
        resetEditorPanel();
        editor.setStyleName(style.editorPanel());
        setBusyFlag(false);

        add.setImageResource(images.newButton(), images.newDisabled());
        save.setImageResource(images.ok(), images.okDisabled());
        close.setImageResource(images.cancel(), images.cancelDisabled());

        // r1 matches each double-quoted string and captures its inner text as group 2; r2 matches
        // AND, OR or NAND surrounded by whitespace and captures the operator as group 2. The "g"
        // flag makes replace act on every match.
        final RegExp r1 = RegExp.compile("(\"([^\"]*)\")", "g");
        final RegExp r2 = RegExp.compile("(\\s(AND|OR|NAND)\\s)", "g");
        // Double-clicking a row opens the editor for that row's filter, the same as its edit
        // button.
        RowRenderer<UserMappingFilter> r = new RowRenderer<UserMappingFilter>(2) {
            protected void onDoubleClick(TableEvent<UserMappingFilter> event) {
                showEditor(event.getObject());
            }
        }.addCellRenderer(new CellRenderer<UserMappingFilter>() {
            public Object getContent(UserMappingFilter object) {
                return object.getFilterName();
            }

            public String getCssClass(UserMappingFilter object) {
                return style.filterNameColumn();
            }

            public String getInlineCss(UserMappingFilter object) {
                // System rules are shown in italics; the same check is repeated in the
                // description, type and rule-condition columns.
                if (object.isSystem()){
                    return "font-style : italic;";
                } else {
                    return "";
                }
            }
        }).addCellRenderer(new CellRenderer<UserMappingFilter>() {
            public Object getContent(UserMappingFilter object) {
                return object.getFilterDescription();
            }

            public String getCssClass(UserMappingFilter object) {
                return style.filterDescrColumn();
            }

            public String getInlineCss(UserMappingFilter object) {
                if (object.isSystem()){
                    return "font-style : italic;";
                } else {
                    return "";
                }
            }
        }).addCellRenderer(new CellRenderer<UserMappingFilter>() {
            public Object getContent(UserMappingFilter object) {
                // Any type other than DOMAIN_CONTROLLER is shown as workstation.
                if (object.getFilterType() == UserFilterType.DOMAIN_CONTROLLER) {
                    return FlowSettingsMessages.instance.mainPanelEditorDomainController();
                } else {
                    return FlowSettingsMessages.instance.mainPanelEditorWorkStation();

                }
            }

            public String getCssClass(UserMappingFilter object) {
                return style.filterTypeColumn();
            }

            public String getInlineCss(UserMappingFilter object) {
                if (object.isSystem()){
                    return "font-style : italic;";
                } else {
                    return "";
                }
            }
        }).addCellRenderer(new CellRenderer<UserMappingFilter>() {
            public Object getContent(UserMappingFilter object) {
                return populateRuleConditionColumn(r1, r2, object);
            }

            // The content is an HTML string built by populateRuleConditionColumn, so the table
            // renders it as markup rather than text.
            public boolean isUsingSafeHtml() {
                return true;
            }

            public String getCssClass(UserMappingFilter object) {
                return style.ruleConditionColumn();
            }

            public String getInlineCss(UserMappingFilter object) {
                if (object.isSystem()){
                    return "font-style : italic;";
                } else {
                    return "";
                }
            }
        }).addCellRenderer(new CellRenderer<UserMappingFilter>() {
            public Object getContent(final UserMappingFilter filter) {
                FlowPanel fp = new FlowPanel();
                // For writers, two transparent buttons are added and only the one matching the
                // current state is visible; clicking sets the active flag on the row object and
                // calls saveFilter directly as an existing filter, without the editor's field
                // validation.
                if (canWrite) {
                    ImageButton disable = new ImageButton("", images.active(), images.active());
                    ImageButton enable = new ImageButton("", images.inactive(), images.inactive());

                    enable.setTransparent(true);
                    disable.setTransparent(true);
                    enable.setTitle(FlowSettingsMessages.instance.mainPanelEditorActivate());
                    disable.setTitle(FlowSettingsMessages.instance.mainPanelEditorDeactivate());
                    fp.add(enable);
                    fp.add(disable);
                    enable.setVisible(!filter.isActive());
                    disable.setVisible(filter.isActive());

                    enable.addClickHandler(new ClickHandler() {
                        public void onClick(ClickEvent event) {
                            filter.setActive(true);
                            saveFilter(filter, true);
                        }
                    });

                    disable.addClickHandler(new ClickHandler() {
                        public void onClick(ClickEvent event) {
                            filter.setActive(false);
                            saveFilter(filter, true);
                        }
                    });
                }

                // The text status label is shown for every user, including those without write
                // access.
                InlineHTML label = new InlineHTML(filter.isActive() ? FlowSettingsMessages.instance.mainPanelEditorActive() : FlowSettingsMessages.instance.mainPanelEditorInactive());
                fp.add(label);
                return fp;
            }

            public String getCssClass(UserMappingFilter object) {
                return style.statusColumn();
            }
        }).addCellRenderer(new CellRenderer<UserMappingFilter>() {
            public Object getContent(final UserMappingFilter filter) {
                FlowPanel fp = new FlowPanel();

                ImageButton edit = new ImageButton("", images.edit(), images.editDisabled());
                // The same button opens the editor for all users; the title tells read-only users
                // they only view details, and showEditor disables editing for system rules.
                edit.setTitle(canWrite ? FlowSettingsMessages.instance.mainPanelEditorEdit() :
                        FlowSettingsMessages.instance.mainPanelEditorViewDetails());
                edit.setEnabled(true);
                fp.add(edit);

                edit.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        showEditor(filter);
                    }
                });

                // Only non-system rules get a remove button, and it is hidden for users without
                // write access.
                if (!filter.isSystem()) {
                    ImageButton remove = new ImageButton("", images.delete(), images.deleteDisabled());
                    remove.setTitle(FlowSettingsMessages.instance.mainPanelEditorRemove());
                    remove.setVisible(canWrite);
                    fp.add(remove);

                    remove.addClickHandler(new ClickHandler() {
                        public void onClick(ClickEvent event) {
                            String message = FlowSettingsMessages.instance.popupRemoveEndUserRule(filter.getFilterName());
                            AdvancedInfoDialog aid = new AdvancedInfoDialog(message, "", AdvancedInfoDialog.Level.WARN,
                                    AdvancedInfoDialog.AdvancedDialogType.YESNO);

                            aid.setTitle(FlowSettingsMessages.instance.popupRemoveRuleTitle());
                            aid.hideCloseButton();
                            aid.setPixelSize(310, 120);
                            aid.setGlassEnabled(true);
                            // Removal happens only after the user confirms with Yes; the same save
                            // command class is used with the REMOVE action.
                            aid.addYesClickHandler(new AdvancedDialogClickHandler()
                            {
                                public void onClick () {
                                    UserFilterSaveCommand removeCmd = new UserFilterSaveCommand(Framework.getSession("netflow"), filter, UserFilterSaveCommand.Action.REMOVE);
                                    Framework.execute(removeCmd, new ServiceResponse<UserFilterSaveResponse>() {
                                        public void onResponse (UserFilterSaveResponse result) {
                                            // On success the table reloads its last request so the
                                            // removed row disappears; on failure only a warning is
                                            // shown and the table is left as it was.
                                            if (result.isSuccess()) {
                                                Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowSettingsMessages.instance.notificationRuleRemoved(filter.getFilterName())));
                                                table.getTableModel().reloadLastRequest(true);
                                            } else {
                                                Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationRemovingRuleError(filter.getFilterName())));
                                            }
                                        }
                                    });
                                }
                            });
                            aid.show();
                        }
                    });
                }
                return fp;
            }

            public String getCssClass(UserMappingFilter object) {
                return style.statusColumn();
            }
        });

        // Header titles are assigned by index in the order the renderers were added above, from
        // name at 0 to actions at 5.
        int i = 0;
        r.getCellRenderer(i++).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableName());
        r.getCellRenderer(i++).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableDescription());
        r.getCellRenderer(i++).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableType());
        r.getCellRenderer(i++).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableRuleCondition());
        r.getCellRenderer(i++).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableStatus());
        r.getCellRenderer(i++).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableAction());

        tableModel = new TableModel<UserMappingFilter>(r);
        table.setTableModel(tableModel);
        table.setTheme(MediaTableBundle.instance);
        table.setScrollerFooterWidget(tableModel.createPaginatorWidget(), 30);
        tableModel.setDataProvider(new DataProvider<UserMappingFilter>() {
            // Each page request sends the table's Request to the server; the response is wrapped
            // with the request's range, the total filter count and the loaded page.
            protected void loadData(final Request request) {
                // Captured because inside the anonymous ServiceResponse below, this refers to the
                // callback rather than the provider.
                final DataProvider<UserMappingFilter> provider = this;
                setBusyFlag(true);
                LoadUserDefinedFiltersCommand cmd = new LoadUserDefinedFiltersCommand(Framework.getSession("netflow"), request);
                Framework.execute(cmd, new ServiceResponse<LoadUserDefinedFiltersResponse>() {
                    @Override
                    public void onFailure(final Throwable caught) {
                        super.onFailure(caught);
                        setBusyFlag(false);
                    }

                    @Override
                    public void onResponse(LoadUserDefinedFiltersResponse result) {
                        setBusyFlag(false);
                        provider.putResponse(new Response(request.getRange(), result.getNumOfFilters(), result.getLoadedFilters()));
                    }
                });
            }
        });

        add.addClickHandler(new ClickHandler(){
            public void onClick(ClickEvent event) {
                showEditor();
            }
        });

        save.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                saveHandler(event);
            }
        });

        close.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {

                // Without edits the editor closes at once; otherwise a Yes/No dialog asks for
                // confirmation, with texts for editing an existing rule or adding a new one.
                if (!hasChangesOnFilter(filterInEditPanel)) {
                    hideEditor();
                } else {
                    String title, dialogMsg;

                    if (filterInEditPanel != null) {
                        title = FlowSettingsMessages.instance.popupCloseEditTitle();
                        dialogMsg = FlowSettingsMessages.instance.popupClosingEdit(filterInEditPanel.getFilterName());
                    } else {
                        title = FlowSettingsMessages.instance.popupCloseAddTitle();
                        dialogMsg = FlowSettingsMessages.instance.popupClosingAddRule();
                    }
                    AdvancedInfoDialog aid = new AdvancedInfoDialog(dialogMsg, AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
                    aid.addYesClickHandler(new AdvancedDialogClickHandler() {
                        public void onClick() {
                            hideEditor();
                        }
                    });
                    aid.setGlassEnabled(true);
                    aid.setTitle(title);
                    aid.hideCloseButton();
                    aid.show();
                }
            }
        });

        verifyFilter.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Validation exceptions from the source IP or match string are caught below to
                // restore the button and hide the loader, so no command is sent for invalid input.
                try {
                    // Earlier results are hidden and the button disabled so a stale result is not
                    // shown while a new check runs and the same check is not sent twice.
                    hideVerificationResults();
                    loader.setStyleName(style.loaderVisible());
                    verifyLabel.setText("");
                    verifyFilter.setEnabled(false);
                    validateFilterSourceIp();
                    matchString.validate();
                    // The text has already passed the single-IP or subnet validator, so the raw
                    // value is parsed here.
                    IPAddress ipAddress = IPAddressFactory.createAddress(filterSourceIp.getUncheckedTextValue());

                    VerifyUserFilterCommand cmd = new VerifyUserFilterCommand(Framework.getSession("netflow"),
                                                                              ipAddress, matchString.getText(),
                                                                              getSelectedFilterType(),
                                                                              getCriterionFromBuilder());
                    Framework.execute(cmd, new ServiceResponse<VerifyUserFilterResponse>() {
                        @Override
                        public void onFailure(final Throwable caught) {
                            super.onFailure(caught);
                            loader.setStyleName(style.loaderInvisible());
                            verifyFilter.setEnabled(true);
                        }

                        @Override
                        public void onResponse(VerifyUserFilterResponse result) {
                            loader.setStyleName(style.loaderInvisible());
                            // The scroller is refreshed because the loader and the result area
                            // change the editor's content height.
                            filterScroller.refresh();
                            verifyFilter.setEnabled(true);

                            // A result counts as successful only when both the service call and
                            // the filter check succeed; anything else shows the server message
                            // through verificationFailed.
                            if (result.isSuccess() && result.isFilterVerificationSuccessful()) {
                                verificationSucceeded(result);
                            } else {
                                verificationFailed(result);
                            }
                        }
                    });
                } catch (InvalidInputException e) {
                    verifyFilter.setEnabled(true);
                    loader.setStyleName(style.loaderInvisible());
                }
            }
        });

        // Both radios share one handler that swaps the tooltip, so the user-IP placeholder is
        // listed only for domain-controller rules.
        ValueChangeHandler<Boolean> radioHandler = new ValueChangeHandler<Boolean>() {
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                if (typeDC.getValue()){
                    tipButton.setText(TOOLTIP_DC_TEXT);
                } else {
                    tipButton.setText(TOOLTIP_WS_TEXT);
                }
            }
        };

        typeDC.addValueChangeHandler(radioHandler);
        typeWS.addValueChangeHandler(radioHandler);

        setDefaultVerifyLabelText();
        save.setVisible(canWrite);
        add.setVisible(canWrite);
        // The type defaults to domain controller, which matches the DC tooltip the tip button was
        // created with in the constructor.
        typeDC.setValue(true);
        filterActive.setValue(true);
        // Requests the first page, which goes through the data provider above.
        table.firstPage();

        setStringPlaceholder();
    }

    /**
     * Sends an info message when the saved rule's source address has a mask below
     * MASK_SIZE_THRESHOLD. Only simple criteria are checked; field parameter 1 holds the address
     * text set by getCriterionFromBuilder.
     */
    private void sendPerformanceAdviceMessageForSmallMask (UserMappingFilter filter) {

        Criterion filterCriterion = filter.getCriterion();
        if (filterCriterion instanceof SimpleCriterion) {
            SimpleCriterion simple = (SimpleCriterion)filterCriterion;
            IPAddress sourceIP = IPAddressFactory.createAddress(simple.getFieldParam1());
            if (sourceIP.getMask() < MASK_SIZE_THRESHOLD) {
                Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowSettingsMessages.instance.notificationUserRulePerformance(), FlowSettingsMessages.instance.notificationUserRulePerformanceDetails()));
            }
        }
    }

    /**
     * Converts a rule condition in the table (source IP criterion and matching string) into a user friendly
     * representation. Non readable operators and prefixes will be replaced using the mapping returned by
     * {@link #getRuleConditionReplacementMap()}.
     * This represents a presentation of the rule condition, not an actual condition applied when determining the
     * end user for a flow.
     * @param r1 Regular expression for applying color to the matching string
     * @param r2 Regular expression for applying color to logical operators.
     * @param object The rule condition to be processed.
     */
    private Object populateRuleConditionColumn(RegExp r1, RegExp r2, UserMappingFilter object) {

        // Names and operators are replaced first and coloring is applied afterwards to the
        // replaced text.
        String criterionString = object.getCriterion().toString();
        Map<String, String> replacementMap = getRuleConditionReplacementMap();

        criterionString = replaceUsingMap(replacementMap, criterionString);
        criterionString = applyColor(r1, r2, criterionString);

        // The joining AND is passed through the same operator regex so it gets the same styling as
        // operators inside the criterion.
        String andOperatorString = applyColorToLogicalOperators(r2, " AND ");

        // The criterion and the matching string are always joined with a static AND.
        return "(" + criterionString + ")" + andOperatorString + "(" + FlowSettingsMessages.instance.mainPanelEditorMatchString() + " = " +
                applyColorToStrings(r1, "\"" + SafeHtmlUtils.htmlEscape(object.getMatchString()) + "\"") + ")";
    }

    /**
     * Applies every entry with String.replace, which replaces all literal occurrences; HashMap
     * gives no fixed order, so each entry is applied in whatever order the map iterates.
     */
    private String replaceUsingMap(Map<String, String> replacementMap, String string) {
        for (Map.Entry<String, String> e : replacementMap.entrySet()) {
            string = string.replace(e.getKey(), e.getValue());
        }
        return string;
    }

    /**
     * Returns the mapping of non user friendly names or opeartors to a user friendly representation when a
     * rule condition is being shown. See {@link #populateRuleConditionColumn(RegExp, RegExp, UserMappingFilter)}.
     */
    private Map<String, String> getRuleConditionReplacementMap() {
        // A new map is built on every call, which happens once for each rendered rule-condition
        // cell.
        Map<String, String> replacementMap = new HashMap<String, String>();

        final String fieldName = MultilogFieldKeys.SRC_IP.name();
        final String addressEquals = AddressEquals.get().getDisplayName();
        final String addressInSubnet = AddressInSubnet.get().getDisplayName();

        replacementMap.put(fieldName, FlowSettingsMessages.instance.mainPanelEditorSourceIP());
        // The equals operator's display name is shown as a plain "=", while the subnet operator
        // gets a localized label.
        replacementMap.put(addressEquals, "=");
        replacementMap.put(addressInSubnet, FlowSettingsMessages.instance.mainPanelEditorInSubnet());

        return replacementMap;
    }

    private String applyColor(RegExp r1, RegExp r2, String str) {
        String replacedString = applyColorToStrings(r1, str);
        replacedString = applyColorToLogicalOperators(r2, replacedString);
        return replacedString;
    }

    private String applyColorToStrings(RegExp regex, String str) {
        // Keeps the quotes outside the span and colors only group 2; for example "abc" becomes
        // "<span style="color: #3f48cc">abc</span>".
        return regex.replace(str, "\"<span style=\"color: #3f48cc\">$2</span>\"");
    }

    private String applyColorToLogicalOperators(RegExp regex, String str) {
        // Replaces the whitespace-wrapped operator with a bold green span padded by single spaces;
        // for example " OR " becomes " <span ...>OR</span> ".
        return regex.replace(str, " <span style=\"font-weight: bold; color: green\">$2</span> ");
    }

    /**
     * Compares the editor fields with the filter being edited. For a new rule, only the four text
     * fields count as changes, so changing just the type, comparison or active state is not
     * detected.
     */
    private boolean hasChangesOnFilter(UserMappingFilter filterInEditPanel) {
        boolean hasChanges = false;

        if (filterInEditPanel != null) {
            // The DC radio value is compared with whether the stored type is DOMAIN_CONTROLLER, so
            // switching to workstation counts as a change.
            hasChanges |= typeDC.getValue() != (filterInEditPanel.getFilterType() == UserFilterType.DOMAIN_CONTROLLER);
            hasChanges |= !(filterInEditPanel.getFilterName().equals(filterName.getUncheckedTextValue()));
            hasChanges |= !(filterInEditPanel.getFilterDescription().equals(filterDescription.getUncheckedTextValue()));
            hasChanges |= !(filterInEditPanel.getMatchString().equals(matchString.getUncheckedTextValue()));

            // The source-IP comparison and address are only compared for simple criteria, the same
            // condition fromFilterToGui uses when filling those fields.
            if(!filterInEditPanel.getCriterion().isComposite()){
                SimpleCriterion criterion = (SimpleCriterion) filterInEditPanel.getCriterion();
                hasChanges |= !(filterSourceIpListBox.getSelectedValue().equals(Comparison.getComparison(criterion.getOp())));
                hasChanges |= !(criterion.getFieldParam1().equals(filterSourceIp.getUncheckedTextValue()));
            }

            hasChanges |= filterActive.getValue() != filterInEditPanel.isActive();

        } else {
            hasChanges |= !"".equals(filterName.getUncheckedTextValue());
            hasChanges |= !"".equals(filterDescription.getUncheckedTextValue());
            hasChanges |= !"".equals(matchString.getUncheckedTextValue());
            hasChanges |= !"".equals(filterSourceIp.getUncheckedTextValue());
        }
        return hasChanges;
    }

    /**
     * Sets the default message for verifying a filter to the user.
     */
    private void setDefaultVerifyLabelText() {
        verifyLabel.setText(FlowSettingsMessages.instance.mainPanelEditorDefaultVerifyLabel());
        // Both result styles are removed so the default text appears neutral after either outcome.
        verifyLabel.removeStyleName(style.verificationFailure());
        verifyLabel.removeStyleName(style.verificationSucess());
    }

    private void verificationSucceeded(VerifyUserFilterResponse result) {
        verifyLabel.removeStyleName(style.verificationFailure());
        // The failure style is removed first because the label may still carry it from an earlier
        // verification.
        verifyLabel.addStyleName(style.verificationSucess());

        verifyLabel.setText(FlowSettingsMessages.instance.mainPanelEditorVerifyLabelSuccess());
        verificationUsername.setText(result.getUsername());
        verificationDomain.setText(result.getDomain());
        verificationUserIP.setText(result.getIpAddress());

        verificationResultWrapper.removeStyleName(style.blockInvisible());
        verificationResultWrapper.addStyleName(style.blockVisible());
    }

    private void verificationFailed(VerifyUserFilterResponse result) {
        // The result rows are hidden so a previous successful username, domain and IP do not stay
        // visible next to the failure message.
        hideVerificationResults();
        verifyLabel.removeStyleName(style.verificationSucess());
        verifyLabel.addStyleName(style.verificationFailure());
        verifyLabel.setText(result.getMessage());
    }

    private void hideVerificationResults() {
        verificationResultWrapper.removeStyleName(style.blockVisible());
        verificationResultWrapper.addStyleName(style.blockInvisible());
    }

    private void setStringPlaceholder(){
        // Sets the HTML placeholder property directly on the text area's DOM element.
        matchString.getElement().setPropertyString("placeholder", "content of placeholder");
    }

    private void saveHandler(ClickEvent event) {
        // Ignored while busy is set. An InvalidInputException from field validation stops before
        // any command is built, and busy is cleared in finally.
        if (!busy) {
            setBusyFlag(true);
            try {
                if (filterInEditPanel == null) {
                    saveFilter(getFilterToSave(), false);
                } else {
                    // The edited row object is updated in place and then saved as an existing
                    // filter.
                    updateFilterFromGui(filterInEditPanel);
                    saveFilter(filterInEditPanel, true);
                }
            } catch (InvalidInputException e) { } finally { setBusyFlag(false); }
        }
    }

    private void saveFilter(final UserMappingFilter userFilter, final boolean existingFilter) {
        try {
            // Throws InsufficientPriviledgesException when write access is not granted; the catch
            // below clears busy and shows the message as a critical event.
            SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");

            UserFilterSaveCommand cmd = new UserFilterSaveCommand(Framework.getSession("netflow"), userFilter, UserFilterSaveCommand.Action.SAVE);
            Framework.execute(cmd, new ServiceResponse<UserFilterSaveResponse>() {
                @Override
                public void onFailure(Throwable caught) {
                    super.onFailure(caught);
                    setBusyFlag(false);
                }

                @Override
                public void onResponse(UserFilterSaveResponse result) {
                    setBusyFlag(false);
                    if (result.isSuccess()) {
                        // On success the editor closes, which also clears filterInEditPanel, and
                        // the table reloads its current page to show the saved values.
                        hideEditor();
                        table.getTableModel().reloadLastRequest();
                        Framework.fireEvent(new MessageEvent(MessageType.INFO, existingFilter ? FILTER_SUCCESSFULLY_UPDATED_MSG : FILTER_SUCCESSFULLY_CREATED_MSG));
                    } else {
                        String message = prepareMessage(existingFilter, result.getErrorType());
                        Framework.fireEvent(new MessageEvent(MessageType.WARNING, message));
                    }
                }

                // Runs for active filters only, and schedules the mask check once after 800
                // milliseconds; returning false stops the repeating command after its first run.
                public void onComplete() {
                    if (userFilter.isActive()) {
                        Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
                            public boolean execute() {
                                sendPerformanceAdviceMessageForSmallMask(userFilter);
                                return false;
                            }
                        }, 800);
                    }
                }

                // The returned text depends only on existingFilter: the update-failed message for
                // existing rules, the create-failed message for new ones.
                private String prepareMessage(final boolean existingFilter, UserFilterSaveResponse.PersistenceError persistenceErrorType) {
                    switch (persistenceErrorType) {
                        case UNIQUE_FILTER_NAME:
                            persistenceErrorType.getMessage();
                            break;
                    }
                    return existingFilter ? FILTER_NOT_UPDATED_MSG : FILTER_NOT_CREATED_MSG;
                }

            });
        } catch (InsufficientPriviledgesException e) {
            setBusyFlag(false);
            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
        }
    }

    private UserMappingFilter getFilterToSave() throws InvalidInputException {
        UserMappingFilter userFilter = new UserMappingFilter();
        // Throws before anything is sent when any editor field fails validation.
        updateFilterFromGui(userFilter);
        return userFilter;
    }

    private void updateFilterFromGui(UserMappingFilter userFilter) throws InvalidInputException {
        // Name, description and match string are validated before any setter runs. The source IP
        // is validated inside getCriterionFromBuilder, after type, name, description and match
        // string have already been written to the passed filter.
        filterName.validate();
        filterDescription.validate();
        matchString.validate();

        userFilter.setFilterType(getSelectedFilterType());
        userFilter.setFilterName(filterName.getText());
        userFilter.setFilterDescription(filterDescription.getText());
        userFilter.setMatchString(matchString.getText());
        userFilter.setCriterion(getCriterionFromBuilder());
        userFilter.setActive(filterActive.getValue());
    }

    private void fromFilterToGui(UserMappingFilter filter) {
        // Both radios are set explicitly so exactly one is checked for either type.
        typeDC.setValue(filter.getFilterType() == UserFilterType.DOMAIN_CONTROLLER);
        typeWS.setValue(filter.getFilterType() == UserFilterType.WORKING_STATION);
        filterName.setText(filter.getFilterName());
        filterDescription.setText(filter.getFilterDescription());
        matchString.setText(filter.getMatchString());
        // Composite criteria leave the source-IP list box and text box with their previous
        // contents.
        if(!filter.getCriterion().isComposite()){
            SimpleCriterion criterion = (SimpleCriterion) filter.getCriterion();
            filterSourceIpListBox.setSelectedValue(Comparison.getComparison(criterion.getOp()));
            filterSourceIp.setText(criterion.getFieldParam1());
        }
        filterActive.setValue(filter.isActive());
        filterInactive.setValue(!filter.isActive());
    }

    /**
     * Only name, description, type and match string are toggled; the source-IP fields and the
     * active radios stay editable.
     */
    private void setEditingEnabled(boolean shouldBeEditable){
        filterName.setEnabled(shouldBeEditable);
        filterDescription.setEnabled(shouldBeEditable);
        typeDC.setEnabled(shouldBeEditable);
        typeWS.setEnabled(shouldBeEditable);
        matchString.setEnabled(shouldBeEditable);
    }

    private UserFilterType getSelectedFilterType() {
        // Any selection other than the DC radio maps to WORKING_STATION.
        return typeDC.getValue() ? UserFilterType.DOMAIN_CONTROLLER : UserFilterType.WORKING_STATION;
    }

    final void setBusyFlag(boolean busy) {
        this.busy = busy;
    }

    private Criterion getCriterionFromBuilder() throws InvalidInputException {
        validateFilterSourceIp();
        Comparison c = (Comparison) filterSourceIpListBox.getSelectedValue();
        // Builds a single source-IP condition from the selected comparison's TAG, the SRC_IP field
        // key and the raw text, which has just been validated.
        return new SimpleCriterion(c.TAG, MultilogFieldKeys.SRC_IP.name(), filterSourceIp.getUncheckedTextValue());
    }

    private void showEditor(){
        showEditor(null);
    }

    /**
     * A null filter opens an empty editor for a new rule. Otherwise the filter becomes
     * filterInEditPanel, its values fill the form, and system rules are shown read-only.
     */
    private void showEditor(UserMappingFilter filter) {

        if (filter != null) {
            filterInEditPanel = filter;
            fromFilterToGui(filter);
            editorTitle.setText(FlowSettingsMessages.instance.mainPanelEditorEditingEndUserRule(filter.getFilterName()));
            setEditingEnabled(!filter.isSystem());
        } else {
            editorTitle.setText(FlowSettingsMessages.instance.mainPanelEditorAddingEndUserRule());
            setEditingEnabled(true);
        }

        // The editor takes the top 50 percent and the table content the bottom 50 percent, with
        // the glass pane shown while the editor is open.
        layout.setWidgetTopHeight(editor, 0, Unit.PCT, 50, Unit.PCT);
        layout.setWidgetTopBottom(content, 50, Unit.PCT, 0, Unit.PCT);
        layout.setWidgetVisible(glass, true);

        layout.animate(EDITOR_ANIMATION_DURATION, new Layout.AnimationCallback() {
            public void onLayout(Layout.Layer layer, double progress) {
            }
            // Scrollers and the table are refreshed only after the animation, when the panels have
            // their final sizes.
            public void onAnimationComplete() {
                filterScroller.refresh();
                basicScroller.refresh();
                table.activate();
            }
        });
    }

    private void hideEditor() {
        // Cleared first so a later close or save treats the editor as empty until showEditor sets
        // a new filter.
        filterInEditPanel = null;
        layout.setWidgetVisible(glass, false);
        // Top 0 and bottom 100 percent gives the editor zero height, and the content takes the
        // full area again.
        layout.setWidgetTopBottom(editor, 0, Unit.PCT, 100, Unit.PCT);
        layout.setWidgetTopBottom(content, 0, Unit.PCT, 0, Unit.PCT);

        layout.animate(EDITOR_ANIMATION_DURATION, new Layout.AnimationCallback() {
            public void onLayout(Layout.Layer layer, double progress) {
            }
            public void onAnimationComplete() {
                table.activate();
            }
        });

        // Fields are cleared right away instead of when the animation completes, so the form is
        // reset before the next showEditor call.
        clearAllEditorFields();
        hideVerificationResults();
        setDefaultVerifyLabelText();
        tipButton.resetState();
    }

    private void clearAllEditorFields() {
        // Restores the defaults a new rule starts with: domain controller type, the first
        // comparison in the list box, empty text and active state.
        typeDC.setValue(true);
        typeWS.setValue(false);

        filterName.setText("");
        filterDescription.setText("");
        matchString.setText("");
        filterSourceIpListBox.setSelectedIndex(0);
        filterSourceIp.setText("");
        filterActive.setValue(true);
        filterInactive.setValue(false);
    }

    /**
     * Same geometry as hideEditor but applied at once with forceLayout and no animation, so the
     * editor starts hidden when the tab is built.
     */
    private void resetEditorPanel() {
        layout.setWidgetVisible(glass, false);
        layout.setWidgetTopBottom(editor, 0, Unit.PCT, 100, Unit.PCT);
        layout.setWidgetTopBottom(content, 0, Unit.PCT, 0, Unit.PCT);
        layout.forceLayout();
    }


    @Override
    public void activate() {
        basicScroller.refresh();
        filterScroller.refresh();
        table.activate();

    }

    private void initBuilders() {
        for (Comparison c : addressOps) {
            // Each list entry keeps its Comparison object as the value, which
            // getCriterionFromBuilder and validateFilterSourceIp read back through
            // getSelectedValue.
            filterSourceIpListBox.addItem(ComparisonPresenter.getDisplayName(c), c);
        }
    }

    /**
     * Rebuilds the validator set on every call to match the current comparison; for example,
     * selecting the subnet comparison gives not-empty plus the subnet validator, while
     * ADDRESS_EQUALS gives not-empty plus the single-IP validator. It throws InvalidInputException
     * from validate() when the text fails.
     */
    private void validateFilterSourceIp() throws InvalidInputException {
        String tag = ((Comparison) filterSourceIpListBox.getSelectedValue()).TAG;
        filterSourceIp.removeAllValidators();
        filterSourceIp.addValidator(NOT_EMPTY_VALIDATOR);

        if ("ADDRESS_EQUALS".equals(tag)) {
            filterSourceIp.addValidator(SINGLE_IP_VALIDATOR);
        } else {
            filterSourceIp.addValidator(SUBNET_VALIDATOR);
        }

        filterSourceIp.validate();
    }

    private void adjustBuilder() {
        conditionBuilderPanel.setVisible(true);
        // The refresh is deferred so the scroller measures the builder panel after the browser has
        // laid it out as visible.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute() {
                filterScroller.refresh();
            }
        });
    }

    /**
     * Class names from the UiBinder template's style block; the visible/invisible and
     * success/failure pairs are toggled at run time instead of setting widget visibility.
     */
    interface Style extends CssResource{
        String editorPanel();
        String controls();
        String verificationSucess();
        String verificationFailure();
        String loaderVisible();
        String loaderInvisible();
        String blockVisible();
        String blockInvisible();
        String ruleConditionColumn();
        String statusColumn();
        String filterNameColumn();
        String filterDescrColumn();
        String filterTypeColumn();
    }

}
