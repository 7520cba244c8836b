package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import rs.zendenix.icmynet.utility.CommonDisplayTitle;

/**
 *         Model class for "Favorites" node.
 */
public class FavoritesNode extends CommonDisplayTitle {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public FavoritesNode() { }

	/**
	 * Constructor
	 * @param title
	 */
	public FavoritesNode(String title) {
		// The title is passed to CommonDisplayTitle. This class adds no state of its own.
		super(title);
	}


}
