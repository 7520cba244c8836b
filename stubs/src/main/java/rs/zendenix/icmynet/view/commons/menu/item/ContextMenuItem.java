package rs.zendenix.icmynet.view.commons.menu.item;

import com.google.gwt.user.client.Command;

/**
 * Stand-in for the host platform's entry of a context menu: its title and what it runs.
 */
public class ContextMenuItem {

	private final String title;
	private final Command command;

	public ContextMenuItem(String title, Command command) {
		this.title = title;
		this.command = command;
	}

	public String getTitle() {
		return title;
	}

	public Command getCommand() {
		return command;
	}
}
