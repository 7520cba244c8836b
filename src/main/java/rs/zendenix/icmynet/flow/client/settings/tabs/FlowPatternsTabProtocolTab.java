/*
 * Lets the user collect protocol entries in a preview table and turns them into a criteria string,
 * or loads one back. Add validates the box against the bounds 0 and 255 and rejects entries
 * already listed, then appends a row with a delete button. The include/exclude radios stay locked
 * while any row exists. Row 0 is the header, so data rows start at 1. On output each row's text
 * passes through FlowPatternsTab.parseRange before the rows are joined with ';', and exclude adds
 * a leading '!'.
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

public class FlowPatternsTabProtocolTab extends Composite implements PatternCriteriaProvider {

	private static Binder uiBinder = GWT.create(Binder.class);

	interface Binder extends UiBinder<Widget, FlowPatternsTabProtocolTab> {
	}

	@UiField
	SmartTextBox protocolNumbers;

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
	CustomScrollPanel protocolCriteriaParametersPanel;

	interface Style extends CssResource {
		String tableHeader();
	}

	public FlowPatternsTabProtocolTab() {
		initWidget(uiBinder.createAndBindUi(this));

		// The header in row 0 is why a row count of 1 means no protocols are listed.
		previewTable.setText(0, 0, "Protocols");
		previewTable.getRowFormatter().addStyleName(0, style.tableHeader());

		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
		add.setImageResource(images.newButton());
		reset.setImageResource(images.cancel());

		bind();
		setValidation();
	}

	private void setValidation() {
		// The bounds 0 and 255 are passed to the range validator; auto-validation is off, so
		// validate() triggers the check.
		protocolNumbers.addValidator(new SmartNumberInRangeValidator(0L, 255L));
		protocolNumbers.setAutoValidate(false);
	}

	@Override
	public void validate() throws InvalidInputException {
		protocolNumbers.validate();
		int rows = previewTable.getRowCount();
		// Duplicates are found by exact text match against every row, header included, so '6' and
		// '06' are treated as different entries.
		for (int i = 0; i < rows; i++) {
			if (previewTable.getText(i, 0).equals(protocolNumbers.getText())) {
				throw new InvalidInputException("Protocol already configured");
			}
		}
	}

	@Override
	public void clearValidationMessage() {
		protocolNumbers.clearVadidationMessage();
	}

	private void bind() {
		add.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				try {
					validate();
					insert(protocolNumbers.getText());
					protocolNumbers.setText("");
					// Adding the first row locks include/exclude, since one '!' prefix covers the
					// whole list.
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
		protocolNumbers.setText("");
		clearValidationMessage();
	}

	protected void insert(String text) {
		int row = previewTable.getRowCount();
		previewTable.setText(row, 0, text);

		ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete());
		remove.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The clicked row is found from the event, because earlier deletions shift row
				// indexes.
				int row = previewTable.getCellForEvent(event).getRowIndex();
				previewTable.removeRow(row);

				// Only the header remains, so the include/exclude choice is unlocked.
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

		// Deleting row 1 until only the header is left empties the list.
		while (previewTable.getRowCount() > 1) {
			previewTable.removeRow(1);
		}
		include.setEnabled(true);
		include.setValue(true);
		exclude.setEnabled(true);
	}

	@Override
	public void setPatternCriteria(List<PatternCriteria> patternCriterions) {
		for (PatternCriteria pc : patternCriterions) {
			if (pc.getCriteriaType() == PatternCriteriaType.PROTOCOL) {
				// A leading '!' selects exclude. For example, '!6;17' gives exclude with rows '6'
				// and '17'.
				include.setValue(!pc.getCriteria().startsWith("!"));
				exclude.setValue(pc.getCriteria().startsWith("!"));
				include.setEnabled(false);
				exclude.setEnabled(false);

				// All '!' characters are removed before splitting. Segments are appended to any
				// rows already present, because the table is not cleared here.
				String segments[] = pc.getCriteria().replace("!", "").split(";");
				for (String segment : segments) {
					insert(segment);
				}
			}
		}
	}

	@Override
	public String getPatternCriteria() {
		StringBuilder criteria = new StringBuilder();
		// The header is not counted; an empty list returns an empty string with no prefix.
		int rows = previewTable.getRowCount() - 1;
		if (rows == 0) {
			return criteria.toString();
		}

		if (exclude.getValue()) {
			criteria.append('!');
		}

		for (int i = 1; i <= rows; i++) {
			// The stored text is not appended directly: the parseRange result for each row is
			// joined with ';', and no separator follows the last row.
			criteria.append(FlowPatternsTab.parseRange(previewTable.getText(i, 0)));
			if (i != rows) {
				criteria.append(';');
			}
		}
		return criteria.toString();
	}

	@Override
	public void refresh() {
		protocolCriteriaParametersPanel.refresh();
	}

	/**
	 * Refreshes the panel, then focuses the protocol box after the current event finishes.
	 */
	public void activate() {
		protocolCriteriaParametersPanel.refresh();
		// focus is set deferred, after the current event has been processed
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				protocolNumbers.setFocus(true);
			}

		});
	}

}
