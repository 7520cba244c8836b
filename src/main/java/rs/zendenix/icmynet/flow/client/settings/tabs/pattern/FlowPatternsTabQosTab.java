/*
 * Keeps a list of TOS values for a flow pattern and converts it to and from one criteria string.
 * Each accepted value is appended to previewTable under a header row, with a delete button. The
 * first row locks the include/exclude choice until only the header remains. setPatternCriteria
 * loads stored QOS criteria, getPatternCriteria rebuilds the string through ParseUtil.parseRange,
 * and refresh re-lays the scroll panel after each change.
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

public class FlowPatternsTabQosTab extends Composite implements PatternCriteriaProvider {

	interface Style extends CssResource {
		String tableHeader();
	}

	interface Binder extends UiBinder<Widget, FlowPatternsTabQosTab> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);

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

	public FlowPatternsTabQosTab() {
		initWidget(uiBinder.createAndBindUi(this));

		// Row 0 is the header, so TOS rows begin at index 1.
		previewTable.setText(0, 0, FlowSettingsMessages.instance.mainPanelEditorTosNumbers());
		previewTable.getRowFormatter().addStyleName(0, style.tableHeader());

		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

		add.setImageResource(images.newButton());
		reset.setImageResource(images.cancel());

		bind();
		setValidation();
	}

	private void setValidation() {
		// Values must pass the range check with bounds 0 and 255. Checks run only when validate()
		// is called, because auto-validation is off.
		tos.addValidator(new SmartNumberInRangeValidator(0L, 255L));
		tos.setAutoValidate(false);
	}

	@Override
	public void validate() throws InvalidInputException {
		tos.validate();

		// Compares the exact typed text with every row, including the header, and throws on the
		// first match.
		int rows = previewTable.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (previewTable.getText(i, 0).equals(tos.getText())) {
				throw new InvalidInputException(FlowSettingsMessages.instance.mainPanelEditorToSAlreadyConfigured());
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

					// Reached only when validate() did not throw, so rejected input is never
					// inserted.
					insert(tos.getText());
					tos.setText("");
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
				// The row index is looked up when clicked, since earlier removals renumber the
				// rows.
				int row = previewTable.getCellForEvent(event).getRowIndex();
				previewTable.removeRow(row);

				// Back to the header alone, so include and exclude are enabled again.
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

		// Include becomes the default choice for a fresh, empty list.
		include.setValue(true);
		include.setEnabled(true);
		exclude.setEnabled(true);

		// Always removes row 1, so the header stays in place.
		while (previewTable.getRowCount() > 1) {
			previewTable.removeRow(1);
		}
	}

	@Override
	public void setPatternCriteria(List<PatternCriteria> patternCriterions) {
		for (PatternCriteria pc : patternCriterions) {
			if (pc.getCriteriaType() == PatternCriteriaType.QOS) {
				// The '!' prefix selects exclude; for example, "!8;16" sets exclude and inserts
				// rows "8" and "16".
				include.setValue(!pc.getCriteria().startsWith("!"));
				exclude.setValue(pc.getCriteria().startsWith("!"));
				include.setEnabled(false);
				exclude.setEnabled(false);

				// Every '!' is stripped before splitting on ';'. The new rows are added after any
				// existing ones and are not validated.
				String criteria = pc.getCriteria().replace("!", "");

				String[] toses = criteria.split(";");
				for (String tos : toses) {
					insert(tos);
				}
			}
		}
	}

	@Override
	public String getPatternCriteria() {
		StringBuffer criteria = new StringBuffer();

		// Subtracting the header gives the entry count. Zero entries return "".
		int rows = previewTable.getRowCount() - 1;
		if (rows == 0) {
			return criteria.toString();
		}

		if (exclude.getValue()) {
			criteria.append('!');
		}

		for (int i = 1; i <= rows; i++) {
			// For example, with include selected, two rows produce parseRange of row 1, then ';',
			// then parseRange of row 2.
			criteria.append(ParseUtil.parseRange(previewTable.getText(i, 0)));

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

	public void activate() {
		qosCriteriaParametersPanel.refresh();

		// Focus is applied in a deferred command, after the current event has been handled.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				tos.setFocus(true);

			}
		});
	}
}
