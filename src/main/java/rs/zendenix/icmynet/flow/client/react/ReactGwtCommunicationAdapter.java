/*
 * Pushes GWT-side state to the React part through static ReactGwtBridge calls. notifyReactPart
 * turns view parameters and filter selectors into unit, measure and traffic-type strings for the
 * chart. notifyUserObjectChanges converts the selected tree item with ReactGwtUtils, updates the
 * patterns deck tab, and keeps the bridge's current node type and view in step. Both notify
 * methods do nothing unless the ViewParameters singleton says React should be notified. The
 * remaining methods forward their arguments directly.
 */
package rs.zendenix.icmynet.flow.client.react;

import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.wrappers.FilterWrapper;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.state.ReactGwtBridge;

public class ReactGwtCommunicationAdapter {
	
	/**
	 * JSNI logger that writes to the browser console with a "GWT: " prefix, and only when
	 * console.log exists as a function.
	 */
	private static final native void consoleLog(String message) /*-{
        if (typeof $wnd.console.log == 'function') {
		    $wnd.console.log("GWT: " + message);
        }
    }-*/;
	
    public static void notifyReactPart(ViewParameters viewParameters, FilterWrapper filterWrapper) {
    	TabInfo tabInfo = viewParameters.getTabInfo();
        CommonDisplayItem cdi = viewParameters.getUserObject();        
        // Both the tab and the selected item are needed to build the React user object; without
        // them, or with notification off, nothing is sent.
        if (tabInfo == null || cdi == null || !ViewParameters.getInstance().shouldNotifyReact()) {
        	return;
        }

        UserObject userObject = ReactGwtUtils.getReactUserObject(tabInfo, cdi);
    	String unit; 
    	Content contentType = viewParameters.getContent();        
        // FLOWS and PACKETS name their own unit; every other content type is reported as bits.
        switch (contentType) {
        case FLOWS:
        	unit = "flows";
            break;
        case PACKETS:
        	unit = "packets"; 
        	break;
        default:
        	unit = "bits"; 
        	break;
        }        
       
        String measure;
        ChartType chartType = viewParameters.getChartType();
        if (chartType == ChartType.VOLUME) {
            measure = "volume";
        } else {
            measure = "throughput";
        }
        
        // Built from the selectors' string forms. Grouping [A, B] with summarizing [C] gives
        // "AB_C". With no summarizing selectors there is no underscore, and with no filter or
        // grouping the value stays empty.
        String trafficType = "";
        if (filterWrapper !=null && filterWrapper.getFieldSelectors() != null && filterWrapper.getFieldSelectors().getGrouping() != null) {
	        FieldSelectors fieldSelectors = filterWrapper.getFieldSelectors();	        
	        for (Selector groupping : fieldSelectors.getGrouping()) {	        	
	        	trafficType += groupping;
	        }	        
	        if (fieldSelectors.getSummarizing() != null && !fieldSelectors.getSummarizing().isEmpty()) {
	        	trafficType += "_";
		        for (Selector summarizing : fieldSelectors.getSummarizing()) {		        	
		        	trafficType += summarizing;
		        }
	        }        
        }
        
        // Bridge failures are caught and dropped, so chart updates never throw to the caller.
        try {        
        	ReactGwtBridge.neflowChartParamsChangedHandler(userObject.getNodeType(), userObject.getNodeFirstId(), userObject.getNodeSecondId(), 
        			userObject.getView(), unit, measure, trafficType);
        } catch(Exception e) {
        }
    }


    public static void sendChartParamsToReact(String nodeType, String view, String nodeFirstId, 
    					String nodeSecondId, String unit, String measure, String trafficType) {
    	
			// The bridge takes the view after the two ids, unlike this method's parameter order.
			try {
				ReactGwtBridge.neflowChartParamsChangedHandler(nodeType, nodeFirstId, nodeSecondId, view,
						unit, measure, trafficType);				
			} catch (Exception e) {
			}		        
		}
    
    public static void patternsDeckTabChangedHandler(String currentTab, Boolean isFinalSet, Boolean isTerminalSubnetNode){
    	ReactGwtBridge.patternsDeckTabChangedHandler(currentTab, isFinalSet, isTerminalSubnetNode);
    }
        
    public static void notifyUserObjectChanges(CommonDisplayItem userObject, TabInfo tabInfo) {
    	if (!ViewParameters.getInstance().shouldNotifyReact()) {
            return;
        }
    	// Interface nodes also send their SNMP index, as a string, before the general update.
    	if (userObject instanceof InterfaceNode) {
    		InterfaceNode interfaceNode = (InterfaceNode) userObject;
    		String interfaceSNMP = String.valueOf(interfaceNode.getSnmpIndex());
    		ReactGwtBridge.sendInterfaceSNMP(interfaceSNMP);
    	}
    	ReactGwtUtils.changePatternsDeckTab(userObject);
        
        UserObject object = ReactGwtUtils.getReactUserObject(tabInfo, userObject);
        
        // If the bridge already holds a node type and view, and the new item has the same node
        // type, the view React is showing is kept. Otherwise the bridge's current type and view
        // are replaced with the item's.
        if ((ReactGwtBridge.getCurrentNodeType() != null && ReactGwtBridge.getCurrentView() != null)) {
        	if(ReactGwtBridge.getCurrentNodeType().equals(object.getNodeType())){
        		object.setView(ReactGwtBridge.getCurrentView());
        	} else {
        		ReactGwtBridge.setCurrentNodeType(object.getNodeType());
        		ReactGwtBridge.setCurrentView(object.getView());
        	}
        } else {
        	ReactGwtBridge.setCurrentNodeType(object.getNodeType());
        	ReactGwtBridge.setCurrentView(object.getView());
        }
        
        // The title is sent in "first::second" form, with "none" for a missing second part.
        ReactGwtBridge.userObjectChangedHandler(object.getNodeType(), object.getNodeFirstId(), object.getNodeSecondId(), object.getView(), object.getReportTitle());
    }

    public static final void notifyCommonDisplayItemChanges(String name, String description, String address, String exporter) {
        ReactGwtBridge.commonDisplayItemChangedHandler(name, description, address, exporter);
    }
}
