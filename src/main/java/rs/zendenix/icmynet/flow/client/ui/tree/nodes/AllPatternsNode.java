package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import rs.zendenix.icmynet.utility.CommonDisplayTitle;

/**
 *         Model class for all patterns node.
 */
public class AllPatternsNode extends CommonDisplayTitle {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public AllPatternsNode() { }

	/**
	 * Constructor
	 * @param title
	 */
	public AllPatternsNode(String title) {
		// The title is passed to CommonDisplayTitle. This class adds no state of its own.
		super(title);
	}

}
