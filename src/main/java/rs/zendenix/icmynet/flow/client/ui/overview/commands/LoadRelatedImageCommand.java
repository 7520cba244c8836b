/*
 * Asks for the image related to one display item, passing the whole CommonDisplayItem rather than
 * an id; the reply type is LoadRelatedImageResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class LoadRelatedImageCommand extends Command<LoadRelatedImageResponse>
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until setCdi is called; the setter keeps the caller's object itself, not a copy.
     */
    private CommonDisplayItem cdi;

    public LoadRelatedImageCommand()
    {
    }

    public LoadRelatedImageCommand(SecureSession secureSession)
    {
	super(secureSession);
    }

    public CommonDisplayItem getCdi()
    {
	return cdi;
    }

    public void setCdi(CommonDisplayItem cdi)
    {
	this.cdi = cdi;
    }
}
