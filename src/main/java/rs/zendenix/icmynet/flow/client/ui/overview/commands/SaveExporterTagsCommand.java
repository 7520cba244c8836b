/*
 * Pairs one exporter id with a list of tag strings and sends them for saving, answered with
 * SaveExporterTagsResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import java.util.List;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class SaveExporterTagsCommand extends Command<SaveExporterTagsResponse>
{
    private static final long serialVersionUID = 1L;

    private long exporterId;

    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list show
     * through getTags.
     */
    private List<String> tags;

    public SaveExporterTagsCommand()
    {
	super();
    }

    public SaveExporterTagsCommand(SecureSession secureSession)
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

    public List<String> getTags()
    {
	return tags;
    }

    public void setTags(List<String> tags)
    {
	this.tags = tags;
    }
}
