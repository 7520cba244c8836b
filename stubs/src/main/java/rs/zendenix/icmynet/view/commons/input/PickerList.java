package rs.zendenix.icmynet.view.commons.input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;

/**
 * Stand-in for the host platform's two lists, available and selected entries (each a text with a
 * value), with buttons moving the chosen entries between them.
 */
public class PickerList extends Composite {

	private final Label availableTitle = new Label();
	private final Label selectedTitle = new Label();
	private final ListBox available = new ListBox();
	private final ListBox selected = new ListBox();
	private final List<Object> availableValues = new ArrayList<Object>();
	private final List<Object> selectedValues = new ArrayList<Object>();

	public PickerList() {
		available.setMultipleSelect(true);
		selected.setMultipleSelect(true);
		available.setVisibleItemCount(8);
		selected.setVisibleItemCount(8);
		FlowPanel left = new FlowPanel();
		left.add(availableTitle);
		left.add(available);
		FlowPanel buttons = new FlowPanel();
		buttons.add(new Button(">", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				move(available, availableValues, selected, selectedValues);
			}
		}));
		buttons.add(new Button("<", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				move(selected, selectedValues, available, availableValues);
			}
		}));
		FlowPanel right = new FlowPanel();
		right.add(selectedTitle);
		right.add(selected);
		HorizontalPanel panel = new HorizontalPanel();
		panel.add(left);
		panel.add(buttons);
		panel.add(right);
		initWidget(panel);
	}

	private static void move(ListBox from, List<Object> fromValues, ListBox to, List<Object> toValues) {
		for (int i = from.getItemCount() - 1; i >= 0; i--) {
			if (from.isItemSelected(i)) {
				to.addItem(from.getItemText(i));
				toValues.add(fromValues.remove(i));
				from.removeItem(i);
			}
		}
	}

	public void setTextForAvailable(String text) {
		availableTitle.setText(text);
	}

	public void setTextForSelected(String text) {
		selectedTitle.setText(text);
	}

	public void addAvailable(String text, Object value) {
		available.addItem(text);
		availableValues.add(value);
	}

	public void addSelected(String text, Object value) {
		selected.addItem(text);
		selectedValues.add(value);
	}

	public void clearLists() {
		available.clear();
		selected.clear();
		availableValues.clear();
		selectedValues.clear();
	}

	public int getSelectedCount() {
		return selectedValues.size();
	}

	public Object getSelectedValue(int index) {
		return selectedValues.get(index);
	}

	/** Orders both lists by their texts. */
	public void sortLists() {
		sort(available, availableValues);
		sort(selected, selectedValues);
	}

	private static void sort(ListBox list, List<Object> values) {
		List<Integer> order = new ArrayList<Integer>();
		final List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getItemCount(); i++) {
			order.add(i);
			texts.add(list.getItemText(i));
		}
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return texts.get(a).compareToIgnoreCase(texts.get(b));
			}
		});
		List<Object> sorted = new ArrayList<Object>();
		list.clear();
		for (int i : order) {
			list.addItem(texts.get(i));
			sorted.add(values.get(i));
		}
		values.clear();
		values.addAll(sorted);
	}
}
