package rs.zendenix.icmynet.view.commons.chip;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.TextBox;

/**
 * Stand-in for the host platform's row of name chips (an exporter's tags): the names, or a message
 * when there are none; an editable group adds and removes names and hands the set to its save
 * action (focusing its input starts an edit, Escape cancels it).
 */
public class ChipGroupWidget extends Composite {

	public interface ActionHandler {
		void onSave(Set<String> names);

		void onEdit();

		void onCancel();
	}

	private final boolean editable;
	private final FlowPanel panel = new FlowPanel();
	private final TextBox input = new TextBox();
	private final Set<String> names = new LinkedHashSet<String>();
	private String noChipsMessage = "";
	private ActionHandler actionHandler;

	public ChipGroupWidget(boolean editable) {
		this.editable = editable;
		initWidget(panel);
		input.addFocusHandler(new FocusHandler() {
			@Override
			public void onFocus(FocusEvent event) {
				if (actionHandler != null) {
					actionHandler.onEdit();
				}
			}
		});
		input.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE && actionHandler != null) {
					input.setText("");
					actionHandler.onCancel();
				}
			}
		});
	}

	public void setActionHandler(ActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	public void setNoChipsMessage(String noChipsMessage) {
		this.noChipsMessage = noChipsMessage;
	}

	public void setChipPlaceholder(String placeholder) {
		input.getElement().setAttribute("placeholder", placeholder);
	}

	public void setChipNames(List<String> chipNames) {
		names.clear();
		names.addAll(chipNames);
		draw();
	}

	private void draw() {
		panel.clear();
		if (names.isEmpty()) {
			panel.add(new InlineLabel(noChipsMessage));
		}
		for (final String name : names) {
			panel.add(new InlineLabel(name));
			if (editable) {
				panel.add(new Button("x", new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						names.remove(name);
						save();
					}
				}));
			}
		}
		if (editable) {
			panel.add(input);
			panel.add(new Button("+", new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (!input.getText().trim().isEmpty()) {
						names.add(input.getText().trim());
						input.setText("");
						save();
					}
				}
			}));
		}
	}

	private void save() {
		draw();
		if (actionHandler != null) {
			actionHandler.onSave(new LinkedHashSet<String>(names));
		}
	}
}
