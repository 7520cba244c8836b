/*
 * Panel holding a single image that shows whether a menu is open. The constructor builds it in the
 * open state, with the hide icon and the hide-menu tooltip. setOpened later swaps the tooltip and
 * the icon together, so both always match the state last given.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.resource.FlowClientBundle;

/**
 * Kontrola za prikaz/sakrivanje menija
 * 
 */
public class Jezicak extends SimplePanel {

	/** Slika */
	private Image	image;

	/**
	 * Konstruktor
	 */
	public Jezicak() {
		setStylePrimaryName("jezicakStyle");
		setTitle(FlowMessages.instance.HideMenu());

		image = new Image();
		image.setResource(FlowClientBundle.instance.hide());
		// Pixel margins on the left and top place the icon inside the panel's styled box.
		image.getElement().getStyle().setMarginLeft(1, Style.Unit.PX);
		image.getElement().getStyle().setMarginTop(6, Style.Unit.PX);
		add(image);
	}

	/**
	 * Postavlja da li je panel otvoren ili zatvoren
	 * 
	 * @param opened
	 *            true ako je otvoren
	 */
	public void setOpened(boolean opened) {
		// When open, the control offers to hide the menu. When closed, it offers to show it.
		if (opened) {
			setTitle(FlowMessages.instance.HideMenu());
			image.setResource(FlowClientBundle.instance.hide());
		} else {
			setTitle(FlowMessages.instance.ShowMenu());
			image.setResource(FlowClientBundle.instance.open());
		}
	}
}
