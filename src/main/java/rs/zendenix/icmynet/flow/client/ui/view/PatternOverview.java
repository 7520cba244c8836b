package rs.zendenix.icmynet.flow.client.ui.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;

/**
 * The Class PatternOverview represents a composite holding a tab panel for the pattern overview.
 * 
 */
public class PatternOverview extends Composite implements RequiresActivate, ProvidesResize, RequiresResize {

	/** The ui binder. */
	private static PatternOverviewUiBinder uiBinder = GWT
			.create(PatternOverviewUiBinder.class);

	/**
	 * Ui binder interface for the composite.
	 */
	interface PatternOverviewUiBinder extends UiBinder<Widget, PatternOverview> {
	}

	/** The overview panel. */
	@UiField(provided = true)
	AdvancedTabPanel overviewPanel;

	/**
	 * Instantiates a new pattern overview.
	 */
	public PatternOverview() {
		// The panel is a provided field of the template, so it must be built before
		// createAndBindUi. It uses the same settings as the other overview views.
		overviewPanel = new AdvancedTabPanel(40.0, Style.Unit.PX, false, false);

		initWidget(uiBinder.createAndBindUi(this));
		// Zero duration switches tabs without animation.
		overviewPanel.setAnimationDuration(0); // disable animation of switching

	}
	
	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.RequiresResize#onResize()
	 */
	@Override
	public void onResize() {
		overviewPanel.onResize();
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.view.commons.panel.RequiresActivate#activate()
	 */
	@Override
	public void activate() {

	}
}
