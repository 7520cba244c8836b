package rs.zendenix.icmynet.view.commons.tree.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Stand-in for the host platform's handler of the FavoritesEvent.
 */
public interface FavoritesHandler extends EventHandler {

	void onSelection(FavoritesEvent event);
}
