package rs.zendenix.icmynet.view.commons.tree.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Stand-in for the host platform's handler of the RemoveExporterEvent.
 */
public interface RemoveExporterHandler extends EventHandler {

	void onRemove(RemoveExporterEvent event);
}
