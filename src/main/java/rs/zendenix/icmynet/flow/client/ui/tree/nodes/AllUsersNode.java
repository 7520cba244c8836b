package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import rs.zendenix.icmynet.utility.CommonDisplayTitle;

/**
 *         Model class for "All users" node.
 */
public class AllUsersNode extends CommonDisplayTitle {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Default constructor
	 */
	public AllUsersNode() { }

	/**
	 * Constructor
	 * @param title
	 */
	public AllUsersNode(String title) {
		// The title is passed to CommonDisplayTitle. This class adds no state of its own.
		super(title);
	}


}
