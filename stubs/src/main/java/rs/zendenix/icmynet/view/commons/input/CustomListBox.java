package rs.zendenix.icmynet.view.commons.input;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;

/**
 * Stand-in for the host platform's list box whose entries carry objects; its change events come
 * from the box itself.
 */
public class CustomListBox extends Composite {

	/** An entry: its text and its object. */
	public static class Item {
		private final String text;
		private final Object value;

		Item(String text, Object value) {
			this.text = text;
			this.value = value;
		}

		public String getText() {
			return text;
		}

		public Object getValue() {
			return value;
		}
	}

	private final ListBox list = new ListBox();
	private final List<Item> items = new ArrayList<Item>();

	public CustomListBox() {
		initWidget(list);
	}

	public void addItem(String text) {
		addItem(text, text);
	}

	public void addItem(String text, Object value) {
		list.addItem(text);
		items.add(new Item(text, value));
	}

	public void removeItem(int index) {
		list.removeItem(index);
		items.remove(index);
	}

	public void clear() {
		list.clear();
		items.clear();
	}

	public List<Item> getItems() {
		return items;
	}

	public int getItemCount() {
		return items.size();
	}

	public String getItemText(int index) {
		return items.get(index).getText();
	}

	public int indexOfValue(Object value) {
		for (int i = 0; i < items.size(); i++) {
			Object itemValue = items.get(i).getValue();
			if (itemValue == null ? value == null : itemValue.equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public Object getSelectedValue() {
		int index = list.getSelectedIndex();
		return index < 0 ? null : items.get(index).getValue();
	}

	/** Selects the entry of the value; a value of no entry leaves the selection. */
	public void setSelectedValue(Object value) {
		int index = indexOfValue(value);
		if (index >= 0) {
			list.setSelectedIndex(index);
		}
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		list.setSelectedIndex(index);
	}

	/** Selects the entry, announcing it as a change when asked to. */
	public void setSelectedIndex(int index, boolean fireEvent) {
		list.setSelectedIndex(index);
		if (fireEvent) {
			ChangeEvent.fireNativeEvent(com.google.gwt.dom.client.Document.get().createChangeEvent(), this);
		}
	}

	public void clearSelection() {
		list.setSelectedIndex(-1);
	}

	public void setEnabled(boolean enabled) {
		list.setEnabled(enabled);
	}

	/**
	 * The platform's box remembers the entry under the pointer for its drop-down; a plain list box
	 * has none to keep.
	 */
	public void updateLastHoverIndex(boolean keep) {
	}

	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return addDomHandler(handler, ChangeEvent.getType());
	}
}
