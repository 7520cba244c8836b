package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import rs.zendenix.icmynet.utility.CommonDisplayTitle;

/**
 *         Model class for "All subnet sets" node.
 */
public class AllSetsNode extends CommonDisplayTitle {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public AllSetsNode() { }

	/**
	 * Constructor
	 * @param title
	 */
	public AllSetsNode(String title) {
		// The title is passed to CommonDisplayTitle. This class adds no state of its own.
		super(title);
	}

}
