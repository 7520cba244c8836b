package rs.zendenix.icmynet.flow.client.ui.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.wrappers.ReactTabWrapper;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.framework.client.Framework;

/**
 * The Class ReactCompositeView represents a composite used to display a react tab.
 * 
 */
public class ReactCompositeView extends Composite implements RequiresResize, ProvidesResize, RequiresActivate {

	/** The ui binder. */
	private static ReactCompositeViewUiBinder uiBinder = GWT
			.create(ReactCompositeViewUiBinder.class);

	/**
	 * Ui binder interface for the composite.
	 */
	interface ReactCompositeViewUiBinder extends
			UiBinder<Widget, ReactCompositeView> {
	}

	/** The main container. */
	@UiField
	DockLayoutPanel mainContainer;
	
	/** The react tab wrapper. */
	@UiField(provided=true)
	ReactTabWrapper reactTabWrapper = createReactTab();

	/**
	 * Instantiates a new react composite view.
	 */
	public ReactCompositeView() {
		// The field initializer of reactTabWrapper runs before this constructor body. That
		// satisfies the rule that provided fields are set before createAndBindUi.
		initWidget(uiBinder.createAndBindUi(this));
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.RequiresResize#onResize()
	 */
	@Override
	public void onResize() {
		// The dock panel passes the resize on to its layout children.
		mainContainer.onResize();
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.view.commons.panel.RequiresActivate#activate()
	 */
	@Override
	public void activate() {

	}

	/**
	 * Creates the react tab.
	 *
	 * @return the react tab wrapper
	 */
	public ReactTabWrapper createReactTab() {
		// Only the timeframe is set, read from the framework state when the view is created. No
		// view or tab info is given, unlike the tab-based views.
		ShowParameters shp = new ShowParameters();
		shp.setTimeframe(Framework.getState().getTimeframe());

		return new ReactTabWrapper(shp);
	}
}
