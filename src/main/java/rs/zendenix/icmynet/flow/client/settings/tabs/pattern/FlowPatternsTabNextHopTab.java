/*
 * Keeps a list of next-hop addresses for a flow pattern and converts it to and from one criteria
 * string. Each address that passes the checks becomes a row of previewTable below a header row,
 * with its own delete button. The first added row locks the include/exclude choice until the table
 * is empty again. setPatternCriteria fills the table from stored NEXT_HOP criteria,
 * getPatternCriteria joins the rows back into one string, and refresh re-lays the scroll panel
 * after each change.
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
import rs.zendenix.icmynet.view.commons.input.validator.IPAddressValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;

public class FlowPatternsTabNextHopTab extends Composite implements PatternCriteriaProvider {

	interface Style extends CssResource {
		String tableHeader();
	}

	interface Binder extends UiBinder<Widget, FlowPatternsTabNextHopTab> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);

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

	public FlowPatternsTabNextHopTab() {
		initWidget(uiBinder.createAndBindUi(this));

		// Row 0 holds the column title, so data rows start at index 1; getPatternCriteria and
		// clearInput both rely on this.
		previewTable.setText(0, 0, FlowSettingsMessages.instance.mainPanelEditorNextHops());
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
				// Any value containing a slash is rejected, so only single addresses, not prefix
				// notation, reach the table.
				if (value.contains("/")) {
					return FlowSettingsMessages.instance.mainPaneleditorNextHopValidation();
				}
				return null;
			}
		});
		nextHop.addValidator(new IPAddressValidator());
		nextHop.addValidator(new NotEmptyValidator());
		// With auto-validation off, these checks run only when validate() is called from the Add
		// handler, not while typing.
		nextHop.setAutoValidate(false);
	}

	@Override
	public void validate() throws InvalidInputException {
		nextHop.validate();

		// The scan starts at row 0, so the header text is compared too; an exact text match throws
		// before anything is inserted.
		int rows = previewTable.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (previewTable.getText(i, 0).equals(nextHop.getText())) {
				throw new InvalidInputException(FlowSettingsMessages.instance.mainPanelEditorHopAlreadyConfigured());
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
				// An InvalidInputException skips the insert and the clearing, so the typed text
				// stays in the box and the table is unchanged.
				try {
					validate();

					String hop = nextHop.getText();

					insert(hop);

					nextHop.setText("");
					// The include/exclude choice applies to the whole list, so it is frozen once
					// the table holds any entry.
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
		nextHop.setText("");
		clearValidationMessage();
	}

	protected void insert(final String hop) {
		int row = previewTable.getRowCount();

		previewTable.setText(row, 0, hop);

		ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete());
		remove.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The row index is read at click time because earlier removals shift rows up, so
				// an index captured in insert would go stale.
				int row = previewTable.getCellForEvent(event).getRowIndex();
				previewTable.removeRow(row);

				// A count of 1 means only the header remains, so the include/exclude choice is
				// freed again.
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

		// Always removes row 1 so the header row survives while data rows shift up.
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

				// Every '!' is stripped, not only the leading one, before splitting on ';'. Rows
				// are appended to whatever the table already holds and are not validated.
				String criteria = pc.getCriteria().replace("!", "");

				String[] hops = criteria.split(";");
				for (String hop : hops) {
					insert(hop);
				}
			}
		}
	}

	@Override
	public String getPatternCriteria() {
		StringBuffer criteria = new StringBuffer();

		// Subtracts the header row. With zero data rows the result is an empty string, with no '!'
		// prefix.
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

	public void activate() {
		nextHopCriteriaParametersPanel.refresh();

		// Focus is deferred so it is set after the current browser event has been handled.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				nextHop.setFocus(true);

			}
		});

	}
}
