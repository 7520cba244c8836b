/*
 * Builds the service part of a flow pattern as a table of source and destination port pairs, and
 * converts that table to and from a criteria string. The Add handler runs validate(), appends a
 * row through insert(), clears the inputs, and on the first row locks the include/exclude choice;
 * each row's delete button unlocks it again once only the header row is left. getPatternCriteria
 * writes the rows as src;dst pairs joined by '#', with an optional leading '!' for exclude, and
 * setPatternCriteria reads that format back. Row 0 is always the header, so data rows start at
 * index 1.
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
import rs.zendenix.icmynet.view.commons.input.validator.PortValidator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;

public class FlowPatternsTabServiceTab extends Composite implements PatternCriteriaProvider {
		
	private static Binder uiBinder = GWT.create(Binder.class);

	@UiField
	SmartTextBox sourcePorts, destPorts;
	@UiField
	ImageButton add, reset;
	@UiField
	RadioButton include, exclude;
	@UiField
	FlexTable previewTable;
	@UiField
	Style style;
	@UiField
    CustomScrollPanel serviceCriteriaParametersPanel;

	interface Binder extends UiBinder<Widget, FlowPatternsTabServiceTab> {}	

	public FlowPatternsTabServiceTab() {
		// createAndBindUi fills the @UiField fields, so it must run before any of them are used
		// below.
		initWidget(uiBinder.createAndBindUi(this));
		
		previewTable.setText(0, 0, "Source Port");
		previewTable.setText(0, 1, "Destination Port");
		previewTable.getRowFormatter().addStyleName(0, style.tableHeader());
		
		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
		add.setImageResource(images.newButton());
		reset.setImageResource(images.cancel());
				
		bind();	
		setValidation();
	}	

	private void setValidation() {
		sourcePorts.addValidator(new PortValidator());
		sourcePorts.setAutoValidate(false);	
		destPorts.addValidator(new PortValidator());
		destPorts.setAutoValidate(false);
	}

	@Override
	public void validate() throws InvalidInputException {
		// With both fields empty, both validators run and decide whether an empty row is allowed;
		// otherwise only filled fields are checked, and an empty one is later shown as All.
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

	@Override
	public void clearValidationMessage() {
		sourcePorts.clearVadidationMessage();
		destPorts.clearVadidationMessage();
	}


	private void bind() {

		add.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				try {
					validate();
					
					String src = sourcePorts.getText();
					String dst = destPorts.getText();					
					// Reads and inserts before reset(), because reset() clears both text boxes.
					insert(src, dst);
					reset();
					// The single '!' prefix applies to every row, so the include/exclude choice is
					// frozen once the first row exists; an InvalidInputException skips all of this
					// and leaves the table unchanged.
					if (include.isEnabled()) { //prvi red
						include.setEnabled(false);
						exclude.setEnabled(false);
					}		
					refresh();					
				} catch (InvalidInputException e) {	
					// nothing - prevent adding criteria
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
	
	private void insert(String src, String dst) {	
		int row = previewTable.getRowCount();
		// An empty field becomes "All", which getPatternCriteria writes back as "%".
		src = src.isEmpty() ? "All" : src;
		dst = dst.isEmpty() ? "All" : dst;
		previewTable.setText(row, 0, src);
		previewTable.setText(row, 1, dst);

		ImageButton remove = new ImageButton("", ButtonClientBundle.instance.delete());
		remove.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The row is looked up at click time rather than captured, because earlier
				// removals shift the indices.
				int row = previewTable.getCellForEvent(event).getRowIndex();
				previewTable.removeRow(row);
				// A count of 1 means only the header is left, so the mode can be chosen again.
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
		reset();
		// Always removes row 1 until only the header remains.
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
	
	@Override
	public void setPatternCriteria(List<PatternCriteria> patternCriterions) {
		for (PatternCriteria pc : patternCriterions) {
			// Entries of any other criteria type are ignored.
			if (pc.getCriteriaType() != PatternCriteriaType.SERVICE) {
				continue;
			}
			// For example "!80;%#%;443" selects exclude and adds rows (80, All) and (All, 443).
			include.setValue(!pc.getCriteria().startsWith("!"));
			exclude.setValue(pc.getCriteria().startsWith("!"));
			include.setEnabled(false);
			exclude.setEnabled(false);
			
			// replace removes every '!', not only the leading one.
			String[] elements = pc.getCriteria().replace("!", "").split("#");
			for (String element : elements) {
				String[] ports = element.split(";");
				// An element without exactly one ';' ends the whole load: rows already inserted
				// stay, and later criteria are not read.
				if (ports.length != 2) {
					return;
				}
				// "%" becomes empty so insert() shows it as All.
				String src = ports[0].equals("%") ? "" : ports[0];
				String dst = ports[1].equals("%") ? "" : ports[1];
				insert(src, dst);
			}
		}
	}
	
	@Override	
	public String getPatternCriteria() {
		StringBuilder criteria = new StringBuilder();
		
		// Subtracts the header; with no data rows the result is empty with no '!', even when
		// exclude is selected.
		final int rows = previewTable.getRowCount() - 1;
		if (rows == 0) {
			return criteria.toString();
		}
		if (exclude.getValue()) {
			criteria.append('!');
		}
		for (int i = 1; i <= rows; i++) {
			final String srcPorts = previewTable.getText(i, 0).equals("All") ? "%" : FlowPatternsTab.parseRange(previewTable.getText(i, 0));
			final String dstPorts = previewTable.getText(i, 1).equals("All") ? "%" : FlowPatternsTab.parseRange(previewTable.getText(i, 1));
			criteria.append(srcPorts);
			criteria.append(';');
			criteria.append(dstPorts);
			// '#' goes only between rows, so two rows give "a;b#c;d" with no trailing separator.
			if (i != rows) {
				criteria.append('#');
			}
		}
		return criteria.toString();
	}
	
	@Override
	public void refresh() {
		serviceCriteriaParametersPanel.refresh();
	}

	interface Style extends CssResource {
		String tableHeader();
	}

	@Override
	public void activate() {
		serviceCriteriaParametersPanel.refresh();
    	// Deferred so the focus call runs after the current event handling has finished.
    	Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				sourcePorts.setFocus(true);
    		}    	
    	});		
	}
}
