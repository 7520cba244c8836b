/*
 * Translates GWT tree items and tabs into the string identifiers the React dashboard uses, and
 * back. The getCommonDisplayItem helpers read one display field per node type. getReactUserObject
 * builds a UserObject with scope type, ids, report title and view, using getViewForTabInfo for the
 * view. getTabInfoFromReactView and prepareViewForReact map React view values to GWT tabs.
 * changePatternsDeckTab picks the patterns deck tab for a selected item, records it in
 * PatternsTabResolver and reports it to React through ReactGwtCommunicationAdapter.
 */
package rs.zendenix.icmynet.flow.client.react;

import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllPatternsNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllSetsNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.shared.PatternsTabResolver;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ScopeType;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.locale.CommonsMessages;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;

public class ReactGwtUtils {

    /**
     * Picks the name field for each supported node type; any other type, including null, gives an
     * empty string.
     */
    public static String getCommonDisplayItemName(CommonDisplayItem cdi) {
        String name = "";
        
        if (cdi instanceof ExporterNode) {
            ExporterNode en = (ExporterNode) cdi;
            name = en.getExporterName();
        }
        else if (cdi instanceof InterfaceNode) {
            name = ((InterfaceNode) cdi).getInterfaceName();
        }
        else if (cdi instanceof PatternNode) {
            name = ((PatternNode) cdi).getPatternName();
        }
        else if (cdi instanceof SubnetNode) {
            name = ((SubnetNode) cdi).getSubnetName();
        }
        else if (cdi instanceof SubnetSetNode) {
            name = ((SubnetSetNode) cdi).getSubnetSetName();
        }
        else if (cdi instanceof UserNameNode) {
            name = ((UserNameNode) cdi).getUsername();
        }
        else if (cdi instanceof UserDomainNode) {
            name = ((UserDomainNode) cdi).getDisplayText();
        }
        
        return name;
    }

    /**
     * Only interface nodes have an exporter here, taken from the owning exporter's name; all other
     * items give null.
     */
    public static String getCommonDisplayItemExporter(CommonDisplayItem cdi) {
        String exporter = null;

        if (cdi instanceof InterfaceNode) {
            exporter = ((InterfaceNode) cdi).getOwner().getExporterName();
        }

        return exporter;
    }
    
    /**
     * Exporters give their display address and subnets their subnet address, in toString form;
     * other items give null. Both types need a non-null address, since toString is called on it.
     */
    public static String getCommonDisplayItemAddress(CommonDisplayItem cdi) {
        String address = null;
        
        if (cdi instanceof ExporterNode) {
            address = ((ExporterNode) cdi).getDisplayAddress().toString();
        }
        else if (cdi instanceof SubnetNode) {
            address = ((SubnetNode) cdi).getSubnetAddress().toString();
        }
        
        return address;
    }
    
    /**
     * Description per node type, or an empty string for unsupported types; subnet nodes answer
     * with their getPatternDescription value.
     */
    public static String getCommonDisplayItemDescription(CommonDisplayItem cdi) {
        String description = "";
        
        if (cdi instanceof ExporterNode) {
            ExporterNode en = (ExporterNode) cdi;
            description = en.getExporterDescription();
        }
        else if (cdi instanceof InterfaceNode) {
            description = ((InterfaceNode) cdi).getInterfaceDescription();
        }
        else if (cdi instanceof PatternNode) {
            description = ((PatternNode) cdi).getPatternDescription();
        }
        else if (cdi instanceof SubnetNode) {
            description = ((SubnetNode) cdi).getPatternDescription();
        }
        else if (cdi instanceof SubnetSetNode) {
            description = ((SubnetSetNode) cdi).getSubnetSetDescription();
        }
        
        return description;
    }
    
    /**
     * Checks the item's type in a fixed order, and the first match sets node type, ids and title;
     * the view is set last from the tab. Interfaces, subnets and subnet sets put the owning
     * exporter or pattern id first and their own id second. Aggregate nodes use "0" as the first
     * id.
     */
    public static UserObject getReactUserObject(TabInfo tabInfo, CommonDisplayItem cdi) {
    	UserObject userObject = new UserObject();
    	
    	//node type, node 1-st id, node 2-nd, view, report title
        if (cdi instanceof ExporterNode) {
            ExporterNode en = (ExporterNode) cdi;
            userObject.setNodeType(DashboardV2ScopeType.EXPORTERS.getValue());
            userObject.setNodeFirstId(en.getId().toString());
            userObject.setReportTitle(en.getExporterName());
        }
        else if (cdi instanceof InterfaceNode) {
        	userObject.setNodeType(DashboardV2ScopeType.INTERFACES.getValue());
        	userObject.setNodeFirstId(((InterfaceNode) cdi).getOwner().getId().toString());
        	userObject.setNodeSecondId(((InterfaceNode) cdi).getId().toString());
        	userObject.setReportTitle(((InterfaceNode) cdi).getOwner().getExporterName(), ((InterfaceNode) cdi).getInterfaceName());
        }
        else if (cdi instanceof PatternNode) {
            userObject.setNodeType(DashboardV2ScopeType.PATTERNS.getValue());
            userObject.setNodeFirstId(((PatternNode) cdi).getId().toString());
            userObject.setReportTitle(((PatternNode) cdi).getPatternName());
        }
        else if (cdi instanceof SubnetNode) {        	
        	userObject.setNodeType(DashboardV2ScopeType.SUBNETS.getValue());
            userObject.setNodeFirstId(((SubnetNode) cdi).getPatternId().toString());
            userObject.setNodeSecondId(((SubnetNode) cdi).getId().toString());
            
            // Climbs past nested subnet and subnet-set owners to the first other ancestor. For
            // subnet S in set T in pattern P, the loop visits T and stops at P, giving the title
            // "P::S". A non-null ancestor is cast to PatternNode, so it must be one.
            CommonDisplayItem owner = ((SubnetNode) cdi).getOwner();
            while (owner instanceof SubnetNode || owner instanceof SubnetSetNode) {
            	if(owner instanceof SubnetNode){
            		owner = ((SubnetNode) owner).getOwner();
            	} else if(owner instanceof SubnetSetNode){
            		owner = ((SubnetSetNode) owner).getOwner();
            	}
            }

            // With no such ancestor, the subnet's own pattern name is used.
            if(owner == null){
            	userObject.setReportTitle(((SubnetNode) cdi).getPatternName(), ((SubnetNode) cdi).getSubnetName());            	
            } else {
            	userObject.setReportTitle(((PatternNode) owner).getPatternName(), ((SubnetNode) cdi).getSubnetName());
            }             
        }
        else if (cdi instanceof SubnetSetNode) {        	
        	userObject.setNodeType(DashboardV2ScopeType.SUBNETSETS.getValue());
            userObject.setNodeFirstId(((SubnetSetNode) cdi).getPatternId().toString());
            userObject.setNodeSecondId(((SubnetSetNode) cdi).getId().toString());
            
            // Same owner walk as for subnets, here titling the set under its pattern.
            CommonDisplayItem owner = ((SubnetSetNode) cdi).getOwner();
            while (owner instanceof SubnetNode || owner instanceof SubnetSetNode) {
            	if(owner instanceof SubnetNode){
            		owner = ((SubnetNode) owner).getOwner();
            	} else if(owner instanceof SubnetSetNode){
            		owner = ((SubnetSetNode) owner).getOwner();
            	}
            }

            if(owner == null){
            	userObject.setReportTitle(((SubnetSetNode) cdi).getPatternName(), ((SubnetSetNode) cdi).getSubnetSetName());            	
            } else {
            	userObject.setReportTitle(((PatternNode) owner).getPatternName(), ((SubnetSetNode) cdi).getSubnetSetName());
            } 
        }
        else if (cdi instanceof UserNameNode) {
            userObject.setNodeType(DashboardV2ScopeType.USERMAPPINGS.getValue());
            userObject.setNodeFirstId(((UserNameNode) cdi).getUserId().toString());
            userObject.setReportTitle(((UserNameNode) cdi).getFullUsername());
        }
        else if (cdi instanceof UserDomainNode) {
            userObject.setNodeType(DashboardV2ScopeType.DOMAIN.getValue());
            userObject.setNodeFirstId(((UserDomainNode) cdi).getDisplayText());
            userObject.setReportTitle(((UserDomainNode) cdi).getDisplayText());
        }
        else if(cdi instanceof AllExportersNode) {
        	userObject.setNodeType(DashboardV2ScopeType.ALL_EXPORTERS_AND_INTERFACES.getValue());
        	userObject.setNodeFirstId("0");
        	userObject.setReportTitle(((AllExportersNode) cdi).getDisplayText());
        }
        else if (cdi instanceof AllUsersNode) {
        	userObject.setNodeType(DashboardV2ScopeType.ALL_USERS.getValue());
        	userObject.setNodeFirstId("0");
        	userObject.setReportTitle(((AllUsersNode) cdi).getDisplayText());
        }
        else if (cdi instanceof AllPatternsNode) {
        	// The all-patterns node shares the patterns scope type with single patterns and is
        	// told apart by its "0" id.
        	userObject.setNodeType(DashboardV2ScopeType.PATTERNS.getValue());
        	userObject.setNodeFirstId("0");
        	userObject.setReportTitle(((AllPatternsNode) cdi).getDisplayText());
        } else if (cdi instanceof TagNode || cdi instanceof UntaggedNode) {
        	userObject.setNodeType(DashboardV2ScopeType.ALL_EXPORTERS_AND_INTERFACES.getValue());
        	userObject.setNodeFirstId("0");
        	String groupByTagName = cdi instanceof TagNode ? ((TagNode) cdi).getName() :  CommonsMessages.instance.menuPanelUntagged();
        	userObject.setReportTitle(groupByTagName);
        } else {
            userObject.setNodeFirstId("0");
        }                
        
        userObject.setView(getViewForTabInfo(tabInfo, cdi));
        
        return userObject;
    }
    
    /**
     * Maps a GWT tab to a React view value, and a null tab gives the overview. For exporter and
     * interface tabs, the aggregate items (all exporters, tags, untagged) get the all-exporters or
     * all-interfaces view, while single items get ALL or INTERFACE.
     */
    private static String getViewForTabInfo(TabInfo tabInfo, CommonDisplayItem cdi) {
    	if (tabInfo == null) {
    		return DashboardV2ObjectType.OVERVIEW.getValue();
    	}
    	String view;
    	switch (tabInfo){
    	case AS:
    		view = DashboardV2ObjectType.AS.getValue(); 
    		break;
    	case CONVERSATION:
    		view = DashboardV2ObjectType.CONVERSATION.getValue(); 
    		break;
    	case EXPORTER:
    		view = cdi instanceof AllExportersNode || cdi instanceof TagNode || cdi instanceof UntaggedNode ?  DashboardV2ObjectType.ALL_EXPORTERS.getValue() : DashboardV2ObjectType.ALL.getValue();
    		break;    		
    	case HOST:
    		view = DashboardV2ObjectType.HOST.getValue();
    		break;
    	case INTERFACE:
    		view = cdi instanceof AllExportersNode || cdi instanceof TagNode || cdi instanceof UntaggedNode ?  DashboardV2ObjectType.ALL_INTERFACES.getValue() : DashboardV2ObjectType.INTERFACE.getValue();
    		break;
    	case OVERVIEW:
    	case NEW_OVERVIEW:
    		view = DashboardV2ObjectType.OVERVIEW.getValue();
    		break;
    	case PROTOCOL:
    		view = DashboardV2ObjectType.PROTOCOL.getValue();
    		break;
    	case QOS:
    		view = DashboardV2ObjectType.QOS.getValue();
    		break;
    	case SERVICE:
    		view = DashboardV2ObjectType.SERVICE.getValue();
    		break;
    	case SUBNET:
    		view = DashboardV2ObjectType.SUBNET.getValue();
    		break;
    	// Only the all-users node and domain nodes have a user view; any other item under the user
    	// tab yields an empty string.
    	case USER:
    		if (cdi instanceof AllUsersNode) {
    			view = DashboardV2ObjectType.ALL_USERS.getValue();
    		} else if (cdi instanceof UserDomainNode) {
    			view = DashboardV2ObjectType.USER_DOMAIN.getValue();
    		} else {
    			view = "";
    		}
    	    break;
    	default:
    		view = DashboardV2ObjectType.OVERVIEW.getValue();
    	}    	
    	return view;
    }
        
    /**
     * Reverse mapping from a React view value; values not listed, such as ALL or SET, give null.
     * ALL_USERS and USER_DOMAIN both map to the single USER tab, so the reverse trip loses which
     * one it was.
     */
    public static TabInfo getTabInfoFromReactView(String view) {
    	TabInfo tabInfo = null;
    	DashboardV2ObjectType objectType = DashboardV2ObjectType.getByValue(view);
    	switch (objectType){
    	case AS:
    		tabInfo = TabInfo.AS;
    		break;
    	case CONVERSATION:
    		tabInfo = TabInfo.CONVERSATION;
    		break;
    	case ALL_EXPORTERS:
    		tabInfo = TabInfo.ALL_EXPORTERS;
    		break;
    	case ALL_INTERFACES:
    		tabInfo = TabInfo.ALL_INTERFACES;
    		break;
    	case HOST:
    		tabInfo = TabInfo.HOST;
    		break;
    	case INTERFACE:
    		tabInfo = TabInfo.INTERFACE;
    		break;
    	case OVERVIEW:
    		tabInfo = TabInfo.OVERVIEW;
    		break;    	
    	case PROTOCOL:
    		tabInfo = TabInfo.PROTOCOL;
    		break;
    	case QOS:
    		tabInfo = TabInfo.QOS;
    		break;
    	case SERVICE:
    		tabInfo = TabInfo.SERVICE;
    		break;
    	case SUBNET:
    		tabInfo = TabInfo.SUBNET;
    		break;
    	case ALL_USERS:
    		tabInfo = TabInfo.USER;
    		break;
    	case USER_DOMAIN:
    		tabInfo = TabInfo.USER;
    		break;
        default:
        	break;
    	}
    	return tabInfo;
    }
    
    /**
     * React's SET view is shown as the subnet view; every other value passes through unchanged.
     * The view must be non-null.
     */
    public static String prepareViewForReact(String view){
    	if(view.equals(DashboardV2ObjectType.SET.getValue())){
    		return DashboardV2ObjectType.SUBNET.getValue();
    	} else {
    		return view;
    	}
    }   
    
    /**
     * Builds a fresh PatternsDeckTab from the item type. The checks are independent ifs, so an
     * item matching several types ends with the last match's settings.
     */
    public static void changePatternsDeckTab(CommonDisplayItem userObject){
    	PatternsDeckTab instance = new PatternsDeckTab();
    	
    	if(userObject instanceof AllPatternsNode){
    		instance.setTab(PatternsDeckTab.SUBNETS_TAB);
    	}
    	
    	if(userObject instanceof AllSetsNode){
    		instance.setTab(PatternsDeckTab.SUBNET_SETS_TAB);
    	}
    	
    	if(userObject instanceof PatternNode){
    		final PatternNode pattern = (PatternNode) userObject;
    		// A pattern with no subnet-set children opens on the subnets tab; otherwise it opens
    		// on the sets tab.
    		if(pattern.getSubnetSetChildren().size() == 0){
    			instance.setTab(PatternsDeckTab.SUBNETS_TAB);
    		} else {
    			instance.setTab(PatternsDeckTab.SUBNET_SETS_TAB);
    		}
    	}
    	
    	if(userObject instanceof SubnetSetNode){
    		SubnetSetNode set = (SubnetSetNode) userObject;
    		instance.setTab(PatternsDeckTab.SUBNET_SETS_TAB);
    		// A set with no child sets is marked final.
    		if(set.getSubnetSetChildren().size() == 0){
    			instance.setIsFinalSet(true);
    		} else {
    			instance.setIsFinalSet(false);
    		}
    	}
    	
    	if(userObject instanceof SubnetNode){
    		final SubnetNode subnet = (SubnetNode) userObject;
			// A subnet inside a set belongs to the sets tab, and a subnet directly under a pattern
			// belongs to the subnets tab. Only a childless subnet sets the terminal flag;
			// otherwise the flag stays false.
			if (subnet.getOwner() instanceof SubnetSetNode) {
				instance.setTab(PatternsDeckTab.SUBNET_SETS_TAB);
			} else {
				instance.setTab(PatternsDeckTab.SUBNETS_TAB);
			}
			if (subnet.getChildren().size() == 0) {
				instance.setIsTerminalSubnetNode(true);
			}
    	}    	
    	// The resolver is only updated when a tab was chosen, but React is told in every case. An
    	// exporter node, for example, sends an empty tab with both flags false.
    	if(!instance.isTabEmpty()){
    		PatternsTabResolver.getInstance().setTab(instance.getTab());
    	}
    	ReactGwtCommunicationAdapter.patternsDeckTabChangedHandler(instance.getTab(), instance.isFinalSet(), instance.isTerminalSubnetNode());
    }
    
    /**
     * Accepts only the two deck tab names; any other value leaves the resolver unchanged, and a
     * null argument throws NullPointerException.
     */
    public static void selectPatternsTab(String deckTab){
    	if(deckTab.equals(PatternsDeckTab.SUBNETS_TAB)){
    		PatternsTabResolver.getInstance().setTab(PatternsDeckTab.SUBNETS_TAB);
    	} else if(deckTab.equals(PatternsDeckTab.SUBNET_SETS_TAB)){
    		PatternsTabResolver.getInstance().setTab(PatternsDeckTab.SUBNET_SETS_TAB);
    	}
    }



}
