/*
 * Returns a found interface's name and description, whether SNMP is used for it, and its SNMP
 * index. The values come either from the four-argument constructor or from the setters.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FindInterfaceResponse extends Response {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;

    /**
     * Primitive flag, false unless it is set.
     */
    private boolean useSNMP;
    /**
     * Boxed Integer, so it may be null; unboxing a null value to int throws a
     * NullPointerException.
     */
    private Integer snmpIndex;

    // -------------------------------

    /** Serializable. */
    public FindInterfaceResponse() {
    }

    public FindInterfaceResponse(String name, String description, boolean useSNMP, Integer snmpIndex) {
        this.name = name;
        this.description = description;
        this.useSNMP = useSNMP;
        this.snmpIndex = snmpIndex;
    }

    // -------------------------------

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUseSNMP() {
        return useSNMP;
    }

    public void setUseSNMP(boolean useSNMP) {
        this.useSNMP = useSNMP;
    }

    public Integer getSnmpIndex() {
        return snmpIndex;
    }

    public void setSnmpIndex(Integer snmpIndex) {
        this.snmpIndex = snmpIndex;
    }

}
