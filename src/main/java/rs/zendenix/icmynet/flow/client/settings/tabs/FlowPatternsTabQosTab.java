/*
 * Keeps a list of ToS values in a preview table and converts it to and from a criteria string,
 * following the same add/remove/lock cycle as the other pattern tabs. Add validates the box
 * against the bounds 0 and 255 and checks for duplicates, then appends a row with a delete button.
 * The include/exclude radios are locked while any row exists and unlocked when the list empties.
 * Row 0 is the header, so data rows begin at 1.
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
import rs.zendenix.icmynet.view.commons.input.validator.SmartNumberInRangeValidator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;

public class FlowPatternsTabQosTab extends Composite implements PatternCriteriaProvider {

	private static Binder uiBinder = GWT.create(Binder.class);

	interface Binder extends UiBinder<Widget, FlowPatternsTabQosTab> {
	}

	@UiField
	SmartTextBox tos;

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
	CustomScrollPanel qosCriteriaParametersPanel;

	interface Style extends CssResource {
		String tableHeader();
	}

	public FlowPatternsTabQosTab() {
		initWidget(uiBinder.createAndBindUi(this));

		// The header row is why data rows start at 1 and why a row count of 1 means an empty list.
		previewTable.setText(0, 0, "ToS Numbers");
		previewTable.getRowFormatter().addStyleName(0, style.tableHeader());

		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
		add.setImageResource(images.newButton());
		reset.setImageResource(images.cancel());

		bind();
		setValidation();
	}

	private void setValidation() {
		// The bounds 0 and 255 are given to the range validator; with auto-validation off, only
		// validate() runs it.
		tos.addValidator(new SmartNumberInRangeValidator(0L, 255L));
		tos.setAutoValidate(false);
	}

	@Override
	public void validate() throws InvalidInputException {
		tos.validate();
		int rows = previewTable.getRowCount();
		// Exact text comparison against every row, header included, rejects a value already
		// listed; '8' and '08' would both be accepted.
		for (int i = 0; i < rows; i++) {
			if (previewTable.getText(i, 0).equals(tos.getText())) {
				throw new InvalidInputException("ToS already configured");
			}
		}
	}

	@Override
	public void clearValidationMessage() {
		tos.clearVadidationMessage();
	}

	private void bind() {
		add.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				try {
					validate();
					insert(tos.getText());
					tos.setText("");
					// The first added value locks include/exclude, since the '!' prefix applies to
					// every value in the list.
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
		tos.setText("");
		clearValidationMessage();
	}

	protected void insert(String tos) {
		int row = previewTable.getRowCount();
		previewTable.setText(row, 0, tos);

		ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete());
		remove.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The row comes from the clicked cell, because deleting earlier rows renumbers the
				// rest.
				int row = previewTable.getCellForEvent(event).getRowIndex();
				previewTable.removeRow(row);

				// Back to the header only, so include/exclude can be changed again.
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
		include.setValue(true);
		include.setEnabled(true);
		exclude.setEnabled(true);

		// Repeated removal of row 1 clears every value and keeps the header.
		while (previewTable.getRowCount() > 1) {
			previewTable.removeRow(1);
		}
	}

	@Override
	public void setPatternCriteria(List<PatternCriteria> patternCriterions) {
		for (PatternCriteria pc : patternCriterions) {
			if (pc.getCriteriaType() == PatternCriteriaType.QOS) {
				// A leading '!' selects exclude. For example, '!8;16' gives exclude plus rows '8'
				// and '16'.
				include.setValue(!pc.getCriteria().startsWith("!"));
				exclude.setValue(pc.getCriteria().startsWith("!"));
				include.setEnabled(false);
				exclude.setEnabled(false);

				// Every '!' is stripped before the ';' split. Values are appended to the existing
				// rows, because the table is not emptied here.
				String toses[] = pc.getCriteria().replace("!", "").split(";");
				for (String tos : toses) {
					insert(tos);
				}
			}
		}
	}

	@Override
	public String getPatternCriteria() {
		StringBuffer criteria = new StringBuffer();
		// Excludes the header; with no values the result is an empty string with no '!' prefix.
		int rows = previewTable.getRowCount() - 1;
		if (rows == 0) {
			return criteria.toString();
		}

		if (exclude.getValue()) {
			criteria.append('!');
		}

		for (int i = 1; i <= rows; i++) {
			// Each row's text goes through FlowPatternsTab.parseRange, and the results are joined
			// with ';' and no trailing separator.
			criteria.append(FlowPatternsTab.parseRange(previewTable.getText(i, 0)));
			if (i != rows) {
				criteria.append(';');
			}
		}
		return criteria.toString();
	}

	@Override
	public void refresh() {
		qosCriteriaParametersPanel.refresh();
	}

	/**
	 * Refreshes the panel and focuses the ToS box after the current event is handled.
	 */
	public void activate() {
		qosCriteriaParametersPanel.refresh();
		// focus is set deferred, after the current event has been processed
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				tos.setFocus(true);
			}

		});
	}

}
