/*
 * Edits the service part of a flow pattern. The user enters source and destination port lists, and
 * each validated entry becomes a row of a preview table. The rows are written out as a criteria
 * string and can be read back from one. Row 0 of the table is a header, so every row-count check
 * compares against one. The include/exclude radio buttons are locked while entries exist, because
 * one polarity prefix covers the whole list. After each table change the surrounding scroll panel
 * is refreshed.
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
import rs.zendenix.icmynet.view.commons.input.validator.PortValidator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;

public class FlowPatternsTabServiceTab extends Composite implements PatternCriteriaProvider {

    interface Binder extends UiBinder<Widget, FlowPatternsTabServiceTab> {
    }

    interface Style extends CssResource {

        String tableHeader();
    }

    private static Binder uiBinder = GWT.create(Binder.class);

    @UiField
    SmartTextBox sourcePorts;

    @UiField
    SmartTextBox destPorts;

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
    CustomScrollPanel serviceCriteriaParametersPanel;

    public FlowPatternsTabServiceTab() {
        initWidget(uiBinder.createAndBindUi(this));

        previewTable.setText(0, 0, FlowSettingsMessages.instance.mainPanelEditorSourcePort());
        previewTable.setText(0, 1, FlowSettingsMessages.instance.mainPanelEditorDestinationPort());

        previewTable.getRowFormatter().addStyleName(0, style.tableHeader());

        ButtonClientBundle images = (ButtonClientBundle) GWT.create(ButtonClientBundle.class);

        add.setImageResource(images.newButton());
        reset.setImageResource(images.cancel());

        bind();

        setValidation();
    }

    private void setValidation() {
        sourcePorts.addValidator(new PortValidator());
        // With auto-validation off, the boxes are checked only when validate() is called, which
        // the add button does before reading their text.
        sourcePorts.setAutoValidate(false);

        destPorts.addValidator(new PortValidator());
        destPorts.setAutoValidate(false);
    }

    /**
     * When both boxes are empty, both validators run on the empty text. Otherwise only filled
     * boxes are validated, so one blank side passes and later stands for all ports.
     */
    public void validate() throws InvalidInputException {
        if (sourcePorts.getText().isEmpty() && destPorts.getText().isEmpty()) {
            sourcePorts.validate();
            destPorts.validate();
        }

        if (!sourcePorts.getText().isEmpty()) {
            sourcePorts.validate();
        }

        if (!destPorts.getText().isEmpty()) {
            destPorts.validate();
        }

    }

    public void clearValidationMessage() {
        sourcePorts.clearVadidationMessage();
        destPorts.clearVadidationMessage();
    }

    private void bind() {

        add.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                // An invalid entry aborts the add, and the typed text stays in the boxes.
                try {
                    validate();
                } catch (InvalidInputException ex) {
                    return;
                }

                String src = sourcePorts.getUncheckedTextValue();
                String dst = destPorts.getUncheckedTextValue();

                insert(src, dst);

                reset();

                // The first added row locks the polarity; the isEnabled check just skips
                // re-disabling on later adds.
                if (include.isEnabled()) {
                    include.setEnabled(false);
                    exclude.setEnabled(false);
                }

                refresh();
            }
        });

        reset.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                reset();
            }
        });
    }

    private void insert(String src, String dst) {

        int row = previewTable.getRowCount();

        // An empty port list is shown as the localized 'all' label, which getPatternCriteria turns
        // back into '%'.
        src = (src.isEmpty()) ? FlowSettingsMessages.instance.mainPanelEditorAll() : src;
        dst = (dst.isEmpty()) ? FlowSettingsMessages.instance.mainPanelEditorAll() : dst;

        previewTable.setText(row, 0, src);
        previewTable.setText(row, 1, dst);

        ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete());

        remove.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                // The row index is looked up from the click at removal time rather than captured,
                // because earlier removals shift later rows up.
                int row = previewTable.getCellForEvent(event).getRowIndex();
                previewTable.removeRow(row);

                // A count of 1 means only the header remains, so the polarity can be chosen again.
                if (previewTable.getRowCount() == 1) {
                    include.setEnabled(true);
                    exclude.setEnabled(true);
                }

                refresh();
            }
        });

        previewTable.setWidget(row, 2, remove);
    }

    public void clearInput() {
        reset();

        // Row 1 is removed repeatedly until only header row 0 is left.
        while (previewTable.getRowCount() > 1) {
            previewTable.removeRow(1);
        }

        include.setValue(true);
        exclude.setValue(false);

        include.setEnabled(true);
        exclude.setEnabled(true);
    }

    private void reset() {
        sourcePorts.setText("");
        destPorts.setText("");
        clearValidationMessage();
    }

    /**
     * Loads every SERVICE criteria and ignores other types. A leading '!' selects exclude, and all
     * '!' characters are then dropped. The rest splits on '#' into rows, and each row splits on
     * ';' into source and destination, with '%' meaning all. For example, '!80;%#22;443' selects
     * exclude and appends rows 80/all and 22/443. Rows are appended without clearing the table
     * first.
     */
    public void setPatternCriteria(List<PatternCriteria> patternCriterions) {
        for (PatternCriteria pc : patternCriterions) {
            if (pc.getCriteriaType() == PatternCriteriaType.SERVICE) {
                include.setValue(!pc.getCriteria().startsWith("!"));
                exclude.setValue(pc.getCriteria().startsWith("!"));

                include.setEnabled(false);
                exclude.setEnabled(false);

                String[] elements = pc.getCriteria().replace("!", "").split("#");

                for (String element : elements) {
                    String[] ports = element.split(";");

                    // An element without exactly one ';' ends the whole load; rows already
                    // inserted stay, and later criteria are skipped.
                    if (ports.length != 2) {
                        return;
                    }

                    String src = (ports[0].equals("%")) ? "" : ports[0];
                    String dst = (ports[1].equals("%")) ? "" : ports[1];

                    insert(src, dst);
                }

            }
        }
    }

    /**
     * Produces the format setPatternCriteria reads: empty when only the header exists, else an
     * optional '!' for exclude, then 'src;dst' per row joined by '#'. Cells equal to the 'all'
     * label become '%', and others are normalized by ParseUtil.parseRange. Example: exclude with
     * rows '80, 443'/all and '1000-1002'/'22' gives '!80,443;%#1000,1001,1002;22'.
     */
    public String getPatternCriteria() {
        StringBuilder criteria = new StringBuilder();

        int rows = previewTable.getRowCount() - 1;

        if (rows == 0) {
            return criteria.toString();
        }

        if (exclude.getValue()) {
            criteria.append('!');
        }

        for (int i = 1; i <= rows; i++) {
            String all = FlowSettingsMessages.instance.mainPanelEditorAll();

            String srcPorts = (previewTable.getText(i, 0).equals(all)) ? "%" : ParseUtil.parseRange(previewTable.getText(i, 0));
            String dstPorts = (previewTable.getText(i, 1).equals(all)) ? "%" : ParseUtil.parseRange(previewTable.getText(i, 1));

            criteria.append(srcPorts).append(';').append(dstPorts);

            if (i != rows) {
                criteria.append('#');
            }
        }

        return criteria.toString();
    }

    public void refresh() {
        serviceCriteriaParametersPanel.refresh();
    }

    /**
     * Focus is requested in a deferred command, which GWT runs after the current event handling
     * returns to the browser.
     */
    public void activate() {
        serviceCriteriaParametersPanel.refresh();

        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
        {
            @Override
            public void execute() {
               sourcePorts.setFocus(true);
            }
        });
    }
}
