package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import java.util.Set;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Result of LoadInterfaceAddressesCommand: the addresses of the interface, as text.
 */
public class LoadInterfaceAddressesResponse extends Response
{
    private static final long serialVersionUID = 1L;

    private Set<String> ipSet;

    public Set<String> getIpSet()
    {
	return ipSet;
    }

    public void setIpSet(Set<String> ipSet)
    {
	// Keeps the given set itself, without copying; as a Set it holds each address text at most
	// once.
	this.ipSet = ipSet;
    }
}
