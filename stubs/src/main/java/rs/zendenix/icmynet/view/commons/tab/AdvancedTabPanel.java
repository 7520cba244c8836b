package rs.zendenix.icmynet.view.commons.tab;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Stand-in for the host platform's tab panel, whose tabs can be hidden.
 */
public class AdvancedTabPanel extends TabLayoutPanel {

	public AdvancedTabPanel(double barHeight, Unit barUnit, boolean closable, boolean scrollable) {
		super(barHeight, barUnit);
	}

	public void setTabVisible(int index, boolean visible) {
		getTabWidget(index).getParent().setVisible(visible);
	}

	public void selectAdvancedTab(int index) {
		selectTab(index);
	}

	public int getAdvancedTabSelectedIndex() {
		return getSelectedIndex();
	}

	public Widget getAdvancedTabHeader(int index) {
		return getTabWidget(index);
	}

	public Widget getAdvancedTabWidget(int index) {
		return getWidget(index);
	}
}
