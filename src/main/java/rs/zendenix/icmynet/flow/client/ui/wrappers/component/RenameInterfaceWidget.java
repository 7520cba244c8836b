/*
 * Form bound from a UiBinder template, with an SNMP checkbox, a discover button and name and
 * description text boxes. Whenever the checkbox is set by click or by setUseSNMPcheckBox(true),
 * name and description are disabled. Callers read the text through getters that turn an input
 * error into an empty string.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers.component;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;

public class RenameInterfaceWidget extends Composite {

	private static RenameInterfaceDialogUiBinder uiBinder = GWT.create(RenameInterfaceDialogUiBinder.class);

	interface RenameInterfaceDialogUiBinder extends UiBinder<Widget, RenameInterfaceWidget> {
	}
	
	@UiField CheckBox useSNMPcheckBox;
	@UiField ImageButton discover;
	@UiField SmartTextBox name;
	@UiField SmartTextBox description;
	
	public RenameInterfaceWidget() {
		initWidget(uiBinder.createAndBindUi(this));
		
		useSNMPcheckBox.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Keeps both text boxes' enabled state the opposite of the checkbox after each
				// click.
				if(useSNMPcheckBox.getValue()){
					name.setEnabled(false);
					description.setEnabled(false);
				}else{
					name.setEnabled(true);
					description.setEnabled(true);
				}
				
			}
		});

	}
	
	public boolean getSNPMcheckBoxValue(){
		return useSNMPcheckBox.getValue();
	}
	
	public String getName(){
		// SmartTextBox.getText can throw InvalidInputException; it is printed and "" is returned
		// instead.
		try {
			return name.getText();
		} catch (InvalidInputException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getDescription(){
		try {
			return description.getText();
		} catch (InvalidInputException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public ImageButton getDiscoverButton(){
		return discover;
	}


	public boolean getUseSNMPcheckBox() {
		return useSNMPcheckBox.getValue();
	}


	public void setUseSNMPcheckBox(boolean useSNMPcheckBox) {
		this.useSNMPcheckBox.setValue(useSNMPcheckBox);
		// Passing false leaves the text boxes' enabled state unchanged.
		if(useSNMPcheckBox){
			name.setEnabled(false);
			description.setEnabled(false);
		}
	}


	public ImageButton getDiscover() {
		return discover;
	}


	public void setDiscover(ImageButton discover) {
		this.discover = discover;
	}


	public void setName(String name) {
		this.name.setText(name);
	}


	public void setDescription(String description) {
		this.description.setText(description);
	}

	

}
