/*
 * Declares the client-side catalogue of localized text for the flow views, built on GWT's Messages
 * mechanism. Each method is tied by its @Key annotation to an entry in the locale properties
 * files. GWT's generator supplies every method body, so nothing here runs logic of its own.
 * Callers reach the text through the shared instance field, calling one method per label, tooltip,
 * notification or popup string. Methods that take parameters fill them, by position, into the {0},
 * {1} placeholders of the matching pattern. Several keys are bound to more than one method, so
 * those methods return identical text.
 */
package rs.zendenix.icmynet.flow.client.locale;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface FlowMessages extends Messages {

	/**
	 * Interface fields are implicitly static and final, so GWT.create runs once, when the
	 * interface is initialized, and all callers share that one generated object. Deferred binding
	 * picks the implementation for the locale being compiled, so this only yields a working object
	 * in GWT client code.
	 */
	public static final FlowMessages instance = GWT.create(FlowMessages.class);

	// Top
	@Key("tabPanel.AS")
	String tabPanelAs();

	@Key("tabPanel.Conversation")
	String tabPanelConversation();

	@Key("tabPanel.Exporter")
	String tabPanelExporter();

	@Key("tabPanel.Host")
	String tabPanelHost();

	@Key("tabPanel.Interface")
	String tabPanelInterface();

	@Key("tabPanel.Overview")
	String tabPanelOverview();

	/**
	 * tabPanel.OverviewNew is a key separate from tabPanel.Overview, so each locale may give the
	 * two tabs different labels. Overview() near the end shares tabPanel.Overview, not this key.
	 */
	@Key("tabPanel.OverviewNew")
	String tabPanelOverviewNew();

	@Key("tabPanel.All")
	String tabPanelAll();

	@Key("tabPanel.Protocol")
	String tabPanelProtocol();

	@Key("tabPanel.QoS")
	String tabPanelQoS();

	@Key("tabPanel.Service")
	String tabPanelService();

	@Key("tabPanel.Subnet")
	String tabPanelSubnet();

	/**
	 * The key prefixes (tabPanel, modePanel, menuPanel, mainPanel, popup, notification, button,
	 * report) only group entries in the properties files. Lookup matches the whole key string, so
	 * an entry can sit anywhere in this interface regardless of its prefix.
	 */
	@Key("modePanel.RawData")
	String modePanelRawData();

	@Key("menuPanel.Exporters")
	String menuPanelExporters();

	@Key("tabPanel.EndUsers")
	String tabPanelEndUsers();

	@Key("menuPanel.TrafficPatterns")
	String menuPanelTrafficPatterns();

	@Key("menuPanel.AllPatterns")
	String menuPanelAllPatterns();

	@Key("menuPanel.AllSubnets")
	String menuPanelAllSubnets();

	@Key("menuPanel.AllSets")
	String menuPanelAllSets();

	@Key("menuPanel.AllExporters")
	String menuPanelAllExporters();

	@Key("menuPanel.Favorites")
	String menuPanelFavorites();

	@Key("menuPanel.RemoveFromFavorites")
	String menuPanelRemoveFromFavorites();

	@Key("menuPanel.Details")
	String menuPanelDetails();

	@Key("modePanel.TopN")
	String modePanelTopN();

	@Key("menuPanel.AddToFavorites")
	String menuPanelAddToFavorites();

	@Key("menuPanel.Discover")
	String menuPanelDiscover();

	@Key("tabPanel.Files")
	String tabPanelFiles();

	@Key("tabPanel.Flows")
	String tabPanelFlows();

	@Key("menuPanel.System")
	String menuPanelSystem();

	@Key("tabPanel.Packets")
	String tabPanelPackets();

	@Key("tabPanel.Performance")
	String tabPanelPerformance();

	// Main panel table

	@Key("mainPanel.table.NoData")
	String mainPanelTableNoData();

	// Menu panel
	@Key("menuPanel.PacketsTooltip")
	String menuPanelPacketsTooltip();

	/**
	 * The three tooltip keys here pair with the Packets, Flows and Performance labels above, but
	 * each is its own entry and can be translated independently.
	 */
	@Key("menuPanel.FlowsTooltip")
	String menuPanelFlowsTooltip();

	@Key("menuPanel.PerformanceTooltip")
	String menuPanelPerformanceTooltip();

	@Key("menuPanel.EndUsers")
	String menuPanelEndUsers();

	@Key("menuPanel.AllUsers")
	String menuPanelAllUsers();

	// Remove exporter notification
	@Key("menuPanel.Remove")
	String menuPanelRemove();

	@Key("notification.RemoveExporterDetails")
	String notificationRemoveExporterDetails();

	/**
	 * exporterName is substituted for {0}. In GWT Messages each parameter must be used by the
	 * pattern, and no placeholder may point past the parameter list, or the generator reports an
	 * error. Each locale's pattern for this key must therefore keep exactly one argument slot.
	 */
	@Key("notification.RemoveExporter")
	String notificationRemoveExporter(String exporterName);

	@Key("mainPanel.RemovingExporterPleaseWait")
	String mainPanelRemovingExporterPleaseWait();

	/**
	 * Uses the same {0} substitution as notificationRemoveExporter. A success pattern translated
	 * as, for example, {0} removed yields "edge1 removed" when called with "edge1".
	 */
	@Key("notification.RemoveExporterSuccess")
	String notificationRemoveExporterSuccess(String exporterName);

	/**
	 * Throughput and Volume, like Bits and Bytes below, are separate keys for alternative button
	 * captions. Which caption is shown is decided by the caller, not here.
	 */
	@Key("mainPanel.button.Throughput")
	String mainPanelButtonThroughput();

	@Key("mainPanel.button.Volume")
	String mainPanelButtonVolume();

	@Key("mainPanel.button.Bits")
	String mainPanelButtonBits();

	@Key("mainPanel.button.Bytes")
	String mainPanelButtonBytes();

	@Key("mainPanel.button.Packets")
	String mainPanelButtonPackets();

	@Key("mainPanel.button.Flows")
	String mainPanelButtonFlows();

	// Chart

	@Key("mainPanel.chart.StepLineTooltip")
	String mainPanelChartStepLineTooltip();

	@Key("mainPanel.chart.StackedBarTooltip")
	String mainPanelChartStackedBarTooltip();

	@Key("mainPanel.chart.StackedAreaTooltip")
	String mainPanelChartStackedAreaTooltip();

	@Key("mainPanel.chart.LineChartTooltip")
	String mainPanelChartLineChartTooltip();

	// Popups

	@Key("popup.removeExporterTitle")
	String popupRemoveExporterTitle();

	/**
	 * In these patterns a single apostrophe starts quoted text in the MessageFormat style. A
	 * literal apostrophe in a translation must be written as two, or the placeholder after it is
	 * printed verbatim instead of being replaced by exporterName.
	 */
	@Key("popup.removeExporterHeader")
	String popupRemoveExporterHeader(String exporterName);

	@Key("popup.removeExporterParagraph1")
	String popupRemoveExporterParagraph1();

	@Key("popup.removeExporterParagraph2")
	String popupRemoveExporterParagraph2();

	@Key("menuPanel.SubnetSets")
	String menuPanelSubnetSets();

	@Key("menuPanel.Subnets")
	String menuPanelSubnets();
	
	/**
	 * Takes no argument, unlike the success message, so its text cannot name the exporter that
	 * failed.
	 */
	@Key("notification.UnableToRemoveExporter")
	String notificationUnableToRemoveExporter();
	
	@Key("notification.NoBrowsersPresent")
	String notificationNoBrowsersPresent();

	/**
	 * The Completed keys here and the Starting keys further down each take the device or interface
	 * name as {0}. Start and completion notices are therefore independent entries that a caller
	 * picks between.
	 */
	@Key("notification.DiscoveryCompletedOnDevice")
	String notificationDiscoveryCompletedOnDevice(String deviceName);

	@Key("notification.DiscoveryCompletedOnInterface")
	String notificationDiscoveryCompletedOnInterface(String interfaceName);

	@Key("button.Previous")
	String buttonPrevious();

	@Key("button.Next")
	String buttonNext();

	@Key("button.Ok")
	String buttonOk();

	@Key("mainPanel.button.Refresh")
	String mainPanelButtonRefresh();

	@Key("button.Cancel")
	String buttonCancel();

	@Key("notification.InterfaceSuccessfullyRenamed")
	String notificationInterfaceSuccessfullyRenamed();

	@Key("notification.InterfaceUnsuccessfullyRenamed")
	String notificationInterfaceUnsuccessfullyRenamed();

	/**
	 * name is the favorite's label, placed into {0}. The same parameter rule as above applies to
	 * notificationNewFavoriteSaved.
	 */
	@Key("notification.RemovedFromFavorites")
	String notificationRemovedFromFavorites(String name);

	@Key("notification.NewFavoriteSaved")
	String notificationNewFavoriteSaved(String name);

	@Key("menuPanel.Name")
	String menuPanelName();

	@Key("menuPanel.CurrentAddress")
	String menuPanelCurrentAddress();

	@Key("menuPanel.Address")
	String menuPanelAddress();

	@Key("menuPanel.AllAddresses")
	String menuPanelAllAddresses();

	@Key("menuPanel.Description")
	String menuPanelDescription();

	@Key("menuPanel.SNMPIndex")
	String menuPanelSNMPIndex();

	@Key("notification.NodeAlreadyFavorite")
	String notificationNodeAlreadyFavorite();

	/**
	 * The interface variant comes first here but after the device variant among the Completed
	 * keys. Method order has no effect on the lookup.
	 */
	@Key("notification.StartingDiscoveryOnInterface")
	String notificationStartingDiscoveryOnInterface(String interfaceName);

	@Key("notification.StartingDiscoveryOnDevice")
	String notificationStartingDiscoveryOnDevice(String deviceName);

	@Key("mainPanel.RefreshView")
	String mainPanelRefreshView();

	@Key("mainPanel.chart.Throughput")
	String mainPanelChartThroughput();

	@Key("mainPanel.chart.TotalVolTooltip")
	String mainPanelChartTotalVolTooltip();

	@Key("mainPanel.chart.VolInTooltip")
	String mainPanelChartVolInTooltip();

	@Key("mainPanel.chart.VolOutTooltip")
	String mainPanelChartVolOutTooltip();

	@Key("mainPanel.Download")
	String mainPanelDownload();

	@Key("mainPanel.Upload")
	String mainPanelUpload();

	/**
	 * size arrives already as text, so any unit or number formatting is done by the caller. The
	 * pattern only places it at {0}. The Max, Avg and Vol title methods below follow the same
	 * shape.
	 */
	@Key("mainPanel.MinTitle")
	String mainPanelMinTitle(String size);

	@Key("mainPanel.MaxTitle")
	String mainPanelMaxTitle(String size);

	@Key("mainPanel.AvgTitle")
	String mainPanelAvgTitle(String size);

	@Key("mainPanel.VolTitle")
	String mainPanelVolTitle(String size);

	@Key("mainPanel.Min")
	String mainPanelMin();

	@Key("mainPanel.Max")
	String mainPanelMax();

	@Key("mainPanel.Avg")
	String mainPanelAvg();

	@Key("mainPanel.Vol")
	String mainPanelVol();

	/**
	 * The In and Out variants of Min, Max, Avg and Vol are separate keys from the plain ones just
	 * above, so directional and total labels can be worded differently.
	 */
	@Key("mainPanel.MinIn")
	String mainPanelMinIn();

	@Key("mainPanel.MaxIn")
	String mainPanelMaxIn();

	@Key("mainPanel.AvgIn")
	String mainPanelAvgIn();

	@Key("mainPanel.VolIn")
	String mainPanelVolIn();

	@Key("mainPanel.MinOut")
	String mainPanelMinOut();

	@Key("mainPanel.MaxOut")
	String mainPanelMaxOut();

	@Key("mainPanel.AvgOut")
	String mainPanelAvgOut();

	@Key("mainPanel.VolOut")
	String mainPanelVolOut();

	@Key("mainPanel.Current")
	String mainPanelCurrent();

	@Key("mainPanel.Previous")
	String mainPanelPrevious();

	/**
	 * pageNum is an int rather than a String, so the generated code receives the number itself for
	 * {0}. A call with 3 fills that slot from the value 3.
	 */
	@Key("mainPanel.Page")
	String mainPanelPage(int pageNum);

	@Key("mainPanel.button.SelectAll")
	String mainPanelButtonSelectAll();

	@Key("mainPanel.button.DeselectAll")
	String mainPanelButtonDeselectAll();

	@Key("mainPanel.ExportCSVFile")
	String mainPanelExportCSVFile();

	@Key("mainPanel.BidirectionalButtonTooltip")
	String mainPanelBidirectionalButtonTooltip();

	@Key("mainPanel.NamesButtonTooltip")
	String mainPanelNamesButtonTooltip();

	// Table columns

	@Key("mainPanel.table.SrcPort")
	String mainPanelTableSrcPort();

	@Key("mainPanel.table.DstPort")
	String mainPanelTableDstPort();

	@Key("mainPanel.table.SrcAS")
	String mainPanelTableSrcAS();

	@Key("mainPanel.table.DstAS")
	String mainPanelTableDstAS();

	@Key("mainPanel.table.TOS")
	String mainPanelTableTOS();

	@Key("mainPanel.table.Protocol")
	String mainPanelTableProtocol();

	@Key("mainPanel.table.ASs")
	String mainPanelTableASs();

	@Key("mainPanel.table.Conversations")
	String mainPanelTableConversations();

	@Key("mainPanel.table.Users")
	String mainPanelTableUsers();

	@Key("mainPanel.table.Exporters")
	String mainPanelTableExporters();

	@Key("mainPanel.table.Hosts")
	String mainPanelTableHosts();

	@Key("mainPanel.table.Interfaces")
	String mainPanelTableInterfaces();

	@Key("mainPanel.table.Protocols")
	String mainPanelTableProtocols();

	@Key("mainPanel.table.QoS")
	String mainPanelTableQoS();

	@Key("mainPanel.table.QoSs")
	String mainPanelTableQoSs();

	@Key("mainPanel.table.Services")
	String mainPanelTableServices();

	@Key("mainPanel.table.Subnets")
	String mainPanelTableSubnets();

	@Key("mainPanel.table.StartTime")
	String mainPanelTableStartTime();

	@Key("mainPanel.table.EndTime")
	String mainPanelTableEndTime();

	@Key("mainPanel.table.Duration")
	String mainPanelTableDuration();

	@Key("mainPanel.table.SrcIP")
	String mainPanelTableSrcIP();

	@Key("mainPanel.table.DstIP")
	String mainPanelTableDstIP();

	@Key("mainPanel.table.TCPFlags")
	String mainPanelTableTCPFlags();

	@Key("mainPanel.table.NextHop")
	String mainPanelTableNextHop();

	@Key("mainPanel.table.Ascending")
	String mainPanelTableAscending();

	@Key("mainPanel.table.Descending")
	String mainPanelTableDescending();

	/**
	 * Grouped sits beside Ascending and Descending as a third label, but nothing here links the
	 * three. They are plain separate entries.
	 */
	@Key("mainPanel.table.Grouped")
	String mainPanelTableGrouped();

	@Key("mainPanel.DetachTab")
	String mainPanelDetachTab();

	@Key("mainPanel.LoadNewFiles")
	String mainPanelLoadNewFiles();

	/**
	 * The bounds have different types: lowerBound is passed as text the caller has already
	 * formatted, while upperBound is a long handed to the pattern for {1}. Both placeholders must
	 * appear in each locale's pattern.
	 */
	@Key("notification.FilterValueBetween")
	String notificationFilterValueBetween(String lowerBound, long upperBound);

	/**
	 * Greater and GreaterEqual each take only the lower bound as {0}. They are distinct keys, so
	 * the strict and inclusive wordings are chosen by which method the caller invokes.
	 */
	@Key("notification.FilterValueGreater")
	String notificationFilterValueGreater(String lowerBound);

	@Key("notification.FilterValueGreaterEqual")
	String notificationFilterValueGreaterEqual(String lowerBound);

	/**
	 * address is the rejected input, shown as {0}. The key string, spelling included, is what
	 * every properties file must contain.
	 */
	@Key("notification.IPAddressVrongFormat")
	String notificationIPAddressVrongFormat(String address);

	@Key("mainPanel.table.InterfaceOut")
	String mainPanelTableInterfaceOut();

	@Key("mainPanel.table.InterfaceIn")
	String mainPanelTableInterfaceIn();

	@Key("mainPanel.table.Packets")
	String mainPanelTablePackets();

	@Key("mainPanel.table.Bytes")
	String mainPanelTableBytes();

	/**
	 * The parameter is declared as Object, so any value type can be passed. The generated code
	 * turns it into text for {0}.
	 */
	@Key("mainPanel.IPAddressTooltip")
	String mainPanelIPAddressTooltip(Object ipAddress);

	@Key("mainPanel.table.Select")
	String mainPanelTableSelect();

	@Key("mainPanel.table.Size")
	String mainPanelTableSize();

	@Key("mainPanel.table.File")
	String mainPanelTableFile();

	@Key("mainPanel.button.ShowSelected")
	String mainPanelButtonShowSelected();

	@Key("mainPanel.button.Names")
	String mainPanelButtonNames();

	@Key("mainPanel.button.Export")
	String mainPanelButtonExport();
	
	@Key("mainPanel.button.Clear")
	String mainPanelButtonClear();

	@Key("mainPanel.button.Request")
	String mainPanelButtonRequest();

	@Key("menuPanel.SearchUsers")
	String menuPanelSearchUsers();

	@Key("menuPanel.SearchExporters")
	String menuPanelSearchExporters();

	@Key("menuPanel.Rename")
	String menuPanelRename();

	// Devices menu

	@Key("menuPanel.AllDevices")
	String menuPanelAllDevices();

	/**
	 * A single label with no arguments. It stands alone between the device and tag sections and
	 * has no paired method.
	 */
	@Key("menuPanel.None")
	String menuPanelNone();

	// Tags

	@Key("menuPanel.Tag")
	String menuPanelTag();

	// Table

	@Key("mainPanel.table.Metric")
	String mainPanelTableMetric();

	@Key("mainPanel.table.Flows")
	String mainPanelTableFlows();

	// Chart
	@Key("mainPanel.chart.PacketsS")
	String mainPanelChartPacketsS();

	@Key("mainPanel.chart.FlowsS")
	String mainPanelChartFlowsS();

	@Key("mainPanel.chart.BitsS")
	String mainPanelChartBitsS();

	// Buttons

	@Key("mainPanel.button.OutIn")
	String mainPanelButtonOutIn();
	
	@Key("mainPanel.button.SrcDst")
	String mainPanelButtonSrcDst();

	@Key("mainPanel.button.IniRes")
	String mainPanelButtonIniRes();
	
	@Key("mainPanel.button.Total")
	String mainPanelButtonTotal();

	@Key("mainPanel.button.SrcPlusDst")
	String mainPanelButtonSrcPlusDst();
	
	@Key("mainPanel.button.Src")
	String mainPanelButtonSrc();
	
	@Key("mainPanel.button.Dst")
	String mainPanelButtonDst();

	@Key("mainPanel.button.Out")
	String mainPanelButtonOut();
	
	@Key("mainPanel.button.In")
	String mainPanelButtonIn();
	
	@Key("mainPanel.button.OutPlusIn")
	String mainPanelButtonOutPlusIn();

	/**
	 * Lookup uses this exact key string, prefix spelling included. Changing it here without
	 * changing every properties file leaves the key without a value, which stops the GWT compile.
	 */
	@Key("notificaion.InsufficientPrivileges")
	String notificaionInsufficientPrivileges();

	@Key("mainPanel.button.UploadDownload")
	String mainPanelButtonUploadDownload();

	@Key("mainPanel.table.Max")
	String mainPanelTableMax();
	
	@Key("mainPanel.table.Min")
	String mainPanelTableMin();
	
	@Key("mainPanel.table.Avg")
	String mainPanelTableAvg();
	
	@Key("mainPanel.table.Sum")
	String mainPanelTableSum();
	
	@Key("mainPanel.table.Alarms")
	String mainPanelTableAlarms();
	
	@Key("mainPanel.Others")
	String mainPanelOthers();
	
	@Key("mainPanel.Total")
	String mainPanelTotal();
	
	/**
	 * asNumber is passed as a String, so the caller decides how the number is written before it
	 * reaches {0}.
	 */
	@Key("mainPanel.ASNumberTooltip")
	String mainPanelASNumberTooltip(String asNumber);
	
	@Key("mainPanel.Hostname")
	String mainPanelHostname();
	
	// Others
	
	@Key("mainPanel.table.HideOthersOnChart")
	String mainPanelTableHideOthersOnChart();
	
	@Key("mainPanel.table.ShowOthersOnChart")
	String mainPanelTableShowOthersOnChart();
	
	@Key("menuPanel.RenameInteface")
	String menuPanelRenameInteface();

	@Key("menuPanel.RawFiles")
	String menuPanelRawFiles();

	@Key("mainPanel.button.Bidirectional")
	String mainPanelButtonBidirectional();

	@Key("mainPanel.button.Report")
	String mainPanelButtonReport();
	
	@Key("mainPanel.button.Schedule")
	String mainPanelButtonSchedule();
	
	@Key("mainPanel.chart.StackedAreaChartMode")
	String mainPanelChartStackedAreaChartMode();
	
	@Key("mainPanel.chart.StackedBarChartMode")
	String mainPanelChartStackedBarChartMode();
	
	@Key("mainPanel.chart.StepLineChartMode")
	String mainPanelChartStepLineChartMode();
	
	@Key("mainPanel.chart.LineChartMode")
	String mainPanelChartLineChartMode();
	
	@Key("menuPanel.EnterTagHere")
	String menuPanelEnterTagHere();
	
	@Key("menuPanel.NoTags")
	String menuPanelNoTags();

	@Key("menuPanel.ShowDetails")
	String menuPanelShowDetails();
	
	@Key("menuPanel.HideDetails")
	String menuPanelHideDetails();

	@Key("mainPanel.table.NoAdditionalInfoAvailable")
	String mainPanelTableNoAdditionalInfoAvailable();

	@Key("popup.ScheduleEmailReport")
	String popupScheduleEmailReport();

	@Key("popup.LongInactivityError")
	String popupLongInactivityError();

	@Key("button.Save")
	String buttonSave();
	
	@Key("notification.ReportSuccessfullyScheduled")
	String notificationReportSuccessfullyScheduled();
	
	@Key("popup.ClosingScheduleReport")
	String popupClosingScheduleReport();
	
	@Key("popup.CancelChanges")
	String popupCancelChanges();

	/**
	 * reportName fills {0} and time fills {1}, in parameter order. A translation may reorder the
	 * two placeholders without any change to callers.
	 */
	@Key("popup.ScheduleEmailReportSubject")
	String popupScheduleEmailReportSubject(String reportName, String time);

	@Key("popup.Frequency")
	String popupFrequency();
	
	@Key("popup.Name")
	String popupName();
	
	@Key("popup.From")
	String popupFrom();
	
	@Key("popup.To")
	String popupTo();
	
	@Key("popup.Subject")
	String popupSubject();
	
	@Key("popup.Attachment")
	String popupAttachment();
	
	@Key("popup.Message")
	String popupMessage();

	@Key("popup.UseSNMP")
	String popupUseSNMP();
	
	@Key("popup.Discover")
	String popupDiscover();

	@Key("popup.Description")
	String popupDescription();


	@Key("report.Top")
	String reportTop();
	
	@Key("report.DashboardReportName")
	String reportDashboardReportName();
	
	/**
	 * The report-named methods read mainPanel keys. Each therefore returns the same text as any
	 * other method or entry bound to that key, and editing mainPanel.FromInitiator changes what
	 * reportFromInitiator returns.
	 */
	@Key("mainPanel.FromInitiator")
	String reportFromInitiator();
	
	@Key("mainPanel.FromResponder")
	String reportFromResponder();

	@Key("mainPanel.Initiator")
	String reportInitiator();
	
	@Key("mainPanel.Responder")
	String reportResponder();
	
	@Key("mainPanel.PlusUploadMinusDownload")
	String reportPlusUploadMinusDownload();
	
	@Key("mainPanel.PlusSrcMinusDst")
	String reportPlusSrcMinusDst();
	
	@Key("mainPanel.PlusOutMinusIn")
	String reportPlusOutMinusIn();

	@Key("button.Close")
	String buttonClose();

	@Key("mainPanel.chart.Time")
	String mainPanelChartTime();

	@Key("mainPanel.UploadTo")
	String mainPanelUploadTo();

	@Key("mainPanel.DownloadFrom")
	String mainPanelDownloadFrom();

	// Names the tree's callers use in their short form
	@Key("menuPanel.AllExporters")
	String AllExporters();

	/**
	 * Returns exactly what menuPanelAllPatterns returns, because both methods are bound to
	 * menuPanel.AllPatterns. The same holds for AllExporters, AllSets, AllSubnets and AllUsers
	 * with their long-named counterparts.
	 */
	@Key("menuPanel.AllPatterns")
	String AllPatterns();

	@Key("menuPanel.AllSets")
	String AllSets();

	@Key("menuPanel.AllSubnets")
	String AllSubnets();

	@Key("menuPanel.AllUsers")
	String AllUsers();

	/**
	 * Unlike its neighbours, menuPanel.TopNChildNodes has no long-named twin in this interface, so
	 * this is the only method reading it.
	 */
	@Key("menuPanel.TopNChildNodes")
	String TopNChildNodes();

	/**
	 * Shares tabPanel.Overview with tabPanelOverview, so both names return one string. Changing
	 * that entry changes both results.
	 */
	@Key("tabPanel.Overview")
	String Overview();

	/**
	 * HideMenu and ShowMenu are separate keys, so each locale supplies both captions. The caller
	 * chooses between them.
	 */
	@Key("menuPanel.HideMenu")
	String HideMenu();

	@Key("menuPanel.ShowMenu")
	String ShowMenu();
}
