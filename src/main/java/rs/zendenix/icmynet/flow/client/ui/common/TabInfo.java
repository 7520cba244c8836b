/*
 * Lists the tabs of the flow view, each with a fixed English display name that getName returns.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

public enum TabInfo {

    OVERVIEW("Overview"),
    EXPORTER("Exporter"),
    INTERFACE("Interface"),
    SUBNET("Subnet"),
    HOST("Host"),
    CONVERSATION("Conversation"),
    SERVICE("Service"),
    PROTOCOL("Protocol"),
    QOS("QoS"),
    AS("AS"),
    PACKETS("Packets"),
    FLOWS("Flows"),
    PERFORMANCE("Performance"),
    USER("User"),
    NEW_OVERVIEW("Overview (NEW)"),
    ALL_EXPORTERS("All Exporters"),
    ALL_INTERFACES("All Interfaces");

    /**
     * TabInfoPresenter falls back to this text for tabs that have no localized message.
     */
    private String name;

    private TabInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
