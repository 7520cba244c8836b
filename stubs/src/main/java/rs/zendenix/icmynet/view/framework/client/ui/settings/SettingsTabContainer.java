package rs.zendenix.icmynet.view.framework.client.ui.settings;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.framework.client.ui.settings.action.UrlAction;
import rs.zendenix.icmynet.view.framework.client.ui.settings.action.UrlActionListener;

/**
 * Stand-in for the host platform's settings item: a panel of tabs, each activated when it is
 * chosen, whose action listeners get the URL action that the page address names after the
 * item's name ("#netflow/add").
 */
public abstract class SettingsTabContainer extends Composite {

	private final List<UrlActionListener> listeners = new ArrayList<UrlActionListener>();

	protected void constructor(AdvancedTabPanel tabs) {
		tabs.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				Widget tab = tabs.getWidget(event.getSelectedItem());
				if (tab instanceof RequiresActivate) {
					((RequiresActivate) tab).activate();
				}
			}
		});
	}

	protected void registerActionListeners(List<UrlActionListener> actionListeners) {
		listeners.addAll(actionListeners);
	}

	/** Hands the URL action of the page address to the listeners, once the item is shown. */
	@Override
	protected void onLoad() {
		String token = History.getToken();
		String prefix = getSettingsItemName() + "/";
		if (token == null || !token.startsWith(prefix)) {
			return;
		}
		for (UrlAction action : UrlAction.values()) {
			if (action.getToken().equals(token.substring(prefix.length()))) {
				for (UrlActionListener listener : listeners) {
					listener.onUrlAction(action);
				}
			}
		}
	}

	protected abstract String getSettingsItemName();
}
