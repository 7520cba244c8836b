/*
 * A GWT composite for editing two address lists, internal and external, each split into an
 * "included" and an "excluded" FlexTable whose row 0 is a header. The add buttons validate the
 * matching text box, append the address to a table and, depending on mode, mirror it into a table
 * on the other side. Each row's delete button removes the row and its mirrored counterpart.
 * getPatternCriteria writes the four tables out as "internal#external#b", and setPatternCriteria
 * parses that form back. The shared mode and isInclude fields drive both the mirroring and the
 * choice of duplicate error message.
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

public class FlowPatternsTabAddressTab extends Composite implements PatternCriteriaProvider {

    /**
     * Chooses how an address added on one side is mirrored to the other. SELF_TRAFFIC copies it
     * into the same kind of table (include to include). NORMAL copies it into the opposite kind
     * (include to exclude). CUSTOM mirrors nothing.
     */
    public static enum Mode {
        SELF_TRAFFIC,
        NORMAL,
        CUSTOM;
    }

    interface Style extends CssResource {
        String tableHeader();
    }

    interface Binder extends UiBinder<Widget, FlowPatternsTabAddressTab> {
    }

    private static Binder uiBinder = GWT.create(Binder.class);

    /**
     * Error texts are resolved once, when the class is loaded; the duplicate validators pick among
     * the four combined texts using isInclude and the table that holds the match.
     */
    private static final String INTERNAL_ADDRESS_ERROR = FlowSettingsMessages.instance.mainPanelEditorInternalAddressError();
    private static final String INCLUDED_INCLUDED_ERROR = FlowSettingsMessages.instance.mainPanelEditorIncludedIncludedError();
    private static final String INCLUDED_EXCLUDED_ERROR = FlowSettingsMessages.instance.mainPanelEditorIncludedExcludedError();
    private static final String EXCLUDED_INCLUDED_ERROR = FlowSettingsMessages.instance.mainPanelEditorExcludedIncludedError();
    private static final String EXCLUDED_EXCLUDED_ERROR = FlowSettingsMessages.instance.mainPanelEditorExcludedExcludedError();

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

    private Mode mode;

    /**
     * Set by each add handler before it validates, so the duplicate validators can tell whether
     * the user was including or excluding when they build their error message.
     */
    private boolean isInclude;

    /**
     * Used only by validate(); it ignores the value and checks that the internal include table
     * holds at least one address.
     */
    private ValueValidator nonEmptyAddressRangeValidator;

    private ValueValidator nonEmptyValidator;

    private ValueValidator ipAddressValidator;

    private ValueValidator internalValidator;

    private ValueValidator externalValidator;

    /**
     * Writing the header into row 0 of every table means each row count starts at 1, and the rest
     * of the class treats rows 1 onward as addresses.
     */
    public FlowPatternsTabAddressTab() {
        initWidget(uiBinder.createAndBindUi(this));

        this.internalIncludeTable.setText(0, 0, FlowSettingsMessages.instance.mainPanelEditorIncluded());
        this.internalExcludeTable.setText(0, 0, FlowSettingsMessages.instance.mainPanelEditorExcluded());
        this.internalIncludeTable.getRowFormatter().addStyleName(0, style.tableHeader());
        this.internalExcludeTable.getRowFormatter().addStyleName(0, style.tableHeader());
        this.externalIncludeTable.setText(0, 0, FlowSettingsMessages.instance.mainPanelEditorIncluded());
        this.externalExcludeTable.setText(0, 0, FlowSettingsMessages.instance.mainPanelEditorExcluded());
        this.externalIncludeTable.getRowFormatter().addStyleName(0, style.tableHeader());
        this.externalExcludeTable.getRowFormatter().addStyleName(0, style.tableHeader());

        ButtonClientBundle images = GWT.<ButtonClientBundle> create(ButtonClientBundle.class);
        this.internalInclude.setImageResource(images.newButton());
        this.internalExclude.setImageResource(images.cancel());
        this.externalInclude.setImageResource(images.newButton());
        this.externalExclude.setImageResource(images.cancel());

        // NORMAL is the default until setMode is called, so additions are cross-mirrored from the
        // start.
        this.mode = Mode.NORMAL;

        bind();
        setValidation();
    }

    /**
     * Binds all events.
     */
    private void bind() {

        this.internalInclude.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Must be set before validate() so that a duplicate found by internalValidator is
                // reported as an "included" attempt.
                isInclude = true;

                clearValidationMessage();
                String address = null;
                try {
                    internalAddress.validate();
                    address = internalAddress.getText();
                } catch (InvalidInputException e) {
                    // A failed check leaves the text in the box and adds nothing.
                    return;
                }

                insert(address, internalIncludeTable);
                // The box is cleared only after the primary insert, so a rejected address stays
                // editable.
                internalAddress.setText("");

                if (mode == Mode.SELF_TRAFFIC) {
                    insert(address, externalIncludeTable);
                } else if (mode == Mode.NORMAL) {
                    insert(address, externalExcludeTable);
                }

                // The scroll panel is refreshed after rows change so that it can adjust to the new
                // table height.
                refresh();
            }

        });

        // Mirrors an internal exclusion as an external exclusion in SELF_TRAFFIC mode, or as an
        // external inclusion in NORMAL mode.
        this.internalExclude.addClickHandler(new ClickHandler() {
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

                if (mode == Mode.SELF_TRAFFIC) {
                    insert(address, externalExcludeTable);
                } else if (mode == Mode.NORMAL) {
                    insert(address, externalIncludeTable);
                }

                refresh();
            }

        });

        // Same flow for the external box; the mirror goes into an internal table, using the same
        // SELF_TRAFFIC and NORMAL mapping.
        this.externalInclude.addClickHandler(new ClickHandler() {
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

                if (mode == Mode.SELF_TRAFFIC) {
                    insert(address, internalIncludeTable);
                } else if (mode == Mode.NORMAL) {
                    insert(address, internalExcludeTable);
                }

                refresh();
            }

        });

        this.externalExclude.addClickHandler(new ClickHandler() {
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

                if (mode == Mode.SELF_TRAFFIC) {
                    insert(address, internalExcludeTable);
                } else if (mode == Mode.NORMAL) {
                    insert(address, internalIncludeTable);
                }

                refresh();
            }

        });

    }

    private void setValidation() {

        // The check is based only on the table's row count, not on the text: a count of 1 means
        // only the header is present, so the error is returned.
        this.nonEmptyAddressRangeValidator = new ValueValidator() {
            public String validate(final String value) {
                if (internalIncludeTable.getRowCount() <= 1) {
                    return INTERNAL_ADDRESS_ERROR;
                }
                return null;
            }
        };

        this.nonEmptyValidator = new NotEmptyValidator();
        this.ipAddressValidator = new IPAddressValidator();

        // Rejects an address already present on the internal side. The loops start at row 0, so
        // the header text is compared as well. Matching in the include table gives
        // INCLUDED_INCLUDED_ERROR when including, and EXCLUDED_INCLUDED_ERROR when excluding.
        this.internalValidator = new ValueValidator() {
            public String validate(final String value) {
                int iiRows = internalIncludeTable.getRowCount();
                int ieRows = internalExcludeTable.getRowCount();
                for (int i = 0; i < iiRows; i++) {
                    if (internalIncludeTable.getText(i, 0).equals(value)) {
                        return isInclude ? INCLUDED_INCLUDED_ERROR : EXCLUDED_INCLUDED_ERROR;
                    }
                }

                for (int i = 0; i < ieRows; i++) {
                    if (internalExcludeTable.getText(i, 0).equals(value)) {
                        return isInclude ? INCLUDED_EXCLUDED_ERROR : EXCLUDED_EXCLUDED_ERROR;
                    }
                }

                return null;
            }
        };

        // The same duplicate check as internalValidator, applied to the external tables; neither
        // validator looks at the other side's tables.
        this.externalValidator = new ValueValidator() {
            public String validate(final String value) {
                int eiRows = externalIncludeTable.getRowCount();
                int eeRows = externalExcludeTable.getRowCount();
                for (int i = 0; i < eiRows; i++) {
                    if (externalIncludeTable.getText(i, 0).equals(value)) {
                        return isInclude ? INCLUDED_INCLUDED_ERROR : EXCLUDED_INCLUDED_ERROR;
                    }
                }

                for (int i = 0; i < eeRows; i++) {
                    if (externalExcludeTable.getText(i, 0).equals(value)) {
                        return isInclude ? INCLUDED_EXCLUDED_ERROR : EXCLUDED_EXCLUDED_ERROR;
                    }
                }

                return null;
            }
        };

        // Validators are added in order: emptiness first, then IP format, then the duplicate check
        // against this side's tables.
        this.internalAddress.setAutoValidate(false);
        this.internalAddress.addValidator(nonEmptyValidator);
        this.internalAddress.addValidator(ipAddressValidator);
        this.internalAddress.addValidator(internalValidator);

        this.externalAddress.setAutoValidate(false);
        this.externalAddress.addValidator(nonEmptyValidator);
        this.externalAddress.addValidator(ipAddressValidator);
        this.externalAddress.addValidator(externalValidator);
    }

    /**
     * Swaps the internal box's validators for the single range check, so the form-level check
     * requires at least one internal inclusion regardless of what is typed in the box. The finally
     * block puts the three per-address validators back in their original order, whether or not
     * validation fails. Without it, the add buttons would afterwards apply only the range check.
     */
    @Override
    public void validate() throws InvalidInputException {
        this.internalAddress.removeAllValidators();
        this.internalAddress.addValidator(this.nonEmptyAddressRangeValidator);
        try {
            this.internalAddress.validate();
        } catch (final InvalidInputException ex) {
            throw ex;
        } finally {
            this.internalAddress.removeValidator(this.nonEmptyAddressRangeValidator);
            this.internalAddress.addValidator(this.nonEmptyValidator);
            this.internalAddress.addValidator(this.ipAddressValidator);
            this.internalAddress.addValidator(this.internalValidator);
        }
    }

    @Override
    public void clearValidationMessage() {
        // Both boxes are cleared because every add handler calls this method, and an old message
        // on the other box would otherwise remain.
        this.internalAddress.clearVadidationMessage();
        this.externalAddress.clearVadidationMessage();
    }

    /**
     * Appends the address as a new last row, with its text in column 0 and a delete button in
     * column 1.
     */
    private void insert(String address, final FlexTable table) {

        final int row = table.getRowCount();
        final int col = 0;

        final ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete());
        remove.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The row is looked up from the click rather than captured from the outer row,
                // because deleting earlier rows shifts later ones up. Subtracting 1 from the
                // button's column index gives the text column, 0.
                int row = table.getCellForEvent(event).getRowIndex();
                int col = table.getCellForEvent(event).getCellIndex() - 1;

                String elementText = table.getText(row, col);

                // Removes the mirrored entry using the same mode mapping as the add handlers. In
                // CUSTOM mode only the clicked row is deleted. If the mode changed since the row
                // was added, the lookup follows the current mode.
                if (FlowPatternsTabAddressTab.this.mode == Mode.SELF_TRAFFIC) {
                    if (table == internalIncludeTable) {
                        remove(elementText, externalIncludeTable);
                    } else if (table == internalExcludeTable) {
                        remove(elementText, externalExcludeTable);
                    } else if (table == externalIncludeTable) {
                        remove(elementText, internalIncludeTable);
                    } else if (table == externalExcludeTable) {
                        remove(elementText, internalExcludeTable);
                    }
                } else if (FlowPatternsTabAddressTab.this.mode == Mode.NORMAL) {
                    if (table == internalIncludeTable) {
                        remove(elementText, externalExcludeTable);
                    } else if (table == internalExcludeTable) {
                        remove(elementText, externalIncludeTable);
                    } else if (table == externalIncludeTable) {
                        remove(elementText, internalExcludeTable);
                    } else if (table == externalExcludeTable) {
                        remove(elementText, internalIncludeTable);
                    }
                }

                table.removeRow(row);
                refresh();
            }

            // Scans from the bottom and stops before row 0, so the header is never removed. Only
            // the first match is deleted; for example, with rows [header, A, A], only row 2 goes.
            private void remove(String elementText, FlexTable t) {
                for (int r = t.getRowCount() - 1, c = 0; r > 0; r--) {
                    if (t.getText(r, c).equals(elementText)) {
                        t.removeRow(r);
                        break;
                    }
                }
            }
        });

        table.setText(row, col, address);
        table.setWidget(row, col + 1, remove);

    }

    @Override
    public void clearInput() {
        this.internalAddress.setText("");
        this.externalAddress.setText("");

        clearValidationMessage();

        // Removing from the end until one row remains keeps the header row intact.
        while (this.internalIncludeTable.getRowCount() > 1) {
            this.internalIncludeTable.removeRow(this.internalIncludeTable.getRowCount() - 1);
        }

        while (this.internalExcludeTable.getRowCount() > 1) {
            this.internalExcludeTable.removeRow(this.internalExcludeTable.getRowCount() - 1);
        }

        while (this.externalIncludeTable.getRowCount() > 1) {
            this.externalIncludeTable.removeRow(this.externalIncludeTable.getRowCount() - 1);
        }

        while (this.externalExcludeTable.getRowCount() > 1) {
            this.externalExcludeTable.removeRow(this.externalExcludeTable.getRowCount() - 1);
        }
    }

    /**
     * Parses "internal#external#b" segments, where a segment of "%" means empty, ";" separates
     * entries and a leading "!" marks an exclusion. Loaded addresses are inserted without
     * mirroring. Rows are appended, not replaced, so callers that need a fresh state clear the
     * tables first.
     */
    @Override
    public void setPatternCriteria(List<PatternCriteria> patternCriterions) {
        for (PatternCriteria pc : patternCriterions) {
            if (pc.getCriteriaType() == PatternCriteriaType.ADDRESS) {
                String[] segments = pc.getCriteria().split("#");
                // Any ADDRESS criterion that does not split into exactly three segments ends the
                // whole method, so later criteria in the list are not read.
                if (segments.length != 3) {
                    return;
                }

                if (!segments[0].equals("%")) {
                    String[] networks = segments[0].split(";");

                    for (String network : networks) {
                        if (network.startsWith("!")) {
                            // replace removes every "!" in the entry, not only the leading one.
                            insert(network.replace("!", ""), internalExcludeTable);
                        } else {
                            insert(network, internalIncludeTable);
                        }
                    }
                }

                if (!segments[1].equals("%")) {
                    String[] networks = segments[1].split(";");

                    for (String network : networks) {
                        if (network.startsWith("!")) {
                            insert(network.replace("!", ""), externalExcludeTable);
                        } else {
                            insert(network, externalIncludeTable);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getPatternCriteria() {

        StringBuffer patternCriteria = new StringBuffer();

        // Subtracting 1 removes the header row, leaving the number of addresses.
        int intIncCnt = this.internalIncludeTable.getRowCount() - 1;
        int intExcCnt = this.internalExcludeTable.getRowCount() - 1;
        int extIncCnt = this.externalIncludeTable.getRowCount() - 1;
        int extExcCnt = this.externalExcludeTable.getRowCount() - 1;

        // When all four tables are empty the result is the empty string, not "%#%#b".
        if (intIncCnt == 0 && intExcCnt == 0 && extIncCnt == 0 && extExcCnt == 0) {
            return patternCriteria.toString();
        }

        for (int i = 1; i <= intIncCnt; i++) {
            patternCriteria.append(this.internalIncludeTable.getText(i, 0));
            patternCriteria.append(';');
        }
        for (int i = 1; i <= intExcCnt; i++) {
            patternCriteria.append('!' + this.internalExcludeTable.getText(i, 0));
            patternCriteria.append(';');
        }

        // A non-empty buffer here holds only internal entries, so its last character is the
        // trailing ";" that gets removed.
        if (patternCriteria.length() > 0) {
            int index = patternCriteria.lastIndexOf(";");
            patternCriteria.deleteCharAt(index);
        } else {
            patternCriteria.append('%');
        }
        patternCriteria.append('#');

        // Records where the external segment starts, so the check below can tell whether any
        // external entry was appended.
        int len = patternCriteria.length();

        for (int i = 1; i <= extIncCnt; i++) {
            patternCriteria.append(this.externalIncludeTable.getText(i, 0));
            patternCriteria.append(';');
        }
        for (int i = 1; i <= extExcCnt; i++) {
            patternCriteria.append('!' + this.externalExcludeTable.getText(i, 0));
            patternCriteria.append(';');
        }

        if (patternCriteria.length() > len) {
            int index = patternCriteria.lastIndexOf(";");
            patternCriteria.deleteCharAt(index);
        } else {
            patternCriteria.append('%');
        }
        patternCriteria.append('#');
        patternCriteria.append('b');

        return patternCriteria.toString();
    }

    @Override
    public void refresh() {
        this.internalAddressPanel.refresh();
        this.externalAddressPanel.refresh();
    }

    /**
     * It will be called when tab is activated.
     */
    public void activate() {
        this.internalAddressPanel.refresh();
        this.externalAddressPanel.refresh();
        // Focus is deferred until the current event has been handled, so that it is set after the
        // tab's activation has finished.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                internalAddress.setFocus(true);
            }
        });
    }

    /**
     * Affects only later add and delete clicks; rows already in the tables are not re-mirrored.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
