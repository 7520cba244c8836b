/*
 * Edits the flow collector settings. A FlowConfiguration fetched with a get command is copied into
 * text boxes and list boxes, and edits are validated, turned back into a new FlowConfiguration and
 * sent with a set command. The stored copy in currentFlowConfiguration is the shared reference for
 * cancel, change detection, the interval guard and the elastic availability check, and loaded
 * flips to true after the first successful fetch. Import posts a file through a multipart form and
 * then asks the server to import it by its bare name. Export asks the server to prepare a file and
 * then posts a download form carrying the returned id. Write rights on the netflow session decide
 * which buttons show and which inputs are editable, and an ALL structure change reloads the
 * settings.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.ElasticAvailabilityCheckCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.ElasticAvailabilityCheckResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationSetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.PostgresRemoveDataCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.PostgresRemoveDataResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowConfigPrepareExportCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowConfigPrepareExportResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowExportImportCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowExportImportResponse;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.flow.shared.FlowConfiguration;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.dialog.events.ErrorCallback;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.HostnameValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NumberInRangeValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PortValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PositiveNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.locale.CommonsMessages;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.locale.GeneralSettingsMessages;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;
import rs.zendenix.icmynet.view.framework.client.ui.dialog.LongTaskPasswordDialog;
import rs.zendenix.icmynet.view.framework.client.ui.dialog.PasswordConfirmDialog;
import rs.zendenix.icmynet.view.framework.client.ui.settings.events.UserChangeEvent;
import rs.zendenix.icmynet.view.framework.client.ui.settings.events.VolumeAlarmPeriodsChangeEvent;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

/**
 * Composite whose widget tree comes from the UiBinder template; all wiring happens in the
 * constructor, and activate does nothing.
 */
public class FlowConfigurationTab extends Composite implements RequiresActivate {

	private static Binder uiBinder = GWT.create(Binder.class);

	interface Binder extends UiBinder<Widget, FlowConfigurationTab> {
	}

	//@formatter:off
    @UiField SmartTextBox socketPort;
    @UiField SmartTextBox socketTimeout;
    @UiField SmartTextBox sFlowSocketPort;
    @UiField SmartTextBox sFlowSocketTimeout;
    @UiField SmartTextBox userMappingCollectionPort;
    @UiField SmartTextBox userMappingCollectionPortTimeout;

    @UiField CustomListBox cleanData;
    /**
     * Row holding the clean-data choice. It is hidden at construction, shown with No selected when
     * a loaded config has cleanData false, and detached from the DOM once data has been cleaned.
     */
    @UiField TableRowElement cleanDataRow;
    @UiField SmartTextBox maxDBSize;
    @UiField SmartTextBox minDatabaseWeeks;


    /**
     * Both elastic limits start disabled and are enabled only by the availability check; a zero on
     * the server appears here as an empty box.
     */
    @UiField SmartTextBox elasticMaxDbSize;
    @UiField SmartTextBox elasticDbSizeDays;

    @UiField CustomListBox deduplication;

    @UiField SmartTextBox remoteIp;
    @UiField SmartTextBox remotePort;
    @UiField SmartTextBox remoteUsername;
    /**
     * Marked provided, so the binder uses this instance instead of creating one; field
     * initialisation runs before the constructor body, so it exists when createAndBindUi is
     * called.
     */
    @UiField(provided = true) SmartTextBox remotePassword = new SmartTextBox(true);

    @UiField CustomListBox whoisLookup;
    @UiField CustomListBox shouldLookup;
    @UiField CustomListBox reverseDNSlookup;

    @UiField CustomListBox aggregationInterval;

    @UiField ImageButton save;
    @UiField ImageButton cancel;

    @UiField FormPanel formUpload;
    @UiField FormPanel formDownload;
    @UiField ImageButton importBtn;
    @UiField ImageButton export;
    @UiField FileUpload upload;

    @UiField DockLayoutPanel topLevelDock;

    /**
     * Name of the chosen upload file. It is set when a file is picked, reduced to its last path
     * segment on submit, passed to the import command and set back to null when the import
     * answers.
     */
    private String filename;

    //@formatter:on

    private FlowConfiguration currentFlowConfiguration;
    /**
     * Becomes true on the first non-null configuration and is never reset. The interval guard
     * ignores changes until then, which also keeps it from reading a null
     * currentFlowConfiguration.
     */
    private boolean loaded;

    /**
     * Constructor.
     */
    public FlowConfigurationTab() {
        // Must run first: every @UiField is null until the binder creates the template.
        initWidget(uiBinder.createAndBindUi(this));
        // The fetch is answered in a callback, so the list box items added further down are in
        // place when fromDataToView selects values in them.
        getFlowConfiguration();

        // Only save and cancel get their images here; import and export get enabled and disabled
        // images further down.
        ButtonClientBundle images =  GWT.create(ButtonClientBundle.class);
        save.setImageResource(images.ok());
        cancel.setImageResource(images.cancel());

        // Declared final because the availability-check callback below captures it.
        final boolean isWrite = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");
        // Without write rights these buttons are hidden, not merely disabled.
        save.setVisible(isWrite);
        cancel.setVisible(isWrite);
        export.setVisible(isWrite);
        importBtn.setVisible(isWrite);

        //# Elastic #
        elasticMaxDbSize.setEnabled(false);
        elasticDbSizeDays.setEnabled(false);


        // Each item carries a Boolean value, so setSelectedValue and getSelectedValue map the
        // config's flags directly without index arithmetic.
        deduplication.addItem(FlowSettingsMessages.instance.mainPanelConfigConfigurationEnabled(), Boolean.TRUE);
        deduplication.addItem(FlowSettingsMessages.instance.mainPanelConfigConfigurationDisabled(), Boolean.FALSE);

        // These items carry no values, so callers work by index: 0 means No and 1 means Yes.
        cleanData.addItem(GeneralSettingsMessages.instance.mainPanelEditorNo());
        cleanData.addItem(GeneralSettingsMessages.instance.mainPanelEditorYes());

        // whois
        whoisLookup.addItem(FlowSettingsMessages.instance.mainPanelConfigConfigurationEnabled(), Boolean.TRUE);
        whoisLookup.addItem(FlowSettingsMessages.instance.mainPanelConfigConfigurationDisabled(), Boolean.FALSE);

        // lookup
        shouldLookup.addItem(FlowSettingsMessages.instance.mainPanelConfigConfigurationEnabled(), Boolean.TRUE);
        shouldLookup.addItem(FlowSettingsMessages.instance.mainPanelConfigConfigurationDisabled(), Boolean.FALSE);

        // reverse DNS
        reverseDNSlookup.addItem(FlowSettingsMessages.instance.mainPanelConfigConfigurationEnabled(), Boolean.TRUE);
        reverseDNSlookup.addItem(FlowSettingsMessages.instance.mainPanelConfigConfigurationDisabled(), Boolean.FALSE);

        // populate aggregationInterval
        aggregationInterval.addItem("5 min", Integer.valueOf(5));
        // Values are minutes as Integer objects, matching getAggregationInterval, so
        // setSelectedValue and indexOfValue find the right entry; a saved 1 selects the second
        // item.
        aggregationInterval.addItem("1 min", Integer.valueOf(1));

        // The upload goes as a multipart POST to the module base URL plus confUpload, with the
        // file field named uploader below.
        formUpload.setAction(GWT.getModuleBaseURL() + "confUpload");
        formUpload.setEncoding(FormPanel.ENCODING_MULTIPART);
        formUpload.setMethod(FormPanel.METHOD_POST);

        // Only the method is fixed here; the action is set on each export because it carries the
        // prepared file id.
        formDownload.setMethod(FormPanel.METHOD_POST);

        upload.setName("uploader");
        upload.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent inEvent) {
                // Choosing a file submits the form at once; there is no separate confirm step.
                filename = upload.getFilename();
                formUpload.submit();
            }
        });

        importBtn.setImageResource(images.moveDown(), images.moveDownDisabled());
        export.setImageResource(images.moveUp(), images.moveUpDisabled());

        // The submit event fires before the post is sent and the completion event after its
        // response, so filename is already trimmed when the completion handler reads it.
        formUpload.addSubmitHandler(new FormPanel.SubmitHandler() {

            @Override
            public void onSubmit(FormPanel.SubmitEvent inEvent) {
                // Reduces a full path to its file name. Backslashes are checked first, so a name
                // with both kinds only has its backslashes turned into #. For example
                // C:\dir\conf.zip becomes C:#dir#conf.zip and then conf.zip; a name with no
                // separator is kept as is.
                if (filename.contains("\\")) {
                    filename = filename.replace("\\", "#");
                } else if (filename.contains("/")) {
                    filename = filename.replace("/", "#");
                }

                if (filename.contains("#")) {
                    String[] split = filename.split("#");
                    // String.split drops trailing empty strings. A name made only of # yields an
                    // empty array and becomes empty, so the completion handler returns without
                    // importing; a#b# still yields b.
                    if (split != null && split.length > 0) {
                        filename = split[split.length - 1];
                    } else {
                        filename = "";
                    }
                }
            }
        });
        // Runs when the upload's response arrives, so the import command is only sent after the
        // file has been posted.
        formUpload.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {

            @Override
            public void onSubmitComplete(FormPanel.SubmitCompleteEvent inEvent) {

                // Rights are checked after the file has already been posted, so a user below WRITE
                // only gets the critical message and no import command.
                SecureSession ss = Framework.getSession("netflow");
                if (ss.getLevel().getLevel() < SecurityLevel.WRITE.getLevel()) {
                    Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, FlowSettingsMessages.instance.notificationConfigurationInsufficientOperationPriviledges()));
                    return;
                }

                // An empty or missing name ends the handler silently, with the buttons left as
                // they were.
                if (filename == null || filename.equals("")) {
                    return;
                }
                // Both are disabled while the import runs so a second file can't be posted; every
                // callback path below turns them back on and clears filename.
                importBtn.setEnabled(false);
                upload.setEnabled(false);

                // The import refers to the uploaded file only by its bare name.
                FlowExportImportCommand cmd = new FlowExportImportCommand(Framework
                        .getSession("netflow"), FlowExportImportCommand.COMMAND_TYPE.IMPORT, filename);
                Framework.execute(cmd, new ServiceResponse<FlowExportImportResponse>() {

                    @Override
                    public void onResponse(FlowExportImportResponse inResult) {
                        if (inResult.isSuccess()) {
                            Framework.fireEvent(new MessageEvent(MessageType.INFO, inResult.getMessage()));
                            importBtn.setEnabled(true);
                            upload.setEnabled(true);
                            filename = null;
                            // ALL also reaches this tab's own handler at the end of the
                            // constructor, which reloads the configuration so the imported values
                            // are shown.
                            Framework.fireEvent(new StructureChangeEvent(StructureChangeEvent.StructureType.ALL));
                            Framework.fireEvent(new UserChangeEvent());
                        } else {
                            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, inResult.getMessage()));
                            importBtn.setEnabled(true);
                            upload.setEnabled(true);
                            filename = null;
                        }
                    }

                    @Override
                    public void onFailure(Throwable inCaught) {
                        Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, FlowSettingsMessages.instance.notificationFlowConfigurationImportFailed()));
                        importBtn.setEnabled(true);
                        upload.setEnabled(true);
                        filename = null;
                    }
                });
                // Fired as soon as the command is handed to Framework.execute, not when it
                // finishes.
                Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowSettingsMessages.instance.notificationFlowConfigurationImportStarted()));
            }
        });

        export.addClickHandler(new ClickHandler() {

            @Override public void onClick(ClickEvent inEvent) {
                initiateExport();
            }
        });

        // Mirrors the week count into the elastic day limit, so 4 weeks gives 28. Text that fails
        // validation leaves the day box unchanged.
        minDatabaseWeeks.addChangeHandler(new ChangeHandler() {

            @Override public void onChange(ChangeEvent inEvent) {
                try {
                    minDatabaseWeeks.validate();
                    int weeks = Integer.parseInt(minDatabaseWeeks.getText());
                    elasticDbSizeDays.setText(weeks * 7 + "");
                } catch (InvalidInputException e) {
                    // do nothing
                }
            }
        });

        // Hidden until a loaded config with cleanData false shows it again.
        cleanDataRow.getStyle().setDisplay(Style.Display.NONE);
        // Called after the list boxes are filled and the rights are known; the elastic and remote
        // fields are not touched by enable.
        enable(isWrite);
        setValidation();
        bind();

        // Elastic limits become editable when the user has write rights and either the service
        // answers the ping successfully or the loaded config already has elasticsearch on. If the
        // configuration fetch hasn't answered yet, currentFlowConfiguration is null and only the
        // ping result counts.
        Framework.execute(new ElasticAvailabilityCheckCommand(
                    Framework.getSession("netflow")),
                    new ServiceResponse<ElasticAvailabilityCheckResponse>() {

            @Override
            public void onResponse(ElasticAvailabilityCheckResponse result) {
                boolean serviceEnabled = false;
                boolean serviceConfigEnabled = false;
                if (result.isPing() && result.isSuccess() && isWrite) {
                    serviceEnabled = true;
                    serviceConfigEnabled = true;
                } else if (currentFlowConfiguration != null && currentFlowConfiguration.getElasticsearch() && isWrite) {
                    serviceEnabled = true;
                    serviceConfigEnabled = true;
                }

                elasticMaxDbSize.setEnabled(serviceConfigEnabled);
                elasticDbSizeDays.setEnabled(serviceConfigEnabled);
            }
        });

        // Registered on the Framework bus. Only ALL triggers a reload, and this tab fires ALL
        // itself after a successful import.
        Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {
            @Override
            public void onStructureChanged(StructureChangeEvent event) {
                if (StructureChangeEvent.StructureType.ALL.equals(event.getStructureType())) {
                    getFlowConfiguration();
                }
            }
        });
    }

    private void initiateExport() {
        // The glass panel blocks the dock while the server prepares the file; both callback paths
        // unblock it.
        GlassPanelManager.get(topLevelDock).block();
        final FlowConfigPrepareExportCommand cmd = new FlowConfigPrepareExportCommand(Framework.getSession("netflow"));
        Framework.execute(cmd, new ServiceResponse<FlowConfigPrepareExportResponse>() {

            @Override
            public void onResponse(FlowConfigPrepareExportResponse inResult) {
                GlassPanelManager.get(topLevelDock).unblock();
                if (inResult.isSuccess()) {
                    // The download is a form POST to export with the returned file id in the query
                    // string.
                    formDownload.setAction(GWT.getModuleBaseURL() + "export?fileid=" + inResult.getFileId());
                    formDownload.submit();
                } else {
                    Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, inResult.getMessage()));
                }
            }

            @Override
            public void onFailure(Throwable inCaught) {
                GlassPanelManager.get(topLevelDock).unblock();
                // After unblocking, failure handling is left to the ServiceResponse default.
                super.onFailure(inCaught);
            }
        });

    }

    /**
     * Keeps the aggregation interval at its saved value and shows a notification when the user tries to change it.
     */
    public void bindDemoContextRequests() {
        // Adds a second change handler that undoes any interval pick differing from the saved one;
        // before the first load it lets every change through.
        aggregationInterval.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(final ChangeEvent event) {
                if (!loaded) {
                    return;
                }
                final CustomListBox listBox = (CustomListBox) event.getSource();
                // Index of the saved interval in this box; a saved 5 gives index 0 with the items
                // added in the constructor.
                final int currentFlowConfigurationIndex = listBox.indexOfValue(currentFlowConfiguration.getAggregationInterval());
                if (listBox.getSelectedIndex() != currentFlowConfigurationIndex) {
                    // The revert is deferred so it runs after the current change event has
                    // finished rather than inside it.
                    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                        @Override
                        public void execute() {
                            listBox.setSelectedIndex(currentFlowConfigurationIndex);
                        }
                    });
                    // The same text is built twice: once with empty wrappers as plain text, and
                    // once with an anchor around the link words that opens in a new tab, used as
                    // the HTML form of the notice.
                    String plainMessage = FlowSettingsMessages.instance.notificationTryDifferentIntervalsDemo("", "");
                    String linkedMessage = FlowSettingsMessages.instance.notificationTryDifferentIntervalsDemo("<a href=\"https://www.product.example/download-trial\" class=\"link-inside-notification\" target=\"_blank\">",
                            "</a>");
                    MessageEvent e = new MessageEvent(MessageType.INFO, plainMessage);
                    e.setKeepMessageAsHTML(true, linkedMessage);
                    e.setDuration(10);
                    Framework.fireEvent(e);
                }
            }
        });
    }

    /**
     * Binds widgets and callbacks.
     */
    private void bind() {

        cleanData.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent inEvent) {
                // Only choosing Yes (index 1) starts the clean flow; choosing No does nothing
                // here.
                if (cleanData.getSelectedIndex() == 1) {
                    AdvancedInfoDialog dialog = getAdvancedInfoDialogForPasswordCheck();
                    dialog.addCancelClickHandler(new AdvancedDialogClickHandler() {
                        @Override
                        public void onClick() {
                            // Cancel and error both put the box back to No, so the view never
                            // shows a clean that did not run.
                            cleanData.setSelectedIndex(0); //set No when cancel is pressed
                        }
                    });

                    dialog.addOkClickHandler(new AdvancedDialogClickHandler() {
                        @Override
                        public void onClick() {
                            MessageEvent messageEvent = new MessageEvent(MessageType.INFO, FlowSettingsMessages.instance.notificationDataCleaningHasStarted());
                            messageEvent.setZIndex(1001);
                            Framework.fireEvent(messageEvent);
                            // Disabled once the user confirms with OK, so the clean can't be
                            // requested again while it runs.
                            cleanData.setEnabled(false);
                        }
                    });

                    PostgresRemoveDataCommand removeDataCmd = new PostgresRemoveDataCommand(Framework.getSession("netflow"));
                    LongTaskPasswordDialog<PostgresRemoveDataCommand, PostgresRemoveDataResponse> longTaskDialog;
                    // Wraps the info dialog and the remove-data command for the netflow session; a
                    // new one is built each time Yes is chosen.
                    longTaskDialog = new LongTaskPasswordDialog<PostgresRemoveDataCommand, PostgresRemoveDataResponse>(dialog, removeDataCmd, "netflow");
                    longTaskDialog.setErrorHandler(new ErrorCallback() {

                        @Override
                        public void onError() {
                            cleanData.setSelectedIndex(0); //set No on error
                        }
                    });
                    longTaskDialog.addCompleteHandler(new PasswordConfirmDialog.Handler<PostgresRemoveDataResponse>() {
                        @Override
                        public void onComplete(PostgresRemoveDataResponse inResult) {
                            if (inResult.isSuccess()) {
                                Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowSettingsMessages.instance.notificationDataSuccessfullyDeleted()));
                                // The row is detached here, and later loads that call
                                // removeFromParent or set its style act on an element that is no
                                // longer in the page.
                                cleanDataRow.removeFromParent();
                            } else {
                                Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, inResult.getErrorMessage()));
                                // Failure re-enables the box and sets it back to No so the user
                                // can try again.
                                cleanData.setEnabled(true);
                                cleanData.setSelectedIndex(0);
                            }
                        }
                    });

                    longTaskDialog.show();
                }
            }
        });

        // SET / SAVE
        save.addClickHandler(new ClickHandler() {
            @Override public void onClick(ClickEvent inEvent) {
               setFlowConfiguration();
            }
        });

        // cancel
        cancel.addClickHandler(new ClickHandler() {

            @Override public void onClick(ClickEvent inEvent) {
                // The dialog is built before change detection because the exception path below
                // still adds a No handler to it.
                AdvancedInfoDialog aid = new AdvancedInfoDialog(FlowSettingsMessages.instance.popupCancelConfigurationChanges(), AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
                aid.addYesClickHandler(new AdvancedDialogClickHandler() {
                    @Override
                    public void onClick() {
                        fromDataToView(currentFlowConfiguration);
                    }
                });
                aid.setGlassEnabled(true);
                aid.setTitle(FlowSettingsMessages.instance.popupCancelChangesTitle());
                aid.hideCloseButton();

                try {
                    // Without changes the saved values are redrawn directly; with changes, Yes
                    // discards the edits by redrawing currentFlowConfiguration.
                    if (changes()) {
                        aid.show();
                    } else {
                        fromDataToView(currentFlowConfiguration);
                    }
                } catch (final InvalidInputException e) {
                    // Unparsable input counts as a change: the dialog is still shown, and No
                    // reports the validation message as a warning instead of dropping the edits.
                    final String msg = e.getMessage();
                    aid.addNoClickHandler(new AdvancedDialogClickHandler() {
                       @Override public void onClick() {
                           Framework.fireEvent(new MessageEvent(MessageType.WARNING, msg));
                       }
                    });
                    aid.show();
                }
            }
        });
    }

    /**
     * Adds validation.
     */
    private void setValidation() {
        // SOCKET PORT ID
        socketPort.addValidator(new NumberInRangeValidator(1, 65535));
        // Ports accept 1 to 65535 and may not be empty.
        socketPort.addValidator(new NotEmptyValidator());
        socketPort.setContext(FlowSettingsMessages.instance.notificationUDPSocketPort());

        // SOCKET PORT timeout
        socketTimeout.addValidator(new PositiveNumberValidator());
        // Timeouts only need a positive, non-empty number.
        socketTimeout.addValidator(new NotEmptyValidator());
        socketTimeout.setContext(FlowSettingsMessages.instance.notificationUDPSocketTimeout());

        // SFLOW SOCKET PORT ID
        sFlowSocketPort.addValidator(new NumberInRangeValidator(1, 65535));
        sFlowSocketPort.addValidator(new NotEmptyValidator());
        sFlowSocketPort.setContext(FlowSettingsMessages.instance.notificationSFlowUDPSocketPort());

        // SFLOW SOCKET PORT timeout
        sFlowSocketTimeout.addValidator(new PositiveNumberValidator());
        sFlowSocketTimeout.addValidator(new NotEmptyValidator());
        sFlowSocketTimeout.setContext(FlowSettingsMessages.instance.notificationSFlowUDPSocketTimeout());

        // User login/logout mapping port from traffic
        userMappingCollectionPort.addValidator(new NumberInRangeValidator(1, 65535));
        userMappingCollectionPort.addValidator(new NotEmptyValidator());
        // The user mapping fields reuse the same context messages as the flow socket port and
        // timeout.
        userMappingCollectionPort.setContext(FlowSettingsMessages.instance.notificationUDPSocketPort());

        userMappingCollectionPortTimeout.addValidator(new PositiveNumberValidator());
        userMappingCollectionPortTimeout.addValidator(new NotEmptyValidator());
        userMappingCollectionPortTimeout.setContext(FlowSettingsMessages.instance.notificationUDPSocketTimeout());

        // MAX DB size
        maxDBSize.addValidator(new ValueValidator() {
            // Accepts any number not below zero, so 0 and 2.5 pass while -1 and abc fail with the
            // same tooltip message.
            @Override
            public String validate(String inValue) {
                try {
                    if (Double.parseDouble(inValue) < 0)
                        return FlowSettingsMessages.instance.mainPanelTooltipMaxDBSizeValidator();
                    else
                        return null;
                } catch (NumberFormatException ex) {
                    return FlowSettingsMessages.instance.mainPanelTooltipMaxDBSizeValidator();
                }

            }
        });
        maxDBSize.addValidator(new NotEmptyValidator());
        maxDBSize.setContext(FlowSettingsMessages.instance.notificationMaxDBSize());

        minDatabaseWeeks.addValidator(new PositiveNumberValidator());
        minDatabaseWeeks.addValidator(new NotEmptyValidator());
        minDatabaseWeeks.setContext(FlowSettingsMessages.instance.notificationMinWeeksInDB());

        /* # Elastic #
         * Empty values are allowed here.
         */
        elasticMaxDbSize.addValidator(new ValueValidator() {
            @Override
            public String validate(String inValue) {
                try {
                    // Empty is allowed; anything else must parse as a number above zero, so 0
                    // fails and 2.5 passes.
                    if (!"".equals(inValue) && Double.parseDouble(inValue) <= 0) {
                        return CommonsMessages.instance.validatorPositiveNumber();
                    }
                    return null;
                } catch (NumberFormatException ex) {
                    return CommonsMessages.instance.validatorPositiveNumber();
                }
            }
        });

        // No validation while typing; these run only on focus loss and in validate before saving.
        elasticMaxDbSize.setAutoValidate(false);
        elasticMaxDbSize.setValidateOnFocusLoss(true);

        elasticDbSizeDays.addValidator(new ValueValidator() {
            @Override
            public String validate(String inValue) {
                try {
                    // Days must parse as an integer, so 2.5 fails through NumberFormatException
                    // even though it is positive.
                    if (!"".equals(inValue) && Integer.parseInt(inValue) <= 0) {
                        return CommonsMessages.instance.validatorPositiveNumber();
                    }
                    return null;
                } catch (NumberFormatException ex) {
                    return CommonsMessages.instance.validatorPositiveNumber();
                }
            }
        });

        elasticDbSizeDays.setAutoValidate(false);
        elasticDbSizeDays.setValidateOnFocusLoss(true);

        // The remote fields never auto-validate; validate decides which of them to check based on
        // what is filled in.
        remoteIp.addValidator(new HostnameValidator());
        remoteIp.addValidator(new NotEmptyValidator());
        remoteIp.setContext(FlowSettingsMessages.instance.mainPanelConfigRemoteIp());
        remoteIp.setAutoValidate(false);

        // The port has no not-empty rule, and validate skips it while it is empty, so a blank port
        // is accepted.
        remotePort.addValidator(new PortValidator());
        remotePort.setContext(FlowSettingsMessages.instance.mainPanelConfigRemotePort());
        remotePort.setAutoValidate(false);

        remoteUsername.addValidator(new NotEmptyValidator());
        remoteUsername.setContext(FlowSettingsMessages.instance.mainPanelConfigRemoteUsername());
        remoteUsername.setAutoValidate(false);

        remotePassword.addValidator(new NotEmptyValidator());
        remotePassword.setContext(FlowSettingsMessages.instance.mainPanelConfigRemotePassword());
        remotePassword.setAutoValidate(false);
    }

    /**
     * Loads current netflow configuration.
     */
    private void getFlowConfiguration() {
        // Called from the constructor and on every ALL structure change; only this response sets
        // loaded.
        FlowConfigurationGetCommand get = new FlowConfigurationGetCommand(Framework.getSession("netflow"));
        Framework.execute(get, new ServiceResponse<FlowConfigurationGetResponse>() {

            @Override public void onResponse(FlowConfigurationGetResponse inResult) {
                FlowConfiguration config = inResult.getConfiguration();
                // A null configuration only raises a warning; the stored copy and the view stay as
                // they were.
                if (config != null) {
                    currentFlowConfiguration = config;
                    fromDataToView(config);
                    loaded = true;
                } else {
                    Framework.fireEvent(new MessageEvent(MessageType.WARNING, FlowSettingsMessages.instance.notificationUnableToGetConfiguration()));

                }
            }
        });
    }

    /**
     * Validates and saves the configuration from the view.
     *
     */
    private void setFlowConfiguration() {
        try {
            // Order matters: rights are checked first, and validate runs before fromViewToData, so
            // the elastic and remote rules reject input before the config is built or sent. Either
            // exception ends the method with a warning and no command.
            SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");
            FlowConfigurationSetCommand set = new FlowConfigurationSetCommand(Framework.getSession("netflow"));
            validate();
            FlowConfiguration config = fromViewToData();

            set.setConfiguration(config);
            Framework.execute(set, new ServiceResponse<FlowConfigurationSetResponse>() {
                @Override
                public void onResponse(FlowConfigurationSetResponse inResult) {
                    if (inResult.isSuccess()) {
                        Framework.fireEvent(new MessageEvent(FlowSettingsMessages.instance.notificationFlowPropertiesUpdated()));

                        // Check if thresholds are changed and fire that calendar needs to update
                        if (inResult.isAlarmsChanged()) {
                            // The server reports changed alarm thresholds; besides the warning,
                            // VolumeAlarmPeriodsChangeEvent is fired for listeners of alarm
                            // periods.
                            MessageEvent mssgEvent = new MessageEvent(MessageType.WARNING,
                                    FlowSettingsMessages.instance.notificationAlarmThresholdChanged());
                            Framework.fireEvent(mssgEvent);
                            Framework.fireEvent(new VolumeAlarmPeriodsChangeEvent());
                        }
                    } else if (inResult.hasMessage()) {
                        // When saving fails, a server message takes priority over the generic
                        // not-updated text.
                        Framework.fireEvent(new MessageEvent(inResult.getMessage()));
                    } else {
                        Framework.fireEvent(new MessageEvent(FlowSettingsMessages.instance.notificationFlowPropertiesNotUpdated()));
                    }

                    // Whatever the outcome, the view is redrawn from the stored copy. On a failure
                    // with no returned config, the user's edits are replaced by the last saved
                    // values.
                    if (inResult.getConfiguration() != null) {
                        currentFlowConfiguration = inResult.getConfiguration();
                    }
                    fromDataToView(currentFlowConfiguration);
                }
            });

        } catch (InvalidInputException e) {
            // invalid input
            Framework.fireEvent(new MessageEvent(MessageType.WARNING, e.getMessage()));
        } catch (final InsufficientPriviledgesException ex) {
            Framework.fireEvent(new MessageEvent(MessageType.WARNING, ex.getMessage()));
        }
    }

    /**
     * Updates GUI with configuration.
     *
     * @param inConfig input configuration
     */
    private void fromDataToView(FlowConfiguration inConfig) {
        // Overwrites every input, including the clean-data row, from the given config; callers
        // pass either a fresh server copy or currentFlowConfiguration.
        socketPort.setText(inConfig.getSocketPort() + "");
        socketTimeout.setText(inConfig.getSocketTimeout() + "");

        sFlowSocketPort.setText(inConfig.getSFlowSocketPort() + "");
        sFlowSocketTimeout.setText(inConfig.getSFlowSocketTimeout() + "");

        //set user mapping configuration
        userMappingCollectionPort.setText(String.valueOf(inConfig.getUserMappingCollectionPort()));
        userMappingCollectionPortTimeout.setText(String.valueOf(inConfig.getUserMappingCollectionPortTimeout()));

        maxDBSize.setText(inConfig.getMaxDatabaseSize() + "");
        minDatabaseWeeks.setText(inConfig.getMinDatabaseWeeks() + "");

        deduplication.setSelectedValue(inConfig.getDeduplication());
        whoisLookup.setSelectedValue(inConfig.getWhoisLookup());
        // A missing shouldLookup falls back to its default from FlowConfigurationDefaults so the
        // box still gets a selection.
        shouldLookup.setSelectedValue(inConfig.getShouldLookup() != null
                                    ? inConfig.getShouldLookup()
                                    : (Boolean) FlowConfigurationDefaults.SHOULD_LOOKUP.getDefaultValue());
        reverseDNSlookup.setSelectedValue(inConfig.getReverseDNSlookup());

        aggregationInterval.setSelectedValue(inConfig.getAggregationInterval());

        /* # Elastic
         * Zero values are shown as empty fields.
         */
        String maxDbSizeVal = inConfig.getElasticMaxDbSize() == 0 ? "" : String.valueOf(inConfig.getElasticMaxDbSize());
        // Zero maps to an empty box: 0 gives blank and 50.0 gives 50.0. fromViewToData turns a
        // blank back into 0.
        elasticMaxDbSize.setText(maxDbSizeVal);
        String dbSizeDaysVal = inConfig.getElasticDbSizeDays() == 0 ? "" : String.valueOf(inConfig.getElasticDbSizeDays());
        elasticDbSizeDays.setText(dbSizeDaysVal);

        remoteIp.setText(inConfig.getRemoteIp());
        remotePort.setText(inConfig.getRemotePort());
        remoteUsername.setText(inConfig.getRemoteUsername());
        remotePassword.setText(inConfig.getRemotePassword());

        // cleanData false shows the row with No selected; true detaches the row so the clean can't
        // be chosen again.
        if (!inConfig.getCleanData()) {
            cleanDataRow.getStyle().setDisplay(Style.Display.TABLE_ROW);
            cleanData.setSelectedIndex(0);
        } else {
            cleanDataRow.removeFromParent();
        }

        if (!inConfig.getCleanData()) {
            cleanDataRow.getStyle().setDisplay(Style.Display.TABLE_ROW);
            cleanData.setSelectedIndex(0);
        } else {
            cleanDataRow.removeFromParent();
        }
    }

    /**
     * Translates the view to config.
     *
     *
     * @return configuration from ui
     *
     *
     * @throws InvalidInputException exception thrown in case of invalid parameters
     */
    private FlowConfiguration fromViewToData() throws InvalidInputException {
        // Text is parsed with Integer.parseInt and Double.parseDouble, which throw
        // NumberFormatException on non-numeric text rather than InvalidInputException.
        FlowConfiguration conf = new FlowConfiguration();
        conf.setSocketPort(Integer.parseInt(socketPort.getText()));
        conf.setSocketTimeout(Integer.parseInt(socketTimeout.getText()));

        conf.setSFlowSocketPort(Integer.parseInt(sFlowSocketPort.getText()));
        conf.setSFlowSocketTimeout(Integer.parseInt(sFlowSocketTimeout.getText()));

        //set user mapping configuration
        conf.setUserMappingCollectionPort(Integer.parseInt(userMappingCollectionPort.getText()));
        conf.setUserMappingCollectionPortTimeout(Integer.parseInt(userMappingCollectionPortTimeout.getText()));

        conf.setMaxDatabaseSize(Double.parseDouble(maxDBSize.getText()));
        conf.setMinDatabaseWeeks(Integer.parseInt(minDatabaseWeeks.getText()));

        conf.setDeduplication((Boolean) deduplication.getSelectedValue());
        conf.setWhoisLookup((Boolean) whoisLookup.getSelectedValue());
        conf.setShouldLookup((Boolean) shouldLookup.getSelectedValue());
        conf.setReverseDNSlookup((Boolean) reverseDNSlookup.getSelectedValue());

        // The cast matches the Integer values given to the items in the constructor.
        conf.setAggregationInterval((Integer) aggregationInterval.getSelectedValue());

        /* # Elastic #
         * An empty field is stored as zero.
         */
        double elasticMaxDbSizeVal = "".equals(elasticMaxDbSize.getText()) ? 0 : Double.parseDouble(elasticMaxDbSize.getText());
        // A blank elastic box becomes 0, the inverse of fromDataToView, so an unset limit survives
        // a load and save unchanged.
        conf.setElasticMaxDbSize(elasticMaxDbSizeVal);
        int elasticDbSizeDaysVal = "".equals(elasticDbSizeDays.getText()) ? 0 : Integer.parseInt(elasticDbSizeDays.getText());
        conf.setElasticDbSizeDays(elasticDbSizeDaysVal);

        conf.setRemoteIp(remoteIp.getText());
        conf.setRemotePort(remotePort.getText());
        conf.setRemoteUsername(remoteUsername.getText());
        conf.setRemotePassword(remotePassword.getText());

        // Clean data is requested only when Yes (index 1) is selected.
        conf.setCleanData(this.cleanData.getSelectedIndex() == 1);

        conf.setCleanData(this.cleanData.getSelectedIndex() == 1);
        return conf;
    }

    /**
     * Enables / disables widgets.
     *
     * @param inEnabled true to enable, false to disable
     */
    private void enable(boolean inEnabled) {
        // Text boxes become read-only, while list boxes and buttons are disabled.
        socketPort.setReadOnly(!inEnabled);
        socketTimeout.setReadOnly(!inEnabled);
        sFlowSocketPort.setReadOnly(!inEnabled);
        sFlowSocketTimeout.setReadOnly(!inEnabled);

        //set user mapping configuration
        userMappingCollectionPort.setReadOnly(!inEnabled);
        userMappingCollectionPortTimeout.setReadOnly(!inEnabled);

        maxDBSize.setReadOnly(!inEnabled);
        minDatabaseWeeks.setReadOnly(!inEnabled);
        upload.setEnabled(inEnabled);

        save.setEnabled(inEnabled);
        cancel.setEnabled(inEnabled);

        deduplication.setEnabled(inEnabled);
        whoisLookup.setEnabled(inEnabled);
        shouldLookup.setEnabled(inEnabled);
        reverseDNSlookup.setEnabled(inEnabled);
        // aggregationInterval stays usable for showcase users even without write rights.
        aggregationInterval.setEnabled(Framework.getUserPrivileges().isShowCase() || inEnabled);

        // cleanData follows admin rights alone and ignores inEnabled.
        cleanData.setEnabled(Framework.getUserPrivileges().isAdmin());
    }

    /**
     * Checks for changes between current and local FlowConfiguration.
     *
     * @return true if configuration is changed, false otherwise
     * @throws InvalidInputException  exception thrown in case of invalid parameters
     */
    private boolean changes() throws InvalidInputException {
        // The view is turned into a config first, so unparsable text throws before any comparison,
        // even when nothing is stored yet. Only ports, timeouts, elastic limits and remote fields
        // are compared, so a view that differs only in DB size, weeks or a list box counts as
        // unchanged.
        FlowConfiguration input = fromViewToData();
        if (currentFlowConfiguration == null) {
            return true;
        }
        if (input.getSocketPort() != currentFlowConfiguration.getSocketPort()) {
            return true;
        }
        if (input.getSocketTimeout() != currentFlowConfiguration.getSocketTimeout()) {
            return true;
        }

        if (input.getSFlowSocketPort() != currentFlowConfiguration.getSFlowSocketPort()) {
            return true;
        }
        if (input.getSFlowSocketTimeout() != currentFlowConfiguration.getSFlowSocketTimeout()) {
            return true;
        }

        // user mapping section
        if (input.getUserMappingCollectionPort() != currentFlowConfiguration.getUserMappingCollectionPort()) {
            return true;
        }

        if (input.getUserMappingCollectionPortTimeout() != currentFlowConfiguration.getUserMappingCollectionPortTimeout()) {
            return true;
        }

        // # Elastic
        if (input.getElasticMaxDbSize() != currentFlowConfiguration.getElasticMaxDbSize()) {
            // Compares the values after the blank-to-zero mapping, so a blank box matches a stored
            // 0.
            return true;
        }
        if (input.getElasticDbSizeDays() != currentFlowConfiguration.getElasticDbSizeDays()) {
            return true;
        }
        // The remote values are compared as the view's text against the stored strings with
        // equals.
        if (!input.getRemoteIp().equals(currentFlowConfiguration.getRemoteIp())) {
            return true;
        }

        if (!input.getRemotePort().equals(currentFlowConfiguration.getRemotePort())) {
            return true;
        }

        if (!input.getRemoteUsername().equals(currentFlowConfiguration.getRemoteUsername())) {
            return true;
        }

        if (!input.getRemotePassword().equals(currentFlowConfiguration.getRemotePassword())) {
            return true;
        }

        return false;
    }

    /**
     * Returns current configuration.
     *
     * @return current netflow configuration
     */
    public FlowConfiguration getCurrentFlowConfiguration() {
        return currentFlowConfiguration;
    }

    /**
     * To check if everything is OK after ui input.
     *
     * @throws InvalidInputException thrown in case of invalid parameters
     */
    private void validate() throws InvalidInputException {
        /* # Elastic
         * At least one of elastic parameters need to be set
         */
        elasticMaxDbSize.validate();
        // Each elastic box is first checked on its own, then at least one must be filled: both
        // blank throws, while a blank size with 30 days passes.
        elasticDbSizeDays.validate();

        final String elasticSizeGb = elasticMaxDbSize.getText();
        final String elasticSizeDays = elasticDbSizeDays.getText();
        if ("".equals(elasticSizeGb) && "".equals(elasticSizeDays)) {
            throw new InvalidInputException(FlowSettingsMessages.instance.notificationElasticLimitOneField());
        }

        // Remote settings are optional as a group. Once any of them has text, the host is
        // required, the port is checked only if given, and username and password are both required
        // if either is filled. For example, filling only the password fails on the empty host.
        if (!remoteIp.getUncheckedTextValue().equals("")
                || !remotePort.getUncheckedTextValue().equals("")
                || !remoteUsername.getUncheckedTextValue().equals("")
                || !remotePassword.getUncheckedTextValue().equals("")) {
            remoteIp.validate();
            if (!remotePort.getUncheckedTextValue().equals("")) {
                remotePort.validate();
            }
            if (!remoteUsername.getUncheckedTextValue().equals("") || !remotePassword.getUncheckedTextValue().equals("")) {
                remoteUsername.validate();
                remotePassword.validate();
            }
        }
    }

    /**
     * Nothing to do on activation; data loads in the constructor and on structure changes.
     */
    @Override
    public void activate() {
    }

    /**
     * This method returns advanced information dialog with some info for cleaning data and with two buttons Ok and Cancel.
     *
     * @return advanced information dialog with information about cleaning data.
     */
    protected AdvancedInfoDialog getAdvancedInfoDialogForPasswordCheck() {
        // Builds a new OK/Cancel warning on each call; the cleanData handler attaches its own OK
        // and Cancel handlers to it.
        String[] message = new String[] {FlowSettingsMessages.instance.popupRemoveDataInPostgres()};
        String[] details = new String[] {FlowSettingsMessages.instance.popupRemoveDataCaution(), AdvancedInfoDialog.NewParagraph,
                FlowSettingsMessages.instance.popupRemoveDataCheckInMT()};
        AdvancedInfoDialog advancedInfoDialog = new AdvancedInfoDialog(message, details, AdvancedInfoDialog.Level.WARN,
                AdvancedInfoDialog.AdvancedDialogType.OKCANCEL);
        advancedInfoDialog.setText(FlowMessages.instance.popupRemoveExporterTitle());
        advancedInfoDialog.setWidth("330px");
        return advancedInfoDialog;
    }
}
