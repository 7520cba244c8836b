/*
 * First, previous and next buttons plus a page label, laid out by UiBinder. The buttons are
 * exposed through getters so the owner can attach the paging handlers. updateText keeps the label
 * and the widget width in step with the current page.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.paginator;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.table.Table;

public class RawTablePaginator extends Composite {

	interface RawTablePaginatorUiBinder extends
			UiBinder<Widget, RawTablePaginator> {
	}

	// ////////////////////////////////////////////////////////////////////////
	// Private variables
	private static RawTablePaginatorUiBinder uiBinder = GWT
			.create(RawTablePaginatorUiBinder.class);

	/**
	 * UiBinder fills these by matching ui:field names in the template, so they cannot be private.
	 */
	@UiField DockLayoutPanel container;
	@UiField ImageButton first;
	@UiField ImageButton prev;
	@UiField ImageButton next;
	@UiField Label page;

	// ////////////////////////////////////////////////////////////////////////
	// Public methods

	public RawTablePaginator(Table table) {
		// Must run first, because the @UiField widgets are null until createAndBindUi has built
		// the template.
		initWidget(uiBinder.createAndBindUi(this));
		// resources
		ButtonClientBundle images = ButtonClientBundle.instance;
		first.setImageResource(images.first(), images.firstDisabled());
		prev.setImageResource(images.prev(), images.prevDisabled());
		next.setImageResource(images.next(), images.nextDisabled());
		// styles
		container.setStylePrimaryName("rawContainer");
		first.setStylePrimaryName("rawPaginatorButtonStyle");
		prev.setStylePrimaryName("rawPaginatorButtonStyle");
		next.setStylePrimaryName("rawPaginatorButtonStyle");
		page.setStylePrimaryName("pageTextStyle");
		//set default page text
		updateText(-1);
	}
	
	public ImageButton getPrevBtn() {
		return prev;
	}
	
	public ImageButton getNextBtn() {
		return next;
	}
	
	public ImageButton getFirstBtn() {
		return first;
	}

	/**
	 * currentPage is zero-based and shown one-based, so the constructor's -1 shows 0. The width
	 * grows by 10 px per character plus 80, e.g. a 7-character label gives 150 px, with the height
	 * fixed at 30.
	 */
	public void updateText(int currentPage) {
		page.setText(FlowMessages.instance.mainPanelPage(currentPage + 1));
		setPixelSize(page.getText().length() * 10 + 80, 30);
	}
	
}
