/*
 * Manages scheduled email reports in a settings tab. A table lists every report fetched from the
 * server, and an editor panel slides over it to view, edit, clone or create one; removal goes
 * through a confirmation dialog. Two fields carry the editing state. selected is the report open
 * in the editor, and the widget change handlers write into it as fields change. picked is the
 * scope node, set either by a tree picker dialog or by resolving the report's stored ids against
 * the seven lookup trees. Save refuses to go on while picked is null, rebuilds a copy of selected
 * from the widgets and picked, sends it with a schedule command and reloads the table. The
 * constructor binds the UI before filling the list boxes and builds the trees before any report is
 * opened, because scope resolution reads the trees' loaded nodes.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SelectionChangeEvent.Handler;

import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportSetResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowScheduleReportCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowScheduleReportResponse;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.ScheduleReportEvent;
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
import rs.zendenix.icmynet.model.common.ReportDay;
import rs.zendenix.icmynet.model.common.ReportPeriod;
import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.model.dashboard.DashboardReport;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.WidgetDialog;
import rs.zendenix.icmynet.view.commons.dialog.button.DialogButton;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextAreaBox;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.EmailsValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.locale.CommonsConstants;
import rs.zendenix.icmynet.view.commons.locale.EnumTranslator;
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
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

/**
 * Works with two report kinds, NetflowReport and DashboardReport, and branches on the runtime type
 * wherever report fields are read or written. Most handlers do nothing for any other
 * ScheduledReport subtype. activate() is the RequiresActivate hook, and it is also called whenever
 * the editor opens or closes.
 */
public class FlowReportTab extends Composite implements RequiresActivate {

    /**
     * The binder comes from deferred binding. Every UiField below stays null until createAndBindUi
     * runs at the top of the constructor, so nothing may touch those widgets earlier.
     */
    private static Binder uiBinder = GWT.create(Binder.class);
    interface Binder extends UiBinder<Widget, FlowReportTab> {}

    @UiField SmartTextBox nameTextBox;
    @UiField Label emailLabel;
    /**
     * Recipients box. bindValidation gives it a non-empty check and an EmailsValidator, and both
     * run only when Save calls validate().
     */
    @UiField SmartTextBox recepiantsTextBox;
    /**
     * Each item's value is a ReportPeriod constant, and the save and change handlers cast
     * getSelectedValue back to ReportPeriod.
     */
    @UiField CustomListBox frequencyListBox;
    /**
     * Each item's value is a ReportDay constant other than REPORT_DAY. The change handlers store
     * that constant's getReportDay() string in the report.
     */
    @UiField CustomListBox reportDayListBox;
    /**
     * Each item's value is a locale name string, and getEdited*Report stores it as the report
     * language.
     */
    @UiField CustomListBox languageListBox;

    /**
     * Holds NetflowAlarmScopeType values for netflow reports, or a single plain "Dashboard" item
     * for dashboard reports. selectForEditing rebuilds its options and disables it for every
     * report, so the report decides the scope kind.
     */
    @UiField CustomListBox scopeType;
    /**
     * Shows the chosen scope through setScopeIdText, which may shorten it. changeSubject copies
     * this label's text, possibly shortened, into the email subject.
     */
    @UiField Label scopeId;
    /**
     * Opens a dialog with the tree that matches the current scope type. The click handler is wired
     * in initTrees.
     */
    @UiField ImageButton pickScope;

    @UiField SmartTextBox subjectTextBox;
    /**
     * Read-only label with the attachment file name computed by getAttachmentName. It is refreshed
     * when the name or the picked scope changes.
     */
    @UiField Label attachmentLabel;
    @UiField SmartTextAreaBox messageTextBox;

    @UiField ImageButton save;
    @UiField ImageButton close;

    /**
     * Positions glass and content. showEditor and hideEditor move them to open or close the
     * editor.
     */
    @UiField LayoutPanel tabLayoutPanel;

    @UiField LayoutPanel editorLayoutPanel;
    @UiField VerticalPanel editor;

    @UiField Label editorTitle;
    @UiField FlowPanel content;
    /**
     * Overlay that covers the tab while the editor is open. hideEditor pushes its top to 100% so
     * it sits below the visible area.
     */
    @UiField HTMLPanel glass;

    @UiField Style style;

    /**
     * Error icon that showErrorMessage displays when Save is pressed with no scope picked.
     */
    @UiField Image elementError;

    private Table table;

    class DomainListObject {}

    /**
     * controls() gives the CSS class for the action column cells.
     */
    interface Style extends CssResource {
        String controls();
    }

    /**
     * Evaluated once, when the tab is constructed, for WRITE access to "netflow". It decides
     * read-only state, whether save, remove and clone are visible, the close dialog, and the guard
     * at the top of Save, so privilege changes after construction are not picked up.
     */
    private boolean isAuthorized = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");
    /**
     * The report open in the editor, or null once hideEditor runs. The double-click path stores a
     * clone here, the edit button passes the row object itself, and the clone button passes a
     * fresh clone with no id. A null id is what marks a report as new throughout the class.
     */
    private ScheduledReport selected;
    private TableModel<ScheduledReport> model;
    /**
     * The scope chosen for the current report. A tree selection handler, getScopeText or
     * selectDashboardForEditing sets it. selectForEditing and a scope type change clear it. Save
     * refuses while it is null, and getEditedNeflowReport turns its runtime type into the report's
     * scope fields.
     */
    private CommonDisplayItem picked;

    /**
     * The seven trees are built once in initTrees and reused by every picker dialog. They also act
     * as lookup tables: getScopeText, prepareScopeFor, getExporterById and getInterfaceName scan
     * the children of each root's first child, so those lookups only find nodes the trees have
     * already loaded.
     */
    private CustomTree exporters;
    private CustomTree exportersAndInterfaces;
    private CustomTree patterns;
    private CustomTree subnets;
    private CustomTree subnetSets;
    private CustomTree endUsersTree;
    private CustomTree endUsersDomainTree;

    /**
     * The order matters. initWidget binds the UiFields, the list boxes and table are built next,
     * and the handlers, validators and trees all capture table and model. Only after that does
     * firstPage trigger the first load.
     */
    public FlowReportTab() {
        this.initWidget(uiBinder.createAndBindUi(this));
        // Automatic validation is switched off for both boxes, and the save handler calls
        // validate() on them itself.
        nameTextBox.setAutoValidate(false);
        recepiantsTextBox.setAutoValidate(false);

        // This one translator also serves the frequency and report-day cell renderers below, which
        // capture it.
        EnumTranslator enumTranslator = new EnumTranslator();
        for (ReportPeriod period : ReportPeriod.values()) {
            String displayText = enumTranslator.getText(period);
            frequencyListBox.addItem(displayText, period);
        }
        // REPORT_DAY is left out of the choices. Its translation serves as the header of the
        // report-day column.
        for (ReportDay reportDay : ReportDay.values()) {
            if (reportDay != ReportDay.REPORT_DAY) {
                String displayText = enumTranslator.getText(reportDay);
                reportDayListBox.addItem(displayText, reportDay);
            }
        }
        // The display label is "English" for the "default" locale, "Srpski" for "sr_Latn", and the
        // locale's native name for every other locale. The item value stays the raw locale name,
        // which is what the report's language field stores.
        for (String localeName : LocaleInfo.getAvailableLocaleNames()) {
            String displayName = localeName;

            if (displayName.equals("default")) {
                displayName = "English";
            } else if(displayName.equals("sr_Latn")) {
                displayName = "Srpski";
            } else {
                displayName = LocaleInfo.getLocaleNativeDisplayName(localeName);
            }
            languageListBox.addItem(displayName, localeName);
        }
        // Preselects the language from the GWT_LOCALE cookie. selectForEditing overwrites this
        // with each report's own language when the editor opens.
        languageListBox.setSelectedValue(Cookies.getCookie("GWT_LOCALE"));

        // Double click opens a clone of the table's selected row, so edits go into a copy and not
        // into the object the table shows. Any row that is not a NetflowReport is cast to
        // DashboardReport here.
        RowRenderer<ScheduledReport> rowRenderer = new RowRenderer<ScheduledReport>(2) {
            @Override
            protected void onDoubleClick(TableEvent<ScheduledReport> event) {
                ScheduledReport selected = model.getSelected();
                if (selected instanceof NetflowReport) {
                    FlowReportTab.this.selected = ((NetflowReport)selected).clone();
                } else {
                    FlowReportTab.this.selected = ((DashboardReport)selected).clone();
                }
                // Passes the stored clone, so selected and the value the close handler later
                // compares with model.getSelected() are different objects.
                selectForEditing(FlowReportTab.this.selected);
            }
        };
        // The table and model must exist before the renderers and the data provider are attached,
        // and before bindValidation, which reads the model's rows.
        model = new TableModel<ScheduledReport>(rowRenderer);
        table = new Table(model);
        table.setWidth("100%");
        table.setTheme(MediaTableBundle.instance);

        // The order of the addCellRenderer calls fixes columns 0 to 6. These must match the
        // indexes passed to setHeaderAttributes below, so adding or reordering a column means
        // changing both places.
        rowRenderer.addCellRenderer(new CellRenderer<ScheduledReport>("name") {

            @Override
            public Object getContent(ScheduledReport object) {
                return object.getName();
            }
        }).addCellRenderer( new CellRenderer<ScheduledReport>("subject") {

            @Override
            public Object getContent(ScheduledReport object) {
                return object.getEmailSubject();
            }
        }).addCellRenderer( new CellRenderer<ScheduledReport>("attachment") {

            @Override
            public Object getContent(ScheduledReport object) {
                // Uses the same computation as the editor's attachment label, so the column and
                // the editor agree.
                return getAttachmentName(object);
            }
        }).addCellRenderer( new CellRenderer<ScheduledReport>("frequency") {

            @Override
            public Object getContent(ScheduledReport object) {
                return enumTranslator.getText(object.getPeriod());
            }
        }).addCellRenderer( new CellRenderer<ScheduledReport>("reportDay") {

            @Override
            public Object getContent(ScheduledReport object) {
                // The stored day string is turned back into a ReportDay with Enum.valueOf, which
                // throws for a string that names no constant, and that failure would stop this row
                // from rendering.
                return enumTranslator.getText(ReportDay.valueOf(object.getReportDay()));
            }
        }).addCellRenderer( new CellRenderer<ScheduledReport>("recipients") {

            @Override
            public Object getContent(ScheduledReport object) {
                return object.getRecipients();
            }
        }).addCellRenderer(new CellRenderer<ScheduledReport>("action") {

            @Override
            public Object getContent(final ScheduledReport object) {
                FlowPanel fp = new FlowPanel();
                ImageButton edit = new ImageButton("", ButtonClientBundle.instance.edit(),ButtonClientBundle.instance.editDisabled());
                ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete(), ButtonClientBundle.instance.deleteDisabled());
                ImageButton clone = new ImageButton("", ButtonClientBundle.instance.copy(), ButtonClientBundle.instance.copyDisabled());
                // The edit button stays visible for users who cannot write. It then has a "view
                // details" tooltip, because selectForEditing makes every field read-only for them.
                edit.setTitle(isAuthorized ? FlowSettingsMessages.instance.mainPanelEditorEdit() : FlowSettingsMessages.instance.mainPanelEditorViewDetails());
                remove.setTitle(FlowSettingsMessages.instance.mainPanelEditorRemove());
                clone.setTitle(FlowSettingsMessages.instance.mainPanelEditorClone());

                edit.addClickHandler(new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        selectForEditing(object);
                    }
                });
                remove.addClickHandler(new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        selectForRemoving(object);
                    }
                });
                clone.addClickHandler(new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        selectForCloning(object);
                    }
                });
                // Remove and clone are hidden unless the user has write access. Edit always stays.
                remove.setVisible(isAuthorized);
                clone.setVisible(isAuthorized);
                fp.add(edit);
                fp.add(remove);
                fp.add(clone);
                return fp;
            }

            @Override
            public String getCssClass(ScheduledReport object) {
                return style.controls();
            }
        });

        // Header indexes 0 to 6 follow the renderer order above. The report-day header reuses the
        // REPORT_DAY translation that the list box leaves out.
        rowRenderer.setHeaderAttributes(0, FlowSettingsMessages.instance.mainPanelTableReportName(), false, false, false);
        rowRenderer.setHeaderAttributes(1, FlowSettingsMessages.instance.mainPanelTableSubject(), false, false, false);
        rowRenderer.setHeaderAttributes(2, FlowSettingsMessages.instance.mainPanelTableAttachment(), false, false, false);
        rowRenderer.setHeaderAttributes(3, FlowSettingsMessages.instance.mainPanelTableFrequency(), false, false, false);
        rowRenderer.setHeaderAttributes(4, CommonsConstants.instance.ReportDay_REPORT_DAY(), false, false, false);
        rowRenderer.setHeaderAttributes(5, FlowSettingsMessages.instance.mainPanelTableRecipients(), false, false, false);
        rowRenderer.setHeaderAttributes(6, FlowSettingsMessages.instance.mainPanelTableAction(), false, false, false);
        // Each load fetches all scheduled reports for the netflow session and returns them with
        // the request's own range. The command carries only the session, so no paging parameters
        // go to the server.
        model.setDataProvider(new DataProvider<ScheduledReport>() {

            @Override
            protected void loadData(final Request request) {
                FlowReportGetCommand get = new FlowReportGetCommand(Framework.getSession("netflow"));
                Framework.execute(get, new ServiceResponse<FlowReportGetResponse>() {

                    @Override
                    public void onResponse(FlowReportGetResponse result) {
                        // putResponse hands the list to the model. Reloads triggered elsewhere,
                        // through reloadLastRequest, end up here.
                        putResponse(new Response(request.getRange(), 0, result.getScheduledReports()));
                    }
                });
            }
        });


        // Save is hidden for read-only users. Close stays, so they can leave the details view.
        save.setImageResource(ButtonClientBundle.instance.ok(), ButtonClientBundle.instance.okDisabled());
        save.setVisible(isAuthorized);
        close.setImageResource(ButtonClientBundle.instance.cancel(), ButtonClientBundle.instance.cancelDisabled());

        // The validators, handlers and trees are wired only after the table exists, because
        // several of them reload or read it.
        bindValidation();
        bindHandlers();
        initTrees();
        // Requests the first page, which runs the data provider's loadData.
        table.firstPage();
        content.add(table);
    }

    /**
     * JSNI bridge that writes a message to the browser console.
     */
    private static native void console(String message) /*-{
            console.log(message);
        }-*/;

    /**
     * Resets the scope state, copies the report's fields into the widgets, fills the scope through
     * the netflow or dashboard branch, and slides the editor open. Clearing picked first matters
     * because getScopeText tests picked for null to detect a lookup miss.
     */
    private void selectForEditing(ScheduledReport report) {
        showErrorMessage(false);
        picked = null;
        scopeType.clear();
        scopeType.clearSelection();
        // The picker starts disabled. Of the paths shown, only a netflow report scoped to an
        // end-user domain enables it again.
        pickScope.setEnabled(false);
        pickScope.setEnabled(false);
        scopeType.setEnabled(false);

        // Stored before the widgets are filled, so the change handlers and changeAttachmentName
        // act on this report.
        selected = report;

        nameTextBox.setText(report.getName());
        nameTextBox.setReadOnly(!isAuthorized);
        recepiantsTextBox.setText(report.getRecipients());
        recepiantsTextBox.setReadOnly(!isAuthorized);
        frequencyListBox.setSelectedValue(report.getPeriod());
        frequencyListBox.setEnabled(isAuthorized);
        // Daily reports have no report day to choose. For example, a DAILY report shows DEF with
        // the box locked, while a weekly report keeps its stored day and stays editable for
        // writers.
        reportDayListBox.setSelectedValue(ReportDay.valueOf(report.getReportDay()));
        boolean editableReportDay =
                !report.getPeriod()
                        .equals(ReportPeriod.DAILY);
        if (!editableReportDay) {
            reportDayListBox.setSelectedValue(ReportDay.DEF);
        }
        reportDayListBox.setEnabled(isAuthorized && editableReportDay);
        // getEdited*Report reads the language back from this box on save.
        languageListBox.setSelectedValue(report.getLanguage());
        languageListBox.setEnabled(isAuthorized);

        subjectTextBox.setText(report.getEmailSubject());
        subjectTextBox.setReadOnly(!isAuthorized);
        // For new-request netflow reports the label uses the report's own attachment name. For
        // other netflow reports it is derived from the scope.
        attachmentLabel.setText(getAttachmentName(report));
        messageTextBox.setText(report.getEmailBody());
        messageTextBox.setReadOnly(!isAuthorized);

        // The sender address comes from the shared view parameters, not from the report.
        emailLabel.setText(ViewParameters.getInstance().getEmailSender());

        if (report instanceof NetflowReport) {
            selectNetflowForEditing((NetflowReport) report);
        } else if (report instanceof DashboardReport) {
            selectDashboardForEditing((DashboardReport) report);
        }

        // Runs last, because the editor title depends on the report's id and name.
        showEditor();
    }

    /**
     * Picks the scope family and fills scopeType to match. A new-request report, one created from
     * a node elsewhere, is classified by its nodeType string, and a stored report by its element.
     * The family decides which trees the picker may open, and getScopeTextWrapper then resolves
     * picked and the label.
     */
    private void selectNetflowForEditing(NetflowReport report) {
        EnumTranslator enumTranslator = new EnumTranslator();
        String nodeType = report.getNodeType();
        // nodeType is read only when isNewRequest is true, because of && short-circuit evaluation,
        // so stored reports never touch it. Example: a stored report with element PATTERN_SUBNET
        // and a subnet set lands here with SUBNET preselected.
        if ((report.isNewRequest() && 
                (nodeType.equals("patterns") || nodeType.equals("subnets") || nodeType.equals("subnetsets"))) ||
                report.getElement() == Element.PATTERN_SUBNET) {

            scopeType.addItem(enumTranslator.getText(NetflowAlarmScopeType.PATTERN), NetflowAlarmScopeType.PATTERN);
            scopeType.addItem(enumTranslator.getText(NetflowAlarmScopeType.SUBNET), NetflowAlarmScopeType.SUBNET);
            scopeType.addItem(enumTranslator.getText(NetflowAlarmScopeType.SET), NetflowAlarmScopeType.SET);
            // The choice follows which id object is present. A subnet means SUBNET, otherwise a
            // subnet set means SET, and neither means the whole pattern.
            if (report.getSubnet() != null){
                scopeType.setSelectedValue(NetflowAlarmScopeType.SUBNET);
            } else if (report.getSubnetSet() != null){
                scopeType.setSelectedValue(NetflowAlarmScopeType.SET);
            } else {
                scopeType.setSelectedValue(NetflowAlarmScopeType.PATTERN);
            }
            scopeType.setEnabled(false);
        } else if ((report.isNewRequest() &&
                (nodeType.equals("usermappings") || nodeType.equals("allUsers") || nodeType.equals("domain"))) ||
                (report.getElement() != null && report.getElement().equals(Element.USER)) ) {
            // User family. A TOTAL object type preselects USER. A stored end user also selects
            // USER, and a stored domain selects DOMAIN and enables the picker. Example: a report
            // with only an end-user domain ends up with DOMAIN and an active picker.
            scopeType.addItem(enumTranslator.getText(NetflowAlarmScopeType.USER), NetflowAlarmScopeType.USER);
            scopeType.addItem(enumTranslator.getText(NetflowAlarmScopeType.DOMAIN), NetflowAlarmScopeType.DOMAIN);
            if (report.getObjectType() == Type.TOTAL) {
                pickScope.setEnabled(false);
                scopeType.setSelectedValue(NetflowAlarmScopeType.USER);
            }
            if (report.getEndUser() != null) {
                scopeType.setSelectedValue(NetflowAlarmScopeType.USER);
            } else if (report.getEndUserDomain() != null) {
                pickScope.setEnabled(true);
                scopeType.setSelectedValue(NetflowAlarmScopeType.DOMAIN);
            }
            scopeType.setEnabled(false);
        } else {
            // Exporter family. The only option is INTERFACE when the report targets a specific
            // interface, either created from an "interfaces" node or with element INTERFACE and an
            // index, and EXPORTER otherwise.
            if ((report.isNewRequest() && nodeType.equals("interfaces")) ||
                    (report.getElement() != null && 
                            (report.getElement().equals(Element.INTERFACE) && report.getIndex() != null))) {
                scopeType.addItem(enumTranslator.getText(NetflowAlarmScopeType.INTERFACE), NetflowAlarmScopeType.INTERFACE);
                scopeType.setSelectedIndex(0);
            } else {
                scopeType.addItem(enumTranslator.getText(NetflowAlarmScopeType.EXPORTER), NetflowAlarmScopeType.EXPORTER);
                scopeType.setSelectedIndex(0);
            }
            // With neither device nor index the report covers all exporters, so there is nothing
            // specific to pick.
            if (report.getDevice() == null && report.getIndex() == null) {
                pickScope.setEnabled(false);
            }
            scopeType.setEnabled(false);
        }
        // Runs after the options exist. getScopeText may set picked, and a null result shows the
        // not-found text through setScopeIdText.
        setScopeIdText(getScopeTextWrapper(report));
    }

    /**
     * A new-request report first gets its element and id objects filled from nodeType. This
     * changes the report object itself. It is then resolved the same way as a stored report.
     */
    private String getScopeTextWrapper(NetflowReport report) {
        if (report.isNewRequest()) {
            prepareScopeFor(report);
        }
        return getScopeText(report);
    }

    /**
     * A dashboard report has no tree scope, so picked gets a fixed display item. Its only job is
     * to pass Save's null check. The scope list gets a single item with no value.
     */
    private void selectDashboardForEditing(DashboardReport report) {
        picked = new CommonDisplayItem() {

            @Override
            public String getDisplayText() {
                return "Dashboard";
            }

            public String getDisplayIconSafeUri() {
                return "Dashboard";
            }
        };
        scopeType.addItem("Dashboard");
        scopeType.setSelectedIndex(0);
        setScopeIdText("Default Dashboard");
    }

    /**
     * Asks for confirmation. Only on Yes does it send a REMOVE command for the row's report.
     * Success shows an info message and reloads the table, and failure shows a warning naming the
     * report.
     */
    private void selectForRemoving(final ScheduledReport report) {

        String message = FlowSettingsMessages.instance.popupRemovingReport(report.getName());
        AdvancedInfoDialog aid = new AdvancedInfoDialog(message, "", AdvancedInfoDialog.Level.WARN,
                AdvancedInfoDialog.AdvancedDialogType.YESNO);
        aid.setTitle(FlowSettingsMessages.instance.popupRemoveReportTitle());
        aid.hideCloseButton();
        aid.setPixelSize(310, 120);
        aid.setGlassEnabled(true);
        aid.addYesClickHandler(new AdvancedDialogClickHandler() {

            @Override
            public void onClick() {
                // The command uses the same netflow session that the data provider uses to load
                // the list.
                FlowReportSetCommand set = new FlowReportSetCommand(
                        Framework.getSession("netflow"));
                set.setReport(report);
                set.setAction(FlowReportSetCommand.ACTION.REMOVE);
                Framework.execute(set, new ServiceResponse<FlowReportSetResponse>() {

                    @Override
                    public void onResponse(FlowReportSetResponse result) {
                        if (result.isSuccess()) {
                            Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowSettingsMessages.instance.notificationReportRemoved(report.getName())));
                            table.getTableModel().reloadLastRequest(true);
                        } else {
                            Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationRemovingReportError(report.getName())));
                        }
                    }
                });
            }
        });
        aid.show();
    }

    /**
     * A clone gets a null id and a "copy of" name. The null id makes the editor show the "adding"
     * title, makes saveReport report it as newly scheduled, and makes the name validator compare
     * it with every existing row.
     */
    private void selectForCloning(ScheduledReport object) {
        if (object instanceof NetflowReport) {
            NetflowReport cloned = ((NetflowReport)object).clone();
            // Without this the copy would keep the original's id and overwrite that report when
            // saved.
            cloned.setId(null);
            cloned.setName(FlowSettingsMessages.instance.mainPanelEditorCopyOf(object.getName()));
            selectForEditing(cloned);
        } else if (object instanceof DashboardReport){
            DashboardReport cloned = ((DashboardReport)object).clone();
            cloned.setId(null);
            cloned.setName(FlowSettingsMessages.instance.mainPanelEditorCopyOf(object.getName()));
            selectForEditing(cloned);
        }

    }

    /**
     * Registers the global event handlers and the editor's field and button handlers. The field
     * handlers mirror edits into selected, which also feeds the close handler's unsaved-change
     * check.
     */
    private void bindHandlers() {
        // Any place change reactivates the table and reloads its last request, so the list is
        // current when the tab comes back into view.
        Framework.addEventHandler(PlaceChangeEvent.TYPE, new PlaceChangeEvent.Handler() {

            @Override
            public void onPlaceChange(PlaceChangeEvent event) {
                table.activate();
                table.getTableModel().reloadLastRequest();
            }
        });

        // A report scheduled from elsewhere in the application shows up here through this reload.
        Framework.addEventHandler(ScheduleReportEvent.TYPE, new ScheduleReportEvent.Handler() {

            @Override
            public void onScheduleReport(ScheduleReportEvent event) {
                table.getTableModel().reloadLastRequest();
            }
        });


        // A frequency change rewrites the subject from the new period and the scope label, which
        // overwrites any subject typed earlier. It locks the day box for DAILY and mirrors the new
        // values into selected. Example: switching a netflow report to DAILY selects DEF, disables
        // the box and stores DEF's day string in selected.
        frequencyListBox.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event)
            {
                changeSubject();
                boolean canChangeReportDay =
                        !frequencyListBox.getSelectedValue().equals(ReportPeriod.DAILY);
                if (!canChangeReportDay) {
                    reportDayListBox.setSelectedValue(ReportDay.DEF);
                }
                reportDayListBox.setEnabled(isAuthorized && canChangeReportDay);
                // Netflow reports take both period and day here. Dashboard reports take only the
                // period, since getEditedDashboardReport reads the day from the widget.
                if (selected instanceof NetflowReport) {
                    ((NetflowReport)selected).setPeriod((ReportPeriod) frequencyListBox.getSelectedValue());
                    ((NetflowReport)selected).setReportDay(((ReportDay) reportDayListBox.getSelectedValue()).getReportDay());
                } else if (selected instanceof DashboardReport) {
                    ((DashboardReport) selected).setPeriod((ReportPeriod) frequencyListBox.getSelectedValue());
                }
            }
        });

        // For netflow reports the save path takes the report day from selected and not from the
        // widget, so this mirror is what carries a changed day into a netflow save.
        reportDayListBox.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event)
            {
                if (selected instanceof NetflowReport) {
                    ((NetflowReport)selected).setReportDay(
                            ((ReportDay) reportDayListBox.getSelectedValue()).getReportDay());
                } else if (selected instanceof DashboardReport) {
                    ((DashboardReport) selected).setReportDay(
                            ((ReportDay) reportDayListBox.getSelectedValue()).getReportDay());
                }
            }
        });

        // Change events fire when the edit is committed, not on every keystroke. Besides mirroring
        // the name, this refreshes the attachment label computed from selected.
        nameTextBox.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                if (selected instanceof NetflowReport) {
                    ((NetflowReport)selected).setName(((TextBox)event.getSource()).getText());
                } else if (selected instanceof DashboardReport) {
                    ((DashboardReport)selected).setName(((TextBox)event.getSource()).getText());
                }
                changeAttachmentName();
            }
        });
        // Save rebuilds the report from the widgets, so this mirror mainly keeps selected current
        // for the close handler's comparison.
        recepiantsTextBox.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                if (selected instanceof NetflowReport) {
                    ((NetflowReport)selected).setRecipients(((TextBox)event.getSource()).getText());
                } else if (selected instanceof DashboardReport) {
                    ((DashboardReport)selected).setRecipients(((TextBox)event.getSource()).getText());
                }
            }
        });

        // Keeps selected's subject in step. changeSubject can also replace the box text without
        // going through this handler.
        subjectTextBox.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                if (selected instanceof NetflowReport) {
                    ((NetflowReport)selected).setEmailSubject(((TextBox)event.getSource()).getText());
                } else if (selected instanceof DashboardReport) {
                    ((DashboardReport)selected).setEmailSubject(((TextBox)event.getSource()).getText());
                }
            }
        });

        // The source is cast to TextArea here, unlike the text boxes above.
        messageTextBox.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                if (selected instanceof NetflowReport) {
                    ((NetflowReport)selected).setEmailBody(((TextArea)event.getSource()).getText());
                } else if (selected instanceof DashboardReport) {
                    ((DashboardReport)selected).setEmailBody(((TextArea)event.getSource()).getText());
                }
            }
        });

        // Changing the scope kind drops the current pick and prompts for a new element, so Save
        // reports a missing scope until one is chosen.
        scopeType.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                picked = null;
                setScopeIdText(FlowSettingsMessages.instance.mainPanelEditorSelectElement());
                showErrorMessage(false);

            }
        });

        // Save runs four checks in order: write access, field validation, a picked scope, then a
        // type-specific build and send. Any check that fails returns without contacting the
        // server.
        save.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if (!isAuthorized) {
                    Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationInsufficientPriviledges()));
                    return;
                }
                // validate() throws InvalidInputException on failure. Because the name is checked
                // first, a bad name stops the click before the recipients are checked.
                try {
                    nameTextBox.validate();
                    recepiantsTextBox.validate();
                } catch (InvalidInputException e) {
                    return;
                }

                // A missing scope shows the error icon next to the scope label and stops the save.
                if (picked == null) {
                    showErrorMessage(true);
                    return;
                } else {
                    showErrorMessage(false);
                }

                // The report sent is a rebuilt copy, so selected and the table rows stay as they
                // were if the server rejects it.
                if (selected instanceof NetflowReport) {
                    NetflowReport report = getEditedNeflowReport((NetflowReport)selected);
                    // Runs after the picked scope was copied in, so a new-request report goes out
                    // with every scope field set to null.
                    resetIfNewRequest(report);
                    saveReport(report);
                } else if (selected instanceof DashboardReport) {
                    DashboardReport report = getEditedDashboardReport((DashboardReport) selected);
                    saveReport(report);
                }
            }
        });

        // Users with write access are asked to confirm only when selected no longer equals the
        // model's selected row. Users without write access have nothing to lose, so the editor
        // closes at once.
        close.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if (isAuthorized) {
                    String dialogMessage = "";
                    // Only the dialog wording depends on whether the report already has an id.
                    // Example: a cloned report, with a null id, gets the "closing add report"
                    // message.
                    boolean isEditing = selected.getId() != null;
                    if (isEditing) {
                        dialogMessage = FlowSettingsMessages.instance.popupClosingEdit(selected.getName());
                    } else {
                        dialogMessage = FlowSettingsMessages.instance.popupClosingAddReport();
                    }

                    ScheduledReport comparison = model.getSelected();
                    if (!selected.equals(comparison)) {
                        AdvancedInfoDialog aid = new AdvancedInfoDialog(dialogMessage,
                                AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
                        aid.addYesClickHandler(new AdvancedDialogClickHandler() {

                            @Override
                            public void onClick() {
                                // Clears the validation messages before hiding, so errors from
                                // this session do not show the next time the editor opens.
                                clearValidationMessages();
                                hideEditor();
                            }
                        });
                        aid.setGlassEnabled(true);
                        aid.setTitle(FlowSettingsMessages.instance.popupCancelChangesTitle());
                        aid.hideCloseButton();
                        aid.show();
                    } else {
                        hideEditor();
                    }
                } else {
                    hideEditor();
                }
            }
        });
    }

    /**
     * Clears all nine scope-related fields, but only for reports flagged as new requests.
     */
    private void resetIfNewRequest(NetflowReport report) {
        if (report.isNewRequest()) {
            report.setElement(null);
            report.setViewType(null);
            report.setDevice(null);
            report.setIndex(null);
            report.setPattern(null);
            report.setSubnet(null);
            report.setSubnetSet(null);
            report.setEndUser(null);
            report.setEndUserDomain(null);
        }
    }

    /**
     * Builds the report to send from a clone of selected, the current widget values and the picked
     * node. Picks of any type not listed below, such as a title node, a tag node or a dashboard
     * item, leave the clone's scope fields as they were.
     */
    private NetflowReport getEditedNeflowReport(NetflowReport selected) {
        // getUncheckedTextValue reads the text without running validators. Validation has already
        // happened in the save handler.
        NetflowReport report = selected.clone();
        report.setName(nameTextBox.getUncheckedTextValue());
        report.setRecipients(recepiantsTextBox.getUncheckedTextValue());
        report.setPeriod((ReportPeriod) frequencyListBox.getSelectedValue());
        report.setEmailSubject(subjectTextBox.getUncheckedTextValue());
        report.setEmailBody(messageTextBox.getUncheckedTextValue());
        report.setLanguage((String) languageListBox.getSelectedValue());

        // New Device objects carry only the id taken from the tree node.
        if (picked instanceof ExporterNode) {
            Device d = new Device();
            d.setId(((ExporterNode) picked).getId());
            report.setDevice(d);
        } else if (picked instanceof InterfaceNode) {
            // For an interface, the device id comes from the node's owner exporter and the index
            // is the SNMP index. Example: interface with SNMP index 12 on exporter 5 gives device
            // 5, index 12.
            InterfaceNode in = (InterfaceNode) picked;
            Device d = new Device();
            d.setId(in.getOwner().getId());
            report.setDevice(d);
            report.setIndex(in.getSnmpIndex());
        } else if (picked instanceof PatternNode) {
            // Choosing a whole pattern clears any subnet or subnet set left from an earlier scope.
            Pattern p = new Pattern();
            p.setId(((PatternNode) picked).getId());
            report.setPattern(p);
            report.setSubnet(null);
            report.setSubnetSet(null);
        } else if (picked instanceof SubnetNode) {
            // Example: a subnet node with pattern id 3 and id 7 gives pattern 3, subnet 7, subnet
            // set null.
            SubnetNode sn = (SubnetNode) picked;

            Pattern p = new Pattern();
            p.setId(sn.getPatternId());

            Subnet s = new Subnet();
            s.setId(sn.getId());

            report.setPattern(p);
            report.setSubnet(s);
            report.setSubnetSet(null);
        } else if (picked instanceof SubnetSetNode) {
            SubnetSetNode ssn = (SubnetSetNode) picked;

            Pattern p = new Pattern();
            p.setId(ssn.getPatternId());

            SubnetSet ss = new SubnetSet();
            ss.setId(ssn.getId());

            report.setPattern(p);
            report.setSubnet(null);
            report.setSubnetSet(ss);
        } else if (picked instanceof UserNameNode) {
            // The user's id, name and domain are copied from the tree node into a new EndUser.
            UserNameNode un = (UserNameNode) picked;
            
            EndUser endUser = new EndUser();
            endUser.setUserId(un.getUserId());
            endUser.setUsername(un.getUsername());
            endUser.setDomain(un.getDomain());
            
            report.setEndUser(endUser);
        } else if (picked instanceof UserDomainNode) {
            // A domain scope is stored as the domain node's display text, not as an id.
            report.setEndUserDomain(picked.getDisplayText());
        }
        
        return report;
    }

    /**
     * Dashboard reports have no scope, so only the common fields are copied. Unlike the netflow
     * path, the report day is read straight from the day box.
     */
    private DashboardReport getEditedDashboardReport(
            DashboardReport dashboardReport) {
        DashboardReport report = dashboardReport.clone();
        report.setName(nameTextBox.getUncheckedTextValue());
        report.setRecipients(recepiantsTextBox.getUncheckedTextValue());
        report.setPeriod((ReportPeriod) frequencyListBox.getSelectedValue());
        report.setEmailSubject(subjectTextBox.getUncheckedTextValue());
        report.setEmailBody(messageTextBox.getUncheckedTextValue());
        String selectedValue = (String) languageListBox.getSelectedValue();
        report.setLanguage(selectedValue);
        // The selected ReportDay is turned into its stored string form.
        report.setReportDay(((ReportDay) reportDayListBox.getSelectedValue()).getReportDay());
        return report;
    }

    /**
     * Sends the report with a schedule command on the netflow session. A non-null message in the
     * result means the save failed. It is shown as a critical message and the editor stays open.
     */
    private void saveReport(final ScheduledReport report) {
        final FlowScheduleReportCommand cmd = new FlowScheduleReportCommand(Framework.getSession("netflow"));

        cmd.setReport(report);
        Framework.execute(cmd, new ServiceResponse<FlowScheduleReportResponse>() {
            @Override
            public void onResponse(FlowScheduleReportResponse result) {
                if (result.getMessage() != null) {
                    Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, result.getMessage()));
                } else {
                    // The report's id tells the two outcomes apart. A report with an id is
                    // described as reconfigured, and one without as newly scheduled.
                    String text = report.getId() != null ?
                            FlowSettingsMessages.instance.notificationReportConfigured(report.getName()) :
                                FlowSettingsMessages.instance.notificationReportScheduled();
                    Framework.fireEvent(new MessageEvent(MessageType.INFO, text));
                    hideEditor();
                    table.getTableModel().reloadLastRequest();
                }
            }
        });
    }

    /**
     * Adds the name and recipient validators. They run only when the save handler calls
     * validate().
     */
    private void bindValidation() {
        nameTextBox.addValidator(new NotEmptyValidator());
        nameTextBox.addValidator(new ValueValidator() {

            @Override
            public String validate(String value) {
                // Only rows currently loaded in the table model are compared. Example: with a row
                // "Daily traffic" whose id is 5, renaming report 8 to "daily TRAFFIC" fails, while
                // report 5 keeping its own name passes.
                int rowCount = table.getTableModel().getRowCount();
                for (int i = 0; i < rowCount; ++i) {
                    ScheduledReport report = (ScheduledReport) table.getTableModel().get(i);
                    String name = report.getName();
                    // Reads selected, so this validator is meant to run while the editor holds a
                    // report. A new report has a null id, which no row's id equals, so its name is
                    // checked against every row.
                    if (!report.getId().equals(selected.getId()) && value.equalsIgnoreCase(name)) {
                        return FlowSettingsMessages.instance.mainPanelEditorNameAlreadyExists();
                    }
                }
                return null;
            }
        });
        // Recipients must be present and pass the EmailsValidator.
        recepiantsTextBox.addValidator(new NotEmptyValidator());
        recepiantsTextBox.addValidator(new EmailsValidator());
    }

    /**
     * Clears the messages left by the last validate() on both validated boxes.
     */
    private void clearValidationMessages() {
        nameTextBox.clearVadidationMessage();
        recepiantsTextBox.clearVadidationMessage();
    }

    /**
     * Sets the editor title, then slides the editor in. A report with an id is titled as editing
     * or details, depending on write access, and one without an id as adding.
     */
    private void showEditor() {
        String text;
        if (selected.getId() != null ) {
            text = isAuthorized ? FlowSettingsMessages.instance.mainPanelEditorEditingReport(selected.getName()) :
                FlowSettingsMessages.instance.mainPanelEditorReportDetails(selected.getName());
        } else {
            text = FlowSettingsMessages.instance.mainPanelEditorAddingReport();
        }
        editorTitle.setText(text);

        // Opens the editor to 350 px, covers the tab with the glass and pushes the table below the
        // editor, using the editor's current offset height. The animation runs for 300 ms.
        editorLayoutPanel.setWidgetTopHeight(editor, 0, Unit.PX, 350, Unit.PX);
        tabLayoutPanel.setWidgetTopBottom(glass, 0, Unit.PCT, 0, Unit.PCT);
        tabLayoutPanel.setWidgetTopBottom(content, editor.getOffsetHeight(), Unit.PX, 10, Unit.PX);
        editorLayoutPanel.animate(300);
        activate();
    }

    /**
     * Clearing selected makes the field change handlers do nothing until the next report is
     * opened.
     */
    private void hideEditor() {
        selected = null;
        // A 100% top moves the glass out of view. The table returns to 30 px from the top, and the
        // editor collapses to zero height.
        tabLayoutPanel.setWidgetTopBottom(glass, 100, Unit.PCT, 0, Unit.PCT);
        tabLayoutPanel.setWidgetTopBottom(content, 30, Unit.PX, 10, Unit.PX);
        editorLayoutPanel.setWidgetTopHeight(editor, 0, Unit.PX, 0, Unit.PX);
        editorLayoutPanel.animate(300, null);
        activate();
    }

    /**
     * Called on tab activation and after every editor open or close. It reloads the table's last
     * request.
     */
    @Override
    public void activate() {
        table.activate();
        table.getTableModel().reloadLastRequest();
    }

    /**
     * Wires the picker button and builds the seven lookup trees. Each tree's selection handler
     * accepts one node class only and writes it into picked, and a structure-change handler keeps
     * the trees and table fresh.
     */
    private void initTrees() {

        // The dialog shows the tree chosen by the current scope type. Because the tree handlers
        // write picked directly, the Select and Close buttons decide whether that new value is
        // kept.
        pickScope.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                NetflowAlarmScopeType type = (NetflowAlarmScopeType) scopeType.getSelectedValue();
                final Widget widget;
                switch (type) {
                case EXPORTER:
                    widget = exporters;
                    break;
                case INTERFACE:
                    widget = exportersAndInterfaces;
                    break;
                case PATTERN:
                    widget = patterns;
                    break;
                case SUBNET:
                    widget = subnets;
                    break;
                case SET:
                    widget = subnetSets;
                    break;
                case USER:
                    widget = endUsersTree;
                    break;
                case DOMAIN:
                    widget = endUsersDomainTree;
                    break;
                // Scope types without a tree here leave the handler without opening a dialog.
                default:
                    return;
                }

                // Stored so Close can undo any picks the user clicked while browsing the tree.
                final CommonDisplayItem pickedBefore = picked;
                WidgetDialog popup = new WidgetDialog(FlowSettingsMessages.instance.popupSelectSpecificScopeTitle(), widget);
                popup.getWidget().setHeight("355px");
                popup.getWidget().setWidth("400px");
                popup.addButton(FlowSettingsMessages.instance.commonButtonSelect(), new DialogButton.ButtonClickHandler() {

                    @Override
                    public void onClick(ButtonBase button, WidgetDialog popup) {
                        // Select does nothing while picked is null. If the user clicked nothing,
                        // picked may still hold the scope from before the dialog opened, and
                        // Select keeps that scope.
                        if (picked != null) {
                            String scopeIdText = null;
                            // a picked node of an unexpected type falls through to its plain display text
                            switch (type) {
                            case INTERFACE:
                                if (picked instanceof InterfaceNode) {
                                    InterfaceNode intfc = (InterfaceNode) picked;
                                    // Example: interface "ge-0/0/1" on an exporter displayed as
                                    // "core" gives "ge-0/0/1 (core)".
                                    scopeIdText = intfc.getInterfaceName() + " (" + intfc.getOwner().getDisplayText().toString() + ")";
                                    break;
                                }
                            case SUBNET:
                                if (picked instanceof SubnetNode) {
                                    SubnetNode subnet = (SubnetNode) picked;
                                    scopeIdText = subnet.getDisplayText() + " (" + subnet.getPatternName() + ")";
                                    break;
                                }
                            case SET:
                                if (picked instanceof SubnetSetNode) {
                                    SubnetSetNode subnetSet = (SubnetSetNode) picked;
                                    scopeIdText = subnetSet.getDisplayText() + " (" + subnetSet.getPatternName() + ")";
                                    break;
                                }
                            case USER:
                                if (picked instanceof UserNameNode) {
                                    UserNameNode unn = (UserNameNode)picked;
                                    scopeIdText = unn.getUsername() + " (" + unn.getDomain() + ")";
                                    break;
                                }
                            case DOMAIN:
                                if (picked instanceof UserDomainNode) {
                                    scopeIdText = ((UserDomainNode)picked).getDisplayText();
                                    break;
                                }
                            default:
                                scopeIdText = picked.getDisplayText();
                                break;
                            }
                            // The subject and attachment label are regenerated straight away.
                            // changeSubject reads the possibly shortened label text, and
                            // changeAttachmentName works from selected.
                            setScopeIdText(scopeIdText);
                            changeSubject();
                            changeAttachmentName();
                            showErrorMessage(false);
                            popup.confirm();
                        }
                    }
                });
                // The tree's selection handler writes picked at once, so Close puts back the pick
                // the dialog opened with.
                popup.addButton(FlowSettingsMessages.instance.commonButtonClose(), new DialogButton.ButtonClickHandler() {

                    @Override
                    public void onClick(ButtonBase button, WidgetDialog popup) {
                        picked = pickedBefore;
                        popup.cancel();
                    }
                });
                // The tree opens with no highlighted node, so the Select button works on whatever
                // the user clicks next, or on the earlier pick.
                popup.center();
                ((CustomTree) widget).getTreeModel().setSelected(null);
                ((CustomTree) widget).activate();
            }
        });

        // Tree of exporters whose root's first child is the node scanned by getExporterById and by
        // the exporter branch of getScopeText.
        exporters = new CustomTree(new NetFlowTreeModelSettings(
                new TreeNodeInfo(
                        FlowMessages.instance.menuPanelAllExporters(),
                        false,
                        NetFlowTreeImageBundle.instance.root()),
                true));
        // Preselects and expands the root's first child, the node whose children every lookup in
        // this class scans.
        exporters.setSelected(exporters.getTreeModel().getRootInfo().getChildren().get(0));
        exporters.getRootTreeNode().setChildOpen(0, true);
        // Accepts only nodes whose class name equals ExporterNode exactly, so subclasses are
        // rejected as well. Any other selection clears picked and the tree selection. Example:
        // clicking the "all exporters" title sets picked to null.
        exporters.getTreeModel().addSelectionChangeHandler(new Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (exporters.getSelected() != null) {
                    // The same accept-or-clear handler, with a different accepted class, is
                    // repeated for each of the seven trees below.
                    String acceptable = ExporterNode.class.getName();
                    if (acceptable.equals(exporters.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) exporters.getSelected().getUserObject();
                    } else {
                        picked = null;
                        exporters.setSelected(null);
                    }
                }

            }
        });

        // Exporters with their interfaces beneath them. Only InterfaceNode selections are
        // accepted, and getInterfaceName, getExporterWithInterfacesById and getScopeText's
        // interface branch scan it.
        exportersAndInterfaces = new CustomTree(new NetFlowTreeModelSettings(
                new TreeNodeInfo(
                        FlowMessages.instance.menuPanelAllExporters(),
                        false,
                        NetFlowTreeImageBundle.instance.root())));
        exportersAndInterfaces.setSelected(exportersAndInterfaces.getTreeModel().getRootInfo().getChildren().get(0));
        exportersAndInterfaces.getRootTreeNode().setChildOpen(0, true);
        exportersAndInterfaces.getTreeModel().addSelectionChangeHandler(new Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (exportersAndInterfaces.getSelected() != null) {
                    // Exporter nodes in this tree are rejected, so only an interface can become
                    // the pick.
                    String acceptable = InterfaceNode.class.getName();
                    if (acceptable.equals(exportersAndInterfaces.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) exportersAndInterfaces.getSelected().getUserObject();
                    } else {
                        picked = null;
                        exportersAndInterfaces.setSelected(null);
                    }
                }

            }
        });
        
        // This one root info object is passed to both user tree models.
        TreeNodeInfo endUserRootNode = new TreeNodeInfo(
                new AllUsersNode(FlowMessages.instance.menuPanelAllUsers()),
                false,
                NetFlowTreeImageBundle.instance.root());
        // Domains are the root's children and users sit beneath them. getScopeText's user branch
        // relies on that depth.
        endUsersTree = new CustomTree(new UserMappingTreeModel(endUserRootNode, false));
        endUsersTree.setSelected(endUsersTree.getTreeModel().getRootInfo().getChildren().get(0));
        endUsersTree.getRootTreeNode().setChildOpen(0, true);
        endUsersTree.getTreeModel().addSelectionChangeHandler(new Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (endUsersTree.getSelected() != null) {
                    String acceptable = UserNameNode.class.getName();
                    if (acceptable.equals(endUsersTree.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) endUsersTree.getSelected().getUserObject();
                    } else {
                        picked = null;
                        endUsersTree.setSelected(null);
                    }
                }

            }
        });
        
        // Domain picker built on the same root. Only UserDomainNode selections are accepted.
        endUsersDomainTree = new CustomTree(new UserMappingTreeModel(endUserRootNode, true, false));
        endUsersDomainTree.setSelected(endUsersDomainTree.getTreeModel().getRootInfo().getChildren().get(0));
        endUsersDomainTree.getRootTreeNode().setChildOpen(0, true);
        endUsersDomainTree.getTreeModel().addSelectionChangeHandler(new Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (endUsersDomainTree.getSelected() != null) {
                    String acceptable = UserDomainNode.class.getName();
                    if (acceptable.equals(endUsersDomainTree.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) endUsersDomainTree.getSelected().getUserObject();
                    } else {
                        picked = null;
                        endUsersDomainTree.setSelected(null);
                    }
                }

            }
        });
        
        // Pattern tree. Only PatternNode selections are accepted, and getScopeText's pattern
        // branch scans its first child's children.
        patterns = new CustomTree(new NetFlowTreeModelSettings(
                new TreeNodeInfo(
                        FlowMessages.instance.menuPanelAllPatterns(),
                        false,
                        NetFlowTreeImageBundle.instance.root()), true));
        patterns.setSelected(patterns.getTreeModel().getRootInfo().getChildren().get(0));
        patterns.getRootTreeNode().setChildOpen(0, true);
        patterns.getTreeModel().addSelectionChangeHandler(new Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (patterns.getSelected() != null) {
                    // Subnet or set nodes that appear in this tree clear the pick.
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

        // Patterns whose subnet children getScopeText searches recursively through findSubnet.
        // Only SubnetNode selections are accepted.
        subnets = new CustomTree(new NetFlowTreeModelSettings(
                new TreeNodeInfo(
                        FlowMessages.instance.menuPanelAllPatterns(),
                        false,
                        NetFlowTreeImageBundle.instance.root())));
        subnets.setSelected(subnets.getTreeModel().getRootInfo().getChildren().get(0));
        subnets.getRootTreeNode().setChildOpen(0, true);
        subnets.getTreeModel().addSelectionChangeHandler(new Handler() {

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

        // Patterns whose subnet-set children findSubnetSet searches. Only SubnetSetNode selections
        // are accepted.
        subnetSets = new CustomTree(new NetFlowTreeModelSettings(
                new TreeNodeInfo(
                        FlowMessages.instance.menuPanelAllSets(),
                        false,
                        NetFlowTreeImageBundle.instance.root())));
        subnetSets.setSelected(subnetSets.getTreeModel().getRootInfo().getChildren().get(0));
        subnetSets.getRootTreeNode().setChildOpen(0, true);
        subnetSets.getTreeModel().addSelectionChangeHandler(new Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (subnetSets.getSelected() != null) {
                    String acceptable = SubnetSetNode.class.getName();
                    if (acceptable.equals(subnetSets.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) subnetSets.getSelected().getUserObject();
                    } else {
                        picked = null;
                        subnetSets.setSelected(null);
                    }
                }

            }
        });

        // Keeps the lookup trees matched to structure edits made elsewhere. An ALL change
        // refreshes only the three pattern-based trees and the table, an EXPORTER change refreshes
        // both exporter trees, and a USER change refreshes both user trees.
        Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {

            @Override
            public void onStructureChanged(StructureChangeEvent event) {
                // The table reloads only for pattern-type and ALL changes, since the exporter and
                // user branches refresh trees alone.
                if (StructureChangeEvent.StructureType.ALL.equals(event.getStructureType()) ||
                        StructureChangeEvent.StructureType.PATTERN.equals(event.getStructureType()) ||
                        StructureChangeEvent.StructureType.SUBNET.equals(event.getStructureType()) ||
                        StructureChangeEvent.StructureType.SET.equals(event.getStructureType())) {
                    table.getTableModel().reloadLastRequest();
                    patterns.refresh();
                    subnets.refresh();
                    subnetSets.refresh();
                } else if (StructureChangeEvent.StructureType.EXPORTER.equals(event.getStructureType())) {
                    exporters.refresh();
                    exportersAndInterfaces.refresh();
                } else if (StructureChangeEvent.StructureType.USER.equals(event.getStructureType())) {
                    endUsersTree.refresh();
                    endUsersDomainTree.refresh();
                }
            }
        });

        // Six of the seven trees get the refresh handler. endUsersDomainTree is not passed here.
        setCompleteHandlers(exporters);
        setCompleteHandlers(endUsersTree);
        setCompleteHandlers(patterns);
        setCompleteHandlers(subnets);
        setCompleteHandlers(subnetSets);
        setCompleteHandlers(exportersAndInterfaces);
    }

    /**
     * After a refresh that leaves nothing selected, the tree reselects its root's first child.
     * onLoadComplete does nothing.
     */
    private void setCompleteHandlers(final CustomTree tree) {
        tree.setTreeCompleteHandler(new CustomTree.TreeCompleteHandler() {

            @Override
            public void onRefreshComplete() {
                // Restores the same starting selection that initTrees set when the tree was built.
                if (tree.getSelected() == null) {
                    tree.setSelected(tree.getTreeModel().getRootInfo().getChildren().get(0));
                }
            }

            @Override
            public void onLoadComplete() {

            }
        });

    }

    /**
     * A null text shows the not-found message as both text and tooltip, colored with an inline CSS
     * color, and returns. Any other text clears that color first.
     */
    private void setScopeIdText(String text) {
        if (text == null) {
            scopeId.setText(FlowSettingsMessages.instance.mainPanelEditorObjectNotFound());
            scopeId.setTitle(FlowSettingsMessages.instance.mainPanelEditorObjectNotFound());
            scopeId.getElement().getStyle().setColor("#FF0000");
            return;
        } else {
            scopeId.getElement().getStyle().clearColor();
        }
        if (text.length() > 20) {
            scopeId.setText(text.substring(0, 19) + "...");
        } else {
            scopeId.setText(text);
        }
        scopeId.setTitle(text);
    }

    /**
     * Finds the interface with the given SNMP index on the given exporter in the
     * exporters-and-interfaces tree, and returns its name.
     */
    private String getInterfaceName(Long deviceId, Integer index) {
        List<TreeNodeInfo> exporterList = exportersAndInterfaces.getTreeModel().getRootInfo().getChildren().get(0).getChildren();
        for (TreeNodeInfo treeNodeInfo : exporterList) {
            ExporterNode en = (ExporterNode)treeNodeInfo.getUserObject();
            if (en.getId().equals(deviceId)) {
                for (InterfaceNode in : en.getChildren()) {
                    if (in.getSnmpIndex().equals(index)){
                        return in.getInterfaceName();
                    }
                }
            }
        }
        // If the interface is not found, the index's decimal form is used. Example: index 12 gives
        // "12".
        return index.toString();
    }


    /**
     * Turns the node a new-request report came from into the element and id objects a stored
     * report would have. The string ids are parsed with Long.valueOf, which throws
     * NumberFormatException on non-numeric text. A nodeType that matches no branch leaves the
     * report unchanged.
     */
    private void prepareScopeFor(NetflowReport report) {
        String nodeType = report.getNodeType();
        // Example: nodeType "subnets" with first id "4" and second id "9" gives PATTERN_SUBNET,
        // pattern 4 and subnet 9.
        if (nodeType.equals("patterns")) {
            report.setElement(Element.PATTERN_SUBNET);
            Pattern pattern = new Pattern();
            pattern.setId(Long.valueOf(report.getNodeFirstId()));
            report.setPattern(pattern);
        } else if (nodeType.equals("subnets")){
            report.setElement(Element.PATTERN_SUBNET);
            Pattern pattern = new Pattern();
            pattern.setId(Long.valueOf(report.getNodeFirstId()));
            Subnet subnet = new Subnet();
            subnet.setId(Long.valueOf(report.getNodeSecondId()));
            report.setPattern(pattern);
            report.setSubnet(subnet);
        } else if (nodeType.equals("subnetsets")) {
            report.setElement(Element.PATTERN_SUBNET);
            Pattern pattern = new Pattern();
            pattern.setId(Long.valueOf(report.getNodeFirstId()));
            SubnetSet subnetSet = new SubnetSet();
            subnetSet.setId(Long.valueOf(report.getNodeSecondId()));
            report.setPattern(pattern);
            report.setSubnetSet(subnetSet);
        } else if (nodeType.equals("exporters")) {
            // The exporter's name is copied from its node in the exporters tree, so that tree must
            // already hold the exporter.
            report.setElement(Element.EXPORTER);
            Device d = new Device();
            Long id = Long.valueOf(report.getNodeFirstId());
            ExporterNode exporterNode = getExporterById(id);
            d.setId(id);
            d.setName(exporterNode.getExporterName());
            report.setDevice(d);
        } else if (nodeType.equals("usermappings")) {
            report.setElement(Element.USER);
            EndUser endUser = new EndUser();
            endUser.setId(Long.valueOf(report.getNodeFirstId()));
            report.setEndUser(endUser);
        } else if (nodeType.equals("domain")) {
            report.setElement(Element.USER);
            report.setEndUserDomain(report.getNodeFirstId());
        } else if (nodeType.equals("allUsers")) {
            report.setElement(Element.USER);
            report.setViewType(ViewInfo.ALL_USERS_OVERVIEW);
        } else if (nodeType.equals("allExportersAndInterfaces")) {
            // The view string decides the element. "allExporters" gives EXPORTER, and any other
            // view gives INTERFACE. Both get the exporter overview view type, which getScopeText
            // maps to the "all" texts.
            report.setElement(report.getView().equals("allExporters") ? Element.EXPORTER : Element.INTERFACE);
            report.setViewType(ViewInfo.EXPORTER_OVERVIEW);
        } else if (nodeType.equals("interfaces")) {
            // The second id here identifies an interface node, not an SNMP index. It is translated
            // by scanning the exporter's interface children for a matching id. If none matches,
            // the index stays unset.
            report.setElement(Element.INTERFACE);
            Long id = Long.valueOf(report.getNodeFirstId());
            Long index = Long.valueOf(report.getNodeSecondId());

            ExporterNode exporterNode = getExporterWithInterfacesById(id);
            // Only the first matching interface is used.
            for (InterfaceNode in : exporterNode.getChildren()) {
                if (in.getId().equals(index)) {
                    report.setIndex(in.getSnmpIndex().intValue());
                    break;
                }
            }
            Device device = new Device();
            device.setId(id);
            device.setName(exporterNode.getExporterName());
            report.setDevice(device);
        }
    }

    /**
     * Linear scan of the exporters tree's first root child. Returns null when no exporter has this
     * id.
     */
    private ExporterNode getExporterById(Long id) {
        List<TreeNodeInfo> exporterList = exporters.getTreeModel().getRootInfo().getChildren().get(0).getChildren();
        for (TreeNodeInfo treeNodeInfo : exporterList) {
            ExporterNode en = (ExporterNode)treeNodeInfo.getUserObject();
            if (en.getId().equals(id)) {
                return en;
            }
        }
        return null;
    }

    /**
     * The same scan over the exporters-and-interfaces tree, whose exporter nodes carry interface
     * children.
     */
    private ExporterNode getExporterWithInterfacesById(Long id) {
        List<TreeNodeInfo> exporterList = exportersAndInterfaces.getTreeModel().getRootInfo().getChildren().get(0).getChildren();
        for (TreeNodeInfo treeNodeInfo : exporterList) {
            ExporterNode en = (ExporterNode)treeNodeInfo.getUserObject();
            if (en.getId().equals(id)) {
                return en;
            }
        }
        return null;
    }

    /**
     * Resolves the report's scope to a tree node, stores it in picked (which Save later requires),
     * and builds the label text. It returns null when a named pattern, subnet, set, exporter or
     * interface is not found in its tree. Otherwise an unmatched scope falls back to the generic
     * "all" title for the element.
     */
    private String getScopeText(NetflowReport report) {
        String scopeText = null;
        // Pattern family. The combination of subnet and set decides which tree to search. A report
        // with both a subnet and a subnet set matches no branch and falls through to the generic
        // title.
        if (report.getElement() == Element.PATTERN_SUBNET) {
            if (report.getSubnet() == null && report.getSubnetSet() == null) {
                // There is no break, so if several nodes match, the last one wins. The null check
                // below relies on selectForEditing having cleared picked before this runs.
                List<TreeNodeInfo> patternList = patterns.getTreeModel().getRootInfo().getChildren().get(0).getChildren();
                for (TreeNodeInfo treeNodeInfo : patternList) {
                    PatternNode pn = (PatternNode)treeNodeInfo.getUserObject();
                    if (pn.getId().equals(report.getPattern().getId())) {
                        picked = pn;
                    }
                }
                // A pattern that is not in the tree makes the label show the not-found text.
                if (picked == null) {
                    return null;
                }
                scopeText = picked.getDisplayText();
            } else if (report.getSubnet() != null && report.getSubnetSet() == null) {
                // Finds the owning pattern first, then searches its subnet hierarchy at every
                // depth.
                List<TreeNodeInfo> patternList = subnets.getTreeModel().getRootInfo().getChildren().get(0).getChildren();
                for (TreeNodeInfo treeNodeInfo : patternList) {
                    PatternNode pn = (PatternNode)treeNodeInfo.getUserObject();
                    if (pn.getId().equals(report.getPattern().getId())) {
                        picked = findSubnet(pn.getSubnetChildren(), report.getSubnet());
                    }
                }
                // A subnet that was not found returns null, so the label shows the not-found
                // text.
                if (picked == null) {
                    return null;
                }
                SubnetNode subnet = (SubnetNode) picked;
                scopeText = subnet.getDisplayText() + " (" + subnet.getPatternName() + ")";
            } else if (report.getSubnet() == null && report.getSubnetSet() != null) {
                List<TreeNodeInfo> patternList = subnetSets.getTreeModel().getRootInfo().getChildren().get(0).getChildren();
                for (TreeNodeInfo treeNodeInfo : patternList) {
                    PatternNode pn = (PatternNode)treeNodeInfo.getUserObject();
                    if (pn.getId().equals(report.getPattern().getId())) {
                        picked = findSubnetSet(pn.getSubnetSetChildren(), report.getSubnetSet());
                    }
                }
                if (picked == null) {
                    return null;
                }
                SubnetSetNode subnetSet = (SubnetSetNode) picked;
                scopeText = subnetSet.getDisplayText() + " (" + subnetSet.getPatternName() + ")";
            }
        } else if (report.getElement() == Element.EXPORTER || report.getElement() == Element.INTERFACE) {
            // Exporter family, handled in priority order: overview view, exporter tag, all
            // exporters, one exporter, one interface.
            TreeNodeInfo rootNode = exporters.getTreeModel().getRootInfo().getChildren().get(0);
            ViewInfo viewInfo = report.getViewType();
            // Overview reports get a title placeholder as their pick, and the label says all
            // interfaces or all exporters according to the element.
            if (viewInfo != null && viewInfo.equals(ViewInfo.EXPORTER_OVERVIEW)) {
                picked = new CommonDisplayTitle("allExportersAndInterfaces");
                scopeText = report.getElement() == Element.INTERFACE ?
                        CommonsConstants.instance.ConfigurationType_ALL_INTERFACES() :
                            CommonsConstants.instance.ConfigurationType_ALL_EXPORTERS();
            } else if (report.getExporterTagId() != null) {
                // A tag scope gets a TagNode carrying the tag name. scopeText stays null, so the
                // label falls back to the "all exporters" text.
                picked = new TagNode();
                ((TagNode)picked).setName(report.getTagName());
            } else if (report.getDevice() == null && report.getIndex() == null) {
                // With no device and no index, the root title object becomes the pick, and the
                // label uses the generic text.
                picked = (CommonDisplayTitle) rootNode.getUserObject();
            } else if (report.getDevice() != null && report.getIndex() == null) {
                List<TreeNodeInfo> exporterList = rootNode.getChildren();
                for (TreeNodeInfo treeNodeInfo : exporterList) {
                    ExporterNode en = (ExporterNode)treeNodeInfo.getUserObject();
                    if (en.getId().equals(report.getDevice().getId())) {
                        picked = en;
                    }
                }
                // The label combines the report's stored device name with the tree node's display
                // address. An exporter that was not found returns null.
                if (picked == null) {
                    return null;
                }
                scopeText = report.getDevice().getName() + " [" + ((ExporterNode)picked).getDisplayAddress() + "]";
            } else if (report.getDevice() != null && report.getIndex() != null) {
                // Matches by device id and then by SNMP index. Example: device 5 with index 12
                // picks that interface, labeled "ifname (device name)".
                List<TreeNodeInfo> exporterList = exportersAndInterfaces.getTreeModel().getRootInfo().getChildren().get(0).getChildren();
                for (TreeNodeInfo treeNodeInfo : exporterList) {
                    ExporterNode en = (ExporterNode)treeNodeInfo.getUserObject();
                    if (en.getId().equals(report.getDevice().getId())) {
                        for (InterfaceNode in : en.getChildren()) {
                            if (in.getSnmpIndex().equals(report.getIndex())) {
                                picked = in;
                            }
                        }
                    }
                }
                if (picked == null) {
                    return null;
                }
                scopeText = ((InterfaceNode)picked).getInterfaceName() + " (" + report.getDevice().getName() + ")";
            }
        } else if (report.getElement() == Element.USER) {
            // User family. Unlike the pattern and exporter lookups, a user or domain that is not
            // found returns the generic "all users" text instead of null.
            TreeNodeInfo rootNode = endUsersTree.getTreeModel().getRootInfo().getChildren().get(0);
            ViewInfo viewInfo = report.getViewType();
            if (viewInfo != null && viewInfo.equals(ViewInfo.ALL_USERS_OVERVIEW)) {
                picked = new CommonDisplayTitle("allUsers");
            } else if (report.getEndUser() == null && report.getEndUserDomain() == null) {
                picked = (CommonDisplayTitle)rootNode.getUserObject();
            } else if (report.getEndUser() != null) {
                // The break ends only the inner loop, so the remaining domains are still scanned,
                // and a later match would replace the earlier one.
                for (TreeNodeInfo domainNode : rootNode.getChildren()) {
                    for (TreeNodeInfo userNode : domainNode.getChildren()) {
                        UserNameNode un = (UserNameNode) userNode.getUserObject();
                        if (report.getEndUser().getUserId().equals(un.getUserId())) {
                            picked = un;
                            break;
                        }
                    }
                }
                // The user label has no space before the parenthesis, unlike the text the picker
                // dialog builds.
                if (picked != null && picked instanceof UserNameNode) {
                    UserNameNode userNode = (UserNameNode)picked;
                    scopeText = userNode.getUsername() + "(" + userNode.getDomain() + ")";
                }
            } else if (report.getEndUserDomain() != null) {
                // Domains are matched by display text, which is how getEditedNeflowReport stores
                // them.
                for (TreeNodeInfo domainNode : rootNode.getChildren()) {
                    UserDomainNode udn = (UserDomainNode) domainNode.getUserObject();
                    if (udn.getDisplayText().equals(report.getEndUserDomain())) {
                        picked = udn;
                        break;
                    }
                }
                if (picked != null) {
                    scopeText = picked.getDisplayText();
                }
            }
        }
        // Any branch that left the text null gets the element's "all" title from
        // decideItemTitleForAllElement.
        if (scopeText == null) {
            scopeText = decideItemTitleForAllElement(report.getElement());
        }
        return scopeText;
    }

    /**
     * Depth-first search. A node is checked, then its whole subtree, before its later siblings,
     * and the first id match is returned.
     */
    private CommonDisplayItem findSubnetSet(List<SubnetSetNode> sets, SubnetSet subnetSet) {
        for (SubnetSetNode ssn : sets) {
            if (ssn.getId().equals(subnetSet.getId())) {
                return ssn;
            }
            CommonDisplayItem ss = findSubnetSet(ssn.getSubnetSetChildren(), subnetSet);
            if (ss != null){
                return ss;
            }
        }
        return null;
    }

    /**
     * The same depth-first search over subnet nodes, with children taken from getChildren.
     */
    private CommonDisplayItem findSubnet(List<SubnetNode> subnets, Subnet subnet) {
        for (SubnetNode sn : subnets) {
            if (sn.getId().equals(subnet.getId())) {
                return sn;
            }
            CommonDisplayItem s = findSubnet(sn.getChildren(), subnet);
            if (s != null){
                return s;
            }
        }
        return null;
    }

    /**
     * Builds the scope part of the attachment name from the report's own objects, not from the
     * trees, except for interface names. Precedence: tag, then device, then device with interface,
     * then user or domain when no pattern objects exist, then pattern. Example: device "core",
     * index 3 whose interface is "ge-0/0/1", gives "core: ge-0/0/1".
     */
    private String getItemTitle(NetflowReport report) {
        String itemTitle = null;
        // A tag takes precedence over any device or pattern fields the report also holds.
        if (report.getExporterTagId() != null) {
            itemTitle = report.getTagName();
        } else if (report.getDevice() != null && report.getIndex() == null) {
            itemTitle = report.getDevice().getName();
        } else if (report.getDevice() != null && report.getIndex() != null) {
            itemTitle = report.getDevice().getName() + ": " + getInterfaceName(report.getDevice().getId(), report.getIndex());
        } else if (report.getPattern() == null && report.getSubnet() == null && report.getSubnetSet() == null){
            EndUser endUser = report.getEndUser();
            if (endUser != null) {
                itemTitle = endUser.getDomain() + ": " + endUser.getUsername();
            } else if (report.getEndUserDomain() != null) {
                itemTitle = report.getEndUserDomain();
            }
        } else {
            // The pattern name comes first, followed by the subnet or set name when exactly one of
            // them is present.
            Pattern pat = report.getPattern();
            itemTitle = pat.getPatternName();
            if (report.getSubnet() != null && report.getSubnetSet() == null) {
                itemTitle += ": " + report.getSubnet().getSubnetName();
            } else if (report.getSubnet() == null && report.getSubnetSet() != null){
                itemTitle += ": " + report.getSubnetSet().getSetName();
            }
        }
        if (itemTitle == null) {
            itemTitle = decideItemTitleForAllElement(report.getElement());
        }
        return itemTitle;
    }

    /**
     * Patterns and users get their own "all" text. EXPORTER, INTERFACE, null and any other element
     * get the "all exporters" text.
     */
    private String decideItemTitleForAllElement(Element element) {
        String itemTitle = FlowSettingsMessages.instance.popupAllExporters();
        if (element == Element.PATTERN_SUBNET) {
            itemTitle = FlowSettingsMessages.instance.popupAllPatterns();
        } else if (element == Element.USER) {
            itemTitle = FlowSettingsMessages.instance.popupAllUsers();
        }
        return itemTitle;
    }

    /**
     * Dashboard reports build their name from the translated dashboard report name. Reports of any
     * other type get an empty string, and so does null, which changeAttachmentName passes when no
     * report is open.
     */
    private String getAttachmentName(ScheduledReport report) {
        if (report instanceof NetflowReport) {
            return getAttachmentName((NetflowReport) report);
        } else if (report instanceof DashboardReport) {
            return ((DashboardReport)report).
                    getAttachmentName(FlowMessages.instance.reportDashboardReportName());
        }
        return "";
    }

    /**
     * New-request reports keep the attachment name they came with. Other reports are named from
     * getItemTitle and getTabName.
     */
    private String getAttachmentName(NetflowReport report) {
        if (report.isNewRequest()) {
            return report.getAttachmentName();
        }
        // Colons become hyphens. Example: "core: ge-0/0/1" with Type.TOTAL and INTERFACE gives
        // "core- ge-0/0/1 - Top Interfaces.pdf" if the interface label reads "Interface".
        String attachment = getItemTitle(report).replace(':', '-');
        attachment += " - Top " + getTabName(report.getObjectType(), report.getElement()) + "s.pdf";
        return attachment;
    }


    /**
     * A TOTAL type is named after the element: subnet, user, exporter, or interface for any
     * remaining element. Every other type uses its translated enum text.
     */
    private String getTabName(Type type, Element element) {
        if (type == Type.TOTAL) {
            if (element == Element.PATTERN_SUBNET) {
                return FlowSettingsMessages.instance.mainPanelEditorSubnet();
            } else if (element == Element.USER) {
                return FlowSettingsMessages.instance.mainPanelEditorUser();
            } else {
                return element == Element.EXPORTER ?
                        FlowSettingsMessages.instance.mainPanelEditorExporter() :
                            FlowSettingsMessages.instance.mainPanelEditorInterface();
            }
        } else {
            return new EnumTranslator().getText(type);
        }
    }

    /**
     * Showing the icon also sets the scope label's left margin to 0 and its width to 154 px, to
     * make room for the icon. Hiding removes both inline styles again, so the stylesheet values
     * apply.
     */
    private void showErrorMessage(boolean show) {
        elementError.setTitle(show ? FlowSettingsMessages.instance.mainPanelEditorElementNotSelected() : "");
        elementError.setVisible(show);
        if (show) {
            scopeId.getElement().getStyle().setMarginLeft(0, Unit.PX);
            scopeId.getElement().getStyle().setWidth(154, Unit.PX);
        } else {
            scopeId.getElement().getStyle().clearMarginLeft();
            scopeId.getElement().getStyle().clearWidth();
        }
    }

    private void changeSubject() {
        String prefix = "Netvizura " +
                ((ReportPeriod) frequencyListBox.getSelectedValue()).getDisplayText() + " Report: ";
        subjectTextBox.setText(prefix + scopeId.getText());
    }

    /**
     * Works from selected, so the label reflects the report's stored scope. With no report open
     * the label becomes empty.
     */
    private void changeAttachmentName() {
        String attachment = getAttachmentName(selected);
        attachmentLabel.setText(attachment);
    }
}
