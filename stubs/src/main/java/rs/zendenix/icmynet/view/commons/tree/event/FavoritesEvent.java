package rs.zendenix.icmynet.view.commons.tree.event;

import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's event of the user's request to add an object to (or remove it from) the favorites.
 */
public class FavoritesEvent extends GwtEvent<FavoritesHandler> {

	public static final Type<FavoritesHandler> TYPE = new Type<FavoritesHandler>();

	private final CommonDisplayItem object;

	public FavoritesEvent(CommonDisplayItem object) {
		this.object = object;
	}

	public static Type<FavoritesHandler> getType() {
		return TYPE;
	}

	public CommonDisplayItem getObject() {
		return object;
	}

	@Override
	public Type<FavoritesHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(FavoritesHandler handler) {
		handler.onSelection(this);
	}
}
