package rs.zendenix.icmynet.filter.client;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;

import rs.zendenix.icmynet.filter.client.validation.CriterionValidator;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.CriterionField;
import rs.zendenix.icmynet.model.filter.Field;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.panel.events.LayoutUpdateEvent;

/**
 * Stand-in for the host platform's condition editor: rows of field, comparison and value, joined
 * by AND or OR, checked by the rules of its validator.
 */
public class FilterBuilder extends Composite {

	private final Field[] fields;
	private final EventBus eventBus = new SimpleEventBus();
	private final CriterionValidator validator = new CriterionValidator();
	private final ListBox operator = new ListBox();
	private final FlowPanel rows = new FlowPanel();
	private final Label error = new Label();
	private final List<Row> rowList = new ArrayList<Row>();

	private class Row extends FlowPanel {
		final ListBox field = new ListBox();
		final ListBox op = new ListBox();
		final TextBox value = new TextBox();

		Row(SimpleCriterion criterion) {
			setStyleName("filterBuilderRow");
			for (Field f : fields) {
				field.addItem(f.getDisplayName(), f.getIdentifier());
				if (criterion != null && f.getIdentifier().equals(criterion.getFieldName())) {
					field.setSelectedIndex(field.getItemCount() - 1);
				}
			}
			fillOps(criterion == null ? null : criterion.getOp());
			field.addChangeHandler(new ChangeHandler() {
				@Override
				public void onChange(ChangeEvent event) {
					fillOps(null);
				}
			});
			value.setText(criterion == null || criterion.getFieldParam1() == null ? "" : criterion.getFieldParam1());
			Button remove = new Button("-");
			remove.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					rowList.remove(Row.this);
					removeFromParent();
					changed();
				}
			});
			add(field);
			add(op);
			add(value);
			add(remove);
		}

		void fillOps(String selected) {
			op.clear();
			String[] tags = ((CriterionField) fields[Math.max(field.getSelectedIndex(), 0)]).getOperations();
			for (String tag : tags) {
				op.addItem(Comparison.getComparison(tag).getDisplayName(), tag);
				if (tag.equals(selected)) {
					op.setSelectedIndex(op.getItemCount() - 1);
				}
			}
		}

		SimpleCriterion getCriterion() {
			return new SimpleCriterion(op.getSelectedValue(), field.getSelectedValue(), value.getText().trim());
		}
	}

	public FilterBuilder(String title, Field[] fields) {
		this.fields = fields;
		FlowPanel panel = new FlowPanel();
		panel.setStyleName("filterBuilder");
		panel.add(new Label(title));
		operator.addItem("AND");
		operator.addItem("OR");
		panel.add(operator);
		panel.add(rows);
		Button add = new Button("+");
		add.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				addRow(null);
				changed();
			}
		});
		panel.add(add);
		error.setStyleName("filterBuilderError");
		panel.add(error);
		initWidget(panel);
		load(null);
	}

	private void addRow(SimpleCriterion criterion) {
		Row row = new Row(criterion);
		rowList.add(row);
		rows.add(row);
	}

	private void changed() {
		error.setText("");
		eventBus.fireEvent(new LayoutUpdateEvent());
	}

	/** Shows the condition's comparisons, or one empty row for none. */
	public void load(CompositeCriterion criterion) {
		rows.clear();
		rowList.clear();
		if (criterion != null) {
			operator.setSelectedIndex("OR".equals(criterion.getOperator()) ? 1 : 0);
			for (Criterion part : criterion.getCriteria()) {
				if (part instanceof SimpleCriterion && ((SimpleCriterion) part).getFieldName() != null) {
					addRow((SimpleCriterion) part);
				}
			}
		}
		if (rowList.isEmpty()) {
			addRow(null);
		}
		changed();
	}

	public Criterion getCriterion() {
		CompositeCriterion criterion = new CompositeCriterion(operator.getSelectedItemText());
		for (Row row : rowList) {
			criterion.addCriterion(row.getCriterion());
		}
		return criterion;
	}

	public CriterionValidator getValidator() {
		return validator;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	/** Checks the shown condition (or the given one) and shows the reason it fails. */
	public void validate() throws ValidationException {
		try {
			validator.validate(getCriterion());
			error.setText("");
		} catch (ValidationException e) {
			error.setText(e.getMessage());
			throw e;
		}
	}

	public void performValidationCheck(Criterion criterion) throws InvalidInputException {
		try {
			if (criterion == null) {
				validate();
			} else {
				validator.validate(criterion);
			}
		} catch (ValidationException e) {
			throw new InvalidInputException(e.getMessage());
		}
	}
}
