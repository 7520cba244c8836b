/*
 * Lets the user build a list of exporter address plus input/output interface rows in a preview
 * table and turns it into a pattern criteria string, or loads one back. Each Add click validates
 * the three text boxes and appends a row. The exporter validator reads the table, so a new
 * exporter may not repeat, contain or be contained in one already listed. The first row locks the
 * include/exclude choice, and removing the last row unlocks it. The criteria format is an optional
 * '!' prefix, rows joined by '#', three ';'-separated fields, and '%' for "all".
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
import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.IPAddressValidator;
import rs.zendenix.icmynet.view.commons.input.validator.SmartNumberInRangeValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;

public class FlowPatternsTabExporterTab extends Composite implements PatternCriteriaProvider {

    private static Binder uiBinder = GWT.create(Binder.class);

    /**
     * The localized "all" label is shown for empty fields and is also matched in table cells to
     * emit '%' and to detect a catch-all exporter row.
     */
    private final String all = FlowSettingsMessages.instance.mainPanelEditorAll();

    /**
     * Column indexes of the preview table; column 3 holds each row's remove button.
     */
    private static final int EXPORTER_COLUMN = 0;
    private static final int INTERFACE_IN_COLUMN = 1;
    private static final int INTERFACE_OUT_COLUMN = 2;

    @UiField
    SmartTextBox exporterAddress;

    @UiField
    SmartTextBox interfaceIn;

    @UiField
    SmartTextBox interfaceOut;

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
    CustomScrollPanel exporterCriteriaParametersPanel;

    interface Binder extends UiBinder<Widget, FlowPatternsTabExporterTab> {
    }

    interface Style extends CssResource {
        String tableHeader();
    }

    public FlowPatternsTabExporterTab() {
        // createAndBindUi fills the @UiField members, so it must run before any of them is used
        // below.
        initWidget(uiBinder.createAndBindUi(this));

        // Row 0 is the header, so data rows start at 1 and every row count in this class is one
        // more than the number of criteria.
        previewTable.setText(0, EXPORTER_COLUMN, FlowSettingsMessages.instance.mainPanelEditorExporterIP());
        previewTable.setText(0, INTERFACE_IN_COLUMN, FlowSettingsMessages.instance.mainPanelEditorInterfaceIn());
        previewTable.setText(0, INTERFACE_OUT_COLUMN, FlowSettingsMessages.instance.mainPanelEditorInterfaceOut());
        previewTable.getRowFormatter().addStyleName(0, style.tableHeader());

        ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

        add.setImageResource(images.newButton());
        reset.setImageResource(images.cancel());

        bind();
        setValidation();
    }

    private void setValidation() {

        exporterAddress.addValidator(new ValueValidator() {

            @Override
            public String validate(String value) {

                // rows includes the header row, so rows > 1 means at least one criteria row
                // exists.
                int rows = previewTable.getRowCount();
                // An empty or "all" exporter matches every address, so it is rejected as soon as
                // any row exists; with an empty table it passes and becomes a catch-all row.
                if ((value.isEmpty() || value.equals(all)) && rows > 1) {
                    return FlowSettingsMessages.instance.mainPanelEditorExporterCriteriaAlreadyExists();
                }

                IPAddress exporter = null;
                // Only a real address is checked for syntax and parsed; exporter stays null for
                // the empty or "all" case.
                if (!value.isEmpty() && !value.equals(all)) {
                    IPAddressValidator ipval = new IPAddressValidator();
                    String error = ipval.validate(value);
                    if (error != null) return error;

                    exporter = IPAddressFactory.createAddress(value);
                }

                // Any row whose text equals the input, or that is a catch-all row, rejects the new
                // entry before any cell is parsed, so createAddress only gets cells holding a
                // stored address.
                for (int i = 1; i < rows; i++) {
                    if (previewTable.getText(i, EXPORTER_COLUMN).equals(value) || previewTable.getText(i, EXPORTER_COLUMN)
                            .equals(all)) return FlowSettingsMessages.instance.mainPanelEditorExporterCriteriaAlreadyExists();
                    if (exporter != null) {
                        IPAddress tableExporter = IPAddressFactory.createAddress(previewTable.getText(i, EXPORTER_COLUMN));

                        // Overlap is checked both ways, so a range that covers an existing address
                        // is rejected, and so is an address inside an existing range.
                        if (tableExporter.contains(exporter) || exporter.contains(tableExporter)) return
                                FlowSettingsMessages.instance.mainPanelEditorExporterCriteriaAlreadyExists();
                    }
                }
                return null;
            }
        });
        exporterAddress.setAutoValidate(false);

        // Interface values must lie in 0 to 65535, the unsigned 16-bit range; auto-validation is
        // off, so checks run only from validate().
        interfaceIn.addValidator(new SmartNumberInRangeValidator(0L, 65535L));
        interfaceIn.setAutoValidate(false);

        interfaceOut.addValidator(new SmartNumberInRangeValidator(0L, 65535L));
        interfaceOut.setAutoValidate(false);

    }

    @Override
    public void validate() throws InvalidInputException {
        // The exporter field is always validated, even when empty, because its validator handles
        // the empty case itself; interface fields are checked only when filled.
        exporterAddress.validate();
        if (!interfaceIn.getText().isEmpty()) interfaceIn.validate();
        if (!interfaceOut.getText().isEmpty()) interfaceOut.validate();
    }

    @Override
    public void clearValidationMessage() {
        exporterAddress.clearVadidationMessage();
        interfaceIn.clearVadidationMessage();
        interfaceOut.clearVadidationMessage();
    }

    private void bind() {
        add.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                try {
                    // Messages from the last attempt are cleared first, so only errors from this
                    // attempt are shown.
                    clearValidationMessage();
                    validate();

                    String address = exporterAddress.getText();
                    String in = interfaceIn.getText();
                    String out = interfaceOut.getText();

                    // The text is read and inserted before reset() clears the boxes.
                    insert(address, in, out);

                    // Once a row exists, the include/exclude choice is locked so that every row
                    // shares the single '!' prefix written by getPatternCriteria.
                    if (include.isEnabled()) {
                        include.setEnabled(false);
                        exclude.setEnabled(false);
                    }

                    reset();
                    refresh();
                } catch (InvalidInputException e) {/*nothing to do, already handled*/}
            }
        });

        reset.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                reset();
            }
        });

    }

    private void insert(String address, String in, String out) {
        // The current row count is the index just past the last row, so the new row is appended.
        int row = previewTable.getRowCount();

        // An empty field is stored as the "all" label, which getPatternCriteria later writes as
        // '%'.
        address = address.isEmpty() ? all : address;
        in = in.isEmpty() ? all : in;
        out = out.isEmpty() ? all : out;

        previewTable.setText(row, EXPORTER_COLUMN, address);
        previewTable.setText(row, INTERFACE_IN_COLUMN, in);
        previewTable.setText(row, INTERFACE_OUT_COLUMN, out);

        ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete());
        remove.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The row is looked up when the click happens, because earlier removals shift the
                // index this button was created at.
                int row = previewTable.getCellForEvent(event).getRowIndex();
                previewTable.removeRow(row);
                // A count of 1 means only the header is left, so the choice can be changed again.
                if (previewTable.getRowCount() == 1) {
                    include.setEnabled(true);
                    exclude.setEnabled(true);
                }
                refresh();
            }
        });

        previewTable.setWidget(row, 3, remove);
    }

    private void reset() {
        exporterAddress.setText("");
        interfaceIn.setText("");
        interfaceOut.setText("");
        clearValidationMessage();
    }

    @Override
    public void clearInput() {
        reset();

        // Row 1 is removed repeatedly until only the header remains.
        while (previewTable.getRowCount() > 1) {
            previewTable.removeRow(1);
        }
        // As in the AS tab, the include/exclude selection goes back to include and is unlocked.
        include.setValue(true);
        exclude.setValue(false);
        include.setEnabled(true);
        exclude.setEnabled(true);
    }

    @Override
    public void setPatternCriteria(List<PatternCriteria> patternCriterions) {

        for (PatternCriteria pc : patternCriterions) {
            if (pc.getCriteriaType() == PatternCriteriaType.EXPORTER) {
                // The '!' prefix selects exclude; without it include is selected, and both are
                // locked as in the Add handler.
                include.setValue(!pc.getCriteria().startsWith("!"));
                exclude.setValue(pc.getCriteria().startsWith("!"));
                include.setEnabled(false);
                exclude.setEnabled(false);

                // Every '!' is removed before the string is split into rows on '#' and into fields
                // on ';'.
                String[] elements = pc.getCriteria().replace("!", "").split("#");
                for (String element : elements) {
                    String[] segments = element.split(";");
                    // On a row without exactly three fields, the method returns at once; rows
                    // already inserted stay, and later criteria are not read.
                    if (segments.length != 3) {
                        // TODO invalid criteria
                        return;
                    }
                    // A '%' field is turned back into an empty string, which insert shows as the
                    // "all" label.
                    String address = segments[0].equals("%") ? "" : segments[0];
                    String in = segments[1].equals("%") ? "" : segments[1];
                    String out = segments[2].equals("%") ? "" : segments[2];

                    insert(address, in, out);
                }
            }
        }
    }

    @Override
    public String getPatternCriteria() {
        StringBuilder criteria = new StringBuilder();

        // Subtracting the header gives the number of criteria rows; with none, an empty string is
        // returned and the include/exclude choice is not written.
        int rows = previewTable.getRowCount() - 1;

        if (rows == 0) return criteria.toString();

        if (exclude.getValue()) criteria.append('!');

        // The exporter text is written as stored, while interface cells pass through
        // ParseUtil.parseRange. Example: exclude selected and a single row that is "all" in every
        // column produce "!%;%;%".
        for (int i = 1; i <= rows; i++) {
            /*EXPORTER IP */
            String exporterIP = previewTable.getText(i, EXPORTER_COLUMN).equals(all) ? "%" : previewTable.getText(i, EXPORTER_COLUMN);

            /*INTERFACE INDEX IN */
            String intIn = previewTable.getText(i, INTERFACE_IN_COLUMN).equals(all) ? "%"
                    : ParseUtil.parseRange(previewTable.getText(i, INTERFACE_IN_COLUMN));

            /*INTERFACE INDEX OUT */
            String intOut = previewTable.getText(i, INTERFACE_OUT_COLUMN).equals(all) ? "%"
                    : ParseUtil.parseRange(previewTable.getText(i, INTERFACE_OUT_COLUMN));

            criteria.append(exporterIP);
            criteria.append(';');
            criteria.append(intIn);
            criteria.append(';');
            criteria.append(intOut);

            // '#' is written only between rows, never after the last one.
            if (i != rows) criteria.append('#');
        }
        return criteria.toString();
    }

    @Override
    public void refresh() {
        exporterCriteriaParametersPanel.refresh();
    }

    public void activate() {
        exporterCriteriaParametersPanel.refresh();
        // Focus is set in a deferred command, so it runs after the current event has been handled.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                exporterAddress.setFocus(true);
            }
        });
    }

}
