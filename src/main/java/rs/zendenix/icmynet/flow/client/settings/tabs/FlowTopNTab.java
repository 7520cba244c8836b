/*
 * Shows the NetFlow top-N rules in a paged table and lets the user add, edit and remove them, and
 * edit the single default rule, in two editor panels that slide into view. Rows arrive through the
 * table's data provider, which wraps each page request in a FetchTopNSetCommand. Opening a row
 * fills an editor through selectForEditing. Saving runs the field validators, buildConfiguration
 * and validateExists, sends a FlowTopNSetCommand, and reloads the table. A rule's target is chosen
 * in a popup tree whose selection handlers write the shared field picked, while objectId holds the
 * id sent with the save. Element names are found by walking those same trees, so the trees are
 * built before the first page is requested.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.FetchTopNSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNSetCommand.Action;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNSetResponse;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent.StructureType;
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
import rs.zendenix.icmynet.view.commons.dialog.button.DialogButton.ButtonClickHandler;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.info.TipButton;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PositiveNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.locale.EnumTranslator;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.ModelDataProvider;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.model.TableRequest;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.CustomTree.TreeCompleteHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

/**
 * Implements RequiresActivate by forwarding activate() to the table. The editor show and hide
 * methods call it after every layout change.
 */
public class FlowTopNTab extends Composite implements RequiresActivate {

    private static Binder uiBinder = GWT.create(Binder.class);

    /**
     * add opens an empty rule in the rule editor. save and close act on the rule editor only,
     * because the default editor has its own defaultSave and defaultClose.
     */
    @UiField
    ImageButton add, save, close;
    /**
     * Buttons that fill the rule's value boxes in one step: set copies the set-all box, setDefault
     * copies the default host value, and setDefaultToEndUsers writes only the children box while
     * the counter boxes are hidden.
     */
    @UiField
    ImageButton set, setDefault, setDefaultToEndUsers;
    /**
     * One box per counter type for the rule being edited. Each gets a positive-number and a
     * not-empty validator in setValidation, and buildConfiguration reads each with
     * Integer.parseInt.
     */
    @UiField
    SmartTextBox ruleNameText, hostText, conversationText, serviceText, protocolText, qosText, asText;
    @UiField
    Label childrenTextLabel;
    /**
     * Row holding the children value. It is shown only when the selected rule tracks children, and
     * its label comes from getChildrenLabel for the selected type.
     */
    @UiField
    HorizontalPanel childrenTextContainer;
    @UiField
    SmartTextBox childrenText;
    /**
     * Value that the set button validates and then copies into all seven rule boxes, the hidden
     * children box included.
     */
    @UiField
    SmartTextBox setAllText;
    /**
     * Default-rule counterparts of the rule boxes. selectForEditing fills them from the stored
     * DefaultConfiguration, and buildConfiguration parses them into a new one.
     */
    @UiField
    SmartTextBox hostTextDefault, conversationTextDefault, serviceTextDefault, protocolTextDefault, qosTextDefault, asTextDefault, childrenTextDefault;
    @UiField
    SmartTextBox setAllTextDefault;
    /**
     * Default editor's own buttons: copy the set-all value, copy the default host value, save, and
     * close.
     */
    @UiField
    ImageButton setDef, setDefaultDef, defaultSave, defaultClose;
    /**
     * Rule type picker holding ConfigurationType values, apart from ALL_EXPORTERS and
     * ALL_INTERFACES. selectForEditing enables it only for a rule with no id yet.
     */
    @UiField
    CustomListBox scopeType;
    /**
     * Shows the chosen element's name, shortened by setElementIdText. The full name is kept in its
     * tooltip.
     */
    @UiField
    Label scopeId;
    @UiField
    ImageButton pickScope;
    /**
     * Outer layout that positions glass and content. The show and hide editor methods move both,
     * either to cover the table or to uncover it.
     */
    @UiField
    LayoutPanel tabLayoutPanel;
    /**
     * Holds both editors. Showing an editor sets its height to 500px, hiding it sets 0px, and each
     * change is animated over 300ms.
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
     * Overlay spread over the whole tab while an editor is open. When the editor closes it is
     * moved to start at 100% from the top, out of view.
     */
    @UiField
    HTMLPanel glass;
    @UiField
    Style style;
    /**
     * Error icon beside scopeId. showErrorMessage shows it with the message as its tooltip, or
     * hides it.
     */
    @UiField
    Image elementError;
    /**
     * Marked provided, so UiBinder uses the instance already in the field instead of creating one.
     * That is why the constructor builds it before createAndBindUi.
     */
    @UiField(provided = true)
    TipButton infoButton;

    @UiField
    FlowPanel setAllWrapper;
    @UiField
    FlowPanel setAllWrapperDefault;

    // TABLE PART
    private Table table;
    /**
     * WRITE rights on netflow. They decide whether add, save and remove are offered and which
     * editor title is shown; without them saveChanges only warns.
     */
    private boolean isAuthorized;
    /**
     * READ rights on netflow. They are needed to open a rule by double-click or by the edit
     * button.
     */
    private boolean isViewable;
    /**
     * Rule held by the open editor: the stored row being edited, an empty rule of the chosen type,
     * or the DefaultConfiguration. buildConfiguration copies its id, and its target when nothing
     * new was picked. discardChanges compares the form against it.
     */
    private Configuration selectedCounter;
    /**
     * Last known default rule. It is written when the topN column renders the default row and when
     * that row is opened. clearInput, restoreCounterValues and the set-default buttons read it, so
     * a default row must have been rendered before the rule editor is used.
     */
    DefaultConfiguration defaultConfiguration;
    /**
     * True from the moment an interface row without a display text asks the table to reload, until
     * the interface tree reports that it has loaded. This limits the table to one such reload per
     * load.
     */
    private boolean interfaceReloadRequested;
    /**
     * Id of the target element sent with a rule save; null blocks saving. getObjectId sets it when
     * a stored rule is opened, the Select button sets it through getElement, and it is fixed at 1
     * for ALL_USERS.
     */
    private Long objectId;

    /**
     * Tree item of the current pick. The tree selection handlers write it, findForKey writes it
     * while looking up names, and clearInput and scope changes reset it. buildConfiguration takes
     * a rule's target from it whenever it is set.
     */
    private CommonDisplayItem picked;

    /**
     * One popup tree per pickable rule type. Besides serving the pick dialog,
     * getElementDisplayText and getObjectId search these trees to match stored rules to nodes.
     */
    private CustomTree exporters;
    private CustomTree exportersAndInterfaces;
    private CustomTree patterns;
    private CustomTree subnets;
    private CustomTree subnetSets;
    private CustomTree endUsersTree;
    private CustomTree endUsersDomainTree;

    /**
     * Label shown for the default rule. The rule name validator refuses this name, ignoring case
     * and outer spaces.
     */
    private static final String DEFAULT_RULE_NAME = "Default";

    /**
     * Builds the UI and the table with five columns and a data provider, then sets button images
     * by rights. It then prepares fields, handlers, validators and pick trees before asking for
     * the first page.
     */
    public FlowTopNTab() {
        // Has to run before createAndBindUi, because infoButton is a provided field and must
        // already exist when binding happens.
        initInfoButtonTooltip();
        initWidget(uiBinder.createAndBindUi(this));
        final EnumTranslator enumTranslator = new EnumTranslator();
        // Initialize the combobox.
        // Add handler to react on combobox value change.
        for (ConfigurationType type : ConfigurationType.values()) {
            String displayName = enumTranslator.getText(type);
            // These two types are never offered. buildConfiguration returns null for them, and the
            // pick dialog has no tree for them.
            if (type != ConfigurationType.ALL_EXPORTERS && type != ConfigurationType.ALL_INTERFACES) {
                scopeType.addItem(displayName, type);
            }
        }
        // First of two change handlers on scopeType; bind adds the other. A type change drops the
        // previous pick and empties the element text, because a target of the old type cannot
        // serve the new one.
        scopeType.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                int index = ((CustomListBox) event.getSource()).getSelectedIndex();
                // An index of -1 means nothing is selected, and then the pick is left alone.
                if (index > -1) {
                    picked = null;
                    setElementIdText("");
                }
            }
        });

        // Check authorization
        isAuthorized = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");
        isViewable = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.READ, "netflow");
        // Populate table
        RowRenderer<Configuration> rowRenderer = new RowRenderer<Configuration>(2) {
            @Override
            protected void onDoubleClick(TableEvent<Configuration> object) {
                // Users without read rights get no reaction to a double-click. For others the
                // editor opens as an editor or as a details view, depending on write rights.
                if (isViewable) {
                    selectForEditing(object.getObject());
                }
            }
        };
        // Cell renderers are added in the order ruleName, elementType, element, topN, action.
        // Header indexes 0 to 4 below follow the same order.
        TableModel<Configuration> model = new TableModel<Configuration>(rowRenderer);
        table = new Table(model);
        table.setWidth("100%");
        table.setTheme(MediaTableBundle.instance);
        rowRenderer.addCellRenderer(new CellRenderer<Configuration>("ruleName") {
            @Override
            public Object getContent(Configuration object) {
                // The default row always shows a fixed name. Other rows are expected to be
                // CounterConfiguration, and anything else renders as an empty cell.
                if (object instanceof DefaultConfiguration) {
                    return "Default";
                }
                else if (object instanceof CounterConfiguration) {
                    return object.getName();
                }
                return null;
            }
        });
        rowRenderer.addCellRenderer(new CellRenderer<Configuration>("elementType") {
            @Override
            public Object getContent(Configuration object) {
                // The default row applies to every element, so both its type column and its
                // element column show the localized "all" text.
                if (object instanceof DefaultConfiguration) {
                    return FlowSettingsMessages.instance.mainPanelEditorAll();
                }
                else if (object instanceof CounterConfiguration) {
                    return enumTranslator.getText(object.getType());
                }
                return null;
            }

        });

        rowRenderer.addCellRenderer(new CellRenderer<Configuration>("element") {
            @Override
            public Object getContent(Configuration object) {
                if (object instanceof DefaultConfiguration) {
                    return FlowSettingsMessages.instance.mainPanelEditorAll();
                }
                else if (object instanceof InterfaceCounterConfiguration) {
                    // getElementDisplayText searches the interface tree, and on a match it also
                    // sets picked. Rendering an interface row therefore changes the current pick
                    // as a side effect.
                    InterfaceCounterConfiguration icc = (InterfaceCounterConfiguration) object;
                    // A missing display text means the interface tree has not loaded yet. The
                    // table asks once to reload its last request, and once more when the tree has
                    // loaded, so the row can render again once the data is there.
                    if (getElementDisplayText(icc) == null && !interfaceReloadRequested) {
                        interfaceReloadRequested = true;
                        table.getTableModel().reloadLastRequest();
                    }
                    // Shown as exporter name, then "::", then the interface text.
                    return icc.getExporter().getName() + "::" + getElementDisplayText(icc);
                }
                else if (object instanceof ExporterCounterConfiguration) {
                    return ((ExporterCounterConfiguration) object).getExporter().getName();
                }
                else if (object instanceof PatternCounterConfiguration) {
                    return ((PatternCounterConfiguration) object).getPattern().getDisplayText();
                }
                else if (object instanceof SubnetCounterConfiguration) {
                    return ((SubnetCounterConfiguration) object).getSubnet().getDisplayText();
                }
                else if (object instanceof SubnetSetCounterConfiguration) {
                    return ((SubnetSetCounterConfiguration) object).getSubnetSet().getDisplayText();
                }
                else if (object instanceof EndUserCounterConfiguration) {
                    return ((EndUserCounterConfiguration) object).getUserDisplayText();
                }
                else if (object instanceof DomainCounterConfiguration) {
                    return ((DomainCounterConfiguration) object).getDomain();
                }
                return null;
            }
        });

        // Column summarising the top-N values, built by one of the two getValuesChanged overloads.
        rowRenderer.addCellRenderer(new CellRenderer<Configuration>("topN") {
            @Override
            public Object getContent(Configuration object) {
                // Rendering the default row is one of the two places where defaultConfiguration is
                // set. The rule editor's reset and set-default buttons depend on it.
                if (object instanceof DefaultConfiguration) {
                    defaultConfiguration = (DefaultConfiguration) object;
                    return getValuesChanged((DefaultConfiguration) object);
                }
                else if (object instanceof CounterConfiguration) {
                    return getValuesChanged((CounterConfiguration) object);
                }
                return null;
            }

        });
        // Action column with an edit button for every row and, for counter rules only, a remove
        // button.
        rowRenderer.addCellRenderer(new CellRenderer<Configuration>("action") {

            @Override
            public Object getContent(final Configuration object) {
                FlowPanel fp = new FlowPanel();
                // Buttons are created anew for every rendered row, each with an enabled image and
                // a disabled image.
                ImageButton edit = new ImageButton("", ButtonClientBundle.instance.edit(), ButtonClientBundle.instance.editDisabled());
                ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete(), ButtonClientBundle.instance
                        .deleteDisabled());
                // Users with write rights see an "edit" tooltip; all other users see "view
                // details".
                edit.setTitle(isAuthorized ? FlowSettingsMessages.instance.mainPanelEditorEdit() : FlowSettingsMessages.instance
                        .mainPanelEditorViewDetails());
                remove.setTitle(FlowSettingsMessages.instance.mainPanelEditorRemove());

                edit.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        selectForEditing(object);
                    }
                });
                // Without read rights the edit button stays in place but is disabled. The remove
                // button is hidden from anyone without write rights.
                edit.setEnabled(isViewable);
                remove.setVisible(isAuthorized);
                fp.add(edit);
                // Only counter rows get a remove handler and button, so the default row cannot be
                // removed from the table.
                if (object instanceof CounterConfiguration) {
                    final CounterConfiguration config = (CounterConfiguration) object;
                    remove.addClickHandler(new ClickHandler() {

                        @Override
                        public void onClick(ClickEvent event) {
                            // Removal asks first, in a 310x150 modal Yes/No warning with no close
                            // button. Nothing is sent unless Yes is chosen.
                            String message = FlowSettingsMessages.instance.popupRemoveTopNRule(config.getName());
                            AdvancedInfoDialog aid = new AdvancedInfoDialog(message, "", AdvancedInfoDialog.Level.WARN,
                                    AdvancedInfoDialog.AdvancedDialogType.YESNO);
                            aid.setTitle(FlowSettingsMessages.instance.popupRemoveCounterTitle());
                            aid.hideCloseButton();
                            aid.setPixelSize(310, 150);
                            aid.setGlassEnabled(true);
                            aid.addYesClickHandler(new AdvancedDialogClickHandler() {

                                @Override
                                public void onClick() {
                                    // The rule is given to the command in its constructor and
                                    // again through setConfiguration, with the REMOVE action.
                                    FlowTopNSetCommand set = new FlowTopNSetCommand(Framework.getSession("netflow"),
                                            (CounterConfiguration) object);
                                    set.setAction(Action.REMOVE);
                                    set.setConfiguration(object);
                                    Framework.execute(set, new ServiceResponse<FlowTopNSetResponse>() {

                                        @Override
                                        public void onResponse(FlowTopNSetResponse result) {
                                            // On success the current page is requested again so
                                            // the removed row disappears. On failure a warning
                                            // names the rule and the table stays as it is.
                                            if (result.isSuccess()) {
                                                Framework.fireEvent(new MessageEvent(MessageType.INFO,
                                                        FlowSettingsMessages.instance.notificationRuleRemoved(config.getName())));
                                                table.getTableModel().reloadLastRequest();
                                            }
                                            else {
                                                Framework.fireEvent(new MessageEvent(MessageType.WARNING,
                                                        FlowSettingsMessages.instance.notificationRemovingRuleError(config
                                                                .getName())));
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

            // Every action cell gets the template's controls CSS class.
            @Override
            public String getCssClass(Configuration object) {
                return style.controls();
            }
        });
        // Header texts for columns 0 to 4, matching the order in which the cell renderers were
        // added.
        rowRenderer.setHeaderAttributes(0, FlowSettingsMessages.instance.mainPanelTableRuleName(), false, false, false);
        rowRenderer.setHeaderAttributes(1, FlowSettingsMessages.instance.mainPanelTableElementType(), false, false, false);
        rowRenderer.setHeaderAttributes(2, FlowSettingsMessages.instance.mainPanelTableElement(), false, false, false);
        rowRenderer.setHeaderAttributes(3, FlowSettingsMessages.instance.mainPanelTableTopNValues(), false, false, false);
        rowRenderer.setHeaderAttributes(4, FlowSettingsMessages.instance.mainPanelTableAction(), false, false, false);

        // Data provider of the table model. Each page request becomes a FetchTopNSetCommand that
        // carries both the request and the table model.
        model.setDataProvider(new ModelDataProvider() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void onDataRequestReadyToTransform(TableRequest<T> request) {
                // The unchecked cast is sound because this model is a TableModel of Configuration
                // rows.
                FetchTopNSetCommand cmd = new FetchTopNSetCommand(Framework.getSession("netflow"),
                        ((TableRequest<Configuration>) request), table.getTableModel());
                Framework.execute(cmd, 1);
            }

            @Override
            public <T> void onKeyDataRequestReady(TableRequest<T> request) {
            }
        });

        // Changes to patterns, subnets, sets, or ALL can change the names shown in the element
        // column, so the current page is fetched again. initTrees registers a second handler for
        // the same event, which refreshes the trees.
        Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {

            @Override
            public void onStructureChanged(StructureChangeEvent event) {
                if (StructureType.ALL.equals(event.getStructureType()) || StructureType.PATTERN.equals(event.getStructureType())
                        || StructureType.SUBNET.equals(event.getStructureType()) || StructureType.SET.equals(event.getStructureType())) {
                    table.getTableModel().reloadLastRequest();
                }

            }
        });

        // Button images come from a ButtonClientBundle, each as an enabled and a disabled variant.
        ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
        add.setImageResource(images.newButton(), images.newDisabled());
        // Adding a rule is offered only to users with write rights.
        add.setVisible(isAuthorized);
        add.setEnabled(isAuthorized);
        save.setImageResource(images.ok(), images.okDisabled());
        close.setImageResource(images.cancel(), images.cancelDisabled());

        defaultSave.setImageResource(images.ok(), images.okDisabled());
        defaultClose.setImageResource(images.cancel(), images.cancelDisabled());

        // The save buttons are hidden from users without write rights, while both close buttons
        // stay visible, so viewers can still leave an editor.
        save.setVisible(isAuthorized);
        defaultSave.setVisible(isAuthorized);

        // Order matters here. initialize and setValidation prepare the fields, bind attaches
        // handlers that use them, and initTrees creates the trees that the element column
        // searches, all before firstPage requests data.
        initialize();
        setValidation();
        bind();
        initTrees();

        table.firstPage();
        content.add(table);

    }

    /**
     * Creates infoButton with its localized tooltip text. It must run before binding because the
     * field is provided.
     */
    private void initInfoButtonTooltip() {
        infoButton = new TipButton(FlowSettingsMessages.instance.mainPanelEditorTopNInfoTooltip());
    }

    interface Binder extends UiBinder<Widget, FlowTopNTab> {
    }

    /**
     * CSS class names declared in the template's style block. controls() is applied to the action
     * cells.
     */
    interface Style extends CssResource {

        @ClassName("problemIcon")
        String problemIcon();

        String smartNoIcon();

        String controls();
    }

    /**
     * Shows the icon with the message as its tooltip when the message is non-empty, and hides it
     * for null or empty. scopeId gets 5px of left padding only while the icon is visible, and the
     * padding is cleared otherwise.
     */
    private void showErrorMessage(Image icon, String message) {
        boolean isMsg = message != null && !message.isEmpty();
        icon.setTitle(isMsg ? message : "");
        icon.setVisible(isMsg);
        if (isMsg) {
            scopeId.getElement().getStyle().setPaddingLeft(5, Unit.PX);
        }
        else {
            scopeId.getElement().getStyle().clearPaddingLeft();
        }
    }

    /**
     * Loads a rule into the matching editor: counter rules go to the rule editor and the default
     * rule to the default editor. clearInput runs first, so any counter a stored rule has no value
     * for shows the default value. A null config or any other kind only resets the fields.
     */
    private void selectForEditing(Configuration config) {
        clearInput();
        clearValidationMessages();
        // Only a rule without an id yet, meaning a new one, may change its type. Stored rules keep
        // the type they were saved with.
        scopeType.setEnabled(config == null || config.getId() == null);
        if (config instanceof CounterConfiguration) {
            scopeType.setSelectedValue(config.getType());
            selectedCounter = config;
            ConfigurationType type = config.getType();
            childrenTextLabel.setText(getChildrenLabel(type));
            // ALL_USERS has one fixed target, so there is nothing to pick for it.
            pickScope.setEnabled(type != ConfigurationType.ALL_USERS);
            // ALL_USERS and DOMAIN hide the per-counter boxes and show the end-user default button
            // in place of the set-all controls.
            setInputFieldsVisible(type != ConfigurationType.ALL_USERS && type != ConfigurationType.DOMAIN);
            childrenTextContainer.setVisible(config.doesTrackChildren());
            ruleNameText.setText(selectedCounter.getName());
            // The tree search also sets picked to the matching node. When nothing matches it
            // returns null, and setElementIdText falls back to a label built from the rule.
            setElementIdText(getElementDisplayText((CounterConfiguration) selectedCounter));
            // objectId comes from the matching tree node. If the rule's element is not in the
            // tree, objectId stays null, and saving reports that no element is selected until one
            // is picked.
            objectId = getObjectId((CounterConfiguration) config);
            restoreCounterValues(selectedCounter);
            showEditor();

        }
        else if (config instanceof DefaultConfiguration) {
            // The default rule becomes both selectedCounter and defaultConfiguration, and its
            // seven values fill the default editor's boxes.
            selectedCounter = config;

            defaultConfiguration = (DefaultConfiguration) selectedCounter;
            hostTextDefault.setText(String.valueOf(defaultConfiguration.getTrackHost()));
            conversationTextDefault.setText(String.valueOf(defaultConfiguration.getTrackConversation()));
            serviceTextDefault.setText(String.valueOf(defaultConfiguration.getTrackService()));
            protocolTextDefault.setText(String.valueOf(defaultConfiguration.getTrackProtocol()));
            qosTextDefault.setText(String.valueOf(defaultConfiguration.getTrackQos()));
            asTextDefault.setText(String.valueOf(defaultConfiguration.getTrackAs()));
            childrenTextDefault.setText(String.valueOf(defaultConfiguration.getTrackChildren()));
            // The set-all box starts with the default host value.
            setAllTextDefault.setText(defaultConfiguration.getTrackHost() + "");
            showDefaultEditor();

        }
    }

    /**
     * Copies the rule's stored value for each counter type into its box. A counter the rule has no
     * value for keeps the default that clearInput wrote; for example, a rule holding only HOST=50
     * shows 50 for host and the defaults for the rest. The argument must be a
     * CounterConfiguration, since every read casts it.
     */
    private void restoreCounterValues(Object object) {
        Integer hostValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.HOST);
        Integer conversationValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.CONVERSATION);
        Integer serviceValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.SERVICE);
        Integer protocolValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.PROTOCOL);
        Integer qosValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.QOS);
        Integer asValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.AS);
        Integer childValue = ((CounterConfiguration) object).getValuesToKeep(CounterType.CHILDREN);

        if (hostValue != null) hostText.setText(hostValue.toString());
        if (conversationValue != null) conversationText.setText(conversationValue.toString());
        if (serviceValue != null) serviceText.setText(serviceValue.toString());
        if (protocolValue != null) protocolText.setText(protocolValue.toString());
        if (qosValue != null) qosText.setText(qosValue.toString());
        if (asValue != null) asText.setText(asValue.toString());
        if (childValue != null) childrenText.setText(childValue.toString());
        // The set-all box is reset to the default host value, not to a value taken from the rule.
        setAllText.setText(defaultConfiguration.getTrackHost() + "");
    }

    /**
     * Initial editor state at construction: empty name and element text, the first type selected,
     * and no pick.
     */
    private void initialize() {
        ruleNameText.setText("");
        scopeId.setText("");
        scopeType.setSelectedIndex(0);
        // Stays hidden until a type that hides the counter boxes makes setInputFieldsVisible show
        // it.
        setDefaultToEndUsers.setVisible(false);
        picked = null;
    }

    /**
     * Attaches the click handlers of all editor buttons and the second scopeType change handler,
     * which swaps selectedCounter for an empty rule of the new type.
     */
    private void bind() {
        add.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Opens the rule editor with an empty exporter rule. Its null id marks it as new
                // and enables the type picker.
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
                // Closing
                discardChanges();
            }
        });
        set.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The set-all value is validated before any box changes. If it is invalid, the
                // exception is dropped here and nothing is copied.
                try {
                    setAllText.validate();
                    String all = setAllText.getValue();
                    hostText.setText(all);
                    conversationText.setText(all);
                    serviceText.setText(all);
                    protocolText.setText(all);
                    qosText.setText(all);
                    asText.setText(all);
                    // The children box is written too, even when its row is hidden for the
                    // selected type.
                    childrenText.setText(all);
                }
                catch (InvalidInputException e) {
                }
            }
        });

        setDef.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                try {
                    setAllTextDefault.validate();
                    String all = setAllTextDefault.getValue();
                    hostTextDefault.setText(all);
                    conversationTextDefault.setText(all);
                    serviceTextDefault.setText(all);
                    protocolTextDefault.setText(all);
                    qosTextDefault.setText(all);
                    asTextDefault.setText(all);
                    childrenTextDefault.setText(all);
                }
                catch (InvalidInputException e) {
                }

            }
        });

        setDefault.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Copies the default rule's HOST value into every counter, not each counter's own
                // default. For example, with default HOST=10 and SERVICE=20, every box, service
                // included, gets 10.
                String all = new Integer(defaultConfiguration.getValuesToKeep(CounterType.HOST)).toString();
                hostText.setText(all);
                conversationText.setText(all);
                serviceText.setText(all);
                protocolText.setText(all);
                qosText.setText(all);
                asText.setText(all);
                childrenText.setText(all);
            }
        });
        setDefaultDef.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Same as setDefault, but for the default editor. It reads the stored default in
                // defaultConfiguration, not the values currently typed in the default editor.
                String all = new Integer(defaultConfiguration.getValuesToKeep(CounterType.HOST)).toString();
                hostTextDefault.setText(all);
                conversationTextDefault.setText(all);
                serviceTextDefault.setText(all);
                protocolTextDefault.setText(all);
                qosTextDefault.setText(all);
                asTextDefault.setText(all);
                childrenTextDefault.setText(all);
            }
        });
        // Sets only the children box. This button takes the place of the set-all controls when
        // ALL_USERS or DOMAIN hide the other boxes.
        setDefaultToEndUsers.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The default host value is used for the children count as well.
                String all = new Integer(defaultConfiguration.getValuesToKeep(CounterType.HOST)).toString();
                childrenText.setText(all);

            }
        });

        // Both save buttons go through saveChanges, which tells the two editors apart by the class
        // of selectedCounter.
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

        // Second change handler on scopeType, added after the one in the constructor. It replaces
        // selectedCounter with an empty rule of the new type and resets the type-dependent
        // controls.
        scopeType.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                ConfigurationType type = (ConfigurationType) scopeType.getSelectedValue();
                String childrenLabel = getChildrenLabel(type);
                childrenTextLabel.setText(childrenLabel);
                pickScope.setEnabled(true);
                // The old target id is dropped, so a rule whose type changed needs a new pick
                // before it can be saved.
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
                    // ALL_USERS has a single implicit target. Picking is turned off and objectId
                    // is fixed at 1 so the save check for a target passes.
                    case ALL_USERS:
                        selectedCounter = new AllEndUsersCounterConfiguration();
                        pickScope.setEnabled(false);
                        objectId = 1L;
                        setInputFieldsVisible(false);
                        break;
                    // DOMAIN still needs a picked domain, but it hides the per-counter boxes like
                    // ALL_USERS.
                    case DOMAIN:
                        selectedCounter = new DomainCounterConfiguration();
                        setInputFieldsVisible(false);
                        break;
                }
                // Whether the children row shows depends on the new rule type.
                childrenTextContainer.setVisible(selectedCounter.doesTrackChildren());
            }
        });

    }

    /**
     * Hides or shows the container two levels above hostText, along with the set-all controls. The
     * end-user default button is shown exactly when they are hidden.
     */
    protected void setInputFieldsVisible(boolean visible) {
        // Relies on the template placing hostText two levels inside the container of the value
        // rows.
        hostText.getParent().getParent().setVisible(visible);
        setDefaultToEndUsers.setVisible(!visible);
        setAllWrapper.setVisible(visible);
    }

    /**
     * Label for the children value: end users for ALL_USERS and DOMAIN, interfaces for EXPORTER,
     * and subnets for every other type.
     */
    protected String getChildrenLabel(ConfigurationType type) {
        switch (type) {
            case ALL_USERS:
            case DOMAIN:
                return FlowSettingsMessages.instance.mainPanelEditorEndUsers();
            case EXPORTER:
                return FlowSettingsMessages.instance.mainPanelEditorInterfaces();
            default:
                return FlowSettingsMessages.instance.mainPanelEditorSubnets();
        }
    }

    /**
     * Resets the rule editor: no messages, empty name and element text, the first type, no pick,
     * and every value box set from defaultConfiguration, which must therefore already be set.
     */
    private void clearInput() {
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
        // selectedCounter is left null, so callers must set it again before saving, closing or
        // building a rule.
        selectedCounter = null;
    }

    /**
     * Attaches validators to the rule editor's boxes and the default editor's boxes. With
     * auto-validation turned off, they run only when validate() is called from saveChanges or from
     * the set buttons.
     */
    private void setValidation() {
        ruleNameText.addValidator(new NotEmptyValidator());
        // Name rule: the typed name must not match another rule's name on the current page, and it
        // must not be the reserved default name.
        ruleNameText.addValidator(new ValueValidator() {

            @Override
            public String validate(String value) {
                CounterConfiguration conf = (CounterConfiguration) selectedCounter;
                // Reads rows 0 to rowCount-2 of the page and casts each one to
                // CounterConfiguration, so every row it reads must be a counter rule.
                int n = table.getTableModel().getRowCount() - 1;
                for (int i = 0; i < n; i++) {
                    CounterConfiguration current = (CounterConfiguration) table.getTableModel().get(i);
                    if (selectedCounter == null || current != selectedCounter) {
                        try {
                            // The row being edited is skipped, whether it is the same object or
                            // has the same id as selectedCounter.
                            if (current.getId().equals(conf.getId())) continue;
                            // Names clash only on exact, case-sensitive equality. The
                            // reserved-name test that follows trims and ignores case, so "default
                            // " is refused as well.
                            if (current.getName().equals(ruleNameText.getText()))
                                return FlowSettingsMessages.instance.mainPanelEditorRuleNameAlreadyExists();
                            if (ruleNameText.getText().trim().equalsIgnoreCase(DEFAULT_RULE_NAME)) { return FlowSettingsMessages.instance
                                    .mainPanelEditorRuleNameNotAllowed(); }
                        }
                        catch (InvalidInputException e) {
                            e.printStackTrace();
                        }
                    }

                }
                return null;
            }
        });
        // Without auto-validation, typing into a box shows no message until a save is attempted.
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
        // FOR DEFAULT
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
     * Refuses a rule whose target already has a rule of the same type on the current page. Like
     * the name validator, it reads rows 0 to rowCount-2 as counter rules and skips the row being
     * edited, matched by identity or by id.
     */
    private void validateExists(Configuration config) throws Exception {
        try {
            // Check whether a rule for the same element is already in the list
            if (config instanceof CounterConfiguration) {
                // The type used for matching comes from selectedCounter, while the target is read
                // from the config that was just built.
                CounterConfiguration conf = (CounterConfiguration) selectedCounter;
                int n = table.getTableModel().getRowCount() - 1;
                // A single exception is built up front and thrown at the first clash found.
                InvalidInputException elementException = new InvalidInputException(FlowSettingsMessages.instance
                        .mainPanelEditorRuleAlreadyExists());
                for (int i = 0; i < n; i++) {
                    CounterConfiguration current = (CounterConfiguration) table.getTableModel().get(i);
                    // Rows with the same id as the built config are the rule itself and are
                    // skipped.
                    if (current != selectedCounter && !current.getId().equals(config.getId())) {

                        // Targets match by exporter id; by exporter id plus interface number; by
                        // pattern, subnet or set name; by user id; or by domain string.
                        if (ConfigurationType.EXPORTER.equals(current.getType()) && current.getType().equals(conf.getType())) {
                            if (((ExporterCounterConfiguration) current).getExporter().getId()
                                    .equals(((ExporterCounterConfiguration) config).getExporter().getId())) { throw elementException; }
                        }
                        else if (ConfigurationType.INTERFACE.equals(current.getType()) && current.getType().equals(conf.getType())) {
                            if (((InterfaceCounterConfiguration) current).getExporter().getId()
                                    .equals(((InterfaceCounterConfiguration) config).getExporter().getId())
                                    && ((InterfaceCounterConfiguration) current).getInterface().equals(
                                            ((InterfaceCounterConfiguration) config).getInterface())) { throw elementException; }
                        }
                        else if (ConfigurationType.PATTERN.equals(current.getType()) && current.getType().equals(conf.getType())) {
                            if (((PatternCounterConfiguration) current).getPattern().getPatternName()
                                    .equals(((PatternCounterConfiguration) config).getPattern().getPatternName())) { throw elementException; }
                        }
                        else if (ConfigurationType.SUBNET.equals(current.getType()) && current.getType().equals(conf.getType())) {
                            if (((SubnetCounterConfiguration) current).getSubnet().getSubnetName()
                                    .equals(((SubnetCounterConfiguration) config).getSubnet().getSubnetName())) { throw elementException; }
                        }
                        else if (ConfigurationType.SUBNET_SET.equals(current.getType()) && current.getType().equals(conf.getType())) {
                            if (((SubnetSetCounterConfiguration) current).getSubnetSet().getSetName()
                                    .equals(((SubnetSetCounterConfiguration) config).getSubnetSet().getSetName())) { throw elementException; }
                        }
                        else if (ConfigurationType.END_USER.equals(current.getType()) && current.getType().equals(conf.getType())) {
                            if (((EndUserCounterConfiguration) current).getUserId().equals(
                                    ((EndUserCounterConfiguration) config).getUserId())) { throw elementException; }
                        }
                        else if (ConfigurationType.ALL_USERS.equals(current.getType()) && current.getType().equals(conf.getType())) {
                            // ALL_USERS has one implicit target, so any other ALL_USERS row is a
                            // clash.
                            throw elementException;
                        }
                        else if (ConfigurationType.DOMAIN.equals(current.getType()) && current.getType().equals(conf.getType())) {
                            if (((DomainCounterConfiguration) current).getDomain().equals(
                                    ((DomainCounterConfiguration) config).getDomain())) { throw elementException; }
                        }
                    }
                }
            }
        }
        catch (InvalidInputException e) {
            // The clash message is put on the element error icon, then the exception is rethrown.
            // saveChanges drops InvalidInputException, so this icon is the only sign of the clash.
            showErrorMessage(elementError, e.getLocalizedMessage());
            String cause = e.getValidationError();
            if (cause == null || cause.isEmpty()) {
                cause = e.getMessage();
            }
            throw e;
        }
    }

    /**
     * Hides the element error icon and clears the messages on the rule editor's boxes, set-all
     * included. The default editor's boxes are not touched here.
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
     * Slides the default editor in at 500px, lays the glass over the whole tab, and moves the
     * table below the editor. The change is animated over 300ms.
     */
    private void showDefaultEditor() {
        editorLayoutPanel.setWidgetTopHeight(defaultEditor, 0, Unit.PX, 500, Unit.PX);
        tabLayoutPanel.setWidgetTopBottom(glass, 0, Unit.PCT, 0, Unit.PCT);
        // The table's top offset is the editor's height as laid out at this moment, read before
        // the animation runs.
        tabLayoutPanel.setWidgetTopBottom(content, defaultEditor.getOffsetHeight(), Unit.PX, 10, Unit.PX);
        editorLayoutPanel.animate(300);
        activate();
    }

    /**
     * Reverses showDefaultEditor: the glass goes to 100% from the top, the table returns to 40px
     * from the top, and the editor shrinks to 0px. The tooltip button is reset.
     */
    private void hideDefaultEditor() {
        tabLayoutPanel.setWidgetTopBottom(glass, 100, Unit.PCT, 0, Unit.PCT);
        tabLayoutPanel.setWidgetTopBottom(content, 40, Unit.PX, 10, Unit.PX);
        editorLayoutPanel.setWidgetTopHeight(defaultEditor, 0, Unit.PX, 0, Unit.PX);
        editorLayoutPanel.animate(300, null);
        infoButton.resetState();
        activate();
    }

    /**
     * Sets the title, then slides the rule editor in the same way as showDefaultEditor and focuses
     * the name box.
     */
    private void showEditor() {
        String text;
        // The title has three cases. A stored rule gets the editing title with write rights and
        // the details title without them, while a new rule gets the adding title.
        if (selectedCounter.getId() != null) {
            if (isAuthorized) {
                text = FlowSettingsMessages.instance.mainPanelEditorEditingTopNRuleTitle(selectedCounter.getName());
            }
            else {
                text = FlowSettingsMessages.instance.mainPanelEditorTopNRuleDetailsTitle(selectedCounter.getName());
            }
        }
        else {
            text = FlowSettingsMessages.instance.mainPanelEditorAddingTopNRuleTitle();
        }
        editorTitle.setText(text);
        editorLayoutPanel.setWidgetTopHeight(editor, 0, Unit.PX, 500, Unit.PX);
        tabLayoutPanel.setWidgetTopBottom(glass, 0, Unit.PCT, 0, Unit.PCT);
        tabLayoutPanel.setWidgetTopBottom(content, editor.getOffsetHeight(), Unit.PX, 10, Unit.PX);
        editorLayoutPanel.animate(300);

        activate();
        ruleNameText.setFocus(true);
    }

    /**
     * Reverses showEditor and resets the tooltip button.
     */
    private void hideEditor() {
        tabLayoutPanel.setWidgetTopBottom(glass, 100, Unit.PCT, 0, Unit.PCT);
        // The table returns to 50px from the top here, compared with 40px after the default editor
        // closes.
        tabLayoutPanel.setWidgetTopBottom(content, 50, Unit.PX, 10, Unit.PX);
        editorLayoutPanel.setWidgetTopHeight(editor, 0, Unit.PX, 0, Unit.PX);
        editorLayoutPanel.animate(300, null);
        infoButton.resetState();
        activate();
    }

    /**
     * Turns the open editor's boxes into a new Configuration without changing selectedCounter. The
     * default editor produces a DefaultConfiguration. The rule editor produces a rule of the type
     * selected in scopeType, with its target taken from picked if set, otherwise from
     * selectedCounter when that rule is stored, and otherwise left unset.
     */
    private Configuration buildConfiguration() throws IllegalArgumentException, InvalidInputException {
        // The class of selectedCounter decides which editor's boxes are read.
        if (selectedCounter instanceof DefaultConfiguration) {
            try {
                DefaultConfiguration defaultConfiguration = new DefaultConfiguration();
                defaultConfiguration.setTrackAs(Integer.parseInt(asTextDefault.getText()));
                defaultConfiguration.setTrackConversation(Integer.parseInt(conversationTextDefault.getText()));
                defaultConfiguration.setTrackHost(Integer.parseInt(hostTextDefault.getText()));
                defaultConfiguration.setTrackProtocol(Integer.parseInt(protocolTextDefault.getText()));
                defaultConfiguration.setTrackQos(Integer.parseInt(qosTextDefault.getText()));
                defaultConfiguration.setTrackService(Integer.parseInt(serviceTextDefault.getText()));
                defaultConfiguration.setTrackChildren(Integer.parseInt(childrenTextDefault.getText()));
                return defaultConfiguration;
            }
            catch (NumberFormatException e) {
                // Number errors in the default editor become InvalidInputException, so callers
                // handle them like failed validation.
                throw new InvalidInputException(e.getMessage());
            }

        }

        else {
            CounterConfiguration config = null;
            // selectedCounter must not be null past this point, because every branch without a
            // pick reads its id.
            ConfigurationType type = (ConfigurationType) scopeType.getSelectedValue();
            switch (type) {
                case EXPORTER:
                    config = new ExporterCounterConfiguration();
                    // A pick wins over the stored target. For exporters, only the picked node's id
                    // is copied into a new Device.
                    if (picked != null) {
                        Device d = new Device();
                        d.setId(((ExporterNode) picked).getId());
                        ((ExporterCounterConfiguration) config).setExporter(d);
                    }
                    else if (selectedCounter.getId() != null) {
                        Device d = new Device();
                        d.setId(((ExporterCounterConfiguration) selectedCounter).getExporter().getId());
                        ((ExporterCounterConfiguration) config).setExporter(d);
                    }
                    break;
                case INTERFACE:
                    config = new InterfaceCounterConfiguration();
                    if (picked != null) {
                        Device d = new Device();
                        // An interface pick supplies its owner's id as the exporter, plus its SNMP
                        // index. A stored interface rule without a new pick reuses its exporter
                        // object and interface number.
                        d.setId(((InterfaceNode) picked).getOwner().getId());
                        ((InterfaceCounterConfiguration) config).setExporter(d);
                        ((InterfaceCounterConfiguration) config).setInterface(((InterfaceNode) picked).getSnmpIndex());
                    }
                    else if (selectedCounter.getId() != null) {
                        ((InterfaceCounterConfiguration) config)
                                .setExporter(((InterfaceCounterConfiguration) selectedCounter).getExporter());
                        ((InterfaceCounterConfiguration) config)
                                .setInterface(((InterfaceCounterConfiguration) selectedCounter).getInterface());
                    }
                    break;
                case PATTERN:
                    config = new PatternCounterConfiguration();
                    if (picked != null) {
                        Pattern p = new Pattern();
                        p.setId(((PatternNode) picked).getId());
                        p.setPatternName(((PatternNode) picked).getPatternName());
                        ((PatternCounterConfiguration) config).setPattern(p);
                    }
                    else if (selectedCounter.getId() != null) {
                        ((PatternCounterConfiguration) config).setPattern(((PatternCounterConfiguration) selectedCounter)
                                .getPattern());
                    }
                    break;
                case SUBNET:
                    config = new SubnetCounterConfiguration();
                    if (picked != null) {
                        Subnet s = new Subnet();
                        s.setId(((SubnetNode) picked).getId());
                        s.setSubnetName(((SubnetNode) picked).getSubnetName());
                        ((SubnetCounterConfiguration) config).setSubnet(s);
                    }
                    else if (selectedCounter.getId() != null) {
                        ((SubnetCounterConfiguration) config).setSubnet(((SubnetCounterConfiguration) selectedCounter).getSubnet());
                    }
                    break;
                case SUBNET_SET:
                    config = new SubnetSetCounterConfiguration();
                    if (picked != null) {
                        SubnetSet ss = new SubnetSet();
                        ss.setId(((SubnetSetNode) picked).getId());
                        ss.setSetName(((SubnetSetNode) picked).getSubnetSetName());
                        ((SubnetSetCounterConfiguration) config).setSubnetSet(ss);
                    }
                    else if (selectedCounter.getId() != null) {
                        ((SubnetSetCounterConfiguration) config)
                                .setSubnetSet(((SubnetSetCounterConfiguration) selectedCounter).getSubnetSet());
                    }
                    break;
                case END_USER:
                    config = new EndUserCounterConfiguration();
                    if (picked != null) {
                        Long userId = ((UserNameNode) picked).getUserId();
                        String userDisplayText = ((UserNameNode) picked).getFullUsername();
                        ((EndUserCounterConfiguration) config).setUserId(userId);
                        ((EndUserCounterConfiguration) config).setUserDisplayText(userDisplayText);
                    }
                    else if (selectedCounter.getId() != null) {
                        Long userId = ((EndUserCounterConfiguration) selectedCounter).getUserId();
                        String userDisplayText = ((EndUserCounterConfiguration) selectedCounter).getUserDisplayText();
                        ((EndUserCounterConfiguration) config).setUserId(userId);
                        ((EndUserCounterConfiguration) config).setUserDisplayText(userDisplayText);
                    }
                    break;
                // ALL_USERS has no target to copy, so the rule carries only its values.
                case ALL_USERS:
                    config = new AllEndUsersCounterConfiguration();
                    break;
                case DOMAIN:
                    config = new DomainCounterConfiguration();
                    if (picked != null) {
                        // The domain is taken from the display text of the picked domain node.
                        String domain = ((UserDomainNode) picked).getDisplayText();
                        ((DomainCounterConfiguration) config).setDomain(domain);
                    }
                    else if (selectedCounter.getId() != null) {
                        String domain = ((DomainCounterConfiguration) selectedCounter).getDomain();
                        ((DomainCounterConfiguration) config).setDomain(domain);
                    }
                    break;
                default:
                    // Types that scopeType does not offer build nothing.
                    return null;
            }
            // These parses are not guarded. A non-number throws NumberFormatException, which
            // saveChanges reports in its IllegalArgumentException branch.
            config.trackCounter(CounterType.HOST, Integer.parseInt(hostText.getText()));
            config.trackCounter(CounterType.CONVERSATION, Integer.parseInt(conversationText.getText()));
            config.trackCounter(CounterType.SERVICE, Integer.parseInt(serviceText.getText()));
            config.trackCounter(CounterType.PROTOCOL, Integer.parseInt(protocolText.getText()));
            config.trackCounter(CounterType.QOS, Integer.parseInt(qosText.getText()));
            config.trackCounter(CounterType.AS, Integer.parseInt(asText.getText()));
            // The children value is sent only for rule types that track children. For other types
            // the box is ignored even if it is filled.
            if (config.doesTrackChildren()) {
                config.trackCounter(CounterType.CHILDREN, Integer.parseInt(childrenText.getText()));
            }

            // An empty name is stored as null.
            config.setName(ruleNameText.getText().equals("") ? null : ruleNameText.getText());
            // Carrying the id over makes a save of a stored rule update that rule, while a new
            // rule keeps a null id.
            config.setId(selectedCounter != null ? selectedCounter.getId() : null);
            return config;
        }
    }

    /**
     * Validates, builds and sends the rule in the open editor, choosing the path by the class of
     * selectedCounter.
     */
    private void saveChanges() {
        final boolean isDefaultEditor = selectedCounter instanceof DefaultConfiguration;
        // Users without write rights get a warning, and nothing is validated or sent.
        if (!isAuthorized) {

            Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance
                    .notificationInsufficientPriviledges()));
        }
        else {
            clearValidationMessages();
            // The default rule is validated box by box and sent with Action.DEFAULT. The table
            // reloads only on success, but the editor closes after any reply.
            if (isDefaultEditor) {
                try {

                    hostTextDefault.validate();
                    conversationTextDefault.validate();
                    serviceTextDefault.validate();
                    protocolTextDefault.validate();
                    qosTextDefault.validate();
                    asTextDefault.validate();
                    childrenTextDefault.validate();

                    Configuration config = buildConfiguration();

                    FlowTopNSetCommand set = new FlowTopNSetCommand(Framework.getSession("netflow"), config);
                    Action setting = Action.DEFAULT;
                    set.setAction(setting);

                    Framework.execute(set, new ServiceResponse<FlowTopNSetResponse>() {

                        @Override
                        public void onResponse(FlowTopNSetResponse result) {
                            if (result.isSuccess()) {
                                Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance
                                        .notificationTopNRuleSaved(DEFAULT_RULE_NAME)));
                                table.getTableModel().reloadLastRequest();
                            }
                            else {
                                Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance
                                        .notificationSavingTopNRuleError(DEFAULT_RULE_NAME)));
                            }
                            // Runs for both outcomes, so a failed default save also closes its
                            // editor.
                            hideDefaultEditor();

                        }
                    });
                }
                catch (InvalidInputException e) {
                }
            }
            else {
                try {

                    // A target must be chosen first. objectId stays null until a pick is confirmed
                    // or a stored rule's element is found in its tree.
                    if (objectId == null) {
                        showErrorMessage(elementError, FlowSettingsMessages.instance.mainPanelEditorElementNotSelected());
                        throw new InvalidInputException(FlowSettingsMessages.instance.mainPanelEditorElementNotSelected());
                    }
                    // The counter boxes hidden for ALL_USERS and DOMAIN are validated too. They
                    // hold whatever clearInput or restoreCounterValues wrote into them.
                    ruleNameText.validate();
                    hostText.validate();
                    conversationText.validate();
                    serviceText.validate();
                    protocolText.validate();
                    qosText.validate();
                    asText.validate();
                    // The children box is validated for every type except INTERFACE and END_USER,
                    // whether or not its row is shown.
                    if (doesConfigurationTypeUserChildren((ConfigurationType)scopeType.getSelectedValue())) {
                        childrenText.validate();
                    }

                    // The rule is built before validateExists because the clash check reads the
                    // new target from the built rule.
                    final Configuration config = buildConfiguration();
                    validateExists(config);
                    // objectId travels with the rule and the NEW_MODIFY action.
                    FlowTopNSetCommand set = new FlowTopNSetCommand(Framework.getSession("netflow"), config,
                            this.objectId);
                    set.setAction(Action.NEW_MODIFY);

                    Framework.execute(set, new ServiceResponse<FlowTopNSetResponse>() {

                        @Override
                        public void onResponse(FlowTopNSetResponse result) {
                            if (result.isSuccess()) {
                                Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance
                                        .notificationTopNRuleSaved(config.getName())));
                                table.getTableModel().reloadLastRequest();
                                hideEditor();
                            }
                            else if (!result.isSuccess() && result.getReason() != null && !result.getReason().isEmpty()) {
                                // a reason was given: it is shown and the editor stays open
                                Framework.fireEvent(new MessageEvent(MessageType.WARNING, result.getReason()));
                            }
                            else {
                                Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance
                                        .notificationSavingTopNRuleError(config.getName())));
                                hideEditor();
                            }
                        }
                    });
                }
                catch (InvalidInputException e) {
                }
                catch (IllegalArgumentException e) {
                    // Reached when the unguarded parseInt in buildConfiguration throws, because
                    // NumberFormatException is a subclass of IllegalArgumentException.
                    Framework.fireEvent(new MessageEvent(MessageType.WARNING, e.getLocalizedMessage()));
                }
                catch (Exception e) {
                    // Any other failure is shown as a critical message, and the editor stays open.
                    Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getLocalizedMessage()));
                }
            }
        }

    }

    /**
     * True for every type except INTERFACE and END_USER. It only decides whether saveChanges
     * validates the children box.
     */
    private boolean doesConfigurationTypeUserChildren(ConfigurationType configurationType) {
        return (configurationType != ConfigurationType.INTERFACE && configurationType != ConfigurationType.END_USER);
    }

    /**
     * Closes the open editor, asking first when the form differs from selectedCounter or cannot be
     * built.
     */
    private void discardChanges() {
        // A rule counts as stored when its id is neither null nor 0. Its prompt names the rule,
        // and any other rule gets the add-rule text.
        boolean isEditing = selectedCounter.getId() != null && selectedCounter.getId() != 0;
        String dialogMsg = null;
        if (isEditing) {
            dialogMsg = FlowSettingsMessages.instance.popupClosingEdit(selectedCounter.getName());
        }
        else {
            dialogMsg = FlowSettingsMessages.instance.popupClosingAddRule();
        }
        boolean isDefaultEditor = selectedCounter instanceof DefaultConfiguration;

        boolean invalidInput = false;
        Configuration config = null;
        try {
            // The rule is built only for the comparison. Any failure to build counts as a change,
            // so the user is asked.
            config = buildConfiguration();
        }
        catch (Exception e) {
            invalidInput = true;
        }

        // validate compares the stored rule with the form. When they match, the editor closes with
        // no prompt.
        if (!invalidInput && validate(selectedCounter, config, objectId)) {
            if (isDefaultEditor) {
                hideDefaultEditor();
            }
            else {
                hideEditor();
            }
        }
        else {
            AdvancedInfoDialog aid = new AdvancedInfoDialog(dialogMsg, AdvancedInfoDialog.Level.WARN,
                    AdvancedInfoDialog.AdvancedDialogType.YESNO);
            if (isDefaultEditor) {
                aid.addYesClickHandler(new AdvancedDialogClickHandler() {

                    @Override
                    public void onClick() {
                        hideDefaultEditor();
                    }
                });
            }
            else {
                aid.addYesClickHandler(new AdvancedDialogClickHandler() {

                    @Override
                    public void onClick() {
                        hideEditor();
                    }
                });

            }
            aid.setTitle(FlowSettingsMessages.instance.popupCloseEditTitle());
            aid.hideCloseButton();
            // Users without write rights cannot have saved anything, so instead of the prompt both
            // editors are hidden at once.
            if (isAuthorized) {
                aid.show();
            }
            else {
                hideDefaultEditor();
                hideEditor();
            }
        }

    }

    /**
     * Passes activation on to the table. It is called after every editor show and hide.
     */
    @Override
    public void activate() {
        table.activate();
    }

    /**
     * Summary text for the default row. It reads "all=" plus the host value when every counter
     * type holds the same value. Otherwise it lists every type as label, value, ";" and a space.
     */
    private String getValuesChanged(DefaultConfiguration def) {

        boolean same = true;
        Integer value = null;
        // Each counter's value is compared with the first one read, and any difference clears
        // same.
        for (int i = 0; i < CounterType.values().length; i++) {
            CounterType type = CounterType.values()[i];
            if (value == null) {

                value = def.getValuesToKeep(type);
            }
            else if (def.getValuesToKeep(type) != value.intValue()) {
                same = false;
            }
        }
        // With all values equal, for example every type at 10, the result is the localized "all"
        // text followed by "=10".
        if (same) { // All the same == All
            return FlowSettingsMessages.instance.mainPanelEditorAll() + "=" + Integer.toString(def.getTrackHost());
        }
        else {
            // Every counter type is listed, in the map's key iteration order.
            HashMap<CounterType, Integer> tracking = new HashMap<CounterType, Integer>();
            for (CounterType type : CounterType.values()) {
                tracking.put(type, def.getValuesToKeep(type));
            }
            if (tracking != null && tracking.size() > 0) {
                StringBuilder buffer = new StringBuilder();
                for (CounterType type : tracking.keySet()) {
                    String counterTypeDisplayName = getCounterTypeDisplayName(type);
                    buffer.append(counterTypeDisplayName);
                    buffer.append(tracking.get(type));
                    buffer.append(";");
                    buffer.append(" ");
                }
                // Removing the last character drops the trailing space, so the text ends in ";".
                if (buffer.length() > 1) buffer.setLength(buffer.length() - 1);
                return buffer.toString();
            }
            else {
                return "-";
            }
        }
    }

    /**
     * Summary text for a counter rule. When all applicable values match, it reads "all=" plus the
     * children value for rules that track children, or plus the host value otherwise. Otherwise it
     * lists only the values that differ from the default, naming CHILDREN by the rule's own
     * children label.
     */
    private String getValuesChanged(CounterConfiguration config) {
        // isAllSame looks only at the counter types applicable to the rule.
        if (isAllSame(config)) { // All the same == All
            if (config.doesTrackChildren()) { return FlowSettingsMessages.instance.mainPanelEditorAll() + "="
                    + config.getValuesToKeep(CounterType.CHILDREN); }
            return FlowSettingsMessages.instance.mainPanelEditorAll() + "=" + config.getValuesToKeep(CounterType.HOST);
        }
        else {
            // The label for CHILDREN depends on the rule class, for example subnets for a pattern
            // rule.
            String replace = getConfigChildrenDisplayName(config);
            HashMap<CounterType, Integer> tracking = config.getTracking();
            if (tracking != null && tracking.size() > 0) {
                StringBuilder buffer = new StringBuilder();
                for (CounterType type : tracking.keySet()) {
                    Integer val = tracking.get(type);
                    // Values equal to the default are left out. For example, with default HOST=10,
                    // a rule holding HOST=10 and SERVICE=25 lists only the service entry. If every
                    // value equals the default, the text is empty; "-" appears only when the
                    // tracking map is null or empty.
                    if (!val.equals(defaultConfiguration.getValuesToKeep(type))) {
                        String counterTypeDisplayName = getCounterTypeDisplayName(type);
                        buffer.append(type == CounterType.CHILDREN ? replace : counterTypeDisplayName);
                        buffer.append(tracking.get(type));
                        buffer.append(";");
                        buffer.append(" ");
                    }
                }
                if (buffer.length() > 1) buffer.setLength(buffer.length() - 1);
                return buffer.toString();
            }
            else {
                return "-";
            }
        }
    }

    /**
     * True when every counter type applicable to the rule holds the same value, and also when no
     * type is applicable; false for null. For example, applicable values 10, 10 and 10 give true,
     * and 10, 10 and 20 give false.
     */
    private boolean isAllSame(CounterConfiguration config) {
        if (config == null) return false;
        Integer value = null;
        for (int i = 0; i < CounterType.values().length; i++) {
            CounterType type = CounterType.values()[i];
            // Counter types not applicable to the rule are skipped, so they cannot break the
            // match.
            if (config.isApplicable(type)) {
                if (value == null) {

                    value = config.getValuesToKeep(type);
                }
                else if (!config.getValuesToKeep(type).equals(value)) { return false; }
            }
        }
        return true;
    }

    /**
     * Attaches the pick dialog to pickScope and builds the seven pick trees, each starting with
     * the root's first child selected and opened. It also wires tree refreshes to structure
     * changes and gives each tree a completion handler.
     */
    private void initTrees() {
        pickScope.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The tree is chosen by the type selected in scopeType at the moment of the click,
                // not by the class of selectedCounter.
                final ConfigurationType type = (ConfigurationType) scopeType.getSelectedValue();
                // Initializes popup with tree
                Widget widget = null;
                // ALL_USERS and the two ALL_ types have no tree. For them the switch leaves widget
                // null and no dialog opens.
                switch (type) {
                    case ALL_EXPORTERS:
                        // purposely blank
                        break;
                    case ALL_INTERFACES:
                        // purposely blank
                        break;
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
                    case SUBNET_SET:
                        widget = subnetSets;
                        break;
                    case END_USER:
                        // Both user trees are refreshed every time the dialog opens.
                        endUsersTree.refresh();
                        widget = endUsersTree;
                        break;
                    case DOMAIN:
                        endUsersDomainTree.refresh();
                        widget = endUsersDomainTree;
                        break;
                }
                if (widget == null) return;
                // The pick in place when the dialog opens, kept so that Close can restore it.
                final CommonDisplayItem pickedBefore = picked;
                final WidgetDialog popup = new WidgetDialog(FlowSettingsMessages.instance.mainPanelEditorSelectSpecificElement(),
                        widget, new DialogButton[] {});
                popup.getWidget().setHeight("355px");
                popup.getWidget().setWidth("400px");
                popup.addButton(FlowSettingsMessages.instance.commonButtonSelect(), new ButtonClickHandler() {

                    @Override
                    public void onClick(ButtonBase button, WidgetDialog popup) {
                        // Select with no pick does nothing, and the dialog stays open.
                        if (picked != null) {
                            // A CommonDisplayTitle pick clears the element text, its id and the
                            // pick, then closes the dialog.
                            if (picked instanceof CommonDisplayTitle) {
                                setElementIdText("");
                                objectId = null;
                                picked = null;
                                popup.confirm();
                            }
                            else {
                                String scopeIdText = null;
                                // The interface, subnet and set cases break only when the pick has
                                // the expected node class. Otherwise control falls into the next
                                // case.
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
                                        // End users are shown by their full user name, not by
                                        // their display text.
                                        scopeIdText = ((UserNameNode) picked).getFullUsername();
                                        break;
                                    default:
                                        scopeIdText = picked.getDisplayText();
                                        break;
                                }
                                setElementIdText(scopeIdText);
                                // getElement turns the pick into the id sent on save; for a domain
                                // pick that id is 1.
                                objectId = getElement(type, picked);
                                popup.confirm();
                            }
                        }
                    }
                });
                // The tree's selection handlers write picked at once, so Close puts back the pick
                // the dialog opened with. objectId changes only on Select, so it still matches.
                popup.addButton(FlowSettingsMessages.instance.commonButtonClose(), new ButtonClickHandler() {

                    @Override
                    public void onClick(ButtonBase button, WidgetDialog popup) {
                        picked = pickedBefore;
                        popup.cancel();
                    }
                });

                // After centering, the tree's selection is cleared and the tree is activated. The
                // selection handlers ignore an empty selection, so picked keeps its value until a
                // node is chosen.
                popup.center();
                ((CustomTree) widget).getTreeModel().setSelected(null);
                ((CustomTree) widget).activate();

            }
        });
        // Exporter tree, used for EXPORTER rules and for finding exporter names.
        exporters = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(FlowMessages.instance.menuPanelAllExporters(),
                false, NetFlowTreeImageBundle.instance.root()), true));
        // The root's first child starts selected and open. The completion handler restores this
        // selection after a refresh leaves nothing selected.
        exporters.setSelected(exporters.getTreeModel().getRootInfo().getChildren().get(0));
        exporters.getRootTreeNode().setChildOpen(0, true);
        exporters.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                // A node becomes the pick only if its object's class name equals ExporterNode's,
                // so subclasses are refused as well. Any other node clears both the pick and the
                // tree selection. The other trees follow the same rule with their own node class.
                if (exporters.getSelected() != null) {
                    String acceptable = ExporterNode.class.getName();
                    if (acceptable.equals(exporters.getSelected().getUserObject().getClass().getName())) {

                        picked = (CommonDisplayItem) exporters.getSelected().getUserObject();
                    }
                    else {

                        picked = null;
                        exporters.setSelected(null);
                    }
                }

            }
        });
        // Interface tree, built without the extra true argument that the other settings-based
        // trees receive. Only InterfaceNode items can be picked from it.
        exportersAndInterfaces = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(
                FlowMessages.instance.menuPanelAllExporters(), false, NetFlowTreeImageBundle.instance.root())));
        exportersAndInterfaces.setSelected(exportersAndInterfaces.getTreeModel().getRootInfo().getChildren()
                .get(0));
        exportersAndInterfaces.getRootTreeNode().setChildOpen(0, true);
        exportersAndInterfaces.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (exportersAndInterfaces.getSelected() != null) {
                    String acceptable = InterfaceNode.class.getName();
                    if (acceptable.equals(exportersAndInterfaces.getSelected().getUserObject().getClass().getName())) {

                        picked = (CommonDisplayItem) exportersAndInterfaces.getSelected().getUserObject();
                    }
                    else {

                        picked = null;
                        exportersAndInterfaces.setSelected(null);
                    }
                }

            }
        });
        // Pattern tree, from which only PatternNode items can be picked.
        patterns = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(FlowMessages.instance.menuPanelAllPatterns(),
                false, NetFlowTreeImageBundle.instance.root()), true));
        patterns.setSelected(patterns.getTreeModel().getRootInfo().getChildren().get(0));
        patterns.getRootTreeNode().setChildOpen(0, true);
        patterns.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (patterns.getSelected() != null) {
                    String acceptable = PatternNode.class.getName();
                    if (acceptable.equals(patterns.getSelected().getUserObject().getClass().getName())) {

                        picked = (CommonDisplayItem) patterns.getSelected().getUserObject();
                    }
                    else {

                        picked = null;
                        patterns.setSelected(null);
                    }

                }
            }
        });
        // Subnet tree, from which only SubnetNode items can be picked.
        subnets = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(FlowMessages.instance.menuPanelAllSubnets(),
                false, NetFlowTreeImageBundle.instance.root()), true));
        subnets.setSelected(subnets.getTreeModel().getRootInfo().getChildren().get(0));
        subnets.getRootTreeNode().setChildOpen(0, true);
        subnets.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (subnets.getSelected() != null) {
                    String acceptable = SubnetNode.class.getName();
                    if (acceptable.equals(subnets.getSelected().getUserObject().getClass().getName())) {

                        picked = (CommonDisplayItem) subnets.getSelected().getUserObject();
                    }
                    else {
                        picked = null;
                        subnets.setSelected(null);
                    }

                }

            }
        });
        // Subnet set tree, from which only SubnetSetNode items can be picked.
        // getElementDisplayText also uses it for any type it does not name.
        subnetSets = new CustomTree(new NetFlowTreeModelSettings(new TreeNodeInfo(FlowMessages.instance.menuPanelAllSets(),
                false, NetFlowTreeImageBundle.instance.root()), true));
        subnetSets.setSelected(subnetSets.getTreeModel().getRootInfo().getChildren().get(0));
        subnetSets.getRootTreeNode().setChildOpen(0, true);
        subnetSets.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (subnetSets.getSelected() != null) {
                    String acceptable = SubnetSetNode.class.getName();
                    if (acceptable.equals(subnetSets.getSelected().getUserObject().getClass().getName())) {

                        picked = (CommonDisplayItem) subnetSets.getSelected().getUserObject();
                    }
                    else {
                        picked = null;
                        subnetSets.setSelected(null);
                    }

                }

            }
        });
        // End-user tree with an AllUsersNode at its root, from which only UserNameNode items can
        // be picked.
        UserMappingTreeModel endUsersTreeModel = new UserMappingTreeModel(new TreeNodeInfo(new AllUsersNode(
                FlowMessages.instance.menuPanelAllUsers()), false, NetFlowTreeImageBundle.instance.root()));
        endUsersTree = new CustomTree(endUsersTreeModel);
        endUsersTree.setSelected(endUsersTree.getTreeModel().getRootInfo().getChildren().get(0));
        endUsersTree.getRootTreeNode().setChildOpen(0, true);
        endUsersTree.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (endUsersTree.getSelected() != null) {
                    String acceptable = UserNameNode.class.getName();
                    if (acceptable.equals(endUsersTree.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) endUsersTree.getSelected().getUserObject();
                    }
                    else {
                        picked = null;
                        endUsersTree.setSelected(null);
                    }

                }

            }
        });

        // Domain tree, built from the model that createShallowEndUserTreeModel returns. Only
        // UserDomainNode items can be picked from it.
        UserMappingTreeModel endUsersShallowTreeModel = createShallowEndUserTreeModel();

        endUsersDomainTree = new CustomTree(endUsersShallowTreeModel);
        endUsersDomainTree.setSelected(endUsersDomainTree.getTreeModel().getRootInfo().getChildren().get(0));
        endUsersDomainTree.getRootTreeNode().setChildOpen(0, true);
        endUsersDomainTree.getTreeModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                if (endUsersDomainTree.getSelected() != null) {
                    String acceptable = UserDomainNode.class.getName();
                    if (acceptable.equals(endUsersDomainTree.getSelected().getUserObject().getClass().getName())) {
                        picked = (CommonDisplayItem) endUsersDomainTree.getSelected().getUserObject();
                    }
                    else {
                        picked = null;
                        endUsersDomainTree.setSelected(null);
                    }

                }

            }
        });
        // Changes to patterns, subnets, sets, or ALL reload the table and refresh the three
        // structure trees. Exporter changes refresh the two exporter trees and leave the table
        // alone.
        Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {
            @Override
            public void onStructureChanged(StructureChangeEvent event) {
                if (StructureType.ALL.equals(event.getStructureType()) || StructureType.PATTERN.equals(event.getStructureType())
                        || StructureType.SUBNET.equals(event.getStructureType())
                        || StructureType.SET.equals(event.getStructureType())) {

                    table.getTableModel().reloadLastRequest();
                    patterns.refresh();
                    subnets.refresh();
                    subnetSets.refresh();
                }
                else if (StructureType.EXPORTER.equals(event.getStructureType())) {
                    exporters.refresh();
                    exportersAndInterfaces.refresh();
                }
            }
        });

        // Every pick tree gets the same completion handler.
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
     * After a refresh that leaves nothing selected, the root's first child is selected again. When
     * the interface tree finishes loading, the reload set up by the element column is completed.
     */
    private void bindTreeCompleteHandler(List<CustomTree> trees) {
        for (final CustomTree tree : trees) {
            tree.setTreeCompleteHandler(new TreeCompleteHandler() {
                @Override
                public void onRefreshComplete() {
                    // Reselecting the first child keeps a selection in place for the next time the
                    // dialog opens.
                    if (tree.getSelected() == null) {
                        tree.setSelected(tree.getTreeModel().getRootInfo().getChildren().get(0));
                    }
                }

                @Override
                public void onLoadComplete() {
                    // Rows of interfaces that were missing render again once the interface tree has loaded.
                    if (tree == exportersAndInterfaces && interfaceReloadRequested) {
                        interfaceReloadRequested = false;
                        table.getTableModel().reloadLastRequest();
                    }
                }
            });
        }
    }

    /**
     * Builds the user mapping model that the domain tree uses. It has the same AllUsersNode root
     * as the end-user tree, plus a true flag that the end-user model lacks.
     */
    private UserMappingTreeModel createShallowEndUserTreeModel() {

        return new UserMappingTreeModel(new TreeNodeInfo(new AllUsersNode(FlowMessages.instance.menuPanelAllUsers()), false,
                NetFlowTreeImageBundle.instance.root()), true);

    }

    /**
     * Id to send for a picked node: the node's id, or the user id for END_USER. Any type not
     * listed, ALL_USERS included, throws IllegalStateException; ALL_USERS has no tree to pick
     * from.
     */
    private Long getElement(ConfigurationType type, CommonDisplayItem item) {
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
            case DOMAIN:
                // A domain pick is sent with the fixed id 1, the same value ALL_USERS uses.
                return 1L;
            default:
                throw new IllegalStateException("Unknown configuration type: " + type);
        }
    }

    /**
     * Display text for a rule's target. END_USER, ALL_USERS and DOMAIN read it from the rule
     * itself, while other types build a key and search the matching tree. Returns "" for a null
     * config or an exporter rule with no exporter, and null when no node matches. A successful
     * tree search also sets picked.
     */
    private String getElementDisplayText(CounterConfiguration config) {
        if (config == null) return "";
        TreeModel model;
        String id = null;
        if (ConfigurationType.EXPORTER.equals(config.getType())) {
            model = exporters.getTreeModel();
            id = ((ExporterCounterConfiguration) config).getExporter() != null ? ((ExporterCounterConfiguration) config)
                    .getExporter().getId().toString() : null;
        }
        else if (ConfigurationType.INTERFACE.equals(config.getType())) {
            model = exportersAndInterfaces.getTreeModel();
            // The interface key is the exporter id and the interface number joined by "-". For
            // example, exporter 7 and interface 3 give "7-3", which is split into the keys "7" and
            // "3".
            id = (((InterfaceCounterConfiguration) config).getExporter().getId()) + "-"
                    + ((InterfaceCounterConfiguration) config).getInterface();
        }
        else if (ConfigurationType.PATTERN.equals(config.getType())) {
            model = patterns.getTreeModel();
            id = ((PatternCounterConfiguration) config).getPattern().getId().toString();
        }
        else if (ConfigurationType.SUBNET.equals(config.getType())) {
            model = subnets.getTreeModel();
            id = ((SubnetCounterConfiguration) config).getSubnet().getId().toString();
        }
        else if (ConfigurationType.END_USER.equals(config.getType())) {
            return ((EndUserCounterConfiguration) config).getUserDisplayText();
        }
        else if (ConfigurationType.ALL_USERS.equals(config.getType())) {
            return "";
        }
        else if (ConfigurationType.DOMAIN.equals(config.getType())) {
            return ((DomainCounterConfiguration) config).getDomain();
        }
        else {
            // Every type not named above, SUBNET_SET among them, is searched in the set tree.
            model = subnetSets.getTreeModel();
            id = ((SubnetSetCounterConfiguration) config).getSubnetSet().getId().toString();
        }
        // Only an exporter rule without an exporter reaches this point with a null key.
        if (id == null) return "";

        String[] keys = id.split("-");
        return findForKey(config.getType(), model.getRootInfo(), keys);
    }

    /**
     * Depth-first search from node for the node matching keys. On a match it sets picked to that
     * node's object and returns its text; it returns null when nothing in the subtree matches.
     */
    private String findForKey(ConfigurationType type, TreeNodeInfo node, String[] keys) {
        if (compareToNode(type, node, keys)) {
            switch (type) {
                // compareToNode already checked the node class for these three types, so their
                // case bodies run. The other types fall through to the common path below.
                case INTERFACE:
                    if (node.getUserObject() instanceof InterfaceNode) {
                        InterfaceNode intfc = (InterfaceNode) node.getUserObject();
                        picked = intfc;
                        return intfc.getInterfaceName() + " [" + intfc.getInterfaceDescription() + "]";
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
            // Exporter, pattern and end-user matches get their text from the node's own display
            // text.
            picked = (CommonDisplayItem) node.getUserObject();
            return picked.getDisplayText();
        }
        else if (node.getChildren().isEmpty()) {
            return null;
        }
        else {
            // Children are searched in order, and the first match found wins.
            for (TreeNodeInfo child : node.getChildren()) {
                String found = findForKey(type, child, keys);
                if (found != null) { return found; }
            }
        }

        return null;
    }

    /**
     * Same key search as getElementDisplayText, but it returns the matching node's id and leaves
     * picked untouched. END_USER returns the rule's user id, and ALL_USERS and DOMAIN return 1.
     * Returns null for a null config, a missing exporter, no matching node, or any type not
     * listed.
     */
    private Long getObjectId(CounterConfiguration config) {
        if (config == null) return null;
        TreeModel model = null;
        String id = null;
        if (ConfigurationType.EXPORTER.equals(config.getType())) {
            model = exporters.getTreeModel();
            id = ((ExporterCounterConfiguration) config).getExporter() != null ? ((ExporterCounterConfiguration) config)
                    .getExporter().getId().toString() : null;
        }
        else if (ConfigurationType.INTERFACE.equals(config.getType())) {
            model = exportersAndInterfaces.getTreeModel();
            id = (((InterfaceCounterConfiguration) config).getExporter().getId()) + "-"
                    + ((InterfaceCounterConfiguration) config).getInterface();
        }
        else if (ConfigurationType.PATTERN.equals(config.getType())) {
            model = patterns.getTreeModel();
            id = ((PatternCounterConfiguration) config).getPattern().getId().toString();
        }
        else if (ConfigurationType.SUBNET.equals(config.getType())) {
            model = subnets.getTreeModel();
            id = ((SubnetCounterConfiguration) config).getSubnet().getId().toString();
        }
        else if (ConfigurationType.SUBNET_SET.equals(config.getType())) {
            model = subnetSets.getTreeModel();
            id = ((SubnetSetCounterConfiguration) config).getSubnetSet().getId().toString();
        }
        else if (ConfigurationType.END_USER.equals(config.getType())) {
            // The user id is taken from the rule directly, without a tree search.
            return ((EndUserCounterConfiguration) config).getUserId();
        }
        else if (ConfigurationType.ALL_USERS.equals(config.getType())) {
            return 1L;
        }
        else if (ConfigurationType.DOMAIN.equals(config.getType())) {
            return 1L;
        }
        // Types without a branch above also arrive here with a null key and return null.
        if (id == null) return null;

        String[] keys = id.split("-");
        return findIdForKey(config.getType(), model.getRootInfo(), keys);
    }

    /**
     * Depth-first search that returns the id of the first node matching keys, or null when the
     * subtree has none.
     */
    private Long findIdForKey(ConfigurationType type, TreeNodeInfo node, String[] keys) {
        if (compareToNode(type, node, keys)) {
            // The node class was checked in compareToNode, so the case for the type returns at
            // once.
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

            return null;
        }
        else if (node.getChildren().isEmpty()) {
            return null;
        }
        else {
            for (TreeNodeInfo child : node.getChildren()) {
                Long found = findIdForKey(type, child, keys);
                if (found != null) { return found; }
            }
        }

        return null;
    }

    /**
     * Tests a single node against keys by node class for the type and by id against keys[0], with
     * interfaces also checking the SNMP index against keys[1]. ALL_USERS, DOMAIN and types not
     * listed never match. Ids are compared as strings, so the Long 12 matches the key "12".
     */
    private boolean compareToNode(ConfigurationType type, TreeNodeInfo node, String[] keys) {
        switch (type) {
            case EXPORTER:
                if (node.getUserObject() instanceof ExporterNode) {
                    ExporterNode exporter = (ExporterNode) node.getUserObject();
                    return exporter.getId().toString().equals(keys[0]);
                }
                return false;
            case INTERFACE:
                if (node.getUserObject() instanceof InterfaceNode) {
                    InterfaceNode intfc = (InterfaceNode) node.getUserObject();
                    // The exporter is read from the interface's owner, matching how the interface
                    // key was built.
                    return intfc.getOwner().getId().toString().equals(keys[0]) && intfc.getSnmpIndex().toString().equals(keys[1]);

                }
                return false;
            case PATTERN:
                if (node.getUserObject() instanceof PatternNode) {
                    PatternNode pattern = (PatternNode) node.getUserObject();
                    return pattern.getId().toString().equals(keys[0]);
                }
                return false;
            case SUBNET:
                if (node.getUserObject() instanceof SubnetNode) {
                    SubnetNode subnet = (SubnetNode) node.getUserObject();
                    return subnet.getId().toString().equals(keys[0]);

                }
                return false;
            case SUBNET_SET:
                if (node.getUserObject() instanceof SubnetSetNode) {
                    SubnetSetNode set = (SubnetSetNode) node.getUserObject();
                    return set.getId().toString().equals(keys[0]);
                }
                return false;
            case END_USER:
                if (node.getUserObject() instanceof UserNameNode) {
                    UserNameNode user = (UserNameNode) node.getUserObject();
                    return user.getUserId().toString().equals(keys[0]);
                }
                return false;
            case ALL_USERS:
                return false;
            case DOMAIN:
                return false;
        }
        return false;
    }

    /**
     * Puts text into scopeId and keeps the full text as its tooltip. Text longer than 17
     * characters is cut to its first 16 plus "...", so 20 characters become 19; text of exactly 17
     * characters is shown whole.
     */
    private void setElementIdText(String text) {
        if (text == null) {
            // A null text falls back to a label built from an interface or exporter rule in
            // selectedCounter. For any other rule, scopeId is emptied and its tooltip is left
            // unchanged.
            if (selectedCounter instanceof InterfaceCounterConfiguration) {
                text = "Interface_" + ((InterfaceCounterConfiguration) selectedCounter).getInterface() + " ("
                        + ((InterfaceCounterConfiguration) selectedCounter).getExporter().toString() + ")";
            }
            else if (selectedCounter instanceof ExporterCounterConfiguration) {
                text = "Exporter_" + ((ExporterCounterConfiguration) selectedCounter).getExporter().toString() + " ("
                        + ((ExporterCounterConfiguration) selectedCounter).getExporter().toString() + ")";

            }
            else {
                scopeId.setText("");
                return;
            }
        }
        // An empty string passes through to here and clears both the shown text and the tooltip.
        if (text.length() > 17) {
            scopeId.setText(text.substring(0, 16) + "...");
        }
        else {
            scopeId.setText(text);
        }
        scopeId.setTitle(text);
    }

    /**
     * True when the form's rule (viewConfig) matches the stored one (dbConfig), so discardChanges
     * can close without asking. For default rules it comes down to whether the seven values match.
     * Counter rules of the same type must match on id, name, tracking map and target, and rules of
     * different types never match.
     */
    private boolean validate(final Configuration dbConfig, final Configuration viewConfig, final Long objectId) {
        Long dbId = dbConfig.getId();
        Long viewId = viewConfig.getId();
        String dbName = dbConfig.getName();
        String viewName = viewConfig.getName();
        // Only the same object short-cuts to true. This check runs after both ids have been read,
        // so both arguments must be non-null.
        if (dbConfig == viewConfig) { return true;
        }
        else if (dbConfig instanceof DefaultConfiguration) {
            DefaultConfiguration d1 = (DefaultConfiguration) dbConfig;
            DefaultConfiguration d2 = (DefaultConfiguration) viewConfig;
            if (areDefaultsEqual(d1, d2)) {
                return true;
            }
            // Two ids are the same when both are null or both are equal. Names follow the same
            // rule on the next line.
            if ((dbId != null) ^ (viewId != null) || (dbId != null && viewId != null && !dbId.equals(viewId))) { return false; }
            if ((dbName != null) ^ (viewName != null) || (dbName != null && viewName != null && !dbName.equals(viewName))) { return false; }
            // Reached only when areDefaultsEqual was false, and it repeats that same comparison.
            return d1.getTrackAs() == d2.getTrackAs() && d1.getTrackConversation() == d2.getTrackConversation()
                    && d1.getTrackHost() == d2.getTrackHost() && d1.getTrackProtocol() == d2.getTrackProtocol()
                    && d1.getTrackService() == d2.getTrackService() && d1.getTrackChildren() == d2.getTrackChildren()
                    && d1.getTrackQos() == d2.getTrackQos();
        }
        else if (dbConfig.getType() == viewConfig.getType()) {
            // Both rules are cast to CounterConfiguration, since only the default rule is not a
            // counter rule.
            CounterConfiguration ccDb = (CounterConfiguration) dbConfig;
            CounterConfiguration ccView = (CounterConfiguration) viewConfig;
            Map<CounterType, Integer> trackDb = ccDb.getTracking();
            Map<CounterType, Integer> trackView = ccView.getTracking();
            if ((dbId != null) ^ (viewId != null) || (dbId != null && viewId != null && !dbId.equals(viewId))) { return false; }
            if ((dbName != null) ^ (viewName != null) || (dbName != null && viewName != null && !dbName.equals(viewName))) { return false; }
            // The tracking maps are compared with Map.equals, which requires the same counter
            // types and values.
            if ((trackDb != null) ^ (trackView != null) || (trackDb != null && trackView != null && !trackDb.equals(trackView))) { return false; }
            if (ccDb instanceof ExporterCounterConfiguration) {
                Long id_device1 = ((ExporterCounterConfiguration) ccDb).getExporter().getId();
                Long id_device2 = ((ExporterCounterConfiguration) ccView).getExporter().getId();
                if (!id_device1.equals(id_device2)) { return false; }
                // Interface rules are checked here after their exporter id matched.
                if (ccDb instanceof InterfaceCounterConfiguration) {

                    Integer int1 = ((InterfaceCounterConfiguration) ccDb).getInterface();
                    Integer int2 = ((InterfaceCounterConfiguration) ccView).getInterface();
                    // Interface numbers match when both are null or both are equal.
                    return !(int1 != null ^ int2 != null) && (int1 == null || int2 == null || int1.equals(int2));
                }
                else {
                    return true;
                }
            }
            if (ccDb instanceof ExporterCounterConfiguration) {
                Long id_device1 = ((ExporterCounterConfiguration) ccDb).getExporter().getId();
                Long id_device2 = ((ExporterCounterConfiguration) ccView).getExporter().getId();
                return id_device1.equals(id_device2);

            }
            else if (ccDb instanceof SubnetCounterConfiguration) {
                Subnet subnet1 = ((SubnetCounterConfiguration) ccDb).getSubnet();
                // Subnet, set, pattern and user targets are compared with objectId, the currently
                // chosen target, not with viewConfig. For example, stored subnet 12 with a new
                // pick giving objectId 15 returns false.
                return (subnet1 != null && subnet1.getId().equals(objectId)) || (subnet1 == null && objectId == null);
            }
            else if (ccDb instanceof SubnetSetCounterConfiguration) {
                SubnetSet subnetSet1 = ((SubnetSetCounterConfiguration) ccDb).getSubnetSet();
                return (subnetSet1 != null && subnetSet1.getId().equals(objectId)) || (subnetSet1 == null && objectId == null);
            }
            else if (ccDb instanceof PatternCounterConfiguration) {
                Pattern pattern1 = ((PatternCounterConfiguration) ccDb).getPattern();
                return (pattern1 != null && pattern1.getId().equals(objectId)) || (pattern1 == null && objectId == null);
            }
            else if (ccDb instanceof EndUserCounterConfiguration) {
                Long userId = ((EndUserCounterConfiguration) ccDb).getUserId();
                return (userId != null && userId.equals(objectId)) || (userId == null && objectId == null);
            }
            else if (ccDb instanceof AllEndUsersCounterConfiguration) {
                // ALL_USERS has a single target, so a match on id, name and values is enough.
                return true;
            }
            else if (ccDb instanceof DomainCounterConfiguration) {
                String domain1 = ((DomainCounterConfiguration) ccDb).getDomain();
                String domain2 = ((DomainCounterConfiguration) ccView).getDomain();
                // Domains are compared as strings, and two null domains match.
                return (domain1 != null && domain1.equals(domain2)) || (domain1 == null && domain2 == null);
            }
        }
        // Reached when the rule types differ or the rule class has no branch above.
        return false;
    }

    /**
     * Compares all seven tracked values of two default rules with ==.
     */
    private boolean areDefaultsEqual(DefaultConfiguration d1, DefaultConfiguration d2) {
        return d1.getTrackAs() == d2.getTrackAs() && d1.getTrackConversation() == d2.getTrackConversation()
                && d1.getTrackHost() == d2.getTrackHost() && d1.getTrackProtocol() == d2.getTrackProtocol()
                && d1.getTrackService() == d2.getTrackService() && d1.getTrackChildren() == d2.getTrackChildren()
                && d1.getTrackQos() == d2.getTrackQos();
    }

    /**
     * Localized label for each counter type, used in the summary column. Unlisted types get "".
     */
    private String getCounterTypeDisplayName(CounterType type) {
        switch (type) {
            case AS:
                return FlowSettingsMessages.instance.mainPanelEditorAS();
            case CHILDREN:
                return FlowSettingsMessages.instance.mainPanelEditorChildNodes();
            case CONVERSATION:
                return FlowSettingsMessages.instance.mainPanelEditorConversation();
            case HOST:
                return FlowSettingsMessages.instance.mainPanelEditorHost();
            case PROTOCOL:
                return FlowSettingsMessages.instance.mainPanelEditorProtocol();
            case QOS:
                return FlowSettingsMessages.instance.mainPanelEditorQoS();
            case SERVICE:
                return FlowSettingsMessages.instance.mainPanelEditorService();
            default:
                return "";

        }
    }

    /**
     * Label for CHILDREN in a counter rule's summary: end users for ALL_USERS and domain rules,
     * subnets for pattern, subnet and set rules, and interfaces for exporter rules. Any other
     * class gets "".
     */
    private String getConfigChildrenDisplayName(CounterConfiguration config) {
        if (config instanceof AllEndUsersCounterConfiguration || config instanceof DomainCounterConfiguration) {
            return FlowSettingsMessages.instance.mainPanelEditorEndUsers();
        }
        else if (config instanceof PatternCounterConfiguration || config instanceof SubnetCounterConfiguration
                || config instanceof SubnetSetCounterConfiguration) {
            return FlowSettingsMessages.instance.mainPanelEditorSubnets();
        }
        else if (config instanceof ExporterCounterConfiguration) { return FlowSettingsMessages.instance
                .mainPanelEditorInterfaces(); }
        return "";
    }
}
