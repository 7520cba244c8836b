/*
 * Edits the address part of a flow pattern: two text boxes feed four tables of internal and
 * external addresses, each split into included and excluded entries. Every add or delete button
 * click updates one table and, depending on mode, a mirrored entry in a table of the other side,
 * then refreshes the two scroll panels. The isInclude flag is shared state between the click
 * handlers and the duplicate validators, so it must be set before validation runs.
 * getPatternCriteria serializes the tables into "internal#external#b", and setPatternCriteria
 * parses that same format back into rows.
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

public class FlowPatternsTabAddressTab extends Composite implements PatternCriteriaProvider {

	private static Binder uiBinder = GWT.create(Binder.class);

	/**
	 * Returned by the validators below; which message is used depends on isInclude and on whether
	 * the duplicate sits in the included or the excluded table of that side.
	 */
	private static final String INTERNAL_ADDRESS_ERROR = "At least one internal address range must be included";
	private static final String INCLUDED_INCLUDED_ERROR = "You can not include a subnet that is already included in the network address range";
	private static final String INCLUDED_EXCLUDED_ERROR = "You can not include a subnet that is already excluded from the network address range";
	private static final String EXCLUDED_INCLUDED_ERROR = "You can not exclude a subnet that is already included in the network address range";
	private static final String EXCLUDED_EXCLUDED_ERROR = "You can not exclude a subnet that is already excluded from the network address range";

	interface Binder extends UiBinder<Widget, FlowPatternsTabAddressTab> {
	}

	interface Style extends CssResource {
		public String tableHeader();
	}

	@UiField
	SmartTextBox internalAddress;
	@UiField
	SmartTextBox externalAddress;
	@UiField
	ImageButton internalInclude;
	@UiField
	ImageButton internalExclude;
	@UiField
	ImageButton externalInclude;
	@UiField
	ImageButton externalExclude;

	@UiField
	FlexTable internalIncludeTable;
	@UiField
	FlexTable internalExcludeTable;
	@UiField
	FlexTable externalIncludeTable;
	@UiField
	FlexTable externalExcludeTable;

	@UiField
	CustomScrollPanel internalAddressPanel;
	@UiField
	CustomScrollPanel externalAddressPanel;

	@UiField
	Style style;

	/**
	 * Picks the mirroring rule used on add and delete. SELF_TRAFFIC copies an entry into the same
	 * kind of table on the other side, NORMAL into the opposite kind, and CUSTOM copies nothing.
	 */
	enum Mode {
		SELF_TRAFFIC, NORMAL, CUSTOM
	}

	protected Mode mode;

	/**
	 * Written by each click handler before it calls validate(), so the duplicate validators can
	 * tell an include attempt from an exclude attempt.
	 */
	private boolean isInclude;
	private ValueValidator nonEmptyAddressRangeValidator;
	private ValueValidator nonEmptyValidator;
	private ValueValidator ipAddressValidator;
	private ValueValidator internalValidator;
	private ValueValidator externalValidator;

	public FlowPatternsTabAddressTab() {
		initWidget(uiBinder.createAndBindUi(this));

		// Row 0 of every table is a header. Loops and counts elsewhere treat row count minus one
		// as the number of address entries.
		internalIncludeTable.setText(0, 0, "Included");
		internalExcludeTable.setText(0, 0, "Excluded");

		internalIncludeTable.getRowFormatter().addStyleName(0, style.tableHeader());
		internalExcludeTable.getRowFormatter().addStyleName(0, style.tableHeader());

		externalIncludeTable.setText(0, 0, "Included");
		externalExcludeTable.setText(0, 0, "Excluded");

		externalIncludeTable.getRowFormatter().addStyleName(0, style.tableHeader());
		externalExcludeTable.getRowFormatter().addStyleName(0, style.tableHeader());

		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
		internalInclude.setImageResource(images.newButton());
		internalExclude.setImageResource(images.cancel());
		externalInclude.setImageResource(images.newButton());
		externalExclude.setImageResource(images.cancel());

		mode = Mode.NORMAL;

		bind();
		setValidation();
	}

	/**
	 * All four handlers follow the same steps: set isInclude, clear old messages, validate the
	 * text box, insert the address, empty the box, add the mirrored entry, refresh. An invalid
	 * entry simply ends the click with nothing inserted.
	 */
	private void bind() {
		internalInclude.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				isInclude = true;
				clearValidationMessage();
				String address = null;
				try {
					internalAddress.validate();
					address = internalAddress.getText();
				} catch (InvalidInputException e) {
					return;
				}

				insert(address, internalIncludeTable);
				internalAddress.setText("");
				// In NORMAL mode, including address A on the internal side also puts A in the
				// external excluded table; in SELF_TRAFFIC it goes to the external included table
				// instead.
				if (mode == Mode.SELF_TRAFFIC)
					insert(address, externalIncludeTable);
				else if (mode == Mode.NORMAL)
					insert(address, externalExcludeTable);

				refresh();
			}
		});

		internalExclude.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				isInclude = false;
				clearValidationMessage();
				String address = null;
				try {
					internalAddress.validate();
					address = internalAddress.getText();
				} catch (InvalidInputException e) {
					return;
				}

				insert(address, internalExcludeTable);
				internalAddress.setText("");
				if (mode == Mode.SELF_TRAFFIC)
					insert(address, externalExcludeTable);
				else if (mode == Mode.NORMAL)
					insert(address, externalIncludeTable);

				refresh();
			}
		});

		externalInclude.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				isInclude = true;
				clearValidationMessage();
				String address = null;
				try {
					externalAddress.validate();
					address = externalAddress.getText();
				} catch (InvalidInputException e) {
					return;
				}

				insert(address, externalIncludeTable);
				externalAddress.setText("");
				if (mode == Mode.SELF_TRAFFIC)
					insert(address, internalIncludeTable);
				else if (mode == Mode.NORMAL)
					insert(address, internalExcludeTable);

				refresh();
			}
		});

		externalExclude.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				isInclude = false;
				clearValidationMessage();
				String address = null;
				try {
					externalAddress.validate();
					address = externalAddress.getText();
				} catch (InvalidInputException e) {
					return;
				}

				insert(address, externalExcludeTable);
				externalAddress.setText("");
				if (mode == Mode.SELF_TRAFFIC)
					insert(address, internalExcludeTable);
				else if (mode == Mode.NORMAL)
					insert(address, internalIncludeTable);

				refresh();
			}
		});

	}

	private void setValidation() {
		nonEmptyAddressRangeValidator = new ValueValidator() {

			@Override
			public String validate(String value) {
				// A row count of 1 means only the header row is present, so no internal included
				// address exists yet.
				if (internalIncludeTable.getRowCount() <= 1)
					return INTERNAL_ADDRESS_ERROR;
				else
					return null;
			}
		};

		nonEmptyValidator = new NotEmptyValidator();
		ipAddressValidator = new IPAddressValidator();

		// Checks by exact text match against both tables of the internal side. A value found in
		// the included table yields an "already included" message, and one found in the excluded
		// table yields an "already excluded" message.
		internalValidator = new ValueValidator() {

			@Override
			public String validate(String value) {
				int iiRows = internalIncludeTable.getRowCount();
				int ieRows = internalExcludeTable.getRowCount();

				for (int i = 0; i < iiRows; i++) {
					if (internalIncludeTable.getText(i, 0).equals(value))
						return isInclude ? INCLUDED_INCLUDED_ERROR : EXCLUDED_INCLUDED_ERROR;
				}

				for (int i = 0; i < ieRows; i++) {
					if (internalExcludeTable.getText(i, 0).equals(value))
						return isInclude ? INCLUDED_EXCLUDED_ERROR : EXCLUDED_EXCLUDED_ERROR;
				}
				return null;
			}
		};

		externalValidator = new ValueValidator() {

			@Override
			public String validate(String value) {
				int eiRows = externalIncludeTable.getRowCount();
				int eeRows = externalExcludeTable.getRowCount();

				for (int i = 0; i < eiRows; i++) {
					if (externalIncludeTable.getText(i, 0).equals(value))
						return isInclude ? INCLUDED_INCLUDED_ERROR : EXCLUDED_INCLUDED_ERROR;
				}
				for (int i = 0; i < eeRows; i++) {
					if (externalExcludeTable.getText(i, 0).equals(value))
						return isInclude ? INCLUDED_EXCLUDED_ERROR : EXCLUDED_EXCLUDED_ERROR;
				}
				return null;
			}
		};

		// These three validators run when the click handlers call validate(); they check in the
		// order added: not empty, IP address, not already listed.
		internalAddress.setAutoValidate(false);
		internalAddress.addValidator(nonEmptyValidator);
		internalAddress.addValidator(ipAddressValidator);
		internalAddress.addValidator(internalValidator);

		externalAddress.setAutoValidate(false);
		externalAddress.addValidator(nonEmptyValidator);
		externalAddress.addValidator(ipAddressValidator);
		externalAddress.addValidator(externalValidator);
	}

	/**
	 * Checks only that an internal included address exists, so text left in the box does not
	 * matter here. All of the box's validators are swapped out for the range check first. The
	 * finally block restores the three per-add validators in their original order, whether or not
	 * validation throws.
	 */
	@Override
	public void validate() throws InvalidInputException {
		internalAddress.removeAllValidators();
		internalAddress.addValidator(nonEmptyAddressRangeValidator);
		try {
			internalAddress.validate();
		} catch (InvalidInputException e) {
			throw e;
		} finally {
			internalAddress.removeValidator(nonEmptyAddressRangeValidator);
			internalAddress.addValidator(nonEmptyValidator);
			internalAddress.addValidator(ipAddressValidator);
			internalAddress.addValidator(internalValidator);
		}
	}

	@Override
	public void clearValidationMessage() {
		internalAddress.clearVadidationMessage();
		externalAddress.clearVadidationMessage();
	}

	/**
	 * Appends a row after the last one, with the address text in column 0 and a delete button in
	 * column 1.
	 */
	private void insert(String address, final FlexTable table) {
		final int row = table.getRowCount();
		final int col = 0;

		ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete());
		remove.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The row is looked up from the event instead of using the captured row, because
				// deleting earlier rows shifts indexes. The button sits in column 1, so
				// subtracting 1 gives the address column.
				int row = table.getCellForEvent(event).getRowIndex();
				int col = table.getCellForEvent(event).getCellIndex() - 1;
				String elementText = table.getText(row, col);

				// Deletes the mirrored copy using the same table pairing that the add handlers
				// used for the current mode.
				if (mode == Mode.SELF_TRAFFIC) {
					if (table == internalIncludeTable)
						remove(elementText, externalIncludeTable);
					else if (table == internalExcludeTable)
						remove(elementText, externalExcludeTable);
					else if (table == externalIncludeTable)
						remove(elementText, internalIncludeTable);
					else if (table == externalExcludeTable)
						remove(elementText, internalExcludeTable);
				} else if (mode == Mode.NORMAL) {
					if (table == internalIncludeTable)
						remove(elementText, externalExcludeTable);
					else if (table == internalExcludeTable)
						remove(elementText, externalIncludeTable);
					else if (table == externalIncludeTable)
						remove(elementText, internalExcludeTable);
					else if (table == externalExcludeTable)
						remove(elementText, internalIncludeTable);
				}

				// The paired table is cleaned up first, because elementText was read from this row
				// before it is removed.
				table.removeRow(row);

				refresh();
			}

			// Scans from the bottom up and stops before row 0, so the header is never matched.
			// Only the last matching row is removed.
			private void remove(String elementText, FlexTable t) {
				for (int r = t.getRowCount() - 1, c = 0; r > 0; r--)
					if (t.getText(r, c).equals(elementText)) {
						t.removeRow(r);
						break;
					}
			}
		});

		table.setText(row, col, address);
		table.setWidget(row, col + 1, remove);
	}

	/**
	 * Empties both boxes and removes rows from the end until only each table's header remains.
	 */
	@Override
	public void clearInput() {
		internalAddress.setText("");
		externalAddress.setText("");
		clearValidationMessage();

		while (internalIncludeTable.getRowCount() > 1)
			internalIncludeTable.removeRow(internalIncludeTable.getRowCount() - 1);
		while (internalExcludeTable.getRowCount() > 1)
			internalExcludeTable.removeRow(internalExcludeTable.getRowCount() - 1);
		while (externalIncludeTable.getRowCount() > 1)
			externalIncludeTable.removeRow(externalIncludeTable.getRowCount() - 1);
		while (externalExcludeTable.getRowCount() > 1)
			externalExcludeTable.removeRow(externalExcludeTable.getRowCount() - 1);
	}

	/**
	 * Only ADDRESS criteria are read. Rows are appended to whatever the tables already hold, and
	 * no mirrored entries are created.
	 */
	@Override
	public void setPatternCriteria(List<PatternCriteria> patternCriterions) {

		for (PatternCriteria pc : patternCriterions) {
			if (pc.getCriteriaType() == PatternCriteriaType.ADDRESS) {
				// criteria format: internal + "#" + external + "#" + flag
				String[] segments = pc.getCriteria().split("#");

				// if structure of criteria do not fits, abort
				if (segments.length != 3)
					return;

				// "%" marks a side with no entries. Otherwise the entries are separated by ';',
				// and a leading '!' sends an entry to the excluded table, with every '!' stripped
				// from its text.
				if (!segments[0].equals("%")) {
					String[] networks = segments[0].split(";");
					for (String n : networks) {
						if (n.startsWith("!"))
							insert(n.replace("!", ""), internalExcludeTable);
						else
							insert(n, internalIncludeTable);
					}
				}

				if (!segments[1].equals("%")) {
					String[] networks = segments[1].split(";");
					for (String n : networks) {
						if (n.startsWith("!"))
							insert(n.replace("!", ""), externalExcludeTable);
						else
							insert(n, externalIncludeTable);
					}
				}
			}
		}
	}

	/**
	 * Builds "internal#external#b", for example internal included A, internal excluded B and no
	 * external entries gives "A;!B#%#b". When all four tables hold only headers, an empty string
	 * is returned instead.
	 */
	@Override
	public String getPatternCriteria() {
		StringBuffer patternCriteria = new StringBuffer();

		int intIncCnt = internalIncludeTable.getRowCount() - 1;
		int intExcCnt = internalExcludeTable.getRowCount() - 1;
		int extIncCnt = externalIncludeTable.getRowCount() - 1;
		int extExcCnt = externalExcludeTable.getRowCount() - 1;

		if (intIncCnt == 0 && intExcCnt == 0 && extIncCnt == 0 && extExcCnt == 0)
			return patternCriteria.toString();

		int len;
		for (int i = 1; i <= intIncCnt; i++) {
			patternCriteria.append(internalIncludeTable.getText(i, 0));
			patternCriteria.append(';');
		}
		for (int i = 1; i <= intExcCnt; i++) {
			// '!' plus a String is string concatenation, so this appends "!" followed by the
			// address.
			patternCriteria.append('!' + internalExcludeTable.getText(i, 0));
			patternCriteria.append(';');
		}

		// Removes the trailing ';' from the internal list. If nothing was appended, "%" stands for
		// an empty side.
		if (patternCriteria.length() > 0) {
			int index = patternCriteria.lastIndexOf(";");
			patternCriteria.deleteCharAt(index);
		} else
			patternCriteria.append('%');

		patternCriteria.append('#');
		// Records where the external segment starts, so the check below can tell whether any
		// external entries were appended.
		len = patternCriteria.length();

		for (int i = 1; i <= extIncCnt; i++) {
			patternCriteria.append(externalIncludeTable.getText(i, 0));
			patternCriteria.append(';');
		}
		for (int i = 1; i <= extExcCnt; i++) {
			patternCriteria.append('!' + externalExcludeTable.getText(i, 0));
			patternCriteria.append(';');
		}

		if (patternCriteria.length() > len) {
			int index = patternCriteria.lastIndexOf(";");
			patternCriteria.deleteCharAt(index);
		} else
			patternCriteria.append('%');

		patternCriteria.append('#');
		// The third segment is always 'b'; setPatternCriteria checks only that three segments
		// exist and does not read it.
		patternCriteria.append('b');
		return patternCriteria.toString();
	}

	/**
	 * Refreshes both scroll panels after their tables change size.
	 */
	@Override
	public void refresh() {
		internalAddressPanel.refresh();
		externalAddressPanel.refresh();

	}

	/**
	 * Focus is set in a deferred command, which runs after the current browser event has been
	 * handled, once the panels have been refreshed.
	 */
	public void activate() {
		internalAddressPanel.refresh();
		externalAddressPanel.refresh();
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				internalAddress.setFocus(true);
			}
		});
	}

}
