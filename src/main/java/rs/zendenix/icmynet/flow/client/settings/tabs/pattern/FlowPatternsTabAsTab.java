/*
 * Lets the user build a list of source/destination AS pairs in a preview table and turns it into a
 * pattern criteria string, or loads one back. Each Add click validates the two text boxes and
 * appends a row. The first row locks the include/exclude choice, and removing the last row unlocks
 * it. getPatternCriteria and setPatternCriteria read and write the same format: an optional
 * leading '!' for exclude, rows joined by '#', fields by ';', and '%' for "all". Row 0 of the
 * preview table is always the header.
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

public class FlowPatternsTabAsTab extends Composite implements PatternCriteriaProvider {

    private static Binder uiBinder = GWT.create(Binder.class);

    /**
     * The localized "all" label is shown in cells for empty fields and is also the marker
     * getPatternCriteria compares against to emit '%'.
     */
    private final String all = FlowSettingsMessages.instance.mainPanelEditorAll();

    @UiField
    SmartTextBox sourceAs;

    @UiField
    SmartTextBox destAs;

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
    CustomScrollPanel asCriteriaParametersPanel;

    interface Binder extends UiBinder<Widget, FlowPatternsTabAsTab> {
    }

    interface Style extends CssResource {
        String tableHeader();
    }

    @SuppressWarnings("unchecked")
    public FlowPatternsTabAsTab() {
        // createAndBindUi fills the @UiField members, so it must run before any of them is used
        // below.
        initWidget(uiBinder.createAndBindUi(this));

        // Row 0 is the header, so data rows start at 1 and every row count in this class is one
        // more than the number of criteria.
        previewTable.setText(0, 0, FlowSettingsMessages.instance.mainPanelEditorSourceAS());
        previewTable.setText(0, 1, FlowSettingsMessages.instance.mainPanelEditorDestinationAS());
        previewTable.getRowFormatter().addStyleName(0, style.tableHeader());

        ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

        add.setImageResource(images.newButton());
        reset.setImageResource(images.cancel());

        bind();
        setValidation();
    }

    @SuppressWarnings("unchecked")
    private void setValidation() {

        // The range 0 to 4294967295 is the full unsigned 32-bit range; auto-validation is off, so
        // checks run only when validate() is called.
        sourceAs.addValidator(new SmartNumberInRangeValidator(0L, 4294967295L));
        sourceAs.setAutoValidate(false);

        destAs.addValidator(new SmartNumberInRangeValidator(0L, 4294967295L));
        destAs.setAutoValidate(false);

    }

    @Override
    public void validate() throws InvalidInputException {
        // A filled field is always checked, and an empty one is allowed because insert shows it as
        // "all".
        if (!sourceAs.getText().isEmpty()) sourceAs.validate();
        if (!destAs.getText().isEmpty()) destAs.validate();

        // When both fields are empty, both validators still run, so they decide whether an all/all
        // row may be added.
        if (sourceAs.getText().isEmpty() && destAs.getText().isEmpty()) {
            sourceAs.validate();
            destAs.validate();
        }
    }

    @Override
    public void clearValidationMessage() {
        sourceAs.clearVadidationMessage();
        destAs.clearVadidationMessage();
    }

    private void bind() {
        add.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                try {
                    // If validate throws, insert and reset are skipped and the typed text stays in
                    // place.
                    validate();
                    insert(sourceAs.getText(), destAs.getText());
                    reset();
                    // Once a row exists, the include/exclude choice is locked so that every row
                    // shares the single '!' prefix written by getPatternCriteria.
                    if (include.isEnabled()) {
                        include.setEnabled(false);
                        exclude.setEnabled(false);
                    }
                    refresh();

                } catch (InvalidInputException e) {/*already handled*/}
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
        sourceAs.setText("");
        destAs.setText("");
        clearValidationMessage();
    }

    protected void insert(String srcas, String dstas) {
        // The current row count is the index just past the last row, so the new row is appended.
        int row = previewTable.getRowCount();

        srcas = srcas.isEmpty() ? all : srcas;
        dstas = dstas.isEmpty() ? all : dstas;

        previewTable.setText(row, 0, srcas);
        previewTable.setText(row, 1, dstas);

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

        previewTable.setWidget(row, 2, remove);
    }

    @Override
    public void clearInput() {
        sourceAs.setText("");
        destAs.setText("");

        // Row 1 is removed repeatedly until only the header remains.
        while (previewTable.getRowCount() > 1) {
            previewTable.removeRow(1);
        }
        include.setValue(true);
        include.setEnabled(true);
        exclude.setEnabled(true);
    }

    @Override
    public void setPatternCriteria(List<PatternCriteria> patternCriterions) {
        for (PatternCriteria pc : patternCriterions) {
            if (pc.getCriteriaType() == PatternCriteriaType.AS) {
                // The '!' prefix selects exclude; without it include is selected, and both are
                // locked as in the Add handler.
                include.setValue(!pc.getCriteria().startsWith("!"));
                exclude.setValue(pc.getCriteria().startsWith("!"));
                include.setEnabled(false);
                exclude.setEnabled(false);

                // Every '!' is removed, not just the first, before the string is split into rows
                // on '#' and into fields on ';'.
                String[] elements = pc.getCriteria().replace("!", "").split("#");
                for (String element : elements) {
                    String[] segments = element.split(";");
                    // On a row without exactly two fields, the method returns at once; rows
                    // already inserted stay, and later criteria are not read.
                    if (segments.length != 2) {
                        // TODO invalid criteria
                        return;
                    }
                    String srcAS = segments[0].equals("%") ? "" : segments[0];
                    String dstAS = segments[1].equals("%") ? "" : segments[1];

                    insert(srcAS, dstAS);
                }
            }
        }
    }

    @Override
    public String getPatternCriteria() {
        StringBuffer criteria = new StringBuffer();

        // Subtracting the header gives the number of criteria rows; with none, an empty string is
        // returned and the include/exclude choice is not written.
        int rows = previewTable.getRowCount() - 1;

        if (rows == 0) return criteria.toString();

        if (exclude.getValue()) criteria.append('!');

        // Example: exclude selected and two rows of "all"/"all" produce "!%;%#%;%", with '#' only
        // between rows.
        for (int i = 1; i <= rows; i++) {
            /*SRC AS*/
            String srcAS = previewTable.getText(i, 0).equals(all) ? "%" : ParseUtil.parseRange(previewTable.getText(i, 0));

            /*DST AS*/
            String dstAS = previewTable.getText(i, 1).equals(all) ? "%" : ParseUtil.parseRange(previewTable.getText(i, 1));

            criteria.append(srcAS);
            criteria.append(';');
            criteria.append(dstAS);

            if (i != rows) criteria.append('#');
        }
        return criteria.toString();
    }

    @Override
    public void refresh() {
        asCriteriaParametersPanel.refresh();
    }

    public void activate() {

        asCriteriaParametersPanel.refresh();

        // Focus is set in a deferred command, so it runs after the current event has been handled.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                sourceAs.setFocus(true);
            }
        });
    }

}
