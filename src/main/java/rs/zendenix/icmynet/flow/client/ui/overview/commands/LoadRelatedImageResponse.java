package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Result of LoadRelatedImageCommand: the SVG text of the image that explains the node's view; null
 * when the node has none.
 */
public class LoadRelatedImageResponse extends Response
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds the markup as one string; callers have to handle null before drawing it.
     */
    private String svg;

    public String getSvg()
    {
	return svg;
    }

    public void setSvg(String svg)
    {
	this.svg = svg;
    }
}
