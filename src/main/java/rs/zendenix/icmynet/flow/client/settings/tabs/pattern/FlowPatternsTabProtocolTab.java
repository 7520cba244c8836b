/*
 * Keeps a list of protocol-number entries for a flow pattern and converts it to and from one
 * criteria string. Each entry that passes the checks becomes a row of previewTable under a header
 * row, with a delete button. The first row locks the include/exclude choice until the table is
 * emptied. setPatternCriteria loads stored PROTOCOL criteria, getPatternCriteria joins the rows
 * through ParseUtil.parseRange, and refresh re-lays the scroll panel after each change.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs.pattern;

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

import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.SmartNumberInRangeValidator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;

public class FlowPatternsTabProtocolTab extends Composite implements PatternCriteriaProvider {

	interface Style extends CssResource {
		String tableHeader();
	}

	interface Binder extends UiBinder<Widget, FlowPatternsTabProtocolTab> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);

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

	public FlowPatternsTabProtocolTab() {
		initWidget(uiBinder.createAndBindUi(this));

		// The header occupies row 0, so entries live at index 1 and later.
		previewTable.setText(0, 0, FlowSettingsMessages.instance.mainPanelEditorProtocols());
		previewTable.getRowFormatter().addStyleName(0, style.tableHeader());

		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

		add.setImageResource(images.newButton());
		reset.setImageResource(images.cancel());

		bind();
		setValidation();
	}

	private void setValidation() {
		// Entries are checked against bounds 0 and 255. Because auto-validation is off, the check
		// runs only through validate().
		protocolNumbers.addValidator(new SmartNumberInRangeValidator(0L, 255L));
		protocolNumbers.setAutoValidate(false);
	}

	@Override
	public void validate() throws InvalidInputException {
		protocolNumbers.validate();

		// Row 0 is scanned too. The comparison is on the exact typed text, so the same value
		// written differently is not caught.
		int rows = previewTable.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (previewTable.getText(i, 0).equals(protocolNumbers.getText())) {
				throw new InvalidInputException(
						FlowSettingsMessages.instance.mainPanelEditorProtocolAlreadyConfigured());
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

					// If validate() throws, this insert and the steps after it are skipped and the
					// text box keeps its content.
					insert(protocolNumbers.getText());

					protocolNumbers.setText("");
					if (include.isEnabled()) {
						include.setEnabled(false);
						exclude.setEnabled(false);
					}

					refresh();
				} catch (InvalidInputException e) {
					// invalid input is not added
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
				// The row is found at click time because removing earlier rows shifts the later
				// ones up.
				int row = previewTable.getCellForEvent(event).getRowIndex();
				previewTable.removeRow(row);

				// Only the header is left, so include and exclude can be changed again.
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

		// Removing row 1 each time keeps the header while the data rows shift up.
		while (previewTable.getRowCount() > 1) {
			previewTable.removeRow(1);
		}

		include.setEnabled(true);
		// Include is restored as the default choice for an empty list.
		include.setValue(true);
		exclude.setEnabled(true);
	}

	@Override
	public void setPatternCriteria(List<PatternCriteria> patternCriterions) {
		for (PatternCriteria pc : patternCriterions) {
			if (pc.getCriteriaType() == PatternCriteriaType.PROTOCOL) {
				// A leading '!' means exclude; for example, "!6;17" selects exclude and adds rows
				// "6" and "17".
				include.setValue(!pc.getCriteria().startsWith("!"));
				exclude.setValue(pc.getCriteria().startsWith("!"));
				include.setEnabled(false);
				exclude.setEnabled(false);

				// All '!' characters are removed before the split, and the segments are appended
				// to the existing rows without validation.
				String criteria = pc.getCriteria().replace("!", "");
				String[] segments = criteria.split(";");

				for (String segment : segments) {
					insert(segment);
				}
			}
		}
	}

	/**
	 * Accumulates patterns from UI.
	 */
	@Override
	public String getPatternCriteria() {
		StringBuilder criteria = new StringBuilder();

		// Discounts the header. An empty list returns "" with no '!' prefix.
		int rows = previewTable.getRowCount() - 1;
		if (rows == 0) {
			return criteria.toString();
		}

		if (exclude.getValue()) {
			criteria.append('!');
		}

		for (int i = 1; i <= rows; i++) {
			// Each row's text is passed through ParseUtil.parseRange, and the result is what gets
			// joined, with ';' between entries but not after the last one.
			criteria.append(ParseUtil.parseRange(previewTable.getText(i, 0)));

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

	public void activate() {
		protocolCriteriaParametersPanel.refresh();

		// The deferred command sets focus only after the current event finishes.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				protocolNumbers.setFocus(true);

			}
		});

	}
}
