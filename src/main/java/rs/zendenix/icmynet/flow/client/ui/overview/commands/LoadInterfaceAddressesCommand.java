/*
 * Asks for the addresses of one interface, named by its exporter id and SNMP index together; the
 * answer arrives as LoadInterfaceAddressesResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class LoadInterfaceAddressesCommand extends Command<LoadInterfaceAddressesResponse>
{
    private static final long serialVersionUID = 1L;

    private long exporterId;
    /**
     * Both fields default to 0 if not set, and only together do they pick the interface.
     */
    private int snmpIndex;

    public LoadInterfaceAddressesCommand()
    {
    }

    public LoadInterfaceAddressesCommand(SecureSession secureSession)
    {
	super(secureSession);
    }

    public long getExporterId()
    {
	return exporterId;
    }

    public void setExporterId(long exporterId)
    {
	this.exporterId = exporterId;
    }

    public int getSnmpIndex()
    {
	return snmpIndex;
    }

    public void setSnmpIndex(int snmpIndex)
    {
	this.snmpIndex = snmpIndex;
    }
}
