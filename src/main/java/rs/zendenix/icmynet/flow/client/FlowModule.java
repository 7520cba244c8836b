/*
 * Hosts the flow-analysis screen as a UiBinder-built widget that plugs into the application
 * Framework as a module, and routes navigation from other modules into its own views. On
 * construction it binds the UI, starts two repeating server health checks, shows any pending
 * exporter-removal notice, and registers handlers for time selection and menu loading. When
 * another module switches here, onModuleSwitch parses that module's string parameters into a typed
 * switch event and fires it on the Framework bus later, through the scheduler or timers. The
 * dashboard_v2 path also drives the React side through ReactGwtBridge and keeps its event in a
 * field until a later menu-loading callback clears it. The static active flag and the shared
 * ViewParameters singleton link these handlers.
 */
package rs.zendenix.icmynet.flow.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.react.ReactGwtUtils;
import rs.zendenix.icmynet.flow.client.react.UserObject;
import rs.zendenix.icmynet.flow.client.ui.Content;
import rs.zendenix.icmynet.flow.client.ui.Menu;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabaseStatusCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabaseStatusResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.ExporterRemovalStatusCheckCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.ExporterRemovalStatusCheckResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceResponse;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.AlarmModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.event.MenuLoadingCompletedEvent;
import rs.zendenix.icmynet.flow.client.ui.wrappers.ChartWrapper;
import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmObjectType;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ScopeType;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.command.GetEmailPropertiesCommand;
import rs.zendenix.icmynet.view.framework.client.command.GetEmailPropertiesResponse;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.module.Module;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.state.ReactGwtBridge;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.ui.time.TimeInterval;

/**
 * Both resize interfaces are implemented so the enclosing layout can pass resize calls down;
 * onResize forwards them to the bound main panel.
 */
public class FlowModule extends Composite implements Module, RequiresResize, ProvidesResize {

	/**
	 * Cookie that carries an exporter name; the constructor reads it once and deletes it, so its
	 * notice shows a single time.
	 */
	public final static String EXPORTER_REMOVAL_COOKIE = "exporter-removal";

	/**
	 * Module tag returned by getTag and also used as the key for session lookups and privilege
	 * checks.
	 */
	public static final String TAG = "netflow";
    private static Binder uiBinder = GWT.create(Binder.class);
    
    /**
     * The code reads the groups as scope type, scope first id, optional second id after a dash,
     * object type, and optional object id in parentheses. For example, "X(12-3)-Y(7)" gives groups
     * X, 12, 3, Y and 7. The lazy second group stops before the dash so the 3 lands in group 3.
     */
    private static final RegExp singleValuePattern = RegExp.compile(
    		"(\\w+)\\((?:(.*?)(?:-(\\d+))?)\\)-(\\w+)(?:\\((\\d+|.*?)\\))?");
    
    /**
     * Interval of the performance check: 300000 ms.
     */
    private static final int MIN_5 = 1000 * 60 * 5;
    /**
     * Interval of the database status check: 86400000 ms.
     */
    private static final int HOUR_24 = 1000 * 60 * 60 * 24;
    
	@UiField
    TimeInterval time;
	
    @UiField
	Menu menu;
    
    @UiField
    Content content;
    
    @UiField
    LayoutPanel mainPanel;
    
    @UiField
    SplitLayoutPanel splitPanel;
    
    /**
     * Holds the last dashboard_v2 switch event from onModuleSwitch until the menu-loading handler
     * clears it. Delayed callbacks read this field when they run, so a newer switch replaces what
     * they fire.
     */
    private DashboardV2ModuleSwitchEvent switchEvent;
    private boolean isChangedView;

    /**
     * Static, so every instance and handler shares it; the time-selection handler checks it before
     * it copies the timeframe.
     */
    public static boolean active = false;
    /**
     * Chart renderer shared statically; setInactive invalidates it and setActive clears and
     * redraws it when it is set.
     */
    public static ChartWrapper currentRendering;

    /**
     * Repeating performance-check timer; startPerformanceChecker cancels any earlier one before it
     * replaces it.
     */
    private Timer timer;
    private Timer timerDatabaseStatus;

    public FlowModule() {
        initWidget(uiBinder.createAndBindUi(this));
    	// The performance check first fires five minutes after construction. The status check runs
    	// once right away. Neither is stopped by setInactive, only by stopAllTimers.
    	startPerformanceChecker();
    	startDatabaseStatusChecker();
    	checkExporterRemovalStatus();
    	
    	// Time changes made elsewhere reach ViewParameters only while this module is active;
    	// setActive then copies the current Framework timeframe when the module becomes active
    	// again.
    	Framework.addEventHandler(TimeSelectionEvent.TYPE, new TimeSelectionEvent.Handler() {
			@Override
			public void onTimeSelection(TimeSelectionEvent event) {
				if(active){
					ViewParameters.getInstance().setTimeframe(event.getTimeframe());
				}
			}
		});

    	// ViewParameters is a singleton, so the email sender is fetched once and later instances
    	// reuse it.
    	if (ViewParameters.getInstance().getEmailSender() == null) {
	    	Framework.execute(new GetEmailPropertiesCommand(Framework.getSession(TAG)),
	    			new ServiceResponse<GetEmailPropertiesResponse>() {
						@Override
						public void onResponse(GetEmailPropertiesResponse result) {
							ViewParameters.getInstance().setEmailSender(result.getEmailSender());
						}
					});
    	}


		// Lets the user collapse the menu side of the split panel.
		splitPanel.setWidgetToggleDisplayAllowed(menu, true);
        
        /* 
         * Select initial view. This must be synchronized with menu.setSelectedObject
         */
        content.selectView((CommonDisplayItem)menu.getSelectedObject().getUserObject());
        
        // After the menu finishes loading, this finishes a pending dashboard_v2 switch: it updates
        // the report title and, for subnet, subnet-set and pattern nodes, the patterns tab. Then,
        // 500 ms later, it turns React notification back on (onModuleSwitch turns it off when
        // sendChartParamsBack is "false"), rerenders for the subnet view, and clears the pending
        // event.
        Framework.addEventHandler(MenuLoadingCompletedEvent.TYPE, new MenuLoadingCompletedEvent.Handler() {
			
			@Override
			public void onMenuLoadingCompleted() {				
				// With no pending dashboard_v2 switch, a menu load does nothing here.
				if(switchEvent==null) {					
					return;
				}
				UserObject userObject = ReactGwtUtils.getReactUserObject(ViewParameters.getInstance().getTabInfo(), ViewParameters.getInstance().getUserObject());
				ReactGwtBridge.changeScheduleReportTitle(userObject.getReportTitle());	
				if(switchEvent.getNodeType().equals(DashboardV2ScopeType.SUBNETS.getValue()) || switchEvent.getNodeType().equals(DashboardV2ScopeType.SUBNETSETS.getValue())
					|| switchEvent.getNodeType().equals(DashboardV2ScopeType.PATTERNS.getValue())) {
					ReactGwtUtils.changePatternsDeckTab(ViewParameters.getInstance().getUserObject());
				}	
				Timer t = new Timer(){
					@Override
					public void run() {
						ViewParameters.getInstance().setShouldNotifyReact(true);	
						// The null check is repeated because another path may have cleared the
						// field during the 500 ms delay.
						if (switchEvent != null && (switchEvent.getView().equals(DashboardV2ObjectType.SUBNET.getValue()))) {
							ReactGwtBridge.rerenderComponent();
						}
						switchEvent = null;
					}
					
				};
				t.schedule(500);

			}
		});

        // Gives the menu a reference back to this module, which exposes the pending switch event
        // through getDashboardV2ModuleSwitchEvent.
        menu.provideFlowModule(this);
    }

	/**
	 * Marks the module inactive so time selections stop reaching ViewParameters, and invalidates
	 * the current rendering; the health-check timers keep running.
	 */
	@Override
	public void setInactive() {
		active = false;
        if(currentRendering != null){
            currentRendering.invalidateRender();
        }
	}

	/**
	 * Reactivation: copies the Framework timeframe into the time widget and ViewParameters, starts
	 * the ViewParameters timer, and redraws the current charts from scratch.
	 */
	@Override
	public void setActive() {
		active = true;
    	time.setTimeframe(Framework.getState().getTimeframe());
        ViewParameters.getInstance().setTimeframe(Framework.getState().getTimeframe());
        ViewParameters.getInstance().startTimer();
        if(currentRendering != null){
            currentRendering.clearDrawnCharts();
            currentRendering.redraw();
        }
	}

	/**
	 * Turns another module's navigation parameters into one switch event for this module. The
	 * branch is chosen by moduleFrom: "alarm", "dashboard", "dashboard_v2" or "shadow"; any other
	 * value only updates the timeframe. Any exception thrown while parsing becomes a critical
	 * message, for example a missing key that is dereferenced or a bad number. Callbacks scheduled
	 * for later run outside this try block.
	 */
	@Override
	public void onModuleSwitch(String moduleFrom, Map<String, String> parameters) {

        try {
        	isChangedView = false;
            // set module active
        	active = true;

        	// handle timeframe
        	time.setTimeframe(Framework.getState().getTimeframe());
            // Uses the two-argument overload, not the one-argument form that setActive uses.
            ViewParameters.getInstance().setTimeframe(Framework.getState().getTimeframe(), false);

			// Alarm navigation: the content type comes from the condition text and the scope and
			// object come from the source description parsed by singleValuePattern.
			if ("alarm".equals(moduleFrom)) {
                String sourceDescription = parameters.get("eventSource");
                String condition = parameters.get("eventCondition");
                rs.zendenix.icmynet.model.netflow.params.Content contentType = null;
                
                // Order matters: a condition that mentions bits or bytes gives BYTES even if it
                // also mentions packets. For example, "Packets > 100" lowercases to "packets >
                // 100" and gives PACKETS, and a condition with none of the words gives FLOWS.
                if(condition.toLowerCase().contains("bits") || condition.toLowerCase().contains("bytes")){
                    contentType = rs.zendenix.icmynet.model.netflow.params.Content.BYTES;
                } else if (condition.toLowerCase().contains("packets")){
                    contentType = rs.zendenix.icmynet.model.netflow.params.Content.PACKETS;
                } else {
                    contentType = rs.zendenix.icmynet.model.netflow.params.Content.FLOWS;
                }

                // If the description does not match, nothing is fired and only the timeframe
                // update takes effect.
                MatchResult matchResult = singleValuePattern.exec(sourceDescription);

                if (matchResult != null) {
                    // groups are: scope type, scope first id, scope second id, object type, object id
                	
                	/*
                	 * Parse scope type
                	 */
                    String scopeTypeStr = matchResult.getGroup(1);
                    NetflowAlarmScopeType scopeType = NetflowAlarmScopeType.valueOf(scopeTypeStr);
                    if (scopeType == null) {
                    	throw new Exception("Unknown scope type: " + scopeTypeStr);
                    }

                    /*
                     * Parse scope ID
                     */
                    String scopeStr = matchResult.getGroup(2);
                    
                    // first id
                    Long scopeFirstId = null;
                    // The first scope id is required; a value that is not numeric becomes an
                    // exception whose message names the id.
                    try {
                    	scopeFirstId = Long.parseLong(scopeStr);
                    } catch (NumberFormatException nfe) {
                    	throw new Exception("Unknown scope id: " + scopeStr);
                    }
                    // second id
                    Long scopeSecondId = (matchResult.getGroup(3)!=null)?Long.parseLong(matchResult.getGroup(3)):null;

                    /*
                     * Parse object type
                     */
                    String objectTypeStr = matchResult.getGroup(4);
                    NetflowAlarmObjectType objectType = NetflowAlarmObjectType.valueOf(objectTypeStr);
                    if (objectType == null) {
                    	throw new Exception("Unknown object type: " + objectTypeStr);
                    }

                    /*
                     * Get object ID
                     */
                    String objectId = matchResult.getGroup(5);
                    
                    // Try to parse object ID as IPAddress (optional)
                    IPAddress objectAddress = null;
                    // The object id is kept as a string either way. It is also parsed as an
                    // address when possible, and a string that is not an address leaves
                    // objectAddress null.
                    if (objectId != null) {
                        try {
                        	objectAddress = IPAddressFactory.createAddress(objectId);
                        } catch (IllegalArgumentException e) {
                        	// not an address
                        }
                    }
                    
                    final AlarmModuleSwitchEvent alarmModuleSwitchEvent;
					// USER scopes use the shorter constructor, without the second id or the parsed
					// address.
					if (scopeType.equals(NetflowAlarmScopeType.USER)) {
                    	alarmModuleSwitchEvent = new AlarmModuleSwitchEvent(
                        		// scope
                                scopeType, 
                                scopeFirstId,
                                // object 
                                objectType, 
                                objectId, 
                                // content type
                                contentType);
                    } else {
                    	alarmModuleSwitchEvent = new AlarmModuleSwitchEvent(
                        		// scope
                                scopeType, 
                                // first id
                                scopeFirstId,
                                // second id
                                scopeSecondId,
                                // object 
                                objectType, 
                                // object id
                                objectId, 
                                // IPAddress if exists
                                objectAddress,
                                // content type
                                contentType);                    	
                    }

					// scheduleFinally fires the event after the current event loop finishes, after
					// the timeframe and other synchronous work above are done.
					Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
						@Override
						public void execute() {
							Framework.fireEvent(alarmModuleSwitchEvent);
						}
					});

                }


        	} else if("dashboard".equals(moduleFrom)){
                DashboardScopeType dashboardScopeType = DashboardScopeType.valueOf(parameters.get("scopeType"));
                final DashboardModuleSwitchEvent switchEvent = new DashboardModuleSwitchEvent();
                
                switch (dashboardScopeType) {
                case ALL_TRAFFIC:
                    // The match ignores case; PACKETS or FLOWS is chosen only by an exact name
                    // match, and anything else, null included, falls back to BYTES.
                    String contentTypeStr = parameters.get("contentType");
                    rs.zendenix.icmynet.model.netflow.params.Content contentType;
                    if (rs.zendenix.icmynet.model.netflow.params.Content.PACKETS.name().equalsIgnoreCase(contentTypeStr)) {
                        contentType = rs.zendenix.icmynet.model.netflow.params.Content.PACKETS;
                    } else if (rs.zendenix.icmynet.model.netflow.params.Content.FLOWS.name().equalsIgnoreCase(contentTypeStr)) {
                        contentType = rs.zendenix.icmynet.model.netflow.params.Content.FLOWS;
                    } else {
                        contentType = rs.zendenix.icmynet.model.netflow.params.Content.BYTES;
                    }
                    // Long.valueOf throws NumberFormatException on a missing or non-numeric
                    // patternId; the outer catch turns that into a critical message.
                    long allTrafficPatternId = Long.valueOf(parameters.get("patternId"));
                    switchEvent.setAllTrafficPatternId(allTrafficPatternId);
                    switchEvent.setContentType(contentType);
                    break;
                case TOP_INTERFACES:
                    Long exporterId = Long.valueOf(parameters.get("exporterId"));
                    Integer interfaceIndex = Integer.valueOf(parameters.get("interfaceIndex"));
                    switchEvent.setExporterId(exporterId);
                    switchEvent.setIntefaceIndex(interfaceIndex);
                    break;
                case TOP_END_USERS:
                	Long endUserId = Long.valueOf(parameters.get("endUserId"));
                	switchEvent.setEndUserId(endUserId);
                	break;
                case TOP_SUBNET_SETS:
                    // This scope reads allTrafficPatternId, not patternId.
                    allTrafficPatternId = Long.valueOf(parameters.get("allTrafficPatternId"));
                    Long subnetSetId = Long.valueOf(parameters.get("subnetSetId"));
                    switchEvent.setAllTrafficPatternId(allTrafficPatternId);
                    switchEvent.setSubnetSetId(subnetSetId);
					break;
				case TOP_SERVICES_OVERVIEW:
	                allTrafficPatternId = Long.valueOf(parameters.get("patternId"));
	                switchEvent.setAllTrafficPatternId(allTrafficPatternId);
	                switchEvent.setContentType(rs.zendenix.icmynet.model.netflow.params.Content.BYTES);
	                // table row key is not necessary
					break;
                case TOP_CONVERSATIONS:
                    Long conversationsPatternId = Long.valueOf(parameters.get("allTrafficPatternId"));
                    switchEvent.setAllTrafficPatternId(conversationsPatternId);
                    switchEvent.setTableRowKey(parameters.get("conversationKey"));
                    break;
                case TOP_CONVERSATIONS_OVERVIEW:
                	Long allTrfPatternId = Long.valueOf(parameters.get("allTrafficPatternId"));
                    switchEvent.setAllTrafficPatternId(allTrfPatternId);
                    break;
                case TOP_SERVICES:
                    Long servicesPatternId = Long.valueOf(parameters.get("patternId"));
                    switchEvent.setAllTrafficPatternId(servicesPatternId);
                    switchEvent.setContentType(rs.zendenix.icmynet.model.netflow.params.Content.BYTES);
                    switchEvent.setTableRowKey(parameters.get("serviceKey"));
	                break;
                // Other scope types carry only the scope type set below.
                default:
                    break;
                
                }
                
                switchEvent.setScopeType(dashboardScopeType);
                Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
					@Override
					public void execute() {
						Framework.fireEvent(switchEvent);
					}
				});
        	}else if("dashboard_v2".equals(moduleFrom)) {
        		String nodeType = parameters.get("nodeType");
        		String nodeFirstId = parameters.get("nodeFirstId");
                String nodeSecondId = parameters.get("nodeSecondId");
                String view = parameters.get("view");
                String measure = parameters.get("measure");
                String trafficType = parameters.get("trafficType");
                String unit = parameters.get("unit");
                String patternsTab = parameters.get("patternsTab");
                String sendChartParamsBack = parameters.get("sendChartParamsBack");
                String tagName = parameters.get("tagName");
                rs.zendenix.icmynet.model.netflow.params.Content contentType;
                // "bits" and any unknown unit give BYTES; a missing unit makes the string switch
                // throw, which ends in the critical message.
                switch(unit) {
	                case "packets":
	                	contentType = rs.zendenix.icmynet.model.netflow.params.Content.PACKETS;
		                break;
	                case "flows":
	                	contentType = rs.zendenix.icmynet.model.netflow.params.Content.FLOWS;
		                break;
	                case "bits":
	                default:
	                	contentType = rs.zendenix.icmynet.model.netflow.params.Content.BYTES;
		                break;
                }
                ChartType chartType;
				// Only the exact string "volume" gives VOLUME; any other measure, null included,
				// gives THROUGHPUT.
				if ("volume".equals(measure)) {
					chartType = ChartType.VOLUME;
				} else {
					chartType = ChartType.THROUGHPUT;
				}
               
                DashboardV2ScopeType dashboardScopeType = DashboardV2ScopeType.getByValue(nodeType);
                DashboardV2ObjectType dashboardV2ObjectType = DashboardV2ObjectType.getByValue(view);
                
                // Assigns the field, not a local, so the menu-loading handler and
                // getDashboardV2ModuleSwitchEvent can reach this event later.
                switchEvent = new DashboardV2ModuleSwitchEvent();
                switchEvent.setScopeType(dashboardScopeType);
                switchEvent.setObjectType(dashboardV2ObjectType);
                switchEvent.setContentType(contentType);
                switchEvent.setFirstID(nodeFirstId);
                switchEvent.setSecondId(nodeSecondId);
                switchEvent.setChartType(chartType);
                switchEvent.setNodeType(nodeType);
                switchEvent.setView(view);
                switchEvent.setMeasure(measure);
                switchEvent.setTrafficType(trafficType);
                switchEvent.setUnit(unit);
                switchEvent.setTagName(tagName);
                
                isChangedView = false;

				// With "false", React gets only the user-object, node and view updates, and
				// notification back to React is turned off until the menu-loading handler turns it
				// on again. The event then fires in a deferred command.
				if ("false".equals(sendChartParamsBack)) {
					ReactGwtBridge.userObjectChangedHandler(nodeType, nodeFirstId, nodeSecondId, view, "");
					ReactGwtBridge.setCurrentNodeType(nodeType);
					ReactGwtBridge.setCurrentView(view);
					ViewParameters.getInstance().setShouldNotifyReact(false);
					Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
						@Override
						public void execute() {
							Framework.fireEvent(switchEvent);
						}
					});
					
				} else {
					// Otherwise the chart-params change signal is turned off while the chart
					// params are pushed. It is turned back on just before the event fires, more
					// than 200 ms later through two timers.
					ReactGwtBridge.shouldChangeChartParamsChanged(false);
					ReactGwtBridge.neflowChartParamsChangedHandler(nodeType, nodeFirstId, nodeSecondId, view, unit, measure, trafficType);
					if (patternsTab != null) {
						ReactGwtUtils.selectPatternsTab(patternsTab);
					}
					// The first 100 ms delay gives the React side time to take the chart params
					// before the user-object update.
					Timer t = new Timer() {
						@Override
						public void run() {
							ReactGwtBridge.userObjectChangedHandler(nodeType, nodeFirstId, nodeSecondId, view, "");
							ReactGwtBridge.setCurrentNodeType(nodeType);
							ReactGwtBridge.setCurrentView(view);
							// For an interface overview the first and second ids are read as
							// numbers to look up the interface. Its SNMP index is then sent to
							// React before the rerender and the delayed event.
							if (nodeType.equals(DashboardV2ScopeType.INTERFACES.getValue()) && view.equals(DashboardV2ObjectType.OVERVIEW.getValue())) {
								FindInterfaceCommand cmd = new FindInterfaceCommand(Framework.getSession(TAG),
										Long.valueOf(nodeFirstId), Long.valueOf(nodeSecondId));
								Framework.execute(cmd,
										new ServiceResponse<FindInterfaceResponse>() {
											@Override
											public void onResponse(FindInterfaceResponse result) {
												ReactGwtBridge.sendInterfaceSNMP(String.valueOf(result.getSnmpIndex()));
												ReactGwtBridge.rerenderComponent();
												Timer delayedEvent = new Timer() {
													@Override
													public void run() {
														ReactGwtBridge.shouldChangeChartParamsChanged(true);
														Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
															@Override
															public void execute() {
																Framework.fireEvent(switchEvent);
															}
														});
													}
												};
												// Another 100 ms after the rerender, change signals
												// are turned back on and the event is deferred once
												// more, so it reaches the bus after the React side
												// has updated.
												delayedEvent.schedule(100);

											}
										});
							} else {
								// Other node and view pairs skip the lookup but keep the same
								// rerender, delay and deferred firing.
								ReactGwtBridge.rerenderComponent();
								Timer delayedEvent = new Timer() {
									@Override
									public void run() {
										ReactGwtBridge.shouldChangeChartParamsChanged(true);
										Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
											@Override
											public void execute() {
												Framework.fireEvent(switchEvent);
											}
										});
									}
								};
								delayedEvent.schedule(100);
							}

						}
					};
					t.schedule(100);
				}
			} else if ("shadow".equals(moduleFrom)) {
				String nodeType = parameters.get("nodeType");
				String nodeFirstId = parameters.get("nodeFirstId");
				String nodeSecondId = parameters.get("nodeSecondId");
				String view = parameters.get("view");
				String measure = parameters.get("measure");
				String unit = parameters.get("unit");
				rs.zendenix.icmynet.model.netflow.params.Content contentType;
				switch (unit) {
				case "packets":
					contentType = rs.zendenix.icmynet.model.netflow.params.Content.PACKETS;
					break;
				case "flows":
					contentType = rs.zendenix.icmynet.model.netflow.params.Content.FLOWS;
					break;
				case "bits":
				default:
					contentType = rs.zendenix.icmynet.model.netflow.params.Content.BYTES;
					break;
				}
				ChartType chartType;
				if ("volume".equals(measure)) {
					chartType = ChartType.VOLUME;
				} else {
					chartType = ChartType.THROUGHPUT;
				}

				DashboardV2ScopeType dashboardScopeType = DashboardV2ScopeType.getByValue(nodeType);
				DashboardV2ObjectType dashboardV2ObjectType = DashboardV2ObjectType.getByValue(view);

				DashboardV2ModuleSwitchEvent switchEvent = new DashboardV2ModuleSwitchEvent();
				switchEvent.setScopeType(dashboardScopeType);
				switchEvent.setObjectType(dashboardV2ObjectType);
				switchEvent.setContentType(contentType);
				switchEvent.setFirstID(nodeFirstId);
				switchEvent.setSecondId(nodeSecondId);
				switchEvent.setChartType(chartType);
				Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
					@Override
					public void execute() {
						Framework.fireEvent(switchEvent);
					}
				});
			}
        } catch (final Exception e) {
            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getLocalizedMessage()));
        }
	}

	@Override
	public void onResize() {
		mainPanel.onResize();
	}

    /**
     * Starts the five-minute performance check; the existing timer is cancelled first so repeated
     * calls never leave two timers running.
     */
    private void startPerformanceChecker() {
        stopPerformanceChecker();

        timer = new Timer() {
            @Override
            public void run() {
                CheckDatabasePerformanceCommand check = new CheckDatabasePerformanceCommand(Framework.getSession(TAG));
            	check.setCheckEnd(new Date());
            	// The checked window covers the last ten minutes, longer than the five-minute
            	// interval, so consecutive windows overlap by five minutes.
            	check.setCheckStart(new Date(System.currentTimeMillis() - 10 * 60 * 1000));
            	
            	Framework.execute(check, new ServiceResponse<CheckDatabasePerformanceResponse>() {
					@Override
					public void onResponse(CheckDatabasePerformanceResponse result) {
						// A null message means nothing to report; any other message is shown as a
						// warning.
						if (result.getMessage() != null) {
			            	Framework.fireEvent(new MessageEvent(MessageType.WARNING, result.getMessage()));
						}
					}
				});
            }
        };

        timer.scheduleRepeating(MIN_5);
    }

    private void stopPerformanceChecker() {
        if (timer != null) {
        	timer.cancel();
        }
    }
    
    /**
     * Starts the database status check: one run right away, then every 24 hours, with any earlier
     * timer cancelled first.
     */
    private void startDatabaseStatusChecker() {
        stopDatabaseStatusChecker();

        timerDatabaseStatus = new Timer() {
            @Override
            public void run() {
                CheckDatabaseStatusCommand databaseCommand = new CheckDatabaseStatusCommand(Framework.getSession(TAG));
            	
            	Framework.execute(databaseCommand, new ServiceResponse<CheckDatabaseStatusResponse>() {
					@Override
					public void onResponse(CheckDatabaseStatusResponse result) {
						// Each map entry becomes its own critical message: the key is the text and
						// the list is the details.
						if (result.getMessage() != null) {
			            	for (Map.Entry<String, List<String>> entry : result.getMessage().entrySet()) {
			            		Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, entry.getKey(), entry.getValue()));
			            	}
						}
					}
				});
            }
        };

        timerDatabaseStatus.run();
        timerDatabaseStatus.scheduleRepeating(HOUR_24);
    }

    private void stopDatabaseStatusChecker() {
        if (timerDatabaseStatus != null) {
        	timerDatabaseStatus.cancel();
        }
    }


	/**
	 * When the removal cookie is present, shows the success notice with the exporter name and
	 * deletes the cookie so the notice is not shown again. It then asks the server whether data
	 * removal is still running.
	 */
	private void checkExporterRemovalStatus() {
		final String exporterNameCookie = Cookies.getCookie(EXPORTER_REMOVAL_COOKIE);
		if (exporterNameCookie != null) {
			Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowMessages.instance.notificationRemoveExporterSuccess(exporterNameCookie)));
			Cookies.removeCookie(EXPORTER_REMOVAL_COOKIE);
			SecureSession session = Framework.getSession(TAG);
			ExporterRemovalStatusCheckCommand command = new ExporterRemovalStatusCheckCommand(session);
			
			Framework.execute(command, new ServiceResponse<ExporterRemovalStatusCheckResponse>() {
				public void onResponse(ExporterRemovalStatusCheckResponse result) {
					// A second notice with details follows only when the check succeeds and
					// removal is still in progress.
					if (result.isSuccess() && result.isDataRemovalInProgress()) {
						List<String> details = Arrays.asList(new String[] { FlowMessages.instance.notificationRemoveExporterDetails() });
						Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowMessages.instance.notificationRemoveExporter(exporterNameCookie), details));
					}
				};
			});
		}
	}

	/**
	 * Cancels both repeating health checks; the module switch callbacks leave them running.
	 */
	public void stopAllTimers() {
		stopPerformanceChecker();
    	stopDatabaseStatusChecker();
	}
	
	/**
	 * End users are visible with write access to this module, with guest access plus read access,
	 * or in showcase mode.
	 */
	public static boolean shouldSeeEndUsers(){
		return 	(Framework.getUserPrivileges().isWrite(TAG)) ||	
				(Framework.getUserPrivileges().isGuest() && Framework.getUserPrivileges().isRead(TAG)) ||
				(Framework.getUserPrivileges().isShowCase());
	}

	@Override
	public String getTag() {
		return TAG;
	}

	public DashboardV2ModuleSwitchEvent getDashboardV2ModuleSwitchEvent() {
		return switchEvent;
	}
	
	/**
	 * True from a dashboard_v2 switch until the menu-loading handler clears the field, 500 ms
	 * after a menu load.
	 */
	public boolean isActiveDashboardV2SwitchEvent() {
		return (switchEvent != null);
	}

	/**
	 * JSNI method that writes the message to the browser console.
	 */
	public static native void consoleLog(String message) /*-{
   		console.log(message);
 	}-*/;
	
    /**
     * UiBinder interface that the static uiBinder is created from; the widget tree from its
     * template becomes this composite's widget.
     */
    interface Binder extends UiBinder<Widget, FlowModule> {}
}
