/*
 * Settings tab that lists NetFlow alarms in a table and edits them in a panel that slides over it,
 * sending get, save and remove commands through Framework. Selecting a row puts a clone of it in
 * selected; the editor's change handlers write into that clone, and a successful save replaces or
 * appends the row from the response. Throughput alarms keep a FilterBuilder criterion rebuilt for
 * each scope and object type, volume alarms a single greater-than byte criterion. picked holds the
 * tree node chosen as scope, and busy stops new, save and remove while a request runs.
 * setConfigurationTab must be called before Add is used.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.ButtonBase;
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
import com.google.gwt.view.client.SelectionChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.commons.filteraction.client.css.CustomAdvancedFlexCssResources;
import rs.zendenix.icmynet.filter.client.FilterBuilder;
import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.filter.client.util.CriterionPresenter;
import rs.zendenix.icmynet.filter.client.validation.Rule;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmRemoveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmRemoveResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmSaveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmSaveResponse;
import rs.zendenix.icmynet.flow.client.settings.tabs.alarm.IncludeExcludeWidget;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeModelSettings;
import rs.zendenix.icmynet.flow.client.ui.tree.UserMappingTreeModel;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.flow.shared.FlowConfiguration;
import rs.zendenix.icmynet.model.common.Pair;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.CriterionField;
import rs.zendenix.icmynet.model.filter.Field;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.Validateable;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetFlowAlarmThroughputThresholds;
import rs.zendenix.icmynet.model.netflow.alarm.NetFlowAlarmVolumeThresholds;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmObjectType;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.alarm.VolumeAlarmPeriod;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.utility.SeverityLevel;
import rs.zendenix.icmynet.utility.shared.StringUtil;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.WidgetDialog;
import rs.zendenix.icmynet.view.commons.dialog.button.DialogButton;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.resource.DefaultInputBundle;
import rs.zendenix.icmynet.view.commons.input.validator.IPAddressValidator;
import rs.zendenix.icmynet.view.commons.input.validator.IsNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.LengthValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NumberInRangeValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PositiveDoubleNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.locale.EnumTranslator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.panel.events.LayoutUpdateEvent;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.event.SelectionEvent;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.util.ComputerUnitPrefix;
import rs.zendenix.icmynet.view.commons.util.MetricsFormatter;
import rs.zendenix.icmynet.view.commons.util.VolumeAlarmUtil;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.locale.GeneralMessages;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.resource.AppBundle;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;
import rs.zendenix.icmynet.view.framework.client.ui.settings.action.UrlAction;
import rs.zendenix.icmynet.view.framework.client.ui.settings.action.UrlActionListener;
import rs.zendenix.icmynet.view.framework.client.ui.settings.commands.GetAllUsersCommand;
import rs.zendenix.icmynet.view.framework.client.ui.settings.commands.GetAllUsersResponse;
import rs.zendenix.icmynet.view.framework.client.ui.settings.events.UserChangeEvent;
import rs.zendenix.icmynet.view.framework.client.ui.settings.events.VolumeAlarmPeriodsChangeEvent;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;
import rs.zendenix.icmynet.view.framework.client.widgets.UserPickDialog;

/**
 * The <code>FlowAlarmTab</code> class implements the Alarm tab of the NetFlow settings.
 * 
 */
public class FlowAlarmTab extends Composite implements RequiresActivate, UrlActionListener {

    private static final String INCLUDE_EXCLUDE_DIALOG_TITLE        = FlowSettingsMessages.instance.mainPanelEditorIncludeExcludeDialogTitle(); 
    private static final String ERROR_OBJECT_NOT_FOUND              = FlowSettingsMessages.instance.mainPanelEditorObjectNotFound();
    /**
     * ANY_STRING and CUSTOM_STRING also act as marker text in the objectId box. The change, focus
     * and blur handlers and CompoundValidator compare against them ignoring case, so a typed id
     * equal to either text is treated as no id at all.
     */
    private static final String ANY_STRING                          = FlowSettingsMessages.instance.mainPanelEditorAny();
    private static final String CUSTOM_STRING                       = FlowSettingsMessages.instance.mainPanelEditorCustom();

    /**
     * Duration in milliseconds passed to layout.animate when the editor slides in or out.
     */
    private static final int EDITOR_ANIMATION_DURATION = 300;
    /**
     * Unit chosen by clearSelection. The unit list leaves out NONE, so its list index is ordinal
     * minus one; that arithmetic holds only while NONE is the first ComputerUnitPrefix constant.
     */
    private static final ComputerUnitPrefix PRESELECTED_UNIT = ComputerUnitPrefix.GIGA; 
    /**
     * Used only in editSelection to choose the unit prefix shown for a stored byte threshold.
     */
    private static final MetricsFormatter METRICS_FORMATTER = new MetricsFormatter(true);

    private static final String VOLUME_VALUE_VALIDATION_MESSAGE  = FlowSettingsMessages.instance.mainPanelEditorVolumeValueValidationMessage();
    private static final String ALARM_NAME_VALIDATION_MESSAGE  = FlowSettingsMessages.instance.mainPanelEditorAlarmNameAlreadyExists();

    /**
     * CSS classes bound from the UiBinder template: editorPanel is set on the editor and controls
     * is returned as the cell class of the action column.
     */
    interface Style extends CssResource {
        String editorPanel();

        String controls();
    }

    interface Binder extends UiBinder<Widget, FlowAlarmTab> {
    }

    @UiField
    CustomScrollPanel filterScroller;

    @UiField
    FlowPanel builderPanel;

    /**
     * Provided by this class rather than created by UiBinder, so adjustBuilder must create it
     * before createAndBindUi. adjustBuilder later swaps in a new FilterBuilder whenever scope or
     * object type changes, so code must read this field again instead of keeping an earlier
     * reference.
     */
    @UiField(provided = true)
    FilterBuilder builder;

    @UiField
    Label editorTitle;

    @UiField
    CustomScrollPanel basicScroller;

    @UiField
    SmartTextBox name;

    /**
     * Shown only when the server reports a duplicate name on save; any keystroke in the name box
     * hides it again.
     */
    @UiField
    Image nameError;
    
    @UiField
    SmartTextBox message;

    @UiField
    TextBox recipients;

    @UiField
    CustomListBox level;

    @UiField
    CustomListBox scopeType;

    /**
     * Shows the chosen scope through setScopeIdText, shortened to 17 characters, with the full
     * text as tooltip.
     */
    @UiField
    Label scopeId;

    @UiField
    ImageButton pickScope;

    @UiField
    CustomListBox objectType;

    /**
     * Holds ANY_STRING, CUSTOM_STRING or typed object ids; checked by CompoundValidator, whose
     * rule follows the chosen object type.
     */
    @UiField
    SmartTextBox objectId;

    @UiField
    ImageButton add;

    @UiField
    ImageButton save;

    @UiField
    ImageButton close;

    @UiField
    ImageButton pickUser;

    @UiField
    DockLayoutPanel editor;

    @UiField
    Table table;

    @UiField
    LayoutPanel layout;

    @UiField
    DockLayoutPanel content;

    /**
     * Made visible while the editor is open and hidden again with it.
     */
    @UiField
    HTMLPanel glass;

    /**
     * Visible only while the table model has at least one row.
     */
    @UiField
    HTMLPanel help;

    @UiField
    Style style;

    @UiField
    HTMLPanel alarmType;

    @UiField
    RadioButton throughputType;

    @UiField
    RadioButton volumeType;

    @UiField
    HTMLPanel volumeThresholdPanel;

    @UiField
    CustomListBox volumeTrafficType;

    @UiField
    CustomListBox volumeAlarmPeriod;

    @UiField
    SmartTextBox volumeThresholdValue;

    @UiField
    CustomListBox volumeThresholdValueUnit;

    /**
     * Visible only while includeExcludeEnabled is true; opens the include-exclude dialog seeded
     * from selected.
     */
    @UiField
    ImageButton objectIncludeExcludeSelectButton;

    /**
     * Comparison operators offered for every throughput field in the FilterBuilder. Volume alarms
     * do not use this list: makeCriterionBasedOnCurrentSelection always writes
     * NUMBER_GREATER_THAN.
     */
    private static final String[] thresholdOps = new String[] { "NUMBER_GREATER_THAN", "NUMBER_GREATER_THAN_OR_EQUAL",
            "NUMBER_LESS_THAN", "NUMBER_LESS_THAN_OR_EQUAL", "NUMBER_EQUALS" };

    private static Binder uiBinder = GWT.create(Binder.class);

    /**
     * Table rows as last loaded or saved. Its selected row is the baseline that the Close button
     * compares selected against when editing.
     */
    private TableModel<NetflowAlarm> model;

    /**
     * Working copy that the editor fills and its change handlers write into; null when nothing is
     * selected. Those handlers do not check for null, so it must be set whenever the editor
     * widgets can fire.
     */
    private NetflowAlarm selected;

    private NetflowAlarm emptyAlarm; // a base alarm for new alarm editing set

    /**
     * Tree node chosen as the alarm scope. A CommonDisplayTitle means any scope. It is written by
     * the tree selection filters, getScopeDisplayText and findForKey, and read by
     * getScopeIdentifier and getAlarmToSave.
     */
    private CommonDisplayItem picked;

    private ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

    /**
     * Users that have an email address, filled by getAllUsers and offered in the recipient picker.
     */
    private List<User> users;

    /**
     * True while a get, save or remove request is in flight; newAlarm (unless forced), saveHandler
     * and removeAlarm return early while it is set.
     */
    private boolean busy;

    /**
     * Evaluated once when the tab is built; it decides whether save, add and the per-row remove
     * buttons are shown.
     */
    private boolean canWrite = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");

    /**
     * One tree per scope type; getTreeByScopeType maps a scope type to its tree, and
     * getScopeDisplayText does the same for lookups by id.
     */
    private CustomTree exporters;

    private CustomTree exportersAndInterfaces;

    private CustomTree patterns;

    private CustomTree patternsAndSubnets;

    private CustomTree subnetSets;

    private CustomTree endUsers;

    private CompoundValidator validator;

    private IncludeExcludeWidget includeExcludeWidget;
    
    /**
     * Source of the current aggregation interval, which decides whether the one minute volume
     * period is offered.
     */
    private FlowConfigurationTab configurationTab;
    
    //when Aggregation interval = 5min only 5 or higher periods are allowed.
    private final VolumeAlarmPeriod volumeAlarmOneMinutePeriod = VolumeAlarmPeriod.ONE_MINUTE;

    /**
     * Setup order matters: CSS injection, the builder before binding, validators and list items,
     * the table renderers and data provider, the widget handlers, the trees and the
     * include-exclude dialog, and finally table.firstPage, which triggers the first load.
     */
    public FlowAlarmTab() {
        CustomAdvancedFlexCssResources.INSTANCE.css().ensureInjected();

        AppBundle.instance.settingsStyle().ensureInjected();

        // Runs before binding because builder is a provided field. scopeType, objectType and
        // builderPanel are still null here, so the chosen types fall back to index 0 and the
        // builder is not added to a panel by adjustBuilder; the template places it.
        adjustBuilder();

        initWidget(uiBinder.createAndBindUi(this));

        users = new ArrayList<User>();

        // Name must be non-empty and 1 to 20 characters long; it is checked when focus leaves the
        // box.
        name.addValidator(new NotEmptyValidator());
        name.addValidator(new LengthValidator(1, 20));
        name.setAutoValidate(false);
        name.setValidateOnFocusLoss(true); 
        nameError.setResource(DefaultInputBundle.instance.invalid());
        nameError.setVisible(false); 

        message.addValidator(new NotEmptyValidator());

        // One validator object stays attached to objectId; adjustObjectIdentifier changes its
        // context instead of swapping validators.
        validator = new CompoundValidator();
        objectId.addValidator(validator);

        /**
         * Handlers for volume alarming parameters
         */
        bindVolumeFieldHandlers();
        // The threshold must be a positive number and not empty. It is validated explicitly by
        // getAlarmToSave, saveAlarm and getThresholdValueBasedOnSelectedUnit, not while typing.
        volumeThresholdValue.addValidator(new PositiveDoubleNumberValidator(VOLUME_VALUE_VALIDATION_MESSAGE));
        volumeThresholdValue.addValidator(new NotEmptyValidator());
        volumeThresholdValue.setAutoValidate(false);
        
        EnumTranslator enumTranslator = new EnumTranslator();
        // Starts with the full period list including one minute; the Add button, editSelection and
        // activate rebuild it from the aggregation interval.
        initializeVolumeAlarmsPeriods(false);

        // Each item stores its ComputerUnitPrefix as value, read back with getSelectedValue when
        // the byte count is computed.
        for (ComputerUnitPrefix u : ComputerUnitPrefix.values()) {
            if (!ComputerUnitPrefix.NONE.equals(u)) {
                volumeThresholdValueUnit.addItem(makeUnitString(u), u);
            }
        }

        // Items follow SeverityLevel declaration order, so the list index equals the ordinal. That
        // index is stored as the alarm level and used again to index SeverityLevel.values() in the
        // level column.
        for (SeverityLevel event : SeverityLevel.values()) {
            level.addItem(event.name() + "(" + event.level() + ")");
        }
        
        // Only scope types with alarms are listed, but list indexes are mapped back through
        // NetflowAlarmScopeType.values(), so the mapping agrees only while those types come first
        // in declaration order.
        for (NetflowAlarmScopeType type : NetflowAlarmScopeType.values()) {
            if (type.hasAlarms()) {
                String displayName = enumTranslator.getText(type);
                scopeType.addItem(displayName);
            }
        }

        // Every object type is listed, so a list index equals the enum ordinal used by
        // getSelectedObjectType and getChosenObjectType.
        for (NetflowAlarmObjectType type : NetflowAlarmObjectType.values()) {
            String displayName = enumTranslator.getText(type);
            objectType.addItem(displayName);
        }

        // Puts the editor into its hidden position at once, without the slide animation.
        resetEditorPanel();
        editor.setStyleName(style.editorPanel());

        setBusyFlag(false);

        // The text has already been HTML escaped when these run, so quotes show up as &quot;
        // entities. The lazy group also matches an empty quoted value.
        final RegExp quotedTextRegExp = RegExp.compile("(&quot;([\\s\\S]*?)&quot;)", "g"); // start and end does not contain a quote, but can be empty
        // Matches AND, OR or NAND with whitespace on both sides; the g flag makes replace handle
        // every occurrence, not just the first.
        final RegExp logicalOperatorRegExp = RegExp.compile("(\\s(AND|OR|NAND)\\s)", "g");
        
        // Maps threshold field names to translated text so CriterionPresenter can show readable
        // field names in the threshold column.
        final Map<String, String> tresholdReplacementMap = getTresholdReplacementMap();
        
        // Eight columns in the order the renderers are added below; the header titles set later
        // address them by the same index.
        RowRenderer<NetflowAlarm> r = new RowRenderer<NetflowAlarm>() {
            protected void onDoubleClick(TableEvent<NetflowAlarm> event) {
                // fireSelection first puts a clone of the table's selected row into selected, then
                // editSelection fills and opens the editor from it.
                fireSelection();
                editSelection();
            }

        }.addCellRenderer(new CellRenderer<NetflowAlarm>() {
            public Object getContent(NetflowAlarm object) {
                return object.getName();
            }

        }).addCellRenderer(new CellRenderer<NetflowAlarm>() {
            public Object getContent(NetflowAlarm object) {
                return object.getMessage();
            }

        }).addCellRenderer(new CellRenderer<NetflowAlarm>() {
            public Object getContent(NetflowAlarm object) {
                // Alarm type column: the volume text when the alarm is a volume alarm, the
                // throughput text otherwise.
                return object.isVolumeAlarm() ? FlowSettingsMessages.instance.mainPanelEditorVolume() : FlowSettingsMessages.instance.mainPanelEditorThroughput();
            }

        }).addCellRenderer(new CellRenderer<NetflowAlarm>() {
            public Object getContent(NetflowAlarm object) {
                // Scope column: the Any caption when no scope id is stored, the Specific caption
                // otherwise, followed by the translated scope type.
                return (object.getScopeId() == null ? FlowSettingsMessages.instance.mainPanelEditorAnyCaps() : FlowSettingsMessages.instance.mainPanelEditorSpecificCaps()) + " " + enumTranslator.getText(object.getScopeType());
            }

        }).addCellRenderer(new CellRenderer<NetflowAlarm>() {
            public Object getContent(NetflowAlarm object) {
                // TOTAL has no object ids, so only the translated type name is shown.
                if (object.getObjectType() == NetflowAlarmObjectType.TOTAL) {
                    return enumTranslator.getText(object.getObjectType());
                } else {
                    return determineColumnText(object);
                }
            }
            
            // Volume alarms with USER or PATTERN scope and CONVERSATION objects show Custom when
            // an include or exclude list is non-empty. Every other alarm shows Specific when
            // includedObjectIds is non-null, even if empty. Example: a throughput HOST alarm with
            // one included address shows the Specific caption and the HOST name.
            private Object determineColumnText(NetflowAlarm object) {
                final boolean scopeUserOrTrafficPattern = NetflowAlarmScopeType.USER.equals(object.getScopeType()) || NetflowAlarmScopeType.PATTERN.equals(object.getScopeType()); 
                final boolean objectConversation = NetflowAlarmObjectType.CONVERSATION.equals(object.getObjectType());  
                final boolean includeExclude = scopeUserOrTrafficPattern && objectConversation && object.isVolumeAlarm();      
                final String objectTypeName = enumTranslator.getText(object.getObjectType());
                
                if (includeExclude) { 
                    if (includeListIsPresent(object) || excludeListIsPresent(object)) {
                        return FlowSettingsMessages.instance.mainPanelEditorCustomCaps() + " " + objectTypeName;
                    } else {
                        return FlowSettingsMessages.instance.mainPanelEditorAnyCaps() + " " + objectTypeName;
                    }
                } else {
                    if (object.getIncludedObjectIds() != null) {
                        return FlowSettingsMessages.instance.mainPanelEditorSpecificCaps() + " " + objectTypeName;
                    } else {
                        return FlowSettingsMessages.instance.mainPanelEditorAnyCaps() + " " + objectTypeName;
                    }	
                }
            }
            
        }).addCellRenderer(new CellRenderer<NetflowAlarm>() {
            public Object getContent(NetflowAlarm object) {
                // Shows the level number and the SeverityLevel name at that index; the level must
                // be non-null and inside the SeverityLevel range for this cell to render.
                return object.getLevel() + " - " + SeverityLevel.values()[object.getLevel()].toString().toUpperCase();
            }

        }).addCellRenderer(new CellRenderer<NetflowAlarm>() { // threshold
            public Object getContent(NetflowAlarm object) {
                // A null expression becomes an empty string before escaping.
                String expr = CriterionPresenter.getDisplayName(tresholdReplacementMap, object.getCriterion());
                // Escaping comes first so the only markup in the result is the spans added next;
                // this is why the quoted-text pattern searches for the escaped quote entity.
                expr = SafeHtmlUtils.htmlEscape(expr == null ? "" : expr);
                
                // colors the quoted values
                expr = quotedTextRegExp.replace(expr, "\"<span style=\"color: #3f48cc\">$2</span>\"");
                
                // highlights the logical operators between the criteria
                expr = logicalOperatorRegExp.replace(expr, " <span style=\"font-weight: bold; color: green\">$2</span> ");
                
                return expr;
            }

            public boolean isUsingSafeHtml() {
                return true; // (important to set this to true when rendering HTML content in a table cell)
            }
        }).addCellRenderer(new CellRenderer<NetflowAlarm>() {
            // Fresh buttons are built on every render. Edit is always enabled and titled view
            // details for read-only users; remove is shown only with write access.
            public Object getContent(NetflowAlarm object) {
                FlowPanel fp = new FlowPanel();

                ImageButton edit = new ImageButton("", images.edit(), images.editDisabled());
                ImageButton remove = new ImageButton("", images.delete(), images.deleteDisabled());
                // the move buttons are created but not added to the panel
                ImageButton moveUp = new ImageButton("", images.moveUp(), images.moveUpDisabled());
                ImageButton moveDown = new ImageButton("", images.moveDown(), images.moveDownDisabled());

                edit.setTitle(canWrite ? FlowSettingsMessages.instance.mainPanelEditorEdit() : FlowSettingsMessages.instance.mainPanelEditorViewDetails());
                remove.setTitle(FlowSettingsMessages.instance.mainPanelEditorRemove());
                moveUp.setTitle(FlowSettingsMessages.instance.mainPanelEditorMoveUp());
                moveDown.setTitle(FlowSettingsMessages.instance.mainPanelEditorMoveDown());
                edit.setEnabled(true);
                remove.setVisible(canWrite);

                fp.add(edit);
                fp.add(remove);

                edit.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        // Selects the row and sets selected, then two chained deferred commands
                        // run fireSelection and, one pass later, editSelection, after the current
                        // click has finished.
                        table.setSelected(selected = object);
                        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                            public void execute() {
                                fireSelection();
                                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                                    public void execute() {
                                        editSelection();
                                    }
                                });
                            }
                        });
                    }
                });

                remove.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        // fireSelection replaces selected with a clone of the table's selected row
                        // before removeAlarm, deferred, asks for confirmation about it.
                        fireSelection();
                        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                            public void execute() {
                                removeAlarm();
                            }
                        });
                    }
                });

                return fp;
            }

            @Override
            public String getCssClass(NetflowAlarm object) {
                return style.controls();
            }
        });

        r.enableClassHandlersForEvents(2);

        // Header titles follow the index order in which the cell renderers were added above.
        r.getCellRenderer(0).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableAlarmName());
        r.getCellRenderer(1).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableDescription());
        r.getCellRenderer(2).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableAlarmType());
        r.getCellRenderer(3).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableScopeType());
        r.getCellRenderer(4).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableObjectType());
        r.getCellRenderer(5).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableLevel());
        r.getCellRenderer(6).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableThreshold());
        r.getCellRenderer(7).setHeaderTitle(FlowSettingsMessages.instance.mainPanelTableAction());

        model = new TableModel<NetflowAlarm>(r);
        table.setTableModel(model);

        // Selecting a row only refreshes selected and enables save; the editor opens on double
        // click or the edit button.
        table.addSelectionEventHandler(new SelectionEvent.Handler() {
            public void onSelect(SelectionEvent event) {
                fireSelection();
            }
        });
        table.setTheme(MediaTableBundle.instance);

        model.setDataProvider(new DataProvider<NetflowAlarm>() {
            // The request argument is not read; every call fetches the whole alarm list for the
            // netflow session.
            protected void loadData(Request request) {
                try {
                    // Throws when the user lacks read access, before busy is set or any command is
                    // sent.
                    SettingsSecurity.requestSecurityLevel(SecurityLevel.READ, "netflow");
                    setBusyFlag(true);

                    FlowAlarmGetCommand cmd = new FlowAlarmGetCommand(Framework.getSession("netflow"));
                    Framework.execute(cmd, new ServiceResponse<FlowAlarmGetResponse>() {
                        public void onFailure(Throwable caught) {
                            super.onFailure(caught);
                            setBusyFlag(false);
                        }

                        @Override
                        public void onResponse(FlowAlarmGetResponse result) {
                            setBusyFlag(false);
                            // A response without an alarm list leaves the table as it was;
                            // otherwise its rows are replaced wholesale.
                            if (result.getAlarms() == null)
                                return;

                            model.clear();
                            model.addAll(result.getAlarms());
                            showOrHideHelp();
                        }
                    });

                } catch (InsufficientPriviledgesException e) {
                    Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
                }
            }
        });

        name.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                // The save path reads these values from the widgets again; keeping selected in
                // step lets the Close button's equals check notice unsaved edits.
                selected.setName(((TextBox) event.getSource()).getText());
            }
        });
        name.addKeyDownHandler(new KeyDownHandler() {
            public void onKeyDown(KeyDownEvent event) {
                nameError.setVisible(false);
            }
        });

        message.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                selected.setMessage(((TextBox) event.getSource()).getText());
            }
        });

        level.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                int index = ((CustomListBox) event.getSource()).getSelectedIndex();
                if (index > -1) {
                    // The list index is stored directly as the alarm level.
                    selected.setLevel(index);
                }
            }
        });

        // -- for include-exclude: make sure only the correct scope types are applied for the object types:
        scopeType.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                int index = ((CustomListBox) event.getSource()).getSelectedIndex();
                if (index > -1) {
                    NetflowAlarmScopeType alarmScopeType = NetflowAlarmScopeType.values()[index];
                    // Runs before setScopeType, so selected still holds the old scope type while
                    // includeExcludeEnabled reads the new widget selection. Example: moving a
                    // volume CONVERSATION alarm from EXPORTER to USER clears both lists.
                    if (!getIncludeExcludeCompatibleScopeTypes().contains(selected.getScopeType()) && includeExcludeEnabled()) {
                    	selected.setIncludedObjectIds(null);
                    	selected.setExcludedObjectIds(null);
                    }
                	selected.setScopeType(alarmScopeType);
                    adjustBuilder();
                    adjustVolumePanel();
                    // Any earlier specific scope belongs to the old tree, so the scope is reset to
                    // Any.
                    selected.setScopeId(null);
                    picked = null;
                    setScopeIdText(ANY_STRING);
                    collapseTable(alarmScopeType);
                    adjustObjectIdentifier();
                    adjustObjectIncludeExclude();
                }
            }
        });

        // -- for include-exclude: make sure only the correct object types are applied for the scope type:
        objectType.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                int index = ((CustomListBox) event.getSource()).getSelectedIndex();
                if (index > -1) {
                    // A new object type invalidates both id lists, so they are always cleared and
                    // the box shows the Any text.
                    selected.setObjectType(NetflowAlarmObjectType.values()[index]);
                    selected.setIncludedObjectIds(null);
                    selected.setExcludedObjectIds(null);
                    objectId.setText(ANY_STRING);
                    adjustBuilder();
                    adjustVolumePanel();
                    adjustObjectIdentifier();
                    adjustObjectIncludeExclude();
                }
            }
        });

        objectId.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                TextBox source = (TextBox) event.getSource();
                // Empty or Any text clears the included ids and puts the Any text back; anything
                // else is stored untrimmed, and getAlarmToSave trims it later.
                if (source.getText().equals("") || source.getText().equalsIgnoreCase(ANY_STRING)) {
                    selected.setIncludedObjectIds(null);
                    source.setText(ANY_STRING);
                } else {
                	selected.setIncludedObjectIds(((TextBox) event.getSource()).getText());
                }
            }
        });
        // adjustObjectIdentifier enables it later for every object type except TOTAL.
        objectId.setEnabled(false);
        objectId.addFocusHandler(new FocusHandler() {
            public void onFocus(FocusEvent event) {
                TextBox source = (TextBox) event.getSource();
                // Clears the Any text on focus so typing starts from an empty box; the blur
                // handler restores it if nothing was entered.
                if (source.getText().equalsIgnoreCase(ANY_STRING)) {
                    source.setText("");
                }
            }
        });
        objectId.addBlurHandler(new BlurHandler() {
            public void onBlur(BlurEvent event) {
                TextBox source = (TextBox) event.getSource();
                if (source.getText().equals("")) {
                    source.setText(ANY_STRING);
                }
            }
        });

        add.setImageResource(images.newButton(), images.newDisabled());
        save.setImageResource(images.ok(), images.okDisabled());
        close.setImageResource(images.cancel(), images.cancelDisabled());

        add.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                FlowConfiguration configuration = configurationTab.getCurrentFlowConfiguration();
                
                // the one minute period is offered only with a one minute aggregation interval
                if (configuration != null && configuration.getAggregationInterval() != 1){
                	// Skipped when a configuration is present and its aggregation interval is not
                	// 1; with no configuration the full list is kept.
                	initializeVolumeAlarmsPeriods(true);
                }else{
                	initializeVolumeAlarmsPeriods(false);
                }
        	
                
                // Not forced, so a request in progress makes newAlarm return without opening the
                // editor.
                newAlarm(false);
            }
        });

        close.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // A null or zero id counts as a new alarm.
                boolean isEditing = selected.getId() != null && selected.getId() != 0;
                String dialogMsg = null;
                if (isEditing) {
                    dialogMsg = FlowSettingsMessages.instance.popupClosingEdit(model.getSelected().getName());
                } else {
                    dialogMsg = FlowSettingsMessages.instance.popupClosingAddAlarm();
                }

                // Existing alarms compare against the table's selected row, new ones against
                // emptyAlarm, using NetflowAlarm.equals.
                NetflowAlarm comparison = isEditing ? model.getSelected() : emptyAlarm;

                if (!selected.equals(comparison)) {
                    AdvancedInfoDialog aid = new AdvancedInfoDialog(dialogMsg, AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
                    aid.addYesClickHandler(new AdvancedDialogClickHandler() {
                        public void onClick() {
                            hideEditor(null);
                        }
                    });
                    aid.setGlassEnabled(true);
                    aid.setTitle(isEditing ? FlowSettingsMessages.instance.popupCloseEditTitle() : FlowSettingsMessages.instance.popupCloseAddTitle());
                    aid.hideCloseButton();
                    aid.show();
                } else {
                    hideEditor(null);
                }
            }
        });

        save.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                try {
                	// -- Only do builder validation check if configuration is Throughput type else let the saving flow do the validation
                	if(selected.isThroughputAlarm()){
                		// An InvalidInputException from this check skips saveHandler entirely.
                		builder.performValidationCheck(null);
                	}
                	saveHandler(event);
                } catch (InvalidInputException e) {
                    // ignore - the invalid input is already reported by the validation
                }
            }
        });

        save.setVisible(canWrite);
        add.setVisible(canWrite);

        pickUser.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                final UserPickDialog upd = new UserPickDialog();
                // The dialog receives all users with email and the alarm's current recipients.
                upd.setUserLists(users, selected.getUsers());
                upd.center();
                upd.addOkClickHandler(new AdvancedDialogClickHandler() {
                    public void onClick() {
                        List<User> list = upd.getSelected();
                        recipients.setText(getEmails(list));
                        // An empty choice is stored as null, not as an empty list.
                        selected.setUsers(list.isEmpty() ? null : list);
                    }
                });
                upd.show();
            }
        });

        Framework.addEventHandler(UserChangeEvent.TYPE, new UserChangeEvent.Handler() {
            public void onUserChanged(UserChangeEvent event) {
                // getAllUsers appends to the list, so it is cleared first to avoid duplicates.
                users.clear();
                getAllUsers();
            }
        });

        initTrees();
        initIncludeExcludeDialog();
        
        // Triggers the data provider's first load of the alarm list.
        table.firstPage();
        getAllUsers();
        
        Framework.addEventHandler(VolumeAlarmPeriodsChangeEvent.TYPE, new VolumeAlarmPeriodsChangeEvent.Handler() {
			@Override
			public void onVolumeAlarmPeriodsChange(VolumeAlarmPeriodsChangeEvent event) {
				// A change to the volume alarm periods reloads the table from its first page.
				table.firstPage();
			}
        });
    }

    /**
     * Builds one include-exclude dialog that stays in use for the life of the tab. Save joins each
     * list with a semicolon, the same delimiter explodeObjectIds splits on, and stores an empty
     * list as null; if tryToClose returns false the dialog stays open.
     */
    private void initIncludeExcludeDialog() {

        includeExcludeWidget = new IncludeExcludeWidget();

        final WidgetDialog includeExcludeDialog = new WidgetDialog(INCLUDE_EXCLUDE_DIALOG_TITLE, includeExcludeWidget);
        includeExcludeDialog.getWidget().setWidth("430px");
        includeExcludeDialog.getWidget().setHeight("250px");
        includeExcludeDialog.addButton(FlowSettingsMessages.instance.commonButtonSave(), images.ok(), images.okDisabled(), new DialogButton.ButtonClickHandler() {
            public void onClick(ButtonBase button, WidgetDialog popup) {
                if (!includeExcludeWidget.tryToClose()) {
                    return;
                }

                List<String> includeList = includeExcludeWidget.getIncludedList();
                List<String> excludeList = includeExcludeWidget.getExcludedList();
                String delimiter = ";";

                // Example: include a and b with nothing excluded gives includedObjectIds "a;b",
                // excludedObjectIds null, and the Custom text in the box.
                if (!includeList.isEmpty()) {
                    selected.setIncludedObjectIds(StringUtil.collectionToString(delimiter, includeList));
                } else {
                    selected.setIncludedObjectIds(null);
                }

                if (!excludeList.isEmpty()) {
                    selected.setExcludedObjectIds(StringUtil.collectionToString(delimiter, excludeList));
                } else {
                    selected.setExcludedObjectIds(null);
                }

                if (includeListIsPresent(selected) || excludeListIsPresent(selected)) {
                    objectId.setText(CUSTOM_STRING);
                } else {
                    objectId.setText(ANY_STRING);
                }

                includeExcludeDialog.confirm();
            }
        });
        includeExcludeDialog.addCloseButton(FlowSettingsMessages.instance.commonButtonClose());

        objectIncludeExcludeSelectButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The widget is seeded from the working copy every time the button is pressed, so
                // earlier unsaved dialog edits are already in selected.
                List<String> included = explodeObjectIds(selected.getIncludedObjectIds());
                List<String> excluded = explodeObjectIds(selected.getExcludedObjectIds());
                includeExcludeWidget.populateComponent(included, excluded);
                includeExcludeDialog.center();
            }
        });
    }

    /**
     * Null gives an empty LinkedList; otherwise the result from Arrays.asList has a fixed size, so
     * callers that need to add must copy it. Example: "a;b" gives [a, b]; String.split drops
     * trailing empty parts, so "a;" gives [a].
     */
    protected List<String> explodeObjectIds(String objectIds) {
        if (objectIds == null) {
            return new LinkedList<String>();
        }

        return Arrays.asList(objectIds.split(";"));
    }

    private void bindVolumeFieldHandlers() {
        volumeType.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                boolean isVolumeTypeAlarm = true; 
                // Shows the volume panel, which also refills the traffic types, before the alarm
                // is marked as volume.
                showVolumeOrThroughputPanel(isVolumeTypeAlarm);
                selected.setVolumeAlarm(isVolumeTypeAlarm);
                adjustObjectIdentifier();
                /* switching to volume type resets the include-exclude lists, so that any conversation is allowed */
                if (includeExcludeEnabled()) {
                	selected.setIncludedObjectIds(null);
                    selected.setExcludedObjectIds(null);
                }
                adjustObjectIncludeExclude();
            }
        });

        throughputType.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                boolean isVolumeTypeAlarm = false; 
                showVolumeOrThroughputPanel(isVolumeTypeAlarm);
                selected.setVolumeAlarm(isVolumeTypeAlarm);
                // The include-exclude lists are kept here; adjustObjectIncludeExclude hides the
                // button and turns any Custom text back into Any.
                adjustObjectIdentifier();
                adjustObjectIncludeExclude();
            }
        });

        volumeAlarmPeriod.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                CustomListBox listBox = (CustomListBox) event.getSource();
                int idx = listBox.getSelectedIndex();
                if (idx > -1) {
                    // The period comes from the item's value, not from its index, because the list
                    // may leave out the one minute period.
                    VolumeAlarmPeriod selectedPeriod = (VolumeAlarmPeriod) listBox.getItems().get(idx).getValue();
                    selected.setAlarmPeriod(selectedPeriod);
                }
            }
        });

        // Rebuilds the volume criterion from traffic type, value and unit, and replaces it only
        // when it differs. Invalid or unparsable input, including an empty value, leaves the
        // previous criterion in place.
        ChangeHandler criterionFieldsChangeHandler = new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                try {
                    SimpleCriterion cr = makeCriterionBasedOnCurrentSelection();
                    if (!cr.equals(selected.getCriterion())) {
                        selected.setCriterion(cr);
                    }
                } catch (InvalidInputException | NumberFormatException e) {
                    // nothing to do
                }
            }
        };

        volumeTrafficType.addChangeHandler(criterionFieldsChangeHandler);
        volumeThresholdValue.addChangeHandler(criterionFieldsChangeHandler);
        volumeThresholdValueUnit.addChangeHandler(criterionFieldsChangeHandler);

    }

    /**
     * The throughput path defers the scroller refresh until the builder panel has been shown; the
     * volume path refills the traffic types for the current scope and object.
     */
    private void showVolumeOrThroughputPanel(boolean isVolumeTypeAlarm) {
        builderPanel.setVisible(!isVolumeTypeAlarm);
        volumeThresholdPanel.setVisible(isVolumeTypeAlarm);

        if (!isVolumeTypeAlarm) {
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                public void execute() {
                    filterScroller.refresh();
                }
            });
        } else {
            adjustVolumePanel();
        }
    }

    /**
     * Collapse the tree when another tree selected in dropdown for Alarm Scope type.
     * @param alarmScopeType
     */
    protected void collapseTable(NetflowAlarmScopeType alarmScopeType) {
        CustomTree tree = getTreeByScopeType(alarmScopeType);
        tree.collapseTree();
    }

    private void initTrees() {

        pickScope.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The scope type is read from the list box, not from selected.
                final NetflowAlarmScopeType type = getSelectedScopeType();

                final Widget widget = getTreeByScopeType(type);
                // Scope types without a tree open no dialog.
                if (widget == null)
                    return;

                if(type == NetflowAlarmScopeType.USER) {
                    endUsers.refresh(); 
                }
                
                final CommonDisplayItem pickedBefore = picked;
                WidgetDialog popup = new WidgetDialog(FlowSettingsMessages.instance.popupSelectSpecificScopeTitle(), widget);
                popup.getWidget().setHeight("355px");
                popup.getWidget().setWidth("400px");
                popup.addButton(FlowSettingsMessages.instance.commonButtonSelect(), new DialogButton.ButtonClickHandler() {
                    public void onClick(ButtonBase button, WidgetDialog popup) {
                        // With nothing picked, Select does nothing and the dialog stays open.
                        if (picked != null) {
                            // The CommonDisplayTitle item stands for Any, so the scope id is
                            // cleared.
                            if (picked instanceof CommonDisplayTitle) {
                                setScopeIdText(ANY_STRING);
                                selected.setScopeId(null);
                                popup.confirm();
                            } else {
                                String scopeIdText = null;
                                // Each typed case breaks only after its instanceof check passes;
                                // otherwise control falls through to the later cases. EXPORTER and
                                // PATTERN have no case of their own and show
                                // picked.getDisplayText() via default.
                                switch (type) {
                                case INTERFACE:
                                    if (picked instanceof InterfaceNode) {
                                        InterfaceNode intfc = (InterfaceNode) picked;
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
                                        UserNameNode endUserNode = (UserNameNode) picked;
                                        scopeIdText = pickedUserDisplayText(endUserNode);
                                        break;
                                    }
                                default:
                                    scopeIdText = picked.getDisplayText();
                                    break;
                                }
                                setScopeIdText(scopeIdText);

                                // Builds the stored scope id from picked, for example "7-3" for
                                // interface index 3 of exporter 7.
                                selected.setScopeId(getScopeIdentifier(type));
                                popup.confirm();
                            }
                        }
                    }
                });
                // The tree's selection handlers write picked at once, so Close puts back the pick
                // the dialog opened with.
                popup.addButton(FlowSettingsMessages.instance.commonButtonClose(), new DialogButton.ButtonClickHandler() {
                    public void onClick(ButtonBase button, WidgetDialog popup) {
                        picked = pickedBefore;
                        popup.cancel();
                    }
                });
                popup.center();

                /* clear the tree selection */
                ((CustomTree) widget).getTreeModel().setSelected(null);
                ((CustomTree) widget).activate();
            }
        });

        // The exporters and exportersAndInterfaces trees share a root label but differ in the
        // second NetFlowTreeModelSettings argument. Each tree starts with the first child of its
        // root selected and opened.
        exporters = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(FlowMessages.instance.menuPanelAllExporters(), false, NetFlowTreeImageBundle.instance.root()), true));
        exporters.setSelected(exporters.getTreeModel().getRootInfo().getChildren().get(0));
        exporters.getRootTreeNode().setChildOpen(0, true);
        // Accepts a node only when its exact class name is allowed for the scope type now in the
        // list box; otherwise picked is cleared and the tree selection removed. Example: with
        // INTERFACE scope, clicking an exporter node is refused.
        exporters.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            public void onSelectionChange(SelectionChangeEvent event) {
                if (exporters.getSelected() != null) {
                    HashSet<String> acceptable = getAcceptableNodeClasses(getSelectedScopeType());
                    if (acceptable.contains(exporters.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) exporters.getSelected().getUserObject();
                    } else {
                        picked = null;
                        exporters.setSelected(null);
                    }
                }
            }
        });

        TreeNodeInfo rootEndUserNode = new TreeNodeInfo(new AllUsersNode(FlowMessages.instance.menuPanelAllUsers()), false, NetFlowTreeImageBundle.instance.root());
        UserMappingTreeModel endUsersTreeModel = new UserMappingTreeModel(rootEndUserNode, false); 
        endUsers = new CustomTree(endUsersTreeModel);
        endUsers.getRootTreeNode().setChildOpen(0, true);
        endUsers.setSelected(endUsers.getTreeModel().getRootInfo().getChildren().get(0));
        // Same selection filter as the exporters tree, applied to the user tree.
        endUsers.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            public void onSelectionChange(SelectionChangeEvent event) {
                if (endUsers.getSelected() != null) {
                    HashSet<String> acceptable = getAcceptableNodeClasses(getSelectedScopeType());
                    if (acceptable.contains(endUsers.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) endUsers.getSelected().getUserObject();
                    } else {
                        picked = null;
                        endUsers.setSelected(null);
                    }
                }
            }
        });

        exportersAndInterfaces = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(FlowMessages.instance.menuPanelAllExporters(), false, NetFlowTreeImageBundle.instance.root())));
        exportersAndInterfaces.setSelected(exportersAndInterfaces.getTreeModel().getRootInfo().getChildren().get(0));
        exportersAndInterfaces.getRootTreeNode().setChildOpen(0, true);

        exportersAndInterfaces.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            public void onSelectionChange(SelectionChangeEvent event) {
                if (exportersAndInterfaces.getSelected() != null) {
                    HashSet<String> acceptable = getAcceptableNodeClasses(getSelectedScopeType());
                    if (acceptable.contains(exportersAndInterfaces.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) exportersAndInterfaces.getSelected().getUserObject();
                    } else {
                        picked = null;
                        exportersAndInterfaces.setSelected(null);
                    }
                }
            }
        });

        patterns = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(FlowMessages.instance.menuPanelAllPatterns(), false, NetFlowTreeImageBundle.instance.root()), true));
        patterns.setSelected(patterns.getTreeModel().getRootInfo().getChildren().get(0));
        patterns.getRootTreeNode().setChildOpen(0, true);

        patterns.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            public void onSelectionChange(SelectionChangeEvent event) {
                if (patterns.getSelected() != null) {
                    HashSet<String> acceptable = getAcceptableNodeClasses(getSelectedScopeType());
                    if (acceptable.contains(patterns.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) patterns.getSelected().getUserObject();
                    } else {
                        picked = null;
                        patterns.setSelected(null);
                    }
                }
            }
        });

        patternsAndSubnets = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(FlowMessages.instance.menuPanelAllPatterns(), false, NetFlowTreeImageBundle.instance.root())));
        patternsAndSubnets.setSelected(patternsAndSubnets.getTreeModel().getRootInfo().getChildren().get(0));
        patternsAndSubnets.getRootTreeNode().setChildOpen(0, true);

        patternsAndSubnets.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            public void onSelectionChange(SelectionChangeEvent event) {
                if (patternsAndSubnets.getSelected() != null) {
                    HashSet<String> acceptable = getAcceptableNodeClasses(getSelectedScopeType());
                    if (acceptable.contains(patternsAndSubnets.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) patternsAndSubnets.getSelected().getUserObject();
                    } else {
                        picked = null;
                        patternsAndSubnets.setSelected(null);
                    }
                }
            }
        });

        subnetSets = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(FlowMessages.instance.menuPanelAllSets(), false, NetFlowTreeImageBundle.instance.root())));
        subnetSets.setSelected(subnetSets.getTreeModel().getRootInfo().getChildren().get(0));
        subnetSets.getRootTreeNode().setChildOpen(0, true);

        subnetSets.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            public void onSelectionChange(SelectionChangeEvent event) {
                if (subnetSets.getSelected() != null) {
                    HashSet<String> acceptable = getAcceptableNodeClasses(getSelectedScopeType());
                    if (acceptable.contains(subnetSets.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) subnetSets.getSelected().getUserObject();
                    } else {
                        picked = null;
                        subnetSets.setSelected(null);
                    }
                }
            }
        });

        // Pattern, subnet, set, user and full changes reload the table's last request and refresh
        // four trees; exporter changes refresh only the two exporter trees.
        Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {
            public void onStructureChanged(StructureChangeEvent event) {
                if (StructureChangeEvent.StructureType.ALL.equals(event.getStructureType()) || StructureChangeEvent.StructureType.PATTERN.equals(event.getStructureType()) || StructureChangeEvent.StructureType.SUBNET.equals(event.getStructureType())
                        || StructureChangeEvent.StructureType.SET.equals(event.getStructureType()) || StructureChangeEvent.StructureType.USER.equals(event.getStructureType())) {
                    table.getTableModel().reloadLastRequest();
                    patterns.refresh();
                    patternsAndSubnets.refresh();
                    subnetSets.refresh();
                    endUsers.refresh();
                } else if (StructureChangeEvent.StructureType.EXPORTER.equals(event.getStructureType())) {
                    exporters.refresh();
                    exportersAndInterfaces.refresh();
                }
            }
        });

        // Set handlers for Tree load complete.
        setCompleteHandlersToTrees(exporters);
        setCompleteHandlersToTrees(exportersAndInterfaces);
        setCompleteHandlersToTrees(subnetSets);
        setCompleteHandlersToTrees(patterns);
        setCompleteHandlersToTrees(patternsAndSubnets);
        setCompleteHandlersToTrees(endUsers);
    }

    /**
     * Returns null for scope types that have no tree.
     */
    protected CustomTree getTreeByScopeType(NetflowAlarmScopeType type) {
        CustomTree tree;
        switch (type) {
        case INTERFACE:
            tree = exportersAndInterfaces;
            break;
        case SUBNET:
            tree = patternsAndSubnets;
            break;
        case SET:
            tree = subnetSets;
            break;
        case USER:
            tree = endUsers;
            break;
        case EXPORTER:
            tree = exporters;
            break;
        case PATTERN:
            tree = patterns;
            break;
        default:
            tree = null;
        }
        return tree;
    }

    private void setCompleteHandlersToTrees(final CustomTree tree) {
        tree.setTreeCompleteHandler(new CustomTree.TreeCompleteHandler() {

            @Override
            public void onRefreshComplete() {
                // After a refresh that lost the selection, the first child of the root is selected
                // again so the tree always offers a starting selection.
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
     * Requires write access. forceAction, passed by the URL ADD action, skips the busy check. The
     * first call builds emptyAlarm with a composite criterion holding one blank simple criterion.
     * clearSelection hides the editor and editSelection then opens it again.
     */
    private void newAlarm(boolean forceAction) {
        try {
            SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");

            if (busy && !forceAction) {
                return;
            }

            boolean has_empty = emptyAlarm != null;

            if (!has_empty) {
                CompositeCriterion initComp = new CompositeCriterion();
                initComp.addCriterion(new SimpleCriterion());

                emptyAlarm = new NetflowAlarm();
                emptyAlarm.setCriterion(initComp);
            }

            clearSelection();

            // Edits go to a clone, so emptyAlarm itself stays untouched.
            selected = emptyAlarm.clone();
            save.setEnabled(true);
            editSelection();

            if (!has_empty) {
                // On first use the baseline becomes a clone of the copy as it stood after
                // editSelection filled the editor.
                emptyAlarm = selected.clone();
            }
        } catch (InsufficientPriviledgesException e) {
            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
        }
    }

    private void saveHandler(ClickEvent event) {
        if (busy) {
            return;
        }

        // Null means a required field is blank, no level is chosen or input is invalid; nothing is
        // sent and no message is shown.
        NetflowAlarm alarm = getAlarmToSave();

        if (alarm != null) {
            setBusyFlag(true);
            saveAlarm(alarm);
        }
    }

    private void saveAlarm(final NetflowAlarm alarm) {
        try {
            SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");
            // Validation runs again here; a failure throws before any request and is shown as a
            // critical message with busy cleared.
            if(alarm.isThroughputAlarm()){
                builder.validate();
            }else {
            	volumeThresholdValue.validate();
            }
            setBusyFlag(true);

            FlowAlarmSaveCommand cmd = new FlowAlarmSaveCommand(Framework.getSession("netflow"), alarm);
            Framework.execute(cmd, new ServiceResponse<FlowAlarmSaveResponse>() {
                public void onFailure(Throwable caught) {
                    super.onFailure(caught);
                    setBusyFlag(false);
                }

                @Override
                public void onResponse(FlowAlarmSaveResponse result) {
                    setBusyFlag(false);
                    if (result.getSavedAlarm() != null) {
                        // A selected table row is replaced at its index, otherwise the saved alarm
                        // is appended. newAlarm's clearSelection sets the table selection to null,
                        // so a new alarm is appended.
                        int index = model.getSelectedIndex();
                        if (selected != null && index > -1) {
                            model.set(index, result.getSavedAlarm());
                        } else {
                            model.add(result.getSavedAlarm());
                        }
                        table.setSelected(result.getSavedAlarm());
                        nameError.setVisible(false);
                        showOrHideHelp();
                        hideEditor(null);
                    } else if (result.isDuplicateNameError()) {
                        nameError.setTitle(ALARM_NAME_VALIDATION_MESSAGE);
                        nameError.setVisible(true);
                    } else {
                        Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationSaveAlarmFailed()));
                    }

                    // Any RMI error text is shown as a warning, whether or not the save succeeded.
                    if (result.getRmiError() != null) {
                        Framework.fireEvent(new MessageEvent(MessageType.WARNING, result.getRmiError()));
                    }
                }
            });
        } catch (ValidationException | InsufficientPriviledgesException | InvalidInputException  e) {
            setBusyFlag(false);
            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
        }
    }

    /**
     * Requires write access and returns while busy. After confirmation it sends selected to the
     * server and, when the response carries a removed id, drops the row and resets the editor.
     */
    private void removeAlarm() {
        try {
            SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");

            if (busy) {
                return;
            }

            if (selected != null) {
                AdvancedInfoDialog aid = new AdvancedInfoDialog(FlowSettingsMessages.instance.popupRemoveAlarm(selected.getName()), AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
                aid.setTitle(FlowSettingsMessages.instance.popupRemoveAlarmTitle());
                aid.addYesClickHandler(new AdvancedDialogClickHandler() {
                    public void onClick() {
                        setBusyFlag(true);

                        FlowAlarmRemoveCommand cmd = new FlowAlarmRemoveCommand(Framework.getSession("netflow"), selected);
                        Framework.execute(cmd, new ServiceResponse<FlowAlarmRemoveResponse>() {
                            public void onFailure(Throwable caught) {
                                super.onFailure(caught);
                                setBusyFlag(false);
                            }

                            @Override
                            public void onResponse(FlowAlarmRemoveResponse result) {
                                setBusyFlag(false);

                                if (result.getRemovedId() != null) {
                                    model.remove(selected);
                                    clearSelection();
                                    showOrHideHelp();
                                } else {
                                    Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationRemoveAlarmFailed()));
                                }

                                if (result.getRmiError() != null) {
                                    Framework.fireEvent(new MessageEvent(MessageType.WARNING, result.getRmiError()));
                                }
                            }
                        });
                    }
                });

                aid.setGlassEnabled(true);
                aid.hideCloseButton();
                aid.show();
            }
        } catch (InsufficientPriviledgesException e) {
            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
        }

    }

    /**
     * The only writer of busy.
     */
    private void setBusyFlag(boolean busy) {
        this.busy = busy;
    }

    /**
     * Resets every editor field, clears both selections, disables save and hides the editor.
     * builder.load(null) empties the filter builder.
     */
    private void clearSelection() {
        name.setText("");
        nameError.setTitle("");
        nameError.setVisible(false);
        
        message.setText("");
        level.setSelectedIndex(0, false);

        builder.load(null);

        volumeThresholdValue.setText("");
        volumeAlarmPeriod.setSelectedIndex(0, false);

        // Example: if GIGA is the fourth constant after NONE, it has ordinal 4 and list index 3.
        int preferredUnitIndex = PRESELECTED_UNIT.ordinal()-1; 
        volumeThresholdValueUnit.setSelectedIndex(preferredUnitIndex, false);

        table.setSelected(null);
        save.setEnabled(false);
        selected = null;
        hideEditor(null);
    }

    /**
     * A clone is kept so editor changes do not touch the table row until a save response replaces
     * it.
     */
    private void fireSelection() {

        selected = model.getSelected();
        if (selected == null) {
            return;
        }

        selected = selected.clone();
        save.setEnabled(true);
    }

    /**
     * Fills the editor from selected and slides it open. The scope text is looked up first because
     * that lookup also sets picked; the found node is kept in cdi and written back to picked after
     * the widgets are filled.
     */
    private void editSelection() {

        if (selected == null) {
            return;
        }
        NetflowAlarmScopeType alarmScopeType = selected.getScopeType();
        String scope = null;

        scope = getScopeDisplayText(alarmScopeType, selected.getScopeId()); 

        CommonDisplayItem cdi = picked;
        // Shows the included ids as stored, or the Any text when there are none.
        String object = selected.getIncludedObjectIds() == null ? ANY_STRING : selected.getIncludedObjectIds();

        /**
         * Setting general alarm fields for editing
         */
        name.setText(selected.getName());
        name.clearVadidationMessage();
        nameError.setVisible(false); 
        message.setText(selected.getMessage());
        message.clearVadidationMessage();

        objectId.clearVadidationMessage();
        volumeThresholdValue.clearVadidationMessage();

        recipients.setText(getEmails(selected.getUsers()));
        // Existing alarms get the editing title, or the details title without write access; new
        // alarms get the adding title.
        editorTitle.setText(selected.getId() != null ? canWrite ? FlowSettingsMessages.instance.mainPanelEditorEditingAlarmTitle(selected.getName()) : FlowSettingsMessages.instance.mainPanelEditorAlarmDetailsTitle(selected.getName()) : FlowSettingsMessages.instance.mainPanelEditorAddingAlarmTitle());
        // A null level selects the first item.
        level.setSelectedIndex(selected.getLevel() == null ? 0 : selected.getLevel(), false);
        scopeType.setSelectedIndex(alarmScopeType == null ? 0 : NetflowAlarmScopeType.getIndexOf(alarmScopeType), false);
        objectType.setSelectedIndex(selected.getObjectType() == null ? 0 : NetflowAlarmObjectType.getIndexOf(selected.getObjectType()), false);
        // The builder is rebuilt for the scope and object type just set, before the criterion is
        // loaded into it.
        adjustBuilder();
        adjustObjectIdentifier();
        /**
         * Setting general alarm fields initial values
         */

        objectId.setText(object);
        setScopeIdText(scope);
        picked = cdi;

        // the alarm type can only be chosen for a new alarm
        final boolean isEmptyAlarm = selected.equals(emptyAlarm);
        volumeType.setEnabled(isEmptyAlarm);
        throughputType.setEnabled(isEmptyAlarm);
        volumeType.setValue(selected.isVolumeAlarm());
        throughputType.setValue(selected.isThroughputAlarm());

        /* Show builder or volume panel */
        adjustObjectIncludeExclude();
        showVolumeOrThroughputPanel(selected.isVolumeAlarm());
        adjustVolumePanel();
        /**
         * Setting throughput alarm params
         */
        if (selected.isThroughputAlarm()) {
            // Throughput alarms carry a CompositeCriterion, volume alarms a SimpleCriterion. A new
            // volume alarm still equals emptyAlarm, whose criterion is composite, so it skips the
            // volume branch.
            builder.load((CompositeCriterion) selected.getCriterion());
        } else if(!isEmptyAlarm) {
            /**
             * Setting volume alarm params
             */
            final SimpleCriterion sc = (SimpleCriterion) selected.getCriterion();
            // The criterion field name must be a NetFlowAlarmVolumeThresholds constant name; the
            // traffic type item is then found by its translated text.
            NetFlowAlarmVolumeThresholds threshold = NetFlowAlarmVolumeThresholds.valueOf(sc.getFieldName());
            EnumTranslator enumTranslator = new EnumTranslator();
            for (int i = 0; i < volumeTrafficType.getItemCount(); i++) {
                String displayName = enumTranslator.getText(threshold);
                if (displayName.equals(volumeTrafficType.getItemText(i))) {
                    volumeTrafficType.setSelectedIndex(i, false);
                    break;
                }
            }

            VolumeAlarmPeriod alarmPeriod = selected.getAlarmPeriod();
            final FlowConfiguration currentConfiguration = configurationTab.getCurrentFlowConfiguration();
            // With five minute aggregation the list is rebuilt: full for an alarm already on one
            // minute, without one minute otherwise. Other intervals leave the list as it is; a
            // period not found in the list leaves its selection unchanged.
            final boolean fiveMinuteAggregation = currentConfiguration != null && currentConfiguration.getAggregationInterval() == 5;
            if(alarmPeriod == VolumeAlarmPeriod.ONE_MINUTE && fiveMinuteAggregation) {
                initializeVolumeAlarmsPeriods(false);
            } else if(alarmPeriod != VolumeAlarmPeriod.ONE_MINUTE && fiveMinuteAggregation) {
                initializeVolumeAlarmsPeriods(true);
            }
            for (int i = 0; i < volumeAlarmPeriod.getItemCount(); i++) {
                VolumeAlarmPeriod itemPeriod = (VolumeAlarmPeriod) volumeAlarmPeriod.getItems().get(i).getValue();
                if (itemPeriod == alarmPeriod) {
                    volumeAlarmPeriod.setSelectedIndex(i, false);
                    break;
                }
            }

            // The stored parameter is a byte count. The unit is set before parseLong runs, so a
            // value like "1.5E9", which parseDouble accepts but parseLong rejects, changes the
            // unit but not the shown value.
            String param = sc.getFieldParam1();

            try {
                ComputerUnitPrefix cu;
                Double byteValue = Double.parseDouble(param); 
                
                cu = (ComputerUnitPrefix) (Object) METRICS_FORMATTER.getUnitPrefix(byteValue);
                volumeThresholdValueUnit.setSelectedIndex(cu.ordinal() - 1, false);
                volumeThresholdValue.setValue(String.valueOf(VolumeAlarmUtil.calcValueWithUnit(Long.parseLong(param))));

            } catch (NumberFormatException e) {
            }
        }
        
        showEditor(
        	new Layout.AnimationCallback() {
        		public void onLayout(Layout.Layer layer, double progress) {}
	        	public void onAnimationComplete() {
	        		table.activate();
	        		filterScroller.refresh();
	        		basicScroller.activate();
	        		name.setFocus(true);
	        	}
        	}
        );
    }

    
    /**
     * Tells if object Ids should be included or Excluded 
	 * true if the selected scopeType and objectType are included in the Compatible categories and is volumeAlarmType is selected.
     * @return true if the current selection is compatible with include-exclude functionality
     */
    private boolean includeExcludeEnabled() {
        // Reads the list boxes and the volume radio button, not selected. Example: PATTERN scope,
        // CONVERSATION object and volume gives true; the same choice as throughput gives false.
        NetflowAlarmScopeType selectedScopeType = getSelectedScopeType();
        NetflowAlarmObjectType selectedObjectType = getSelectedObjectType();
        boolean isVolumeAlarm = volumeType.getValue();
        return getIncludeExcludeCompatibleScopeTypes().contains(selectedScopeType) && getIncludeExcludeCompatibleObjectTypes().contains(selectedObjectType) && isVolumeAlarm;
    }

    /**
     * @return the scope types that support include-exclude lists
     */
    private List<NetflowAlarmScopeType> getIncludeExcludeCompatibleScopeTypes() {
        return Arrays.asList(
        		new NetflowAlarmScopeType[] {
            		NetflowAlarmScopeType.USER,
                	NetflowAlarmScopeType.PATTERN 
                }
        );
    }
    
    /**
     * @return the object types that support include-exclude lists
     */
    private List<NetflowAlarmObjectType> getIncludeExcludeCompatibleObjectTypes() {
        return Arrays.asList(new NetflowAlarmObjectType[] {
            NetflowAlarmObjectType.CONVERSATION
        });
    }

    /**
     * Unlike getChosenScopeType, this assumes the list box exists and has a selection; an index of
     * -1 throws.
     */
    private NetflowAlarmScopeType getSelectedScopeType() {
        return NetflowAlarmScopeType.values()[scopeType.getSelectedIndex()];
    }

    private NetflowAlarmObjectType getSelectedObjectType() {
        return NetflowAlarmObjectType.values()[objectType.getSelectedIndex()];
    }

    private void showEditor(Layout.AnimationCallback callback) {
        // Gives the editor a 350 pixel band at the top and pushes the content down by the same
        // amount, then animates.
        layout.setWidgetTopHeight(editor, 0, com.google.gwt.dom.client.Style.Unit.PCT, 350, com.google.gwt.dom.client.Style.Unit.PX);
        layout.setWidgetTopBottom(content, 350, com.google.gwt.dom.client.Style.Unit.PX, 0, com.google.gwt.dom.client.Style.Unit.PCT);
        layout.setWidgetVisible(glass, true);
        layout.animate(EDITOR_ANIMATION_DURATION, callback);
    }

    private void hideEditor(Layout.AnimationCallback callback) {
        layout.setWidgetVisible(glass, false);
        // Top at 0 percent and bottom at 100 percent leave the editor zero height, and the content
        // gets the full area.
        layout.setWidgetTopBottom(editor, 0, com.google.gwt.dom.client.Style.Unit.PCT, 100, com.google.gwt.dom.client.Style.Unit.PCT);
        layout.setWidgetTopBottom(content, 0, com.google.gwt.dom.client.Style.Unit.PCT, 0, com.google.gwt.dom.client.Style.Unit.PCT);
        layout.animate(EDITOR_ANIMATION_DURATION, callback);
    }
    
    private void resetEditorPanel() {
        layout.setWidgetVisible(glass, false);
        layout.setWidgetTopBottom(editor, 0, com.google.gwt.dom.client.Style.Unit.PCT, 100, com.google.gwt.dom.client.Style.Unit.PCT);
        layout.setWidgetTopBottom(content, 0, com.google.gwt.dom.client.Style.Unit.PCT, 0, com.google.gwt.dom.client.Style.Unit.PCT);
        // Applies the hidden layout at once instead of animating it.
        layout.forceLayout();
    }


    /**
     * Builds "last first" names joined by ", ", not email addresses. Null or empty gives "".
     * Example: two users give "L1 F1, L2 F2"; the final two characters cut the trailing separator.
     */
    private String getEmails(List<User> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (User user : list) {
            sb.append(user.getLastName()).append(" ").append(user.getFirstName()).append(", ");
        }

        return sb.substring(0, sb.length() - 2);
    }

    /**
     * The result always contains CommonDisplayTitle, the Any item, plus the node class for the
     * scope type. Tree filters compare exact class names, so subclasses of these node classes are
     * not accepted.
     */
    private HashSet<String> getAcceptableNodeClasses(NetflowAlarmScopeType type) {
        HashSet<String> classes = new HashSet<String>(2);
        classes.add(CommonDisplayTitle.class.getName());

        switch (type) {
        case INTERFACE:
            classes.add(InterfaceNode.class.getName());
            break;
        case SUBNET:
            classes.add(SubnetNode.class.getName());
            break;
        case SET:
            classes.add(SubnetSetNode.class.getName());
            break;
        case USER:
            classes.add(UserNameNode.class.getName());
            break;
        case EXPORTER:
            classes.add(ExporterNode.class.getName());
            break;
        case PATTERN:
            classes.add(PatternNode.class.getName());
            break;
        default:
            // not supported scope type
            break;
        }

        return classes;
    }

    /**
     * Interface, subnet and set ids are two numbers joined by "-" (owner id and SNMP index, or id
     * and pattern id); the others are a single id. A picked node of another class gives null,
     * which saves as Any.
     */
    private String getScopeIdentifier(NetflowAlarmScopeType type) {
        switch (type) {
        case INTERFACE:
            if (picked instanceof InterfaceNode) {
                InterfaceNode intfc = (InterfaceNode) picked;
                return intfc.getOwner().getId().toString() + "-" + intfc.getSnmpIndex().toString();
            }
            return null;
        case SUBNET:
            if (picked instanceof SubnetNode) {
                SubnetNode subnet = (SubnetNode) picked;
                return subnet.getId().toString() + "-" + subnet.getPatternId().toString();
            }
            return null;
        case SET:
            if (picked instanceof SubnetSetNode) {
                SubnetSetNode set = (SubnetSetNode) picked;
                return set.getId().toString() + "-" + set.getPatternId().toString();
            }
            return null;
        case USER:
            if (picked instanceof UserNameNode) {
                UserNameNode endUser = (UserNameNode) picked;
                return endUser.getUserId().toString();
            }
            return null;
        case EXPORTER:
            if (picked instanceof ExporterNode) {
                ExporterNode exporter = (ExporterNode) picked;
                return exporter.getId().toString();
            }
            return null;
        case PATTERN:
            if (picked instanceof PatternNode) {
                PatternNode pattern = (PatternNode) picked;
                return pattern.getId().toString();
            }
            return null;
        default:
            return null;
        }
    }

    private String getScopeDisplayText(NetflowAlarmScopeType type, String id) {
        TreeModel model;
        // A null type, SET and any type without its own case use the subnet set tree.
        if (type == null) {
            model = subnetSets.getTreeModel();
        } else {
            switch (type) {
            case INTERFACE:
                model = exportersAndInterfaces.getTreeModel();
                break;
            case SUBNET:
                model = patternsAndSubnets.getTreeModel();
                break;
            case USER:
                model = endUsers.getTreeModel();
                break;
            case EXPORTER:
                model = exporters.getTreeModel();
                break;
            case PATTERN:
                model = patterns.getTreeModel();
                break;
            default:
                model = subnetSets.getTreeModel();
                break;
            }
        }

        if (id == null) {
            // Without an id the first child of the root is assumed to be a CommonDisplayTitle and
            // becomes picked.
            picked = (CommonDisplayTitle) model.getRootInfo().getChildren().get(0).getUserObject();
            return ANY_STRING;
        }

        // Returns null when no node matches, which setScopeIdText shows as the object-not-found
        // error.
        return findForKey(type, model.getRootInfo(), id.split("-"));
    }

    /**
     * Depth-first search that checks a node before its children and stops at the first match,
     * setting picked to the node found. compareToNode has already checked the node class, so each
     * typed case returns; EXPORTER and PATTERN reach default and return the node's display text.
     */
    private String findForKey(NetflowAlarmScopeType type, TreeNodeInfo node, String[] keys) {
        if (compareToNode(type, node, keys)) {
            switch (type) {
            case INTERFACE:
                if (node.getUserObject() instanceof InterfaceNode) {
                    InterfaceNode intfc = (InterfaceNode) node.getUserObject();
                    picked = intfc;
                    return intfc.getInterfaceName() + " (" + intfc.getOwner().getExporterName().toString() + ")";
                }
            case SUBNET:
                if (node.getUserObject() instanceof SubnetNode) {
                    SubnetNode subnet = (SubnetNode) node.getUserObject();
                    picked = subnet;
                    return subnet.getDisplayText() + " (" + subnet.getPatternName() + ")";
                }
            case SET:
                if (node.getUserObject() instanceof SubnetSetNode) {
                    SubnetSetNode subnetSet = (SubnetSetNode) node.getUserObject();
                    picked = subnetSet;
                    return subnetSet.getDisplayText() + " (" + subnetSet.getPatternName() + ")";
                }
            case USER:
                if (node.getUserObject() instanceof UserNameNode) {
                    UserNameNode endUser = (UserNameNode) node.getUserObject();
                    picked = endUser;
                    return pickedUserDisplayText(endUser);
                }

            default:
                break;
            }
            picked = (CommonDisplayItem) node.getUserObject();
            return picked.getDisplayText();
        }

        if (node.getChildren().isEmpty()) {
            return null;
        }

        for (TreeNodeInfo child : node.getChildren()) {
            String found = findForKey(type, child, keys);
            if (found != null)
                return found;
        }

        return null;
    }

    /**
     * Display name followed by the domain in parentheses; also saved as the scope text of
     * user-scoped alarms.
     */
    private String pickedUserDisplayText(UserNameNode endUser) {
        return endUser.getDisplayText() + " (" + endUser.getDomain() + ")";
    }

    /**
     * For INTERFACE, SUBNET and SET the id must contain a "-" so keys has two entries; the other
     * types compare only the first key.
     */
    private boolean compareToNode(NetflowAlarmScopeType type, TreeNodeInfo node, String[] keys) {
        switch (type) {
        case INTERFACE:
            if (node.getUserObject() instanceof InterfaceNode) {
                InterfaceNode intfc = (InterfaceNode) node.getUserObject();
                return intfc.getOwner().getId().toString().equals(keys[0]) && intfc.getSnmpIndex().toString().equals(keys[1]);
            }
            return false;
        case SUBNET:
            if (node.getUserObject() instanceof SubnetNode) {
                SubnetNode subnet = (SubnetNode) node.getUserObject();
                return subnet.getId().toString().equals(keys[0]) && subnet.getPatternId().toString().equals(keys[1]);
            }
            return false;
        case SET:
            if (node.getUserObject() instanceof SubnetSetNode) {
                SubnetSetNode set = (SubnetSetNode) node.getUserObject();
                return set.getId().toString().equals(keys[0]) && set.getPatternId().toString().equals(keys[1]);
            }
            return false;
        case USER:
            if (node.getUserObject() instanceof UserNameNode) {
                UserNameNode endUser = (UserNameNode) node.getUserObject();
                return endUser.getUserId().toString().equals(keys[0]);
            }
            return false;
        case EXPORTER:
            if (node.getUserObject() instanceof ExporterNode) {
                ExporterNode exporter = (ExporterNode) node.getUserObject();
                return exporter.getId().toString().equals(keys[0]);
            }
            return false;
        case PATTERN:
            if (node.getUserObject() instanceof PatternNode) {
                PatternNode pattern = (PatternNode) node.getUserObject();
                return pattern.getId().toString().equals(keys[0]);
            }
            return false;
        default:
            return false;
        }
    }

    /**
     * Writes straight into selected when it exists, so fields set before a failure stay on the
     * working copy. Returns null on blank name or message, missing level or invalid input.
     */
    private NetflowAlarm getAlarmToSave() {
        try {
            NetflowAlarm alarm = null;

            if ((name.getText().trim().isEmpty()) || message.getText().trim().isEmpty() || level.getSelectedIndex() == -1) {
                return alarm;
            }

            if (selected != null) {
                alarm = selected;
            } else {
                alarm = new NetflowAlarm();
            }

            NetflowAlarmScopeType alarmScopeType = getSelectedScopeType();
            alarm.setName(name.getText());
            alarm.setMessage(message.getText());
            alarm.setLevel(level.getSelectedIndex());
            alarm.setScopeType(alarmScopeType);
            // No pick, or the Any item, saves without a scope id.
            if (picked != null && !(picked instanceof CommonDisplayTitle)) {
                alarm.setScopeId(getScopeIdentifier(alarm.getScopeType()));

                if (picked instanceof UserNameNode) {
                    alarm.setScopeText(pickedUserDisplayText((UserNameNode) picked));
                }
            } else {
                alarm.setScopeId(null);
            }

            alarm.setObjectType(getSelectedObjectType());

            /* set or empty the included Ids to object id if not include exclude */
            if(!includeExcludeEnabled()) {
                if (!objectId.getText().trim().isEmpty() && !objectId.getText().equalsIgnoreCase(ANY_STRING)) {
                    alarm.setIncludedObjectIds(objectId.getText().trim());
                }else{
                	alarm.setIncludedObjectIds(null);
                }
                alarm.setExcludedObjectIds(null);
            }
            
            alarm.setVolumeAlarm(volumeType.getValue());
            if (alarm.isVolumeAlarm()) {
                volumeThresholdValue.validate();
                alarm.setCriterion(makeCriterionBasedOnCurrentSelection());
            } else {
                alarm.setCriterion(builder.getCriterion());
            }

            // Set only when the alarm has no period yet; the period change handler already writes
            // later choices into selected.
            if (alarm.getAlarmPeriod() == null && alarm.isVolumeAlarm()) {
                alarm.setAlarmPeriod((VolumeAlarmPeriod) volumeAlarmPeriod.getSelectedValue());
            }

            return alarm;
        } catch (InvalidInputException e) {
            return null;
        }
    }

    /**
     * Always a greater-than comparison on the chosen traffic type, with the threshold converted to
     * bytes.
     */
    private SimpleCriterion makeCriterionBasedOnCurrentSelection() throws NumberFormatException, InvalidInputException {
        NetFlowAlarmVolumeThresholds threshold = (NetFlowAlarmVolumeThresholds) volumeTrafficType.getSelectedValue();
        return new SimpleCriterion("NUMBER_GREATER_THAN", threshold.name(), getThresholdValueBasedOnSelectedUnit());
    }

    private String getThresholdValueBasedOnSelectedUnit() throws NumberFormatException, InvalidInputException {
        String value = volumeThresholdValue.getValue();
        // An empty value skips validation, and the parse below then throws NumberFormatException.
        if (!value.isEmpty()){
        	volumeThresholdValue.validate();
        }
        double val = Double.parseDouble(value);
        ComputerUnitPrefix cu = (ComputerUnitPrefix) volumeThresholdValueUnit.getSelectedValue();
        // VolumeAlarmUtil turns the number and the selected unit into a byte count, returned as
        // text.
        return String.valueOf(VolumeAlarmUtil.calcNumberOfBytes(val, cu));
    }
    
    /**
     * Enables the objectId field unless the object type is TOTAL and updates the validator context.
     */
    private void adjustObjectIdentifier() {
        int objectIdx = 0;
        if (objectType != null) {
            objectIdx = objectType.getSelectedIndex();
        }
        // This local variable hides the objectType list box field from here to the end of the
        // method.
        NetflowAlarmObjectType objectType = NetflowAlarmObjectType.values()[objectIdx];
        objectId.setEnabled(objectType != NetflowAlarmObjectType.TOTAL);
        // The user flag switches CompoundValidator to the single-address conversation form.
        validator.setContext(objectType,getSelectedScopeType() == NetflowAlarmScopeType.USER);
    }

    private void adjustVolumePanel() {
        List<NetFlowAlarmVolumeThresholds> volumeThresholds = determineVolumeThresholdsForScopeAndObject();

        volumeTrafficType.clear();
        EnumTranslator enumTranslator = new EnumTranslator();
        for (NetFlowAlarmVolumeThresholds t : volumeThresholds) {
            String displayName = enumTranslator.getText(t);
            volumeTrafficType.addItem(displayName, t);
        }

        // A single choice is shown but disabled. Example: EXPORTER scope with TOTAL objects offers
        // only BYTES_TOTAL.
        final boolean singleItem = 1 == volumeThresholds.size();
        volumeTrafficType.setEnabled(!singleItem);
        volumeTrafficType.setSelectedIndex(0, false);
    }

    /**
     * EXPORTER with AS, HOST or SERVICE gives total, source and destination; EXPORTER otherwise
     * only total; USER always total, upload and download. Other scopes give total plus in and out
     * for source and destination with AS, HOST or SERVICE, and total, in and out otherwise.
     */
    private List<NetFlowAlarmVolumeThresholds> determineVolumeThresholdsForScopeAndObject() {
        NetflowAlarmScopeType scopeType = getChosenScopeType();
        NetflowAlarmObjectType objectType = getChosenObjectType();
        List<NetFlowAlarmVolumeThresholds> volumeThresholds = new LinkedList<>();
        if (scopeType == NetflowAlarmScopeType.EXPORTER) {
            if (objectType == NetflowAlarmObjectType.AS || objectType == NetflowAlarmObjectType.HOST || objectType == NetflowAlarmObjectType.SERVICE) {
                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_TOTAL);

                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_SRC);
                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_DST);
            } else {
                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_TOTAL);
            }
        } else if (scopeType == NetflowAlarmScopeType.USER) {
            volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_TOTAL);

            volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_UPLOAD);
            volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_DOWNLOAD);
        } else {
            if (objectType == NetflowAlarmObjectType.AS || objectType == NetflowAlarmObjectType.HOST || objectType == NetflowAlarmObjectType.SERVICE) {
                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_TOTAL);

                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_IN_SRC);
                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_IN_DST);

                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_OUT_SRC);
                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_OUT_DST);
            } else {
                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_TOTAL);

                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_IN);
                volumeThresholds.add(NetFlowAlarmVolumeThresholds.BYTES_OUT);
            }
        }
        return volumeThresholds;
    }

    private String makeUnitString(ComputerUnitPrefix u) {
        String bytesLabel = GeneralMessages.instance.mainPanelUnitB();
        String bytes = GeneralMessages.instance.mainPanelUnitBytes();
        return u.getSymbol() + bytesLabel + " (" + u.getUnitName() + bytes + ")";
    }

    /**
     * Replaces the FilterBuilder with one whose fields fit the chosen scope and object type, so
     * any criterion in the old builder is dropped; editSelection loads the criterion after calling
     * this. The USER branch without AS, HOST or SERVICE lists upload and download before total.
     */
    private void adjustBuilder() {
        NetflowAlarmScopeType scopeType = getChosenScopeType();
        NetflowAlarmObjectType objectType = getChosenObjectType();

        if (builder != null) {
            builder.removeFromParent();
        }

        NetFlowAlarmThroughputThresholds[] thresholds = null;
        if (scopeType == NetflowAlarmScopeType.EXPORTER) {
            if (objectType == NetflowAlarmObjectType.AS || objectType == NetflowAlarmObjectType.HOST || objectType == NetflowAlarmObjectType.SERVICE) {
                thresholds = new NetFlowAlarmThroughputThresholds[] { NetFlowAlarmThroughputThresholds.BITS_TOTAL, NetFlowAlarmThroughputThresholds.BITS_SRC, NetFlowAlarmThroughputThresholds.BITS_DST,
                        NetFlowAlarmThroughputThresholds.PACKETS_TOTAL, NetFlowAlarmThroughputThresholds.PACKETS_SRC, NetFlowAlarmThroughputThresholds.PACKETS_DST,
                        NetFlowAlarmThroughputThresholds.FLOWS_TOTAL, NetFlowAlarmThroughputThresholds.FLOWS_SRC, NetFlowAlarmThroughputThresholds.FLOWS_DST };
            } else {
                thresholds = new NetFlowAlarmThroughputThresholds[] { NetFlowAlarmThroughputThresholds.BITS_TOTAL, NetFlowAlarmThroughputThresholds.PACKETS_TOTAL,
                        NetFlowAlarmThroughputThresholds.FLOWS_TOTAL };
            }
        } else if (scopeType == NetflowAlarmScopeType.USER) {
            if (objectType == NetflowAlarmObjectType.AS || objectType == NetflowAlarmObjectType.HOST || objectType == NetflowAlarmObjectType.SERVICE) {
                thresholds = new NetFlowAlarmThroughputThresholds[] { NetFlowAlarmThroughputThresholds.BITS_TOTAL, NetFlowAlarmThroughputThresholds.BITS_UPLOAD, NetFlowAlarmThroughputThresholds.BITS_DOWNLOAD,
                        NetFlowAlarmThroughputThresholds.PACKETS_TOTAL, NetFlowAlarmThroughputThresholds.PACKETS_UPLOAD, NetFlowAlarmThroughputThresholds.PACKETS_DOWNLOAD,
                        NetFlowAlarmThroughputThresholds.FLOWS_TOTAL, NetFlowAlarmThroughputThresholds.FLOWS_UPLOAD, NetFlowAlarmThroughputThresholds.FLOWS_DOWNLOAD };
            } else {
                thresholds = new NetFlowAlarmThroughputThresholds[] { NetFlowAlarmThroughputThresholds.BITS_UPLOAD, NetFlowAlarmThroughputThresholds.BITS_DOWNLOAD, NetFlowAlarmThroughputThresholds.BITS_TOTAL,
                        NetFlowAlarmThroughputThresholds.PACKETS_UPLOAD, NetFlowAlarmThroughputThresholds.PACKETS_DOWNLOAD, NetFlowAlarmThroughputThresholds.PACKETS_TOTAL,
                        NetFlowAlarmThroughputThresholds.FLOWS_UPLOAD, NetFlowAlarmThroughputThresholds.FLOWS_DOWNLOAD, NetFlowAlarmThroughputThresholds.FLOWS_TOTAL };
            }
        } else {
            if (objectType == NetflowAlarmObjectType.AS || objectType == NetflowAlarmObjectType.HOST || objectType == NetflowAlarmObjectType.SERVICE) {
                thresholds = new NetFlowAlarmThroughputThresholds[] {
                        NetFlowAlarmThroughputThresholds.BITS_TOTAL, NetFlowAlarmThroughputThresholds.BITS_IN_SRC, NetFlowAlarmThroughputThresholds.BITS_IN_DST,
                        NetFlowAlarmThroughputThresholds.BITS_OUT_SRC, NetFlowAlarmThroughputThresholds.BITS_OUT_DST, NetFlowAlarmThroughputThresholds.PACKETS_TOTAL, NetFlowAlarmThroughputThresholds.PACKETS_IN_SRC,
                        NetFlowAlarmThroughputThresholds.PACKETS_IN_DST, NetFlowAlarmThroughputThresholds.PACKETS_OUT_SRC, NetFlowAlarmThroughputThresholds.PACKETS_OUT_DST,
                        NetFlowAlarmThroughputThresholds.FLOWS_TOTAL, NetFlowAlarmThroughputThresholds.FLOWS_IN_SRC, NetFlowAlarmThroughputThresholds.FLOWS_IN_DST,
                        NetFlowAlarmThroughputThresholds.FLOWS_OUT_SRC, NetFlowAlarmThroughputThresholds.FLOWS_OUT_DST };
            } else {
                thresholds = new NetFlowAlarmThroughputThresholds[] { NetFlowAlarmThroughputThresholds.BITS_TOTAL, NetFlowAlarmThroughputThresholds.BITS_IN, NetFlowAlarmThroughputThresholds.BITS_OUT, NetFlowAlarmThroughputThresholds.PACKETS_TOTAL,
                        NetFlowAlarmThroughputThresholds.PACKETS_IN, NetFlowAlarmThroughputThresholds.PACKETS_OUT, NetFlowAlarmThroughputThresholds.FLOWS_TOTAL, NetFlowAlarmThroughputThresholds.FLOWS_IN, NetFlowAlarmThroughputThresholds.FLOWS_OUT };
            }
        }

        CriterionField[] fields = new CriterionField[thresholds.length];
        EnumTranslator enumTranslator = new EnumTranslator();

        for (int i = 0; i < thresholds.length; i++) {
            String displayName = enumTranslator.getText(thresholds[i]);
            fields[i] = new CriterionField(thresholds[i].name(), displayName, thresholdOps);
        }

        builder = new FilterBuilder(FlowSettingsMessages.instance.mainPanelEditorNetflowAlarming(), (Field[]) (Object) fields);

        String[] fieldKeys = new String[fields.length];

        for (int i = 0; i < fields.length; i++) {
            fieldKeys[i] = fields[i].getIdentifier();
        }

        // Each field's first parameter must be non-empty and numeric, and the second too when the
        // comparison needs more than one parameter.
        builder.getValidator().addRule(new Rule(new ValueValidator[] { new NotEmptyValidator(), new IsNumberValidator() }, fieldKeys) {
            public boolean validate(Validateable validatable) throws ValidationException {

                SimpleCriterion simple = (SimpleCriterion) validatable;
                Comparison operation = Comparison.getComparison(simple.getOp());
                int arg_num = operation.getNumberOfRequiredParameters();

                validateValue(simple.getFieldParam1());

                if (arg_num > 1) {
                    validateValue(simple.getFieldParam2());
                }

                return true;
            }
        });

        builder.getEventBus().addHandler(LayoutUpdateEvent.TYPE, new LayoutUpdateEvent.Handler() {
            public void onChange() {
                filterScroller.refresh();
            }
        });

        // builderPanel is still null during the constructor call; the UiBinder template places
        // that first builder.
        if(builderPanel != null) builderPanel.add(builder);
        // Deferred so the scroller measures the newly attached builder.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute() {
                filterScroller.refresh();
            }
        });
    }

    /**
     * Falls back to the first object type while the list box is not yet bound, as during
     * construction.
     */
    private NetflowAlarmObjectType getChosenObjectType() {
        int objectIdx = 0;
        if (objectType != null) {
            objectIdx = objectType.getSelectedIndex();
        }

        return NetflowAlarmObjectType.values()[objectIdx];
    }

    private NetflowAlarmScopeType getChosenScopeType() {
        int scopeIdx = 0;
        if (scopeType != null) {
            scopeIdx = scopeType.getSelectedIndex();
        }

        return NetflowAlarmScopeType.values()[scopeIdx];
    }

    private void showOrHideHelp() {
        help.setVisible(model.getRowCount() > 0);
    }

    /**
     * Chooses the object id rule from the object type in context. Empty, Any or Custom text and
     * the TOTAL context always pass, and types without a rule pass too. Example: SERVICE with
     * "70000" fails its 0 to 65535 range.
     */
    private class CompoundValidator implements ValueValidator {
        private HashMap<NetflowAlarmObjectType, ValueValidator> validators;
        private NetflowAlarmObjectType context;
        private boolean isUser = false;
        private FlowConversationValidator userConversationValidator;

        public CompoundValidator() {
            // Starts in the TOTAL context, which accepts everything until adjustObjectIdentifier
            // sets another type.
            context = NetflowAlarmObjectType.TOTAL;
            validators = new HashMap<NetflowAlarmObjectType, ValueValidator>();

            validators.put(NetflowAlarmObjectType.AS, new NumberInRangeValidator(0, 65535));
            validators.put(NetflowAlarmObjectType.CONVERSATION, new FlowConversationValidator(false));
            validators.put(NetflowAlarmObjectType.HOST, new IPAddressValidator(IPAddressValidator.ValidatorType.SINGLE_IP));
            validators.put(NetflowAlarmObjectType.PROTOCOL, new NumberInRangeValidator(0, 255));
            validators.put(NetflowAlarmObjectType.QOS, new NumberInRangeValidator(0, 255));
            validators.put(NetflowAlarmObjectType.SERVICE, new NumberInRangeValidator(0, 65535));
            
            userConversationValidator = new FlowConversationValidator(true);
        }

        public void setContext(NetflowAlarmObjectType context,boolean isUser) {
            this.context = context;
            this.isUser = isUser;
        }

        public String validate(String value) {
            if(value == null || value.equals("") || value.equalsIgnoreCase(ANY_STRING) || value.equalsIgnoreCase(CUSTOM_STRING) || context == NetflowAlarmObjectType.TOTAL){
                return null;
            }
            
            // -- User conversations have a single IP followed by port and protocol
            if(isUser && context == NetflowAlarmObjectType.CONVERSATION){
                return userConversationValidator.validate(value);
            }else{
                ValueValidator actualValidator = validators.get(context);
                if (actualValidator != null) {
                    return actualValidator.validate(value);
                }
            }
            return null;
        }
    }
    
    /*
     * Validates conversations in the form "ip:port:protocol" (end users)
     * or "ip - ip:port:protocol".
     */
    private static class FlowConversationValidator implements ValueValidator{
        
        private static final RegExp REGEX_FOR_TWO_IP_CONVERSATION = RegExp.compile("^(["+"\\d\\.]+)\\s?-\\s?"+"(["+"\\d\\.]+):(\\d+):(\\d+)$");
        private static final RegExp REGEX_FOR_ONE_IP_CONVERSATION = RegExp.compile("^(["+"\\d\\.]+):(\\d+):(\\d+)$");
        
        private static final IPAddressValidator ADDRESS_VALIDATOR = new IPAddressValidator();
        private static final NumberInRangeValidator PORT_VALIDATOR = new NumberInRangeValidator(0,65535);
        private static final NumberInRangeValidator PROTOCOL_VALIDATOR = new NumberInRangeValidator(0,255);

        private final RegExp  regExp;
        private final boolean isEndUser;
        
        /**
         * Each pair checks the capture group at the same position, in order; the first failure
         * returns that pair's message.
         */
        private final List<Pair<ValueValidator, String>> validatorAndMessages = new LinkedList<>(); 
        
        /**
         * Constructor for creation of a Conversation validator 
         * @param isEndUser true is user flow validation should be used else false
         */
        public FlowConversationValidator(boolean isEndUser) {
            this.isEndUser = isEndUser;
            if(isEndUser){
                this.regExp = REGEX_FOR_ONE_IP_CONVERSATION;
                this.validatorAndMessages.add(new Pair<ValueValidator, String>(ADDRESS_VALIDATOR,FlowSettingsMessages.instance.mainPanelEditorConversationInvalidIPAddress())); 
                this.validatorAndMessages.add(new Pair<ValueValidator, String>(PORT_VALIDATOR,FlowSettingsMessages.instance.mainPanelEditorConversationInvalidPortNumber()));
                this.validatorAndMessages.add(new Pair<ValueValidator, String>(PROTOCOL_VALIDATOR,FlowSettingsMessages.instance.mainPanelEditorConversationInvalidProtocolNumber()));
            }else{
                this.regExp = REGEX_FOR_TWO_IP_CONVERSATION;
                this.validatorAndMessages.add(new Pair<ValueValidator, String>(ADDRESS_VALIDATOR,FlowSettingsMessages.instance.mainPanelEditorConversationInvalidIPAddress())); 
                this.validatorAndMessages.add(new Pair<ValueValidator, String>(ADDRESS_VALIDATOR,FlowSettingsMessages.instance.mainPanelEditorConversationInvalidIPAddress()));
                this.validatorAndMessages.add(new Pair<ValueValidator, String>(PORT_VALIDATOR,FlowSettingsMessages.instance.mainPanelEditorConversationInvalidPortNumber()));
                this.validatorAndMessages.add(new Pair<ValueValidator, String>(PROTOCOL_VALIDATOR,FlowSettingsMessages.instance.mainPanelEditorConversationInvalidProtocolNumber()));
            }
        }
        
        @Override
        public String validate(String value) {
            final MatchResult matcher = this.regExp.exec(value);
            if(matcher == null){
                // Text that does not match the pattern returns the format hint for the expected
                // form.
                return this.isEndUser ? FlowSettingsMessages.instance.mainPanelEditorValidIPFormat() : FlowSettingsMessages.instance.mainPanelEditorValidIPIPFormat();
            }else{
                int i = 1; // -- The first element is always the input string
                for(Pair<ValueValidator, String> pair: this.validatorAndMessages){
                    String valid = pair.getFirstValue().validate(matcher.getGroup(i++));
                    if(valid != null){
                        return pair.getSecondValue();
                    }
                }
                return null;
            }
        }
    }

    /**
     * Null shows the object-not-found text in red. Text longer than 17 characters is cut to its
     * first 16 plus "..." and the full text goes to the tooltip. Example: a 20 character name
     * shows 19 characters.
     */
    private void setScopeIdText(String text) {
        if (text == null) {
            scopeId.setText(ERROR_OBJECT_NOT_FOUND);
            scopeId.setTitle(ERROR_OBJECT_NOT_FOUND);
            scopeId.getElement().getStyle().setColor("#FF0000");
            return;
        }
        scopeId.getElement().getStyle().clearColor();
        // -- limits the shown text to avoid overflow in the Label
        final int MAX_DISPLAY_CHARACTERS = 17;
        final int POS_DOTS_LAST_3 = MAX_DISPLAY_CHARACTERS - 1;
        if (text.length() > MAX_DISPLAY_CHARACTERS) {
            scopeId.setText(text.substring(0, POS_DOTS_LAST_3) + "...");
        } else {
            scopeId.setText(text);
        }
        scopeId.setTitle(text);
    }
    
    /**
     * Uses the controlpanel session and appends every user with an email; the caller clears the
     * list first when users change.
     */
    private void getAllUsers() {
        GetAllUsersCommand cmd = new GetAllUsersCommand(Framework.getSession("controlpanel"), null);
        Framework.execute((Command) cmd, new ServiceResponse<GetAllUsersResponse>() {
            @Override
            public void onResponse(GetAllUsersResponse result) {
                List<User> list = result.getUsers();
                for (User user : list) {
                    if (user.getEmail() != null) {
                        users.add(user);
                    }
                }
            }
        });
    }
    /**
     * UI-wise adjusts includeExclude button visibility and objectId text box lock, depending on the provided configuration.  
     */
    private void adjustObjectIncludeExclude() {
        boolean includeExcludeEnabled = includeExcludeEnabled();
        objectIncludeExcludeSelectButton.setVisible(includeExcludeEnabled);

        // With include-exclude active the box is locked and shows Custom or Any from selected's
        // lists, so selected must be set.
        if (includeExcludeEnabled) {
            objectId.setEnabled(false);
            if (includeListIsPresent(selected) || excludeListIsPresent(selected)) {
                objectId.setText(CUSTOM_STRING);
            } else {
                objectId.setText(ANY_STRING);
            }

        } else {
            /* Check only for custom text, else ignore */
            if(CUSTOM_STRING.equals(objectId.getUncheckedTextValue())){
            	objectId.setText(ANY_STRING);
            }
        }
    }

    /**
     * An empty string counts as no exclude list.
     */
    private boolean excludeListIsPresent(NetflowAlarm alarm) {
        return alarm.getExcludedObjectIds() != null && !alarm.getExcludedObjectIds().isEmpty();
    }

    /**
     * An empty string counts as no include list.
     */
    private boolean includeListIsPresent(NetflowAlarm alarm) {
        return alarm.getIncludedObjectIds() != null && !alarm.getIncludedObjectIds().isEmpty();
    }

    /**
     * ADD opens a new alarm even while a request is in flight; other actions are ignored.
     */
    public void onUrlAction(UrlAction urlAction) {
        switch (urlAction) {
            case ADD:
                newAlarm(true);
                break;
            default:
        }
    }

    /**
     * Combines both threshold enums into one map; if a name occurs in both, the throughput
     * translation, put last, wins.
     */
    private Map<String, String> getTresholdReplacementMap() {
        Map<String, String> replacementMap = new HashMap<>();
        EnumTranslator et = new EnumTranslator();
        for (NetFlowAlarmVolumeThresholds tresholds : NetFlowAlarmVolumeThresholds.values()) {
            replacementMap.put(tresholds.name(), et.getText(tresholds));
        }
        for (NetFlowAlarmThroughputThresholds tresholds : NetFlowAlarmThroughputThresholds.values()) {
            replacementMap.put(tresholds.name(), et.getText(tresholds));
        }
        return replacementMap;
    }

    /**
     * Removes all items from the volume alarm period combo box and fills it again.
     * @param skipOneMinute whether the one minute period is left out
     */
    private void initializeVolumeAlarmsPeriods(boolean skipOneMinute) {
        /* Clear all items */
        int items = volumeAlarmPeriod.getItemCount();
        // Removes the head item as many times as the list held items, since each removal shifts
        // the rest down.
        for (int i = 0; i < items; i++) {
            volumeAlarmPeriod.removeItem(0);
        }
        EnumTranslator enumTranslator = new EnumTranslator();
        // Adds the periods in declaration order with each enum as the item value, leaving out only
        // the one minute period when asked.
        for (VolumeAlarmPeriod p : VolumeAlarmPeriod.values()) {
        	if(skipOneMinute && p == volumeAlarmOneMinutePeriod) {
                continue;
            }
        	String displayName = enumTranslator.getText(p);
            volumeAlarmPeriod.addItem(displayName, p);
        }
    }
    /**
     * True whenever selected is set, which also covers a new alarm being added and a row merely
     * selected in the table.
     */
    private boolean isEditMode(){
        return this.selected != null;
    }
    
    /**
     * Computes the list index while walking VolumeAlarmPeriod.values(). With shouldSkipOneMin the
     * first constant is skipped, matching a list built without one minute only while ONE_MINUTE is
     * declared first. Example: skipping, with the second constant as period, selects index 0.
     */
    private void selectVolumeAlarmPeriod(VolumeAlarmPeriod period,boolean shouldSkipOneMin){
        if(period == null){return;}
        
        int i = 0;
        boolean skippedFirst = false;
        for(VolumeAlarmPeriod p : VolumeAlarmPeriod.values()){
            if(shouldSkipOneMin && !skippedFirst){
                skippedFirst = true;
                continue;
            }
            
            if(period.name().equals(p.name())){ 
                volumeAlarmPeriod.setSelectedIndex(i, false);
                break;
            }
            //else we have one more element in volume alarm period list
            ++i;
        }
    }

    /**
     * Must be called before the Add button or a volume alarm edit is used, since those paths read
     * it without a null check.
     */
    public void setConfigurationTab(FlowConfigurationTab configurationTab) {
        this.configurationTab = configurationTab;
    }

    /**
     * Refreshes the layout and rebuilds the period list for the current aggregation interval. One
     * minute is left out for a five minute interval and, by default, when no configuration is
     * known. An edited alarm already on one minute keeps the full list.
     */
    public void activate() {
        filterScroller.refresh();
        table.activate();
        if (configurationTab != null){
        	FlowConfiguration flowConfiguration = configurationTab.getCurrentFlowConfiguration();
        	
        	boolean shouldSkipOneMin = true;
        	if (flowConfiguration != null){
        		shouldSkipOneMin = flowConfiguration.getAggregationInterval() == 5;
        	}
            
            // -- Handle edit mode
            if(isEditMode()){
                VolumeAlarmPeriod period = this.selected.getAlarmPeriod();
                
                // an alarm with the one minute period keeps it in the list
                if(period == VolumeAlarmPeriod.ONE_MINUTE){
                    initializeVolumeAlarmsPeriods(false);
                }else{
                    initializeVolumeAlarmsPeriods(shouldSkipOneMin);
                }

                selectVolumeAlarmPeriod(period, shouldSkipOneMin);
                volumeAlarmPeriod.updateLastHoverIndex(!shouldSkipOneMin);
            }else{// -- Handle add mode
                initializeVolumeAlarmsPeriods(shouldSkipOneMin);
            }
        }
    }
}
