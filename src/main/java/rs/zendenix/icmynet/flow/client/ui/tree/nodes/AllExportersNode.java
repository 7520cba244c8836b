package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import rs.zendenix.icmynet.utility.CommonDisplayTitle;

/**
 *         Model class for all exporters node.
 */
public class AllExportersNode extends CommonDisplayTitle {
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public AllExportersNode() { }

	/**
	 * Constructor
	 * @param title
	 */
	public AllExportersNode(String title) {
		// The title is passed to CommonDisplayTitle. This class adds no state of its own.
		super(title);
	}

}
