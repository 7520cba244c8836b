/*
 * Handler that ViewParametersChangeEvent.dispatch calls with the event itself, so getType tells
 * the handler what changed.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;

public interface ViewParametersChangeHandler extends EventHandler
{
   void onChange(ViewParametersChangeEvent e);
}
