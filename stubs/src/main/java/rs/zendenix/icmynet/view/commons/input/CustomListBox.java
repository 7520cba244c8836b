package rs.zendenix.icmynet.view.commons.input;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;

/**
 * Stand-in for the host platform's list box whose entries carry objects.
 */
public class CustomListBox extends Composite {

	private final ListBox list = new ListBox();
	private final List<Object> values = new ArrayList<Object>();

	public CustomListBox() {
		initWidget(list);
	}

	public void addItem(String text, Object value) {
		list.addItem(text);
		values.add(value);
	}

	public Object getSelectedValue() {
		int index = list.getSelectedIndex();
		return index < 0 ? null : values.get(index);
	}

	/** Selects the entry of the value; a value of no entry leaves the selection. */
	public void setSelectedValue(Object value) {
		int index = values.indexOf(value);
		if (index >= 0) {
			list.setSelectedIndex(index);
		}
	}

	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return list.addChangeHandler(handler);
	}
}
