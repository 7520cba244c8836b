/*
 * Asks for the tags of one exporter, identified only by its id; the reply comes back as
 * LoadExporterTagsResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class LoadExporterTagsCommand extends Command<LoadExporterTagsResponse>
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until setExporterId is called, so an unset command names exporter 0.
     */
    private long exporterId;

    public LoadExporterTagsCommand()
    {
	super();
    }

    public LoadExporterTagsCommand(SecureSession secureSession)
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
}
