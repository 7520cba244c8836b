/*
 * Declares the user-facing text of the flow settings client as one GWT Messages interface, for
 * which GWT's deferred binding generates a locale-specific implementation when the client is
 * compiled. Each method is bound by its @Key annotation to a property key, so the returned text
 * comes from the properties entry with that key for the active locale, never from the method name.
 * Methods with parameters return that text with their arguments substituted into numbered
 * placeholders in declaration order, {0} for the first and {1} for the second. Callers reach every
 * string through the single shared instance field, which holds no state beyond the generated
 * lookup.
 */
package rs.zendenix.icmynet.flow.client.locale;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface FlowSettingsMessages extends Messages {
    /**
     * GWT.create runs once, when the interface is first initialized, and works only in
     * GWT-compiled client code or under GWT's test tooling, not in a plain JVM. Every caller
     * shares this one object, so a new method added here is reached as instance.newMethod() with
     * no other wiring. Interface fields are implicitly public static final, so the written
     * modifiers change nothing.
     */
    public static final FlowSettingsMessages instance = GWT.create(FlowSettingsMessages.class);

    /**
     * Methods with no parameters, like this one, return the same fixed text for a given locale on
     * every call; if a locale's file lacks the key, GWT falls back to the parent locale and
     * finally to the default properties.
     */
    @Key("mainPanel.editor.UserMatchStringFind")
    String mainPanelEditorUserMatchStringFind();

    /**
     * The searchString argument lands at {0} of this key's text. The Domain and Ip variants below
     * have the same one-argument shape and differ only in which key supplies the surrounding
     * words, so switching between them changes wording and not how the argument is handled.
     */
    @Key("mainPanel.editor.UserMatchStringUser")
    String mainPanelEditorUserMatchStringUser(String searchString);

    @Key("mainPanel.editor.UserMatchStringDomain")
    String mainPanelEditorUserMatchStringDomain(String searchString);

    @Key("mainPanel.editor.UserMatchStringIp")
    String mainPanelEditorUserMatchStringIp(String searchString);

    /**
     * The count arrives as a String, not a number, so any formatting must happen before the call;
     * passing "3" puts the characters 3 at {0} exactly as given, with no locale digit grouping or
     * plural selection applied.
     */
    @Key("mainPanel.editor.UserMatchStringWildcard")
    String mainPanelEditorUserMatchStringWildcard(String wildcardCount);

    @Key("mainPanel.editor.TopNInfoTooltip")
    String mainPanelEditorTopNInfoTooltip();

    @Key("mainPanel.editor.TriggerWhen")
    String mainPanelEditorTriggerWhen();

    @Key("mainPanel.editor.VolumeExceeds")
    String mainPanelEditorVolumeExceeds();

    @Key("mainPanel.editor.During")
    String mainPanelEditorDuring();

    /**
     * Like several other entries, this key has a companion whose key ends in Details; the two are
     * separate lookups, so a caller that wants both texts makes two calls, and a locale may
     * translate one without the other.
     */
    @Key("notification.UserRulePerformance")
    String notificationUserRulePerformance();

    @Key("notification.UserRulePerformanceDetails")
    String notificationUserRulePerformanceDetails();

    @Key("mainPanel.editor.AllTrafficInfoTooltip")
    String mainPanelEditorAllTrafficInfoTooltip();

    /**
     * Configuration keys mostly come in pairs, a label key and a key ending in Details or Desc;
     * renaming a key on either side means editing every locale's properties file, because the
     * generated code looks the entry up by exact key.
     */
    @Key("mainPanel.config.CollectionPort")
    String mainPanelConfigCollectionPort();

    @Key("mainPanel.config.CollectionPortDetails")
    String mainPanelConfigCollectionPortDetails();

    @Key("tabPanel.Patterns")
    String tabPanelPatterns();

    @Key("tabPanel.Subnets")
    String tabPanelSubnets();

    @Key("tabPanel.SubnetSets")
    String tabPanelSubnetSets();

    @Key("tabPanel.EndUsers")
    String tabPanelEndUsers();

    @Key("tabPanel.TopN")
    String tabPanelTopN();

    @Key("tabPanel.Alarms")
    String tabPanelAlarms();

    @Key("tabPanel.Reports")
    String tabPanelReports();

    @Key("tabPanel.AggregatorFiltering")
    String tabPanelAggregatorFiltering();

    @Key("tabPanel.Sampling")
    String tabPanelSampling();

    @Key("tabPanel.Configuration")
    String tabPanelConfiguration();

    /**
     * filterName is placed at {0}; the matching title comes from popupSamplingRemoveTitle, which
     * takes no argument, so only the header varies with the filter being removed.
     */
    @Key("popup.samplingRemoveHeader")
    String popupSamplingRemoveHeader(String filterName);

    @Key("popup.samplingRemoveTitle")
    String popupSamplingRemoveTitle();

    @Key("mainPanel.editor.SourceIP")
    String mainPanelEditorSourceIP();

    @Key("mainPanel.editor.SourceIPLabel")
    String mainPanelEditorSourceIPLabel();

    @Key("mainPanel.editor.DestinationIP")
    String mainPanelEditorDestinationIP();

    @Key("mainPanel.button.Add")
    String mainPanelButtonAdd();

    @Key("mainPanel.table.Name")
    String mainPanelTableName();

    @Key("mainPanel.table.Description")
    String mainPanelTableDescription();

    @Key("mainPanel.table.InternalIncluded")
    String mainPanelTableInternalIncluded();

    @Key("mainPanel.table.InternalExcluded")
    String mainPanelTableInternalExcluded();

    @Key("mainPanel.table.ExternalIncluded")
    String mainPanelTableExternalIncluded();

    @Key("mainPanel.table.ExternalExcluded")
    String mainPanelTableExternalExcluded();

    @Key("mainPanel.table.Action")
    String mainPanelTableAction();

    @Key("popup.CloseAddTitle")
    String popupCloseAddTitle();

    @Key("notification.AggregatorFilteringUpdated")
    String notificationAggregatorFilteringUpdated();

    @Key("notification.AggregatorFilteringUnableUpdate")
    String notificationAggregatorFilteringUnableUpdate();

    @Key("mainPanel.editor.SourcePort")
    String mainPanelEditorSourcePort();

    @Key("mainPanel.editor.DestinationPort")
    String mainPanelEditorDestinationPort();

    @Key("mainPanel.editor.Protocol")
    String mainPanelEditorProtocol();

    @Key("mainPanel.editor.ExporterIP")
    String mainPanelEditorExporterIP();

    /**
     * This key uses a capitalized Editor segment, unlike most editor keys, as does the next one.
     * Property lookup is case-sensitive, so the properties entry must be spelled
     * mainPanel.Editor.InterfaceIn exactly, while the method name stays in the lower-case style.
     */
    @Key("mainPanel.Editor.InterfaceIn")
    String mainPanelEditorInterfaceIn();

    /**
     * Shares the capitalized Editor segment of the key above; the properties entry must match that
     * spelling character for character.
     */
    @Key("mainPanel.Editor.InterfaceOut")
    String mainPanelEditorInterfaceOut();

    @Key("mainPanel.table.AlarmName")
    String mainPanelTableAlarmName();

    @Key("mainPanel.table.AlarmType")
    String mainPanelTableAlarmType();

    @Key("mainPanel.table.ScopeType")
    String mainPanelTableScopeType();

    @Key("mainPanel.table.ObjectType")
    String mainPanelTableObjectType();

    @Key("mainPanel.table.Level")
    String mainPanelTableLevel();

    @Key("mainPanel.table.Threshold")
    String mainPanelTableThreshold();

    @Key("popup.ClosingAddAlarm")
    String popupClosingAddAlarm();

    @Key("popup.CloseEditTitle")
    String popupCloseEditTitle();

    @Key("popup.SelectSpecificScopeTitle")
    String popupSelectSpecificScopeTitle();

    /**
     * The common.button keys are not tied to one panel; changing their text changes every caller
     * that uses Close, Select, Save or, further down, Cancel.
     */
    @Key("common.button.Close")
    String commonButtonClose();

    @Key("common.button.Select")
    String commonButtonSelect();

    @Key("common.button.Save")
    String commonButtonSave();

    @Key("notification.SaveAlarmFailed")
    String notificationSaveAlarmFailed();

    @Key("notification.RemoveAlarmFailed")
    String notificationRemoveAlarmFailed();

    /**
     * alarmName goes to {0} of the removal prompt; the separate popupRemoveAlarmTitle supplies a
     * fixed title, so a dialog built from both makes two lookups.
     */
    @Key("popup.RemoveAlarm")
    String popupRemoveAlarm(String alarmName);

    @Key("popup.RemoveAlarmTitle")
    String popupRemoveAlarmTitle();

    @Key("mainPanel.editor.AddingAlarmTitle")
    String mainPanelEditorAddingAlarmTitle();

    /**
     * Editing and details titles take the alarm name at {0}, while the adding title has no
     * argument, since no name exists yet when nothing has been saved.
     */
    @Key("mainPanel.editor.EditingAlarmTitle")
    String mainPanelEditorEditingAlarmTitle(String alarmName);

    @Key("mainPanel.editor.AlarmDetailsTitle")
    String mainPanelEditorAlarmDetailsTitle(String alarmName);

    /**
     * The three Conversation keys give fixed validation texts with no placeholder; the rejected
     * value is not inserted, so a caller that wants to echo the bad input must concatenate it.
     */
    @Key("mainPanel.editor.ConversationInvalidIPAddress")
    String mainPanelEditorConversationInvalidIPAddress();

    @Key("mainPanel.editor.ConversationInvalidProtocolNumber")
    String mainPanelEditorConversationInvalidProtocolNumber();

    @Key("mainPanel.editor.ConversationInvalidPortNumber")
    String mainPanelEditorConversationInvalidPortNumber();

    @Key("mainPanel.editor.ValidIPFormat")
    String mainPanelEditorValidIPFormat();

    @Key("mainPanel.editor.ValidIPIPFormat")
    String mainPanelEditorValidIPIPFormat();

    @Key("mainPanel.config.ConfigurationEnabled")
    String mainPanelConfigConfigurationEnabled();

    @Key("mainPanel.config.ConfigurationDisabled")
    String mainPanelConfigConfigurationDisabled();

    /**
     * The key spells Priviledges as written, and so does the one for
     * notificationInsufficientPriviledges; the properties files must use the same spelling for the
     * lookup to succeed.
     */
    @Key("notification.ConfigurationInsufficientOperationPriviledges")
    String notificationConfigurationInsufficientOperationPriviledges();

    @Key("notification.FlowConfigurationImportFailed")
    String notificationFlowConfigurationImportFailed();

    @Key("notification.FlowConfigurationImportStarted")
    String notificationFlowConfigurationImportStarted();

    @Key("popup.CancelConfigurationChanges")
    String popupCancelConfigurationChanges();

    @Key("popup.CancelChangesTitle")
    String popupCancelChangesTitle();

    @Key("mainPanel.tooltip.MaxDBSizeValidator")
    String mainPanelTooltipMaxDBSizeValidator();

    @Key("mainPanel.config.TempFolder")
    String mainPanelConfigTempFolder();

    @Key("notification.UnableToGetConfiguration")
    String notificationUnableToGetConfiguration();

    @Key("notification.FlowPropertiesUpdated")
    String notificationFlowPropertiesUpdated();

    /**
     * The method name says Rawdata but the key says RawData; only the key is used for lookup, so
     * renaming the method leaves the returned text unchanged, while changing the key's casing
     * breaks it unless every properties file changes too.
     */
    @Key("notification.RawDataPropertiesUpdated")
    String notificationRawdataPropertiesUpdated();

    @Key("notification.FlowPropertiesNotUpdated")
    String notificationFlowPropertiesNotUpdated();

    @Key("notification.RawDataPropertiesNotUpdated")
    String notificationRawdataPropertiesNotUpdated();

    @Key("notification.UDPSocketPort")
    String notificationUDPSocketPort();

    @Key("notification.UDPSocketTimeout")
    String notificationUDPSocketTimeout();

    @Key("notification.SFlowUDPSocketPort")
    String notificationSFlowUDPSocketPort();

    @Key("notification.SFlowUDPSocketTimeout")
    String notificationSFlowUDPSocketTimeout();

    @Key("notification.ArchiveFolder")
    String notificationArchiveFolder();

    @Key("notification.MaxDBSize")
    String notificationMaxDBSize();

    @Key("notification.MinWeeksInDB")
    String notificationMinWeeksInDB();

    @Key("notification.MinDaysInArchive")
    String notificationMinDaysInArchive();

    @Key("notification.MinFreeSpace")
    String notificationMinFreeSpace();

    @Key("mainPanel.editor.EndUsersMatchString")
    String mainPanelEditorEndUsersMatchString();

    @Key("mainPanel.editor.Active")
    String mainPanelEditorActive();

    @Key("mainPanel.editor.Inactive")
    String mainPanelEditorInactive();

    @Key("mainPanel.editor.Edit")
    String mainPanelEditorEdit();

    @Key("mainPanel.editor.ViewDetails")
    String mainPanelEditorViewDetails();

    @Key("mainPanel.editor.Remove")
    String mainPanelEditorRemove();

    /**
     * userRuleName fills {0}; the title comes from the separate, argument-free
     * popupRemoveRuleTitle.
     */
    @Key("popup.RemoveEndUserRule")
    String popupRemoveEndUserRule(String userRuleName);

    @Key("popup.RemoveRuleTitle")
    String popupRemoveRuleTitle();

    /**
     * The success and error messages below each take one name at {0}; the error variant receives
     * the rule name, not a server message, unlike the pattern and report error keys further down.
     */
    @Key("notification.RuleRemoved")
    String notificationRuleRemoved(String name);

    @Key("notification.RemovingRuleError")
    String notificationRemovingRuleError(String ruleName);

    @Key("mainPanel.table.Type")
    String mainPanelTableType();

    @Key("mainPanel.table.RuleCondition")
    String mainPanelTableRuleCondition();

    @Key("mainPanel.table.Status")
    String mainPanelTableStatus();

    /**
     * endUserRuleName fills {0}; the key is generic ClosingEdit with no entity in its name, so any
     * caller may pass any name and gets the same surrounding wording.
     */
    @Key("popup.ClosingEdit")
    String popupClosingEdit(String endUserRuleName);

    @Key("popup.ClosingAddRule")
    String popupClosingAddRule();

    @Key("mainPanel.editor.InSubnet")
    String mainPanelEditorInSubnet();

    @Key("mainPanel.editor.DefaultVerifyLabel")
    String mainPanelEditorDefaultVerifyLabel();

    @Key("mainPanel.editor.VerifyLabelSuccess")
    String mainPanelEditorVerifyLabelSuccess();

    /**
     * ruleName fills {0} for editing, while the adding variant below has no parameter.
     */
    @Key("mainPanel.editor.EditingEndUserRule")
    String mainPanelEditorEditingEndUserRule(String ruleName);

    @Key("mainPanel.editor.AddingEndUserRule")
    String mainPanelEditorAddingEndUserRule();

    @Key("mainPanel.editor.Clone")
    String mainPanelEditorClone();

    /**
     * patternName fills {0} of the removal prompt, paired with the fixed popupRemovePatternTitle.
     */
    @Key("popup.RemovePattern")
    String popupRemovePattern(String patternName);

    @Key("popup.RemovePatternTitle")
    String popupRemovePatternTitle();

    @Key("notification.PatternRemoved")
    String notificationPatternRemoved(String patternName);

    /**
     * serverMessage is inserted at {0} verbatim; the text is not translated or shortened here, so
     * whatever the server returned appears inside the localized sentence in its own language.
     */
    @Key("notification.RemovingPatternError")
    String notificationRemovingPatternError(String serverMessage);

    @Key("notification.InsufficientPriviledges")
    String notificationInsufficientPriviledges();

    /**
     * message is inserted at {0} as given, the same pass-through handling as the removal error
     * above.
     */
    @Key("notification.ChangePatternError")
    String notificationChangePatternError(String message);

    /**
     * The configured and added variants each put one pattern string at {0}; they differ only in
     * key, so the caller chooses by whether the pattern was new.
     */
    @Key("notification.PatternConfigured")
    String notificationPatternConfigured(String configuredPattern);

    @Key("notification.PatternAdded")
    String notificationPatternAdded(String addedPattern);

    @Key("popup.ClosingAddPattern")
    String popupClosingAddPattern();

    @Key("mainPanel.editor.EditingPattern")
    String mainPanelEditorEditingPattern(String patternName);

    @Key("mainPanel.editor.PatternDetails")
    String mainPanelEditorPatternDetails(String patternName);

    @Key("mainPanel.editor.AddingPattern")
    String mainPanelEditorAddingPattern();

    @Key("popup.RemoveReportTitle")
    String popupRemoveReportTitle();

    /**
     * displayName fills {0}; the title comes from popupRemoveReportTitle, declared just above.
     */
    @Key("popup.RemovingReport")
    String popupRemovingReport(String displayName);

    @Key("notification.ReportRemoved")
    String notificationReportRemoved(String reportName);

    @Key("notification.RemovingReportError")
    String notificationRemovingReportError(String serverMessage);

    @Key("mainPanel.table.ReportName")
    String mainPanelTableReportName();

    @Key("mainPanel.table.Subject")
    String mainPanelTableSubject();

    @Key("mainPanel.table.Attachment")
    String mainPanelTableAttachment();

    @Key("mainPanel.table.Frequency")
    String mainPanelTableFrequency();

    @Key("mainPanel.table.Recipients")
    String mainPanelTableRecipients();

    /**
     * report fills {0}, while the scheduled notice below takes no argument, so no report name can
     * appear in it.
     */
    @Key("notification.ReportConfigured")
    String notificationReportConfigured(String report);

    @Key("notification.ReportScheduled")
    String notificationReportScheduled();

    @Key("popup.ClosingAddReport")
    String popupClosingAddReport();

    @Key("mainPanel.editor.NameAlreadyExists")
    String mainPanelEditorNameAlreadyExists();

    @Key("mainPanel.editor.AddingReport")
    String mainPanelEditorAddingReport();

    /**
     * Editing and details titles each take reportName at {0}; the adding title above has none.
     */
    @Key("mainPanel.editor.EditingReport")
    String mainPanelEditorEditingReport(String reportName);

    @Key("mainPanel.editor.ReportDetails")
    String mainPanelEditorReportDetails(String reportName);

    @Key("mainPanel.editor.Exporter")
    String mainPanelEditorExporter();

    @Key("mainPanel.editor.Interface")
    String mainPanelEditorInterface();

    @Key("popup.AllExporters")
    String popupAllExporters();

    @Key("popup.AllPatterns")
    String popupAllPatterns();

    @Key("popup.AllUsers")
    String popupAllUsers();

    @Key("mainPanel.editor.ElementNotSelected")
    String mainPanelEditorElementNotSelected();

    @Key("mainPanel.editor.Subnet")
    String mainPanelEditorSubnet();

    @Key("mainPanel.editor.User")
    String mainPanelEditorUser();

    @Key("mainPanel.editor.ObjectNotFound")
    String mainPanelEditorObjectNotFound();

    @Key("mainPanel.editor.SelectElement")
    String mainPanelEditorSelectElement();

    @Key("mainPanel.editor.IncludeExcludeDialogTitle")
    String mainPanelEditorIncludeExcludeDialogTitle();

    @Key("mainPanel.editor.Any")
    String mainPanelEditorAny();

    @Key("mainPanel.editor.Custom")
    String mainPanelEditorCustom();

    @Key("mainPanel.editor.CustomCaps")
    String mainPanelEditorCustomCaps();

    @Key("mainPanel.editor.VolumeValueValidationMessage")
    String mainPanelEditorVolumeValueValidationMessage();

    @Key("mainPanel.editor.AlarmNameAlreadyExists")
    String mainPanelEditorAlarmNameAlreadyExists();

    @Key("mainPanel.editor.Volume")
    String mainPanelEditorVolume();

    @Key("mainPanel.editor.Throughput")
    String mainPanelEditorThroughput();

    @Key("mainPanel.editor.AnyCaps")
    String mainPanelEditorAnyCaps();

    @Key("mainPanel.editor.SpecificCaps")
    String mainPanelEditorSpecificCaps();

    @Key("mainPanel.editor.MoveUp")
    String mainPanelEditorMoveUp();

    @Key("mainPanel.editor.MoveDown")
    String mainPanelEditorMoveDown();

    @Key("mainPanel.editor.NetflowAlarming")
    String mainPanelEditorNetflowAlarming();

    @Key("notification.SaveRuleFailed")
    String notificationSaveRuleFailed();

    @Key("notification.RuleSaved")
    String notificationRuleSaved();

    @Key("notification.UpdateRuleFailed")
    String notificationUpdateRuleFailed();

    @Key("notification.RuleUpdated")
    String notificationRuleUpdated();

    @Key("mainPanel.editor.LearnMore")
    String mainPanelEditorLearnMore();

    @Key("mainPanel.editor.Activate")
    String mainPanelEditorActivate();

    @Key("mainPanel.editor.Deactivate")
    String mainPanelEditorDeactivate();

    @Key("mainPanel.editor.MatchString")
    String mainPanelEditorMatchString();

    @Key("mainPanel.table.Exporters")
    String mainPanelTableExporters();

    @Key("mainPanel.table.BytesRatio")
    String mainPanelTableBytesRatio();

    @Key("mainPanel.table.PacketsRatio")
    String mainPanelTablePacketsRatio();

    @Key("mainPanel.table.FlowsRatio")
    String mainPanelTableFlowsRatio();

    @Key("popup.ClosingAddExporter")
    String popupClosingAddExporter();

    /**
     * The only numeric parameter in the interface: GWT formats the int into {0}. No plural
     * annotation is present, so one text serves every count, and a translation cannot vary its
     * wording between 1 and 5 selected exporters.
     */
    @Key("popup.ExportersSelected")
    String popupExportersSelected(int selectedExporters);

    /**
     * samplingRuleName fills {0} for both the editing and details titles; the adding title below
     * takes no argument.
     */
    @Key("mainPanel.editor.EditingSamplingRuleTitle")
    String mainPanelEditorEditingSamplingRuleTitle(String samplingRuleName);

    @Key("mainPanel.editor.SamplingRuleDetailsTitle")
    String mainPanelEditorSamplingRuleDetailsTitle(String samplingRuleName);

    @Key("mainPanel.editor.AddingSamplingRuleTitle")
    String mainPanelEditorAddingSamplingRuleTitle();

    @Key("notification.ExporterNotSelected")
    String notificationExporterNotSelected();

    @Key("mainPanel.editor.AvailableSubnetSets")
    String mainPanelEditorAvailableSubnetSets();

    @Key("mainPanel.editor.AvailableSubnets")
    String mainPanelEditorAvailableSubnets();

    @Key("mainPanel.editor.SelectedSubnetSets")
    String mainPanelEditorSelectedSubnetSets();

    @Key("mainPanel.editor.SelectedSubnets")
    String mainPanelEditorSelectedSubnets();

    @Key("popup.ClosingAddSubnetSet")
    String popupClosingAddSubnetSet();

    @Key("notification.InvalidSubnetSetMessage")
    String notificationInvalidSubnetSetMessage();

    @Key("mainPanel.editor.AddingSubnetSetTitle")
    String mainPanelEditorAddingSubnetSetTitle();

    /**
     * subnetSetName fills {0}; the details key below follows the same one-argument pattern.
     */
    @Key("mainPanel.editor.EditingSubnetSetTitle")
    String mainPanelEditorEditingSubnetSetTitle(String subnetSetName);

    @Key("mainPanel.editor.SubnetSetDetails")
    String mainPanelEditorSubnetSetDetails(String subnetSetName);

    @Key("popup.RemoveSubnetSetTitle")
    String popupRemoveSubnetSetTitle();

    /**
     * displayName fills {0}, paired with the fixed popupRemoveSubnetSetTitle above.
     */
    @Key("popup.RemoveSubnetSet")
    String popupRemoveSubnetSet(String displayName);

    @Key("notification.SubnetSetRemoved")
    String notificationSubnetSetRemoved(String name);

    @Key("notification.RemovingSubnetSetError")
    String notificationRemovingSubnetSetError(String serverMessage);

    /**
     * serverMessage is passed into {0} unchanged, as in the removal error just above.
     */
    @Key("notification.ConfiguringSubnetSetError")
    String notificationConfiguringSubnetSetError(String serverMessage);

    @Key("notification.SubnetSetAdded")
    String notificationSubnetSetAdded(String name);

    @Key("notification.SubnetSetConfigured")
    String notificationSubnetSetConfigured(String name);

    @Key("mainPanel.editor.InvalidSubnetSetName")
    String mainPanelEditorInvalidSubnetSetName();

    @Key("popup.RemoveSubnetTitle")
    String popupRemoveSubnetTitle();

    /**
     * displayName fills {0}; for a removal that also drops sets, the two-argument
     * notificationSubnetAndSetsRemoved further down is available.
     */
    @Key("popup.RemoveSubnet")
    String popupRemoveSubnet(String displayName);

    @Key("notification.RemovingSubnetError")
    String notificationRemovingSubnetError(String serverMessage);

    @Key("mainPanel.table.Address")
    String mainPanelTableAddress();

    /**
     * The configured and added notices put the subnet string at {0}; which one to call depends
     * only on the caller's own add-or-edit state.
     */
    @Key("notification.SubnetConfigured")
    String notificationSubnetConfigured(String subnet);

    @Key("notification.SubnetAdded")
    String notificationSubnetAdded(String subnet);

    @Key("popup.ClosingAddSubnet")
    String popupClosingAddSubnet();

    @Key("mainPanel.editor.SubnetAlreadyExists")
    String mainPanelEditorSubnetAlreadyExists();

    @Key("mainPanel.editor.EditingSubnetTitle")
    String mainPanelEditorEditingSubnetTitle(String subnetName);

    @Key("mainPanel.editor.AddingSubnetTitle")
    String mainPanelEditorAddingSubnetTitle();

    @Key("mainPanel.editor.SubnetDetailsTitle")
    String mainPanelEditorSubnetDetailsTitle(String subnetName);

    /**
     * topNRuleName fills {0}; its title key is RemoveCounterTitle, so the title text is looked up
     * under that key and not under a TopN key.
     */
    @Key("popup.RemoveTopNRule")
    String popupRemoveTopNRule(String topNRuleName);

    @Key("popup.RemoveCounterTitle")
    String popupRemoveCounterTitle();

    @Key("mainPanel.table.Element")
    String mainPanelTableElement();

    @Key("mainPanel.table.ElementType")
    String mainPanelTableElementType();

    @Key("mainPanel.table.TopNValues")
    String mainPanelTableTopNValues();

    @Key("mainPanel.table.RuleName")
    String mainPanelTableRuleName();

    @Key("mainPanel.editor.All")
    String mainPanelEditorAll();

    @Key("mainPanel.editor.Default")
    String mainPanelEditorDefault();

    @Key("mainPanel.editor.RuleNameAlreadyExists")
    String mainPanelEditorRuleNameAlreadyExists();

    @Key("mainPanel.editor.RuleNameNotAllowed")
    String mainPanelEditorRuleNameNotAllowed();

    @Key("mainPanel.editor.RuleAlreadyExists")
    String mainPanelEditorRuleAlreadyExists();

    /**
     * name fills {0} for editing and details, while the default-rule editing title, declared much
     * later, takes no argument.
     */
    @Key("mainPanel.editor.EditingTopNRuleTitle")
    String mainPanelEditorEditingTopNRuleTitle(String name);

    @Key("mainPanel.editor.TopNRuleDetailsTitle")
    String mainPanelEditorTopNRuleDetailsTitle(String name);

    @Key("mainPanel.editor.AddingTopNRuleTitle")
    String mainPanelEditorAddingTopNRuleTitle();

    /**
     * The saved notice takes the rule name at {0}, while the error notice below takes a server
     * message at {0}; passing them the wrong way round still compiles, because both are String.
     */
    @Key("notification.TopNRuleSaved")
    String notificationTopNRuleSaved(String topNRuleName);

    @Key("notification.SavingTopNRuleError")
    String notificationSavingTopNRuleError(String serverMessage);

    @Key("mainPanel.editor.SelectSpecificElement")
    String mainPanelEditorSelectSpecificElement();

    @Key("mainPanel.editor.Interfaces")
    String mainPanelEditorInterfaces();

    @Key("mainPanel.editor.Subnets")
    String mainPanelEditorSubnets();

    @Key("mainPanel.editor.EndUsers")
    String mainPanelEditorEndUsers();

    @Key("mainPanel.editor.AlarmLevel")
    String mainPanelEditorAlarmLevel();

    @Key("mainPanel.editor.Scope")
    String mainPanelEditorScope();

    @Key("mainPanel.editor.Object")
    String mainPanelEditorObject();

    @Key("mainPanel.editor.BasedOn")
    String mainPanelEditorBasedOn();

    @Key("mainPanel.editor.MailTo")
    String mainPanelEditorMailTo();

    @Key("mainPanel.editor.Import")
    String mainPanelEditorImport();

    @Key("mainPanel.editor.Export")
    String mainPanelEditorExport();

    @Key("mainPanel.editor.ServiceOptions")
    String mainPanelEditorServiceOptions();

    @Key("mainPanel.rawdata.ElasticSearch")
    String mainPanelRawdataElasticSearch();

    @Key("mainPanel.rawdata.Postgres")
    String mainPanelRawdataPostgres();

    /**
     * The NetFlow, sFlow and end-user port settings each have a label key and a Desc key; the
     * NetFlow port label itself is under mainPanel.config.CollectionPort near the top of the
     * interface.
     */
    @Key("mainPanel.config.NetFlowCollectionPortTimeout")
    String mainPanelConfigNetFlowCollectionPortTimeout();

    @Key("mainPanel.config.NetFlowCollectionPortTimeoutDesc")
    String mainPanelConfigNetFlowCollectionPortTimeoutDesc();

    @Key("mainPanel.rawdata.RawdataDatabase")
    String mainPanelRawdataDatabase();

    @Key("mainPanel.rawdata.RawdataDatabaseDesc")
    String mainPanelRawdataDatabaseDesc();

    @Key("mainPanel.rawdata.ElasticSearchOption")
    String mainPanelRawdataElasticSearchOption();

    @Key("mainPanel.rawdata.PostgresOption")
    String mainPanelRawdataPostgresOption();

    /**
     * The four unit keys return single fixed words for the locale; callers that build a duration
     * must join number and unit themselves, as no key here holds a placeholder for the amount.
     */
    @Key("mainPanel.config.Seconds")
    String mainPanelConfigSeconds();

    @Key("mainPanel.config.Minutes")
    String mainPanelConfigMinutes();

    @Key("mainPanel.config.Hours")
    String mainPanelConfigHours();

    @Key("mainPanel.config.Days")
    String mainPanelConfigDays();

    @Key("mainPanel.config.SFlowCollectionPort")
    String mainPanelConfigSFlowCollectionPort();

    @Key("mainPanel.config.SFlowCollectionPortDesc")
    String mainPanelConfigSFlowCollectionPortDesc();

    @Key("mainPanel.config.SFlowCollectionPortTimeout")
    String mainPanelConfigSFlowCollectionPortTimeout();

    @Key("mainPanel.config.SFlowCollectionPortTimeoutDesc")
    String mainPanelConfigSFlowCollectionPortTimeoutDesc();

    @Key("mainPanel.config.EndUsersCollectionPort")
    String mainPanelConfigEndUsersCollectionPort();

    @Key("mainPanel.config.EndUsersCollectionPortDesc")
    String mainPanelConfigEndUsersCollectionPortDesc();

    @Key("mainPanel.config.EndUsersCollectionPortTimeout")
    String mainPanelConfigEndUsersCollectionPortTimeout();

    @Key("mainPanel.config.EndUsersCollectionPortTimeoutDesc")
    String mainPanelConfigEndUsersCollectionPortTimeoutDesc();

    @Key("mainPanel.config.TempFolderDesc")
    String mainPanelConfigTempFolderDesc();

    @Key("mainPanel.config.ArchivedFilesFolder")
    String mainPanelConfigArchivedFilesFolder();

    @Key("mainPanel.config.ArchivedFilesFolderDesc")
    String mainPanelConfigArchivedFilesFolderDesc();

    @Key("mainPanel.config.LegacyRawFilesFolder")
    String mainPanelConfigLegacyRawFilesFolder();

    @Key("mainPanel.config.LegacyRawFilesFolderDesc")
    String mainPanelConfigLegacyRawFilesFolderDesc();

    @Key("mainPanel.config.MaximumDatabaseSize")
    String mainPanelConfigMaximumDatabaseSize();

    @Key("mainPanel.config.MaximumDatabaseSizeDesc")
    String mainPanelConfigMaximumDatabaseSizeDesc();

    @Key("mainPanel.config.MinimumFreeDiskSpace")
    String mainPanelConfigMinimumFreeDiskSpace();

    @Key("mainPanel.config.MinimumFreeDiskSpaceDesc")
    String mainPanelConfigMinimumFreeDiskSpaceDesc();

    @Key("mainPanel.config.DatabaseSizeInWeeks")
    String mainPanelConfigDatabaseSizeInWeeks();

    @Key("mainPanel.config.DatabaseSizeInWeeksDesc")
    String mainPanelConfigDatabaseSizeInWeeksDesc();

    @Key("mainPanel.config.MinimumArchSizeInDays")
    String mainPanelConfigMinimumArchSizeInDays();

    @Key("mainPanel.config.MinimumArchSizeInDaysDesc")
    String mainPanelConfigMinimumArchSizeInDaysDesc();

    /**
     * The Postgres and Elastic option headings are separate keys from the rawdata option keys
     * above; each one is looked up independently.
     */
    @Key("mainPanel.config.PostgresOptions")
    String mainPanelConfigPostgresOptions();

    @Key("mainPanel.config.ElasticOptions")
    String mainPanelConfigElasticOptions();

    @Key("mainPanel.config.RemoteIp")
    String mainPanelConfigRemoteIp();

    @Key("mainPanel.config.RemotePort")
    String mainPanelConfigRemotePort();

    @Key("mainPanel.config.Authentication")
    String mainPanelConfigAuthentication();

    @Key("mainPanel.config.RemoteUsername")
    String mainPanelConfigRemoteUsername();

    @Key("mainPanel.config.RemotePassword")
    String mainPanelConfigRemotePassword();

    @Key("mainPanel.config.RemoteDatabaseMessage")
    String mainPanelConfigRemoteDatabaseMessage();

    @Key("mainPanel.config.ElasticsearchService")
    String mainPanelConfigElasticsearchService();

    @Key("mainPanel.config.ElasticsearchServiceDesc")
    String mainPanelConfigElasticsearchServiceDesc();

    /**
     * patternType fills {0}, the only parameterized key in the Elasticsearch service group, so
     * translations of this entry must keep the {0} placeholder.
     */
    @Key("mainPanel.config.ElasticsearchServiceDescMore")
    String mainPanelConfigElasticsearchServiceDescMore(String patternType);

    @Key("mainPanel.config.AutomaticDeduplication")
    String mainPanelConfigAutomaticDeduplication();

    @Key("mainPanel.config.AutomaticDeduplicationDesc")
    String mainPanelConfigAutomaticDeduplicationDesc();

    @Key("mainPanel.config.WhoisLookup")
    String mainPanelConfigWhoisLookup();

    @Key("mainPanel.config.WhoisLookupDesc")
    String mainPanelConfigWhoisLookupDesc();

    @Key("mainPanel.config.InternalTraffic")
    String mainPanelConfigInternalTraffic();

    @Key("mainPanel.config.ExternalTraffic")
    String mainPanelConfigExternalTraffic();

    @Key("mainPanel.config.WhoisLookupExternal")
    String mainPanelConfigWhoisLookupExternal();

    @Key("mainPanel.config.ReverseDNSLookup")
    String mainPanelConfigReverseDNSLookup();

    @Key("mainPanel.config.ReverseDNSLookupDesc")
    String mainPanelConfigReverseDNSLookupDesc();

    /**
     * Grouped with the other common.button keys by prefix, although it is declared among
     * configuration keys; declaration order has no effect on lookup.
     */
    @Key("common.button.Cancel")
    String commonButtonCancel();

    @Key("mainPanel.config.UpdatePropertyValues")
    String mainPanelConfigUpdatePropertyValues();

    @Key("mainPanel.config.CancelAllChanges")
    String mainPanelConfigCancelAllChanges();

    /**
     * No parameter; the text is the same wherever the hidden-content notice is shown.
     */
    @Key("notification.HiddenContent")
    String notificationHiddenContent();

    @Key("mainPanel.editor.RuleInformation")
    String mainPanelEditorRuleInformation();

    @Key("mainPanel.editor.Name")
    String mainPanelEditorName();

    @Key("mainPanel.editor.RuleType")
    String mainPanelEditorRuleType();

    @Key("mainPanel.editor.DomainController")
    String mainPanelEditorDomainController();

    @Key("mainPanel.editor.WorkStation")
    String mainPanelEditorWorkStation();

    @Key("mainPanel.editor.RuleStatus")
    String mainPanelEditorRuleStatus();

    @Key("mainPanel.button.VerifyMatch")
    String mainPanelButtonVerifyMatch();

    @Key("mainPanel.editor.Username")
    String mainPanelEditorUsername();

    @Key("mainPanel.editor.Domain")
    String mainPanelEditorDomain();

    @Key("mainPanel.editor.UserIP")
    String mainPanelEditorUserIP();

    @Key("mainPanel.editor.Normal")
    String mainPanelEditorNormal();

    /**
     * The key spells SelfTrafic with one f, and the properties entry must match that spelling.
     */
    @Key("mainPanel.editor.SelfTrafic")
    String mainPanelEditorSelfTrafic();

    @Key("mainPanel.editor.Address")
    String mainPanelEditorAddress();

    @Key("mainPanel.editor.AS")
    String mainPanelEditorAS();

    @Key("mainPanel.editor.QoS")
    String mainPanelEditorQoS();

    @Key("mainPanel.editor.NextHop")
    String mainPanelEditorNextHop();

    @Key("mainPanel.editor.Service")
    String mainPanelEditorService();

    @Key("mainPanel.editor.From")
    String mainPanelEditorFrom();

    @Key("mainPanel.editor.To")
    String mainPanelEditorTo();

    @Key("mainPanel.editor.Message")
    String mainPanelEditorMessage();

    @Key("mainPanel.editor.BytesSampleRatio")
    String mainPanelEditorBytesSampleRatio();

    /**
     * The method and key both say Pockets; the entry in each properties file must carry the same
     * spelling for the lookup to succeed.
     */
    @Key("mainPanel.editor.PocketsSampleRatio")
    String mainPanelEditorPocketsSampleRatio();

    @Key("mainPanel.editor.FlowsSampleRatio")
    String mainPanelEditorFlowsSampleRatio();

    @Key("mainPanel.editor.TopNShown")
    String mainPanelEditorTopNShown();

    @Key("mainPanel.editor.NodeType")
    String mainPanelEditorNodeType();

    @Key("mainPanel.button.SetToDefault")
    String mainPanelButtonSetToDefault();

    @Key("mainPanel.editor.Host")
    String mainPanelEditorHost();

    @Key("mainPanel.editor.Conversation")
    String mainPanelEditorConversation();

    @Key("mainPanel.editor.SetAllTo")
    String mainPanelEditorSetAllTo();

    @Key("mainPanel.button.Set")
    String mainPanelButtonSet();

    /**
     * Unlike the other TopN editing title, this takes no argument, so no rule name is inserted.
     */
    @Key("mainPanel.editor.EditingDefaultTopNRule")
    String mainPanelEditorEditingDefaultTopNRule();

    @Key("mainPanel.editor.ChildNodes")
    String mainPanelEditorChildNodes();

    @Key("mainPanel.editor.ChildNodesTooltip")
    String mainPanelEditorChildNodesTooltip();

    @Key("mainPanel.editor.RemoveItem")
    String mainPanelEditorRemoveItem();

    @Key("mainPanel.editor.IncludeHostOrSubnet")
    String mainPanelEditorIncludeHostOrSubnet();

    @Key("mainPanel.editor.Include")
    String mainPanelEditorInclude();

    @Key("mainPanel.editor.ExcludeHostOrSubnet")
    String mainPanelEditorExcludeHostOrSubnet();

    @Key("mainPanel.editor.Exclude")
    String mainPanelEditorExclude();

    @Key("mainPanel.editor.Excluded")
    String mainPanelEditorExcluded();

    @Key("mainPanel.editor.Included")
    String mainPanelEditorIncluded();

    @Key("mainPanel.editor.EnterHostOrSubnet")
    String mainPanelEditorEnterHostOrSubnet();

    @Key("mainPanel.editor.DuplicateHostOrSubnet")
    String mainPanelEditorDuplicateHostOrSubnet();

    @Key("mainPanel.editor.HostOrSubnetExcluded")
    String mainPanelEditorHostOrSubnetExcluded();

    @Key("mainPanel.editor.InvalidHostOrSubnet")
    String mainPanelEditorInvalidHostOrSubnet();

    /**
     * The four Excluded/Included error keys cover each ordered pair of the two states; each is a
     * fixed text, so the conflicting address is not inserted and must be shown separately if
     * needed.
     */
    @Key("mainPanel.editor.ExcludedExcludedError")
    String mainPanelEditorExcludedExcludedError();

    @Key("mainPanel.editor.ExcludedIncludedError")
    String mainPanelEditorExcludedIncludedError();

    @Key("mainPanel.editor.IncludedExcludedError")
    String mainPanelEditorIncludedExcludedError();

    @Key("mainPanel.editor.IncludedIncludedError")
    String mainPanelEditorIncludedIncludedError();

    @Key("mainPanel.editor.InternalAddressError")
    String mainPanelEditorInternalAddressError();

    @Key("mainPanel.editor.ExternalAddressRanges")
    String mainPanelEditorExternalAddressRanges();

    @Key("mainPanel.editor.SourceAS")
    String mainPanelEditorSourceAS();

    @Key("mainPanel.editor.DestinationAS")
    String mainPanelEditorDestinationAS();

    @Key("mainPanel.editor.ASCriteriaParameters")
    String mainPanelEditorASCriteriaParameters();

    @Key("mainPanel.editor.SourceASNumber")
    String mainPanelEditorSourceASNumber();

    @Key("mainPanel.editor.DestinationASNumber")
    String mainPanelEditorDestinationASNumber();

    @Key("mainPanel.button.Reset")
    String mainPanelButtonReset();

    @Key("mainPanel.editor.ExporterCriteriaAlreadyExists")
    String mainPanelEditorExporterCriteriaAlreadyExists();

    @Key("mainPanel.editor.ExporterCriteriaParameters")
    String mainPanelEditorExporterCriteriaParameters();

    @Key("mainPanel.editor.NextHops")
    String mainPanelEditorNextHops();

    /**
     * The method name has a lower-case editor segment, unlike its neighbours; only the key
     * mainPanel.editor.NextHopValidation drives the lookup.
     */
    @Key("mainPanel.editor.NextHopValidation")
    String mainPaneleditorNextHopValidation();

    @Key("mainPanel.editor.HopAlreadyConfigured")
    String mainPanelEditorHopAlreadyConfigured();

    @Key("mainPanel.editor.NextHopCriteriaParameters")
    String mainPanelEditorNextHopCriteriaParameters();

    @Key("mainPanel.editor.NextHopIP")
    String mainPanelEditorNextHopIP();

    @Key("mainPanel.editor.Protocols")
    String mainPanelEditorProtocols();

    @Key("mainPanel.editor.ProtocolAlreadyConfigured")
    String mainPanelEditorProtocolAlreadyConfigured();

    @Key("mainPanel.editor.ProtocolCriteriaParameters")
    String mainPanelEditorProtocolCriteriaParameters();

    @Key("mainPanel.editor.ProtocolNumber")
    String mainPanelEditorProtocolNumber();

    @Key("mainPanel.editor.TosNumbers")
    String mainPanelEditorTosNumbers();

    @Key("mainPanel.editor.ToSAlreadyConfigured")
    String mainPanelEditorToSAlreadyConfigured();

    @Key("mainPanel.editor.QosCriteriaParameters")
    String mainPanelEditorQosCriteriaParameters();

    @Key("mainPanel.editor.ToSList")
    String mainPanelEditorToSList();

    @Key("mainPanel.editor.ServiceCriteriaParameters")
    String mainPanelEditorServiceCriteriaParameters();

    @Key("mainPanel.editor.SourcePorts")
    String mainPanelEditorSourcePorts();

    @Key("mainPanel.editor.DestinationPorts")
    String mainPanelEditorDestinationPorts();

    @Key("mainPanel.editor.NumberOfSelectedExporters")
    String mainPanelEditorNumberOfSelectedExporters();

    @Key("mainPanel.editor.AlarmInformation")
    String mainPanelEditorAlarmInformation();

    @Key("mainPanel.editor.AlarmThreshold")
    String mainPanelEditorAlarmThreshold();

    @Key("mainPanel.editor.MB")
    String mainPanelEditorMB();

    @Key("mainPanel.editor.GB")
    String mainPanelEditorGB();

    @Key("mainPanel.editor.Percent")
    String mainPanelEditorPercent();

    @Key("mainPanel.editor.RuleName")
    String mainPanelEditorRuleName();

    /**
     * cloneName fills {0}; feeding the result back in nests it, so passing the text produced for
     * r1 puts that whole string at {0} again, and the returned name grows with each nesting.
     */
    @Key("mainPanel.editor.CopyOf")
    String mainPanelEditorCopyOf(String cloneName);

    @Key("mainPanel.editor.InternalAddressRanges")
    String mainPanelEditorInternalAddressRanges();

    @Key("mainPanel.editor.AlarmName")
    String mainPanelEditorAlarmName();

    @Key("mainPanel.editor.Description")
    String mainPanelEditorDescription();

    @Key("mainPanel.editor.QoSTab")
    String mainPanelEditorQoSTab();

    @Key("mainPanel.editor.ASTab")
    String mainPanelEditorASTab();

    @Key("mainPanel.editor.ServiceTab")
    String mainPanelEditorServiceTab();

    @Key("mainPanel.editor.Frequency")
    String mainPanelEditorFrequency();

    @Key("mainPanel.editor.Attachment")
    String mainPanelEditorAttachment();

    @Key("mainPanel.editor.Subject")
    String mainPanelEditorSubject();

    @Key("mainPanel.editor.NextHopTab")
    String mainPanelEditorNextHopTab();

    @Key("mainPanel.editor.AddressTab")
    String mainPanelEditorAddressTab();

    @Key("mainPanel.editor.ProtocolTab")
    String mainPanelEditorProtocolTab();

    @Key("mainPanel.editor.ExporterTab")
    String mainPanelEditorExporterTab();

    @Key("mainPanel.editor.ExporterIPLabel")
    String mainPanelEditorExporterIPLabel();

    @Key("mainPanel.editor.InterfaceInLabel")
    String mainPanelEditorInterfaceInLabel();

    @Key("mainPanel.editor.InterfaceOutLabel")
    String mainPanelEditorInterfaceOutLabel();

    /**
     * errorMessage fills {0} as given; the parameter name differs from the serverMessage used by
     * similar keys, but the substitution is the same.
     */
    @Key("notification.ConfiguringSubnetError")
    String notificationConfiguringSubnetError(String errorMessage);

    @Key("notification.SubnetRemoved")
    String notificationSubnetRemoved(String name);

    /**
     * name goes to {0} and setsString to {1}, in declaration order. Sets are passed as one String,
     * so the caller joins them first; for example "lan" with "a, b" inserts exactly those two
     * strings, and swapping the arguments swaps where they appear.
     */
    @Key("notification.SubnetAndSetsRemoved")
    String notificationSubnetAndSetsRemoved(String name, String setsString);

    /**
     * Each Elastic size or days setting has a label key and a Desc key, with a Raw variant of
     * each; all eight are plain lookups without placeholders.
     */
    @Key("mainPanel.config.ElasticMaxDbSize")
    String mainPanelConfigElasticMaxDbSize();

    @Key("mainPanel.config.ElasticMaxDbSizeDesc")
    String mainPanelConfigElasticMaxDbSizeDesc();

    @Key("mainPanel.config.ElasticDbSizeDays")
    String mainPanelConfigElasticDbSizeDays();

    @Key("mainPanel.config.ElasticDbSizeDaysDesc")
    String mainPanelConfigElasticDbSizeDaysDesc();

    @Key("mainPanel.config.ElasticMaxDbSizeRaw")
    String mainPanelConfigElasticMaxDbSizeRaw();

    @Key("mainPanel.config.ElasticMaxDbSizeRawDesc")
    String mainPanelConfigElasticMaxDbSizeRawDesc();

    @Key("mainPanel.config.ElasticDbSizeDaysRaw")
    String mainPanelConfigElasticDbSizeDaysRaw();

    @Key("mainPanel.config.ElasticDbSizeDaysRawDesc")
    String mainPanelConfigElasticDbSizeDaysRawDesc();

    /**
     * The method name says DiskRaw but the key is ElasticMaxDiskSize; lookup uses the key, so the
     * text comes from the ElasticMaxDiskSize entry.
     */
    @Key("mainPanel.config.ElasticMaxDiskSize")
    String mainPanelConfigElasticDiskRaw();

    /**
     * Same split as above: the method ends in DiskRawDesc and the key is ElasticMaxDiskSizeDesc,
     * which is the entry that gets read.
     */
    @Key("mainPanel.config.ElasticMaxDiskSizeDesc")
    String mainPanelConfigElasticDiskRawDesc();

    @Key("mainPanel.config.MaximumTimeWindowSum")
    String mainPanelConfigMaximumTimeWindowSum();

    @Key("mainPanel.config.MaximumTimeWindowAgg")
    String mainPanelConfigMaximumTimeWindowAgg();

    /**
     * Plain and Raw variants of the same notice, chosen by the caller; neither inserts the field
     * name.
     */
    @Key("notification.ElasticLimitOneField")
    String notificationElasticLimitOneField();

    @Key("notification.ElasticLimitOneFieldRaw")
    String notificationElasticLimitOneFieldRaw();

    /**
     * The key mixes a lower-case import.hover tail into the editor prefix; because keys are
     * matched as whole strings, the extra dot is just part of the name.
     */
    @Key("mainPanel.editor.import.hover")
    String mainPanelEditorImportHover();

    @Key("mainPanel.config.CleanDataInPostgres")
    String mainPanelConfigCleanDataInPostgres();

    @Key("mainPanel.config.CleanDataInPostgresDesc")
    String mainPanelConfigCleanDataInPostgresDesc();

    @Key("notification.DataCleaningHasStarted")
    String notificationDataCleaningHasStarted();

    @Key("notification.DataSuccessfullyDeleted")
    String notificationDataSuccessfullyDeleted();

    /**
     * The three popup keys here are separate texts with no placeholders; a dialog that shows all
     * three makes three lookups and joins the results itself.
     */
    @Key("popup.RemoveDataInPostgres")
    String popupRemoveDataInPostgres();

    @Key("popup.RemoveDataCaution")
    String popupRemoveDataCaution();

    @Key("popup.RemoveDataCheckInMT")
    String popupRemoveDataCheckInMT();

    @Key("mainPanel.config.DataAggregationInterval")
    String mainPanelConfigDataAggregationInterval();

    @Key("mainPanel.config.DataAggregationIntervalText")
    String mainPanelConfigDataAggregationIntervalText();

    @Key("notification.AlarmThresholdChanged")
    String notificationAlarmThresholdChanged();

    /**
     * longerInterval goes to {0} and shorterInterval to {1}; both are Strings, so the caller
     * formats the intervals before the call, and swapping the two arguments swaps their places in
     * the sentence without any compile error.
     */
    @Key("notification.TryDifferentIntervalsDemo")
    String notificationTryDifferentIntervalsDemo(String longerInterval, String shorterInterval);
}
