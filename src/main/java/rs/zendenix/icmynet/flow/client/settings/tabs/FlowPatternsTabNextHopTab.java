/*
 * Lets the user build a next-hop filter as a list of single addresses in a preview table, and
 * converts that list to and from a criteria string. Add validates the text box, then appends a row
 * with its own delete button and locks the include/exclude radios while any row exists. Deleting
 * the last row, or calling clearInput, unlocks them. Row 0 of previewTable is the header set in
 * the constructor, so data rows run from 1 to getRowCount()-1. getPatternCriteria joins those rows
 * with ';' and prefixes '!' for exclude, and setPatternCriteria reads the same form back into
 * rows.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.IPAddressValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;

public class FlowPatternsTabNextHopTab extends Composite implements PatternCriteriaProvider {

	private static Binder uiBinder = GWT.create(Binder.class);

	interface Binder extends UiBinder<Widget, FlowPatternsTabNextHopTab> {
	}

	@UiField
	SmartTextBox nextHop;

	@UiField
	ImageButton add;

	@UiField
	ImageButton reset;

	@UiField
	RadioButton include;

	@UiField
	RadioButton exclude;

	@UiField
	FlexTable previewTable;

	@UiField
	Style style;

	@UiField
	CustomScrollPanel nextHopCriteriaParametersPanel;

	interface Style extends CssResource {
		String tableHeader();
	}

	public FlowPatternsTabNextHopTab() {
		initWidget(uiBinder.createAndBindUi(this));

		// The header fills row 0, which is why clearInput and getPatternCriteria start at row 1
		// and why a count of 1 means the list is empty.
		previewTable.setText(0, 0, "Next hops");
		previewTable.getRowFormatter().addStyleName(0, style.tableHeader());

		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
		add.setImageResource(images.newButton());
		reset.setImageResource(images.cancel());

		bind();
		setValidation();
	}

	private void setValidation() {
		nextHop.addValidator(new ValueValidator() {

			@Override
			public String validate(String value) {
				if (value.contains("/")) {
					return "Next hop can not contain subnet mask";
				}
				return null;
			}

		});
		nextHop.addValidator(new IPAddressValidator());
		nextHop.addValidator(new NotEmptyValidator());
		// Auto-validation is off, so these checks run only when validate() is called from the Add
		// handler.
		nextHop.setAutoValidate(false);
	}

	@Override
	public void validate() throws InvalidInputException {
		nextHop.validate();
		int rows = previewTable.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (previewTable.getText(i, 0).equals(nextHop.getText())) {
				throw new InvalidInputException("Hop already configured");
			}
		}
	}

	@Override
	public void clearValidationMessage() {
		nextHop.clearVadidationMessage();
	}

	private void bind() {
		add.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				try {
					validate();
					String hop = nextHop.getText();
					// insert is reached only after validate() returned without throwing; the box
					// is then cleared for the next address.
					insert(hop);
					nextHop.setText("");
					// The first row locks the include/exclude choice, because one '!' prefix in
					// getPatternCriteria applies to the whole list.
					if (include.isEnabled()) {
						include.setEnabled(false);
						exclude.setEnabled(false);
					}
					refresh();
				}
				catch (InvalidInputException e) {
				}
			}

		});

		reset.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				reset();
			}

		});
	}

	protected void reset() {
		nextHop.setText("");
		clearValidationMessage();
	}

	/**
	 * insert does no validation itself; setPatternCriteria also uses it to load stored hops.
	 */
	protected void insert(String hop) {
		int row = previewTable.getRowCount();
		previewTable.setText(row, 0, hop);

		ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete());
		remove.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The row is looked up from the click instead of being captured at insert time,
				// because removing an earlier row shifts the indexes of the rows below it.
				int row = previewTable.getCellForEvent(event).getRowIndex();
				previewTable.removeRow(row);

				// Only the header is left, so the list is empty and the include/exclude choice is
				// free again.
				if (previewTable.getRowCount() == 1) {
					include.setEnabled(true);
					exclude.setEnabled(true);
				}
				refresh();
			}

		});
		previewTable.setWidget(row, 1, remove);
	}

	@Override
	public void clearInput() {
		reset();
		include.setEnabled(true);
		exclude.setEnabled(true);
		include.setValue(true);

		// Removing row 1 repeatedly deletes every data row while keeping the header.
		while (previewTable.getRowCount() > 1) {
			previewTable.removeRow(1);
		}
	}

	@Override
	public void setPatternCriteria(List<PatternCriteria> patternCriterions) {
		for (PatternCriteria pc : patternCriterions) {
			if (pc.getCriteriaType() == PatternCriteriaType.NEXT_HOP) {
				include.setValue(!pc.getCriteria().startsWith("!"));
				exclude.setValue(pc.getCriteria().startsWith("!"));
				include.setEnabled(false);
				exclude.setEnabled(false);

				// Every '!' is stripped, not only the leading one. Rows are appended after those
				// already in the table, which is not cleared here.
				String hops[] = pc.getCriteria().replace("!", "").split(";");
				for (String hop : hops) {
					insert(hop);
				}
			}
		}
	}

	@Override
	public String getPatternCriteria() {
		StringBuffer criteria = new StringBuffer();
		// Subtracting the header row gives the data row count; zero returns an empty string
		// without any '!' prefix.
		int rows = previewTable.getRowCount() - 1;
		if (rows == 0) {
			return criteria.toString();
		}

		if (exclude.getValue()) {
			criteria.append('!');
		}

		for (int i = 1; i <= rows; i++) {
			criteria.append(previewTable.getText(i, 0));
			if (i != rows) {
				criteria.append(';');
			}
		}
		return criteria.toString();
	}

	@Override
	public void refresh() {
		nextHopCriteriaParametersPanel.refresh();
	}

	/**
	 * Refreshes the scroll panel and then moves focus to the address box once the current event
	 * has been handled.
	 */
	public void activate() {
		nextHopCriteriaParametersPanel.refresh();
		// focus is set deferred, after the current event has been processed
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				nextHop.setFocus(true);
			}

		});
	}

}
