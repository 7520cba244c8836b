package rs.zendenix.icmynet.view.framework.client.widgets;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;

import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;

/**
 * Stand-in for the host platform's dialog choosing users: a check box a user, those given ticked.
 */
public class UserPickDialog extends DialogBox {

	private final FlowPanel list = new FlowPanel();
	private final List<CheckBox> boxes = new ArrayList<CheckBox>();
	private final List<User> users = new ArrayList<User>();
	private final List<AdvancedDialogClickHandler> okHandlers = new ArrayList<AdvancedDialogClickHandler>();

	public UserPickDialog() {
		setText("Users");
		setGlassEnabled(true);
		FlowPanel panel = new FlowPanel();
		panel.add(list);
		Button ok = new Button("OK");
		ok.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
				for (AdvancedDialogClickHandler handler : okHandlers) {
					handler.onClick();
				}
			}
		});
		Button cancel = new Button("Cancel");
		cancel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		panel.add(ok);
		panel.add(cancel);
		setWidget(panel);
	}

	public void setUserLists(List<User> all, List<User> selected) {
		list.clear();
		boxes.clear();
		users.clear();
		for (User user : all) {
			CheckBox box = new CheckBox(user.getFirstName() + " " + user.getLastName() + " <" + user.getEmail() + ">");
			box.setValue(selected != null && contains(selected, user));
			boxes.add(box);
			users.add(user);
			list.add(box);
		}
	}

	private static boolean contains(List<User> users, User user) {
		for (User u : users) {
			if (u.getId() != null && u.getId().equals(user.getId())) {
				return true;
			}
		}
		return false;
	}

	public void addOkClickHandler(AdvancedDialogClickHandler handler) {
		okHandlers.add(handler);
	}

	public List<User> getSelected() {
		List<User> selected = new ArrayList<User>();
		for (int i = 0; i < boxes.size(); i++) {
			if (boxes.get(i).getValue()) {
				selected.add(users.get(i));
			}
		}
		return selected;
	}
}
