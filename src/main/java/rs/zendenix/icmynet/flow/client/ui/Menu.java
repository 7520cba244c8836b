/*
 * Builds a tab panel in which tab 0 is tied to MenuTopN, and wires the tabs together in the
 * constructor. Selecting tab 0 shows the tree's current selection again, while selecting any other
 * tab switches the shared ViewParameters to raw data. A jump selection inside MenuTopN forces tab
 * 0. Tab 1 starts hidden and is shown only after a server call reports a postgres data type and
 * the user has netflow write or showcase rights. Resize and FlowModule calls go to MenuTopN alone.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.resource.FlowClientBundle;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.command.GetRawdataTypeCommand;
import rs.zendenix.icmynet.view.framework.client.command.GetRawdataTypeResponse;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class Menu extends Composite implements RequiresResize, ProvidesResize {

    private static MenuUiBinder uiBinder = GWT.create(MenuUiBinder.class);

    /**
     * Provided fields must be assigned before createAndBindUi runs, so the constructor builds
     * mainTab first.
     */
    @UiField(provided = true)
    AdvancedTabPanel mainTab;

    @UiField
    MenuTopN menuTopN;

    @UiField(provided = true)
    RawMenu rawMenu = new RawMenu();

    /**
     * Only stored and returned; nothing else in this class reads it.
     */
    private boolean opened = true;

    interface MenuUiBinder extends UiBinder<Widget, Menu> {

    }

    public Menu() {
        mainTab = new AdvancedTabPanel(40, Style.Unit.PX, false, false);
        mainTab.setAnimationDuration(0);

        initWidget(uiBinder.createAndBindUi(this));

        FlowClientBundle.instance.flowCss().ensureInjected();

        menuTopN.setJumpObjectSelectionCallback(new MenuTopN.JumpObjectSelectionCallback() {
            @Override
            public void onObjectSelected() {
                // Only selects tab 0 when another tab is showing, so nothing is reselected when
                // tab 0 is already open.
                if (mainTab.getSelectedIndex() != 0) {
                    mainTab.selectAdvancedTab(0);
                }
            }
        });

        // dodaj i handler pri promeni selektovanog taba
        mainTab.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                if (event.getSelectedItem() == 0) {
                    // Casts the selected node's user object to CommonDisplayItem, so a node is
                    // expected to be selected when tab 0 is chosen.
                    menuTopN.viewSelection((CommonDisplayItem) menuTopN.getSelectedObject().getUserObject());
                } else {
                    ViewParameters.getInstance().setViewInfo(ViewInfo.RAW_DATA);
                }
            }
        });

        // Tab 1 is hidden up front so it stays unavailable until the server reply below. The
        // selection handler is already registered before this first selectAdvancedTab(0).
        mainTab.setTabVisible(1, false);
        menuTopN.setTreesOpened();
        mainTab.selectAdvancedTab(0);

        GetRawdataTypeCommand cmd = new GetRawdataTypeCommand(Framework.getSession("netflow"));
        Framework.execute(cmd, new ServiceResponse<GetRawdataTypeResponse>() {
            @Override
            public void onResponse(GetRawdataTypeResponse result) {
                String value = result.getResult();
                // Any other result leaves tab 1 hidden; the reply can only make it visible.
                if (value.equals("postgres")) {
                    mainTab.setTabVisible(1, Framework.getUserPrivileges().isWrite("netflow") || Framework.getUserPrivileges().isShowCase());
                }
            }
        });
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Null whenever a tab other than 0 is selected.
     */
    public TreeNodeInfo getSelectedObject() {
        if (mainTab.getAdvancedTabSelectedIndex() == 0) {
            return menuTopN.getSelectedObject();
        }
        return null;
    }

    @Override
    public void onResize() {
        menuTopN.onResize();
    }

    public void provideFlowModule(FlowModule flowModule) {
        menuTopN.provideFlowModule(flowModule);
    }
}
