/*
 * Turns TabInfo values into localized text from FlowMessages.instance, with getName giving the tab
 * title and getNamePlural the plural table label. Any tab without a case in a switch falls back to
 * the fixed English name stored in TabInfo.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;

public class TabInfoPresenter {

    public static String getName(TabInfo tabInfo) {
        // ALL_EXPORTERS and ALL_INTERFACES have no case here, so their titles come from
        // TabInfo.getName, while USER maps to the end-users message. A null tabInfo throws
        // NullPointerException at the switch.
        switch (tabInfo) {
        case AS:
            return FlowMessages.instance.tabPanelAs();
        case CONVERSATION:
            return FlowMessages.instance.tabPanelConversation();
        case EXPORTER:
            return FlowMessages.instance.tabPanelExporter();
        case FLOWS:
            return FlowMessages.instance.tabPanelFlows();
        case HOST:
            return FlowMessages.instance.tabPanelHost();
        case INTERFACE:
            return FlowMessages.instance.tabPanelInterface();
        case NEW_OVERVIEW:
            return FlowMessages.instance.tabPanelOverviewNew();
        case OVERVIEW:
            return FlowMessages.instance.tabPanelOverview();
        case PACKETS:
            return FlowMessages.instance.tabPanelPackets();
        case PERFORMANCE:
            return FlowMessages.instance.tabPanelPerformance();
        case PROTOCOL:
            return FlowMessages.instance.tabPanelProtocol();
        case QOS:
            return FlowMessages.instance.tabPanelQoS();
        case SERVICE:
            return FlowMessages.instance.tabPanelService();
        case SUBNET:
            return FlowMessages.instance.tabPanelSubnet();
        case USER:
            return FlowMessages.instance.tabPanelEndUsers();
        }

        // Reached only for constants without a case above, since every case returns.
        return tabInfo.getName();
    }

    public static String getNamePlural(TabInfo tabInfo) {
        // Besides the two all-tabs, OVERVIEW, NEW_OVERVIEW and PERFORMANCE have no plural case
        // either and return their fixed names; for example, PERFORMANCE yields Performance.
        switch (tabInfo) {
        case AS:
            return FlowMessages.instance.mainPanelTableASs();
        case CONVERSATION:
            return FlowMessages.instance.mainPanelTableConversations();
        case EXPORTER:
            return FlowMessages.instance.mainPanelTableExporters();
        case FLOWS:
            return FlowMessages.instance.mainPanelTableFlows();
        case HOST:
            return FlowMessages.instance.mainPanelTableHosts();
        case INTERFACE:
            return FlowMessages.instance.mainPanelTableInterfaces();
        case PACKETS:
            return FlowMessages.instance.mainPanelTablePackets();
        case PROTOCOL:
            return FlowMessages.instance.mainPanelTableProtocols();
        case QOS:
            return FlowMessages.instance.mainPanelTableQoSs();
        case SERVICE:
            return FlowMessages.instance.mainPanelTableServices();
        case SUBNET:
            return FlowMessages.instance.mainPanelTableSubnets();
        case USER:
            return FlowMessages.instance.mainPanelTableUsers();
        }

        // Reached for the five constants without a plural case.
        return tabInfo.getName();
    }
}
