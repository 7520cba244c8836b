package rs.zendenix.icmynet.view.commons.tree.event;

import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's event of the request, from a tree's context menu, to remove an exporter.
 */
public class RemoveExporterEvent extends GwtEvent<RemoveExporterHandler> {

	public static final Type<RemoveExporterHandler> TYPE = new Type<RemoveExporterHandler>();

	private final CommonDisplayItem object;

	public RemoveExporterEvent(CommonDisplayItem object) {
		this.object = object;
	}

	public static Type<RemoveExporterHandler> getType() {
		return TYPE;
	}

	public CommonDisplayItem getObject() {
		return object;
	}

	@Override
	public Type<RemoveExporterHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(RemoveExporterHandler handler) {
		handler.onRemove(this);
	}
}
