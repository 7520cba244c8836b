/*
 * A bar with a previous button and a next button, built from a UiBinder template, that forwards
 * each button's clicks to a handler its owner supplies. The constructor gives both buttons a style
 * class, a localized title and a pair of icons. Handlers can be set or replaced at any time after
 * construction. Until a handler is set, clicks on that button are ignored.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;

/**
 * Multipanel preview navigation
 * 
 */
public class MultiPanelNavigation extends Composite {

	private static MultiPanelNavigationUiBinder uiBinder = GWT.create(MultiPanelNavigationUiBinder.class);

	interface MultiPanelNavigationUiBinder extends UiBinder<Widget, MultiPanelNavigation> {
	}

	@UiField
	ImageButton prev;

	@UiField
	ImageButton next;

	/**
	 * Callbacks supplied by the owning widget. Each stays null until its setter is called, and
	 * while null the matching click does nothing.
	 */
	private ClickHandler prevHandler;
	private ClickHandler nextHandler;

	public MultiPanelNavigation() {
		initWidget(uiBinder.createAndBindUi(this));

		prev.addStyleName("controlButtons");
		prev.setTitle(FlowMessages.instance.buttonPrevious());
		next.addStyleName("controlButtons");
		next.setTitle(FlowMessages.instance.buttonNext());
		// One image bundle instance supplies both buttons. Each button gets a normal image and a
		// disabled-state image.
		ButtonClientBundle icons = GWT.create(ButtonClientBundle.class);

		prev.setImageResource(icons.back(), icons.backDisabled());
		next.setImageResource(icons.forward(), icons.forwardDisabled());
	}

	/**
	 * Replaces any earlier handler. Passing null turns off forwarding for the previous button.
	 */
	public void setPrevHandler(ClickHandler prevHandler) {
		this.prevHandler = prevHandler;
	}

	public void setNextHandler(ClickHandler nextHandler) {
		this.nextHandler = nextHandler;
	}

	/**
	 * UiBinder binds this to the prev field. The original ClickEvent is passed on unchanged to the
	 * owner's handler.
	 */
	@UiHandler("prev")
	public void onPrevClicked(ClickEvent e) {
		if (prevHandler != null)
			prevHandler.onClick(e);
	}

	@UiHandler("next")
	public void onNextClicked(ClickEvent e) {
		if (nextHandler != null)
			nextHandler.onClick(e);
	}

}
